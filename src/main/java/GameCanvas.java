import java.io.InputStream;

/**
 * Integrity check of the shipped data: a 16-bit checksum (CRC-16/CCITT) of /texts.txt compared with
 * the value shipped beside it in /texts.crc (four hex digits). It holds when the two differ or
 * either file cannot be read; PathFinder then refuses all tile collisions.
 */
public final class GameCanvas {
	private static int state = -1;

	public static boolean checkChecksum16() {
		if (state < 0) {
			state = crc16(read("/texts.txt")) == expected() ? 0 : 1;
		}
		return state == 1;
	}

	static int crc16(byte[] data) {
		if (data == null) {
			return -1;
		}
		int crc = 0xFFFF;
		for (int i = 0; i < data.length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}

	private static int expected() {
		byte[] text = read("/texts.crc");
		try {
			return Integer.parseInt(new String(text).trim(), 16);
		} catch (Exception e) {
			return -2;
		}
	}

	static byte[] read(String name) {
		try {
			InputStream in = GameCanvas.class.getResourceAsStream(name);
			byte[] buffer = new byte[4096];
			byte[] data = new byte[0];
			int n;
			while ((n = in.read(buffer)) > 0) {
				byte[] grown = new byte[data.length + n];
				System.arraycopy(data, 0, grown, 0, data.length);
				System.arraycopy(buffer, 0, grown, data.length, n);
				data = grown;
			}
			in.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}
}
