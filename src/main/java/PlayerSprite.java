/** Actor types 1..25 (player, enemies and bosses): drawn only while active. */
public class PlayerSprite extends Sprite {
	public boolean active;
	/** current, max */
	public int[] hp = new int[2];
}
