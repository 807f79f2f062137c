/** Joins the static tables of GameData2 to PathFinder's collision code, for GameState. */
public class GameData extends PathFinder {
}
