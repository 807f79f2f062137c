/*
 * Tests that drive the game MIDlet through a Driver and the emulator harness, pressing keys and
 * checking which screen shows and what game state changes, across the title menu, settings volume,
 * help pages and exit. Each test stores its Driver in one shared field, so tearDown can close it
 * after every test, pass or fail.
 */
import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/** GameMIDlet starts on the title, whose menu answers keys. */
public class StartTest {
    /**
     * Negative key codes for directions and soft keys; the digit '5' is pressed as a character.
     */
    static final int DOWN = -2, UP = -1, RIGHT = -4, LEFT = -3, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private Driver d;

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before creating its driver.
        if (d != null) d.close();
    }

    /** Waits up to 3 s for the loop thread to bring cond about. */
    static void await(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // 60 tries of 50 ms gives the 3 s limit; the assert after the loop fails if the condition
        // never became true.
        for (int i = 0; i < 60 && !cond.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(cond.getAsBoolean());
    }

    @Test
    public void startShowsTitleWhoseMenuAnswersKeys() throws Exception {
        d = new Driver(true, false); // the loop thread runs and takes the emulator's key events
        assertEquals(GameState.S_TITLE, d.screen());
        assertEquals(0, d.game.vars[73]);
        EmulatorHarness.press(d.midlet, '5');
        // Polled, because the loop thread handles the key on its own time.
        await(() -> d.game.vars[73] == 1);
        EmulatorHarness.press(d.midlet, DOWN);
        await(() -> d.game.titleState[0][0] == 1);
        assertEquals(GameState.S_TITLE, d.screen());
    }

    @Test
    public void settingsChangeVolumeWithinRangeAndKeepIt() throws Exception {
        d = new Driver().press('5', DOWN, '5');
        assertEquals(GameState.S_SETTINGS, d.screen());
        for (int i = 0; i < 5; i++) d.press(LEFT);
        assertEquals(0, SoundPlayer.getVolume((byte) 1));
        // Five LEFTs clamp the volume at 0 and six RIGHTs clamp it at 4, so extra presses prove
        // the range holds.
        for (int i = 0; i < 6; i++) d.press(RIGHT);
        assertEquals(4, SoundPlayer.getVolume((byte) 1));
        // From 4, three LEFTs leave 1, the value the second driver must find.
        d.press(LEFT, LEFT, LEFT, SOFT_RIGHT);
        assertEquals(GameState.S_TITLE, d.screen());
        SoundPlayer.adjustVolume((byte) 1, true); // a change that is not saved
        // Closed in finally, so a failed assert still releases it.
        Driver again = new Driver(false, true);
        try {
            assertEquals(1, SoundPlayer.getVolume((byte) 1));
        } finally {
            again.close();
        }
    }

    @Test
    public void helpTurnsPageAndGoesBack() throws Exception {
        d = new Driver().press('5', DOWN, DOWN, '5');
        assertEquals(GameState.S_HELP, d.screen());
        assertEquals(0, d.game.helpPage);
        d.press(RIGHT);
        assertEquals(1, d.game.helpPage);
        d.press(SOFT_RIGHT);
        assertEquals(GameState.S_TITLE, d.screen());
    }

    @Test
    public void exitOffersDemoUrlAndEndsTheMidlet() throws Exception {
        d = new Driver(true, false); // the exit is taken by the running loop thread
        EmulatorHarness.press(d.midlet, '5');
        EmulatorHarness.press(d.midlet, UP); // up from the first entry wraps to the last, exit
        await(() -> d.game.titleState[0][0] == GameState.MENU.length - 1);
        EmulatorHarness.press(d.midlet, '5');
        await(() -> d.screen() == GameState.S_SPLASH);
        // Cleared so that only the request from SOFT_LEFT is counted.
        EmulatorHarness.platformRequests().clear();
        EmulatorHarness.press(d.midlet, SOFT_LEFT);
        await(() -> !EmulatorHarness.platformRequests().isEmpty());
        assertEquals(Collections.singletonList("http://localhost/demo"), EmulatorHarness.platformRequests());
        // Opening the URL must not end the MIDlet; only SOFT_RIGHT does.
        assertFalse(EmulatorHarness.notifiedDestroyed(d.midlet));
        EmulatorHarness.press(d.midlet, SOFT_RIGHT);
        await(() -> EmulatorHarness.notifiedDestroyed(d.midlet));
    }
}
