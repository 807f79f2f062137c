public class ArrayUtil {
	/**
	 * The four corners of a box whose top-left is (x, y) in a world where y grows upward:
	 * {left, top, right, top, left, bottom, right, bottom}.
	 */
	public static int[] getBounds(int x, int y, int w, int h) {
		return new int[] {x, y, x + w - 1, y, x, y - h + 1, x + w - 1, y - h + 1};
	}
}
