/** The player: the actor plus the stats the HUD and the shops read. */
public class PlayerState extends PlayerSprite {
	public int[] mp = new int[2];
	/** [0] money, [1] pending total of a purchase, sale or fee */
	public int[] gold = new int[2];
	public int[] level = new int[2];
	/** current, needed for the next level */
	public int[] exp = new int[2];
	public int[] attack = new int[2];
	public int weaponLevel;
	public int weaponSlot;
	public int weaponId;
}
