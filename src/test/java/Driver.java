import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Starts GameMIDlet and, when asked to freeze it, puts its loop thread to sleep between frames for
 * good (canvas.paused cannot be used: the paused loop spins on the plain field and never sees it
 * change again), so a test drives the canvas's own key handlers and game.update() itself.
 */
final class Driver {
    final GameMIDlet midlet;
    final MainCanvas canvas;
    final GameState game;
    private final boolean frozen;
    final Image screen;

    Driver() throws Exception {
        this(true, true);
    }

    /** fresh: with empty record stores, else with what earlier runs saved; freeze: see above. */
    Driver(boolean fresh, boolean freeze) throws Exception {
        if (fresh) EmulatorHarness.clearRecordStores();
        midlet = EmulatorHarness.newMIDlet(GameMIDlet.class);
        EmulatorHarness.start(midlet);
        EmulatorHarness.flush(midlet);
        canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
        game = canvas.game;
        screen = Image.createImage(EmulatorHarness.WIDTH, EmulatorHarness.HEIGHT);
        frozen = freeze;
        if (freeze) {
            game.frameDelay = Long.MAX_VALUE / 2;
            Thread.sleep(300);
        }
    }

    /** Runs n ticks, drawing each frame as the loop thread would. */
    Driver tick(int n) {
        for (int i = 0; i < n; i++) {
            game.update();
            canvas.paint(screen.getGraphics());
        }
        return this;
    }

    /** Presses and releases a key, one tick apart. */
    Driver press(int... keys) {
        for (int k : keys) {
            canvas.keyPressed(k);
            tick(1);
            canvas.keyReleased(k);
        }
        return this;
    }

    /** Holds a key for n ticks. */
    Driver hold(int key, int n) {
        canvas.keyPressed(key);
        tick(n);
        canvas.keyReleased(key);
        return this;
    }

    /** From the waiting title: any key, then New game (first entry with no save), then loading. */
    Driver newGame() {
        press('5', '5');
        return tick(22).settle();
    }

    /** Reads the room's story events and prompts through with 5 until play goes on. */
    Driver settle() {
        for (int i = 0; i < 500 && game.gameMode[0] != 0; i++) press('5');
        if (game.gameMode[0] != 0) throw new AssertionError("event " + game.currentEvent + " does not end");
        return this;
    }

    int screen() {
        return game.screenState[0];
    }

    /** Ends the loop thread and the MIDlet. */
    void close() throws Exception {
        canvas.stop();
        // a running loop ends the MIDlet itself, through whichever MIDlet is current by then
        for (int i = 0; i < 100 && !frozen && !EmulatorHarness.notifiedDestroyed(midlet); i++) Thread.sleep(20);
        EmulatorHarness.destroy(midlet);
    }
}
