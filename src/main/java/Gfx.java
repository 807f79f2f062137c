import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drawing and lookup helpers shared by the canvas and the engine. */
public final class Gfx {
	public static Font[] fonts = {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)};

	/**
	 * The canvas's transform codes are rotation r (0..3, clockwise quarter turns) plus 4 when the
	 * result is mirrored, so odd codes lie on their side. Mirroring toggles the 4.
	 */
	public static byte[] flipTransforms = {4, 5, 6, 7, 0, 1, 2, 3};

	/** The same codes as javax.microedition.lcdui.game.Sprite transforms. */
	private static final int[] REGION_TRANSFORMS = {0, 5, 3, 6, 2, 4, 1, 7};

	public static int charWidth(Font font) {
		return font.charWidth('W');
	}

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static void drawRegion(Graphics g, Image image, int x, int y, int anchor, int transform, int srcX, int srcY, int w, int h) {
		g.drawRegion(image, srcX, srcY, w, h, REGION_TRANSFORMS[transform], x, y, anchor);
	}

	public static int digitCount(int value) {
		int digits = 1;
		while ((value /= 10) != 0) {
			digits++;
		}
		return digits;
	}

	/** 10 to the power n - 1, so powerOfTen(1) is 1 and powerOfTen(3) is 100. */
	public static int powerOfTen(int n) {
		int result = 1;
		while (--n > 0) {
			result *= 10;
		}
		return result;
	}

	/** A square of side phase around (x, y); the map grows phase each frame so it pulses. */
	public static void drawCursor(int x, int y, int phase, int color, Graphics g) {
		g.setColor(color);
		g.drawRect(x - phase / 2, y - phase / 2, phase + 1, phase + 1);
	}

	public static int indexOfByte(byte value, byte[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOfInt(int value, int[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOfChar(char value, char[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}
}
