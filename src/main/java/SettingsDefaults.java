/**
 * Holds a two-element offsets array, both zero, extending BaseSprite.
 */
public final class SettingsDefaults extends BaseSprite {
	public int[] offsets;

	public SettingsDefaults() {
		offsets = new int[] {
			0, 0
		};
	}
}
