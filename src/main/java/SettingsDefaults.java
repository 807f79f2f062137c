public final class SettingsDefaults extends BaseSprite {
	static {
		// This local array is never used.
		byte[] values = new byte[] {
			1, -1
		};
	}

	public int[] offsets;

	public SettingsDefaults() {
		offsets = new int[] {
			0, 0
		};
		spriteData = spriteData;
		spriteFlags = spriteFlags;
	}
}
