/*
 * Sets up MicroEmulator 2.0.4 with no window, so that lcdui (Image, Font, Graphics of an Image),
 * rms and MIDlets work inside plain JUnit tests. The calls, as org.microemu.app.Headless makes them:
 *
 *   System.setProperty("java.awt.headless", "true");
 *   EmulatorContext ctx = { NoUiDisplayComponent, J2SEInputMethod, J2SEDeviceDisplay(ctx), J2SEFontManager };
 *   Common emu = new Common(ctx);            // also does MIDletBridge.setMicroEmulator(emu)
 *   emu.initParams([--rms memory --resizableDevice 240 320], DeviceEntry(default device.xml), J2SEDevice.class);
 *                                            // DeviceFactory's device (Image, Font) + in-memory RecordStores
 *   MIDletBridge.getRecordStoreManager().init(emu);
 *
 * A MIDlet's constructor registers its MIDletAccess in the thread's MIDletContext, so newMIDlet()
 * sets a fresh one first: MIDletBridge.setThreadMIDletContext(new MIDletContext()), and then
 * MIDletBridge.setCurrentMIDlet(midlet), the context every other thread falls back to.
 * Image.createImage("/x.png") loads through the current MIDlet's class and fails with none, so
 * setUp() makes a placeholder MIDlet current until a test makes its own. Display.setCurrent and
 * key events go through the emulator's event thread: flush() waits for it. getAppProperty
 * answers from game.jad in the project root (the jad the start script passes with --propertiesjad),
 * overridden by setAppProperty.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public final class EmulatorHarness {
    public static final int WIDTH = 240, HEIGHT = 320;

    private static final Map<String, String> props = new HashMap<>();
    private static final ArrayList<String> platformRequests = new ArrayList<>();
    private static final ArrayList<MIDlet> destroyed = new ArrayList<>();
    private static Common emulator;
    private static MIDlet placeholder;

    private EmulatorHarness() {
    }

    /** Sets up the 240x320 device and in-memory RMS once per JVM; later calls do nothing. */
    public static synchronized void setUp() {
        if (emulator != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        loadJad("game.jad");
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return EmulatorHarness.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { platformRequests.add(url); return false; }
        };
        emulator = new Common(ctx) {
            public String getAppProperty(String key) {
                String v = props.get(key);
                return v != null ? v : super.getAppProperty(key);
            }
            public boolean platformRequest(String url) { platformRequests.add(url); return false; }
            // the emulator would start its launcher MIDlet here; tests only note it
            public void notifyDestroyed(MIDletContext c) { destroyed.add(c.getMIDlet()); }
        };
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "" + WIDTH, "" + HEIGHT)),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        MIDletBridge.getRecordStoreManager().init(emulator);
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        placeholder = new Placeholder();
        resetCurrent();
    }

    /** Makes the placeholder MIDlet current for every thread. */
    private static void resetCurrent() {
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.setCurrentMIDlet(placeholder);
    }

    private static final class Placeholder extends MIDlet {
        protected void startApp() { }
        protected void pauseApp() { }
        protected void destroyApp(boolean unconditional) { }
    }

    /** Reads the jad's "Key: value" lines into the app properties (a missing file gives none). */
    private static void loadJad(String file) {
        try (InputStream in = new FileInputStream(file)) {
            Manifest m = new Manifest(in);
            for (Map.Entry<Object, Object> e : m.getMainAttributes().entrySet()) {
                props.put(((Attributes.Name) e.getKey()).toString(), (String) e.getValue());
            }
        } catch (IOException e) {
            // no game.jad: tests set what they need with setAppProperty
        }
    }

    /** What MIDlet.getAppProperty(key) answers from now on; null removes the key. */
    public static void setAppProperty(String key, String value) {
        setUp();
        if (value == null) props.remove(key); else props.put(key, value);
    }

    /** URLs the MIDlet passed to platformRequest (nothing is opened). */
    public static ArrayList<String> platformRequests() {
        return platformRequests;
    }

    /** Whether the MIDlet has called notifyDestroyed(). */
    public static boolean notifiedDestroyed(MIDlet midlet) {
        return destroyed.contains(midlet);
    }

    /** Deletes every record store (in memory). */
    public static void clearRecordStores() {
        setUp();
        MIDletBridge.getRecordStoreManager().deleteStores();
    }

    /** Constructs a MIDlet in a fresh MIDletContext on this thread and makes it the current one. */
    public static <T extends MIDlet> T newMIDlet(Class<T> type) throws Exception {
        setUp();
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        T midlet = type.getDeclaredConstructor().newInstance();
        MIDletBridge.setCurrentMIDlet(midlet);
        return midlet;
    }

    /** Calls the MIDlet's startApp() as the emulator does. */
    public static void start(MIDlet midlet) throws MIDletStateChangeException {
        MIDletBridge.getMIDletAccess(midlet).startApp();
    }

    /**
     * Calls destroyApp(true), drops the MIDlet's context and makes the placeholder current again.
     * After the MIDlet's own notifyDestroyed() its context is gone and only the last step is done.
     */
    public static void destroy(MIDlet midlet) throws MIDletStateChangeException {
        MIDletContext c = MIDletBridge.getMIDletContext(midlet);
        if (c != null) {
            c.getMIDletAccess().destroyApp(true);
            MIDletBridge.destroyMIDletContext(c);
        }
        resetCurrent();
    }

    /** Waits (up to 5 s) until the event thread has handled all that was queued, e.g. setCurrent. */
    public static void flush(MIDlet midlet) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("event thread busy for 5 s");
    }

    /** Presses and releases a key on the current screen, as the emulator does, then flushes. */
    public static void press(MIDlet midlet, int keyCode) throws InterruptedException {
        DisplayAccess d = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        d.keyPressed(keyCode);
        d.keyReleased(keyCode);
        flush(midlet);
    }
}
