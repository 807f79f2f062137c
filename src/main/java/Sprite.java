/**
 * An actor the canvas draws: type picks its sprite sheet, actions[0] the animation row and frame
 * the step in it. PathFinder moves posX/posY; x/y are the copies the canvas reads.
 */
public class Sprite extends UnitState {
	public int type;
	public int frame;
	public byte[] actions = new byte[1];
	public int x;
	public int y;
	/** Animation rows for GameState.drawAnimation, each step {sheet, frame set[, world]}. */
	public short[][][] animations;
}
