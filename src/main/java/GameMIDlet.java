import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point: builds the canvas once and shows it. The canvas's loop thread ends the MIDlet
 * through destroyApp and notifyDestroyed when MainCanvas.stop() is called.
 */
public class GameMIDlet extends MIDlet {
	private MainCanvas canvas;

	public void startApp() {
		if (canvas == null) {
			canvas = new MainCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		SoundPlayer.saveState();
	}
}
