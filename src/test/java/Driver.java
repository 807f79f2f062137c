import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/** Starts GameMIDlet, stops its loop thread and drives the canvas's own key handlers and ticks. */
final class Driver {
    final GameMIDlet midlet;
    final MainCanvas canvas;
    final GameState game;
    private final Image screen;

    Driver() throws Exception {
        this(true);
    }

    /** fresh: with empty record stores; otherwise with what earlier runs saved. */
    Driver(boolean fresh) throws Exception {
        if (fresh) EmulatorHarness.clearRecordStores();
        midlet = EmulatorHarness.newMIDlet(GameMIDlet.class);
        EmulatorHarness.start(midlet);
        EmulatorHarness.flush(midlet);
        canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
        game = canvas.game;
        screen = Image.createImage(EmulatorHarness.WIDTH, EmulatorHarness.HEIGHT);
        canvas.paused = true;
        Thread.sleep(300);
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
        return tick(22);
    }

    int screen() {
        return game.screenState[0];
    }

    /** Ends the loop thread and the MIDlet. */
    void close() throws Exception {
        canvas.stop();
        Thread.sleep(50);
        EmulatorHarness.destroy(midlet);
    }
}
