import org.junit.After;
import org.junit.Before;

/** Base of the tests that each start from a new game: the driver, its game, and the key codes. */
abstract class InGame {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    Driver d;
    GameState g;

    @Before
    public void setUp() throws Exception {
        d = new Driver().newGame();
        g = d.game;
    }

    @After
    public void tearDown() throws Exception {
        d.close();
    }
}
