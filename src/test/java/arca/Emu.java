package arca;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;
import org.microemu.log.StdOutAppender;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the real MIDlet (lineMidlet from target/classes) headless in MicroEmulator, in this JVM, on a
 * 240x320 resizable device, the way org.microemu.app.Headless does, and lets a test press keys, use the
 * pointer and read or write the game's static fields through the MIDlet's own class loader.
 * Record stores are kept in memory for the life of the JVM, so they survive {@link #restart()}.
 */
public final class Emu {

    /**
     * Raw key codes handed straight to DisplayAccess.keyPressed/keyReleased. The soft and
     * navigation keys are negative, so they cannot clash with character codes.
     */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    public static final int WIDTH = 240, HEIGHT = 320;
    /**
     * Default wait in milliseconds for waitUntil and waitForScreen.
     */
    public static final long TIMEOUT = 20000;

    /**
     * Maven's basedir when it is set, otherwise the working directory.
     */
    private static final File BASE = new File(System.getProperty("basedir", "."));
    private static final File CLASSES = new File(BASE, "target/classes");
    private static final File JAD = new File(BASE, "target/arca.jad");

    /**
     * Built once per JVM by init() and shared by every start and restart.
     */
    private static Common common;
    /**
     * One display for the whole JVM: each launched MIDlet paints into it, and screenshot() reads
     * from it.
     */
    private static final NoUiDisplayComponent display = new NoUiDisplayComponent();
    /**
     * Synchronized lists because emulator and MIDlet threads add to them while the test thread
     * copies them.
     */
    private static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
    /**
     * The Emu whose MIDlet is running; start() ends it before launching another.
     */
    private static Emu current;

    private final Map<String, String> jad;
    /**
     * Written by the sampler thread and read by the test thread, hence the synchronized list.
     */
    private final List<Integer> screens = Collections.synchronizedList(new ArrayList<Integer>());
    private MIDlet midlet;
    private ClassLoader loader;
    /**
     * Volatile so an old sampler loop sees that stop() or a new launch() has replaced it, and
     * exits.
     */
    private volatile Thread sampler;

    private Emu(Map<String, String> jad) {
        this.jad = jad;
    }

    /**
     * Starts lineMidlet afresh (new class loader, no record stores) with the project's JAD (target/arca.jad),
     * overridden or extended by key/value pairs, e.g. start("C2M-BuySetup", "menu", "cheat", "true").
     * A MIDlet still running from an earlier start is ended first.
     */
    public static synchronized Emu start(String... jadKeyValues) {
        if (current != null) {
            current.stop();
        }
        // Must come before launch() so the new MIDlet finds no record stores.
        clearRecordStores();
        Map<String, String> props = baseJad();
        // Pairs are read two at a time, so a trailing key without a value is ignored. Later pairs
        // override earlier ones and the JAD file.
        for (int i = 0; i + 1 < jadKeyValues.length; i += 2) {
            props.put(jadKeyValues[i], jadKeyValues[i + 1]);
        }
        Emu emu = new Emu(props);
        emu.launch();
        current = emu;
        return emu;
    }

    /** Ends the MIDlet and starts it again (new class loader) with the same JAD; record stores are kept. */
    public void restart() {
        // stop() clears current when this instance is current, so current is set again after
        // launch().
        stop();
        launch();
        current = this;
    }

    /** Ends the MIDlet: asks its run loop to finish (lineMidlet.needsRefresh, the loop's exit flag) or destroys it, and waits. */
    public void stop() {
        if (midlet == null) {
            return;
        }
        if (!isDestroyed()) {
            try {
                set("lineMidlet.needsRefresh", Boolean.TRUE);
                waitUntil("MIDlet ends", 5000, this::isDestroyed);
            } catch (Throwable noLoopExit) {
                try {
                    MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
                    if (access != null) {
                        // destroyApp(true) is the unconditional form, so the MIDlet may not refuse
                        // to end.
                        access.destroyApp(true);
                    }
                } catch (Throwable e) {
                    errors.add(e);
                }
            }
        }
        // Ends the sampler loop, which runs only while sampler is its own thread.
        sampler = null;
        sleep(100);
        // A restarted or newer instance may already be current; only this one's own entry is
        // cleared.
        if (current == this) {
            current = null;
        }
    }

    /** Drops every record store (the next start finds none). */
    public static synchronized void clearRecordStores() {
        init();
        // A new manager replaces the old one, so every store is dropped. init() runs first because
        // common may still be null.
        common.setRecordStoreManager(new MemoryRecordStoreManager());
    }

    // ---------------------------------------------------------------- input

    public void keyPress(int keyCode) {
        DisplayAccess d = display();
        if (d != null) {
            d.keyPressed(keyCode);
        }
    }

    public void keyRelease(int keyCode) {
        DisplayAccess d = display();
        if (d != null) {
            d.keyReleased(keyCode);
        }
    }

    /** Presses a key, holds it 80 ms, releases it and lets 80 ms pass. */
    public void key(int keyCode) {
        keyPress(keyCode);
        sleep(80);
        keyRelease(keyCode);
        sleep(80);
    }

    /** Presses the keys one after another (see {@link #key(int)}). */
    public void keys(int... keyCodes) {
        for (int k : keyCodes) {
            key(k);
        }
    }

    public void pointerPress(int x, int y) {
        DisplayAccess d = display();
        if (d != null) {
            d.pointerPressed(x, y);
        }
    }

    public void pointerDrag(int x, int y) {
        DisplayAccess d = display();
        if (d != null) {
            d.pointerDragged(x, y);
        }
    }

    public void pointerRelease(int x, int y) {
        DisplayAccess d = display();
        if (d != null) {
            d.pointerReleased(x, y);
        }
    }

    /** Press and release at one point, 80 ms apart, then 80 ms pause. */
    public void tap(int x, int y) {
        pointerPress(x, y);
        sleep(80);
        pointerRelease(x, y);
        sleep(80);
    }

    /** Press at (x1,y1), drag in steps (40 ms apart) to (x2,y2), release there. */
    public void drag(int x1, int y1, int x2, int y2, int steps) {
        pointerPress(x1, y1);
        sleep(40);
        for (int i = 1; i <= steps; i++) {
            // Multiplying before dividing makes the last step land exactly on (x2,y2). For
            // example, 0 to 100 in 3 steps gives 33, 66, 100. With steps 0 there is no drag event,
            // only a press and a release.
            pointerDrag(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            sleep(40);
        }
        pointerRelease(x2, y2);
        sleep(80);
    }

    /** The MIDlet's pauseApp(), as when the host hides it. */
    public void pauseApp() {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
    }

    /** Calls the current Canvas's hideNotify() (or showNotify() with false), as when another screen covers it. */
    public void hideNotify(boolean hidden) {
        invoke(canvas(), hidden ? "hideNotify" : "showNotify");
    }

    // ---------------------------------------------------------------- state

    /** A class of the game, as loaded by the MIDlet's class loader (the live one). */
    public Class<?> cls(String name) {
        try {
            // false means the class is not initialised here; reading a static field through
            // reflection initialises it. Using the MIDlet's loader gives the running game's
            // classes, not copies from the test class path.
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads a value by path: "Class.staticField", then ".field" on the object, "[i]" for array
     * elements or Vector items, e.g. "GameState.screenId", "Strings.strings[5]", "MenuController.items[0].label".
     */
    public Object get(String path) {
        // The first segment is taken as a whole class name, so it cannot carry a package.
        String[] parts = path.split("\\.");
        Object value = null;
        Class<?> type = cls(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            int bracket = part.indexOf('[');
            String name = bracket < 0 ? part : part.substring(0, bracket);
            // On the first segment value is still null, so only a static field can be read there.
            value = readField(type, value, name);
            // Repeated brackets index further, as in "a[1][2]".
            while (bracket >= 0) {
                int end = part.indexOf(']', bracket);
                value = element(value, Integer.parseInt(part.substring(bracket + 1, end)));
                bracket = part.indexOf('[', end);
            }
            // The next field is looked up in the value's runtime class and its superclasses.
            type = value == null ? null : value.getClass();
            // A null in the middle of the path fails with the path named; a null at the end is
            // returned.
            if (type == null && i < parts.length - 1) {
                throw new NullPointerException(path + ": " + part + " is null");
            }
        }
        return value;
    }

    public int getInt(String path) {
        // Works for any numeric field through Number. A null value throws NullPointerException.
        return ((Number) get(path)).intValue();
    }

    public boolean getBool(String path) {
        return ((Boolean) get(path)).booleanValue();
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    /** Writes the last field of a path (static or on the object the rest of the path names). */
    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        // With a single dot the field is a static of the named class. Otherwise the owner is
        // everything before the last dot, e.g. "GameController.game" for
        // "GameController.game.over".
        Object owner = path.indexOf('.') == dot ? null : get(path.substring(0, dot));
        Class<?> type = owner == null ? cls(path.substring(0, path.indexOf('.'))) : owner.getClass();
        try {
            Field f = field(type, path.substring(dot + 1));
            // Field.set unboxes and widens, so an Integer can go into a long field, but a Long
            // cannot go into an int field.
            f.set(Modifier.isStatic(f.getModifiers()) ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls a static method "Class.method" of the game on the test thread, chosen by name and argument count. */
    public Object call(String classDotMethod, Object... args) {
        int dot = classDotMethod.lastIndexOf('.');
        return invokeOn(cls(classDotMethod.substring(0, dot)), null, classDotMethod.substring(dot + 1), args);
    }

    /** Calls an instance method (any visibility) on an object of the game. */
    public Object invoke(Object target, String method, Object... args) {
        return invokeOn(target.getClass(), target, method, args);
    }

    /** Reads an instance field (any visibility, also inherited). */
    public static Object field(Object target, String name) {
        return readField(target.getClass(), target, name);
    }

    /** Every GameState.screenId seen since the MIDlet started, in order, without repeats (sampled every 2 ms). */
    public List<Integer> screenHistory() {
        synchronized (screens) {
            // The copy is taken under the list's lock so the sampler cannot add to the list
            // mid-copy.
            return new ArrayList<Integer>(screens);
        }
    }

    /** Screen id, the game's GameState.screenId. */
    public int screen() {
        return getInt("GameState.screenId");
    }

    public MIDlet midlet() {
        return midlet;
    }

    public ClassLoader loader() {
        return loader;
    }

    /** The Displayable the MIDlet shows (the game's MainCanvas). */
    public Displayable canvas() {
        DisplayAccess da = display();
        return da == null ? null : da.getCurrent();
    }

    /** True once the MIDlet has ended (notifyDestroyed or destroyApp). */
    public boolean isDestroyed() {
        // Also true once another MIDlet has become current, e.g. after a restart.
        return MIDletBridge.getMIDletContext(midlet) == null || MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** URLs the MIDlet passed to platformRequest, since the JVM started. */
    public static List<String> platformRequests() {
        return new ArrayList<String>(platformRequests);
    }

    /** Throwables MicroEmulator logged (including uncaught ones from MIDlet threads), since the JVM started. */
    public static List<Throwable> errors() {
        return new ArrayList<Throwable>(errors);
    }

    /** A copy of the last painted frame (WIDTH x HEIGHT). */
    public BufferedImage screenshot() {
        MutableImage img = display.getDisplayImage();
        if (img == null) {
            return null;
        }
        // The cast holds for the J2SEDevice that launch() selects.
        BufferedImage src = (BufferedImage) ((J2SEMutableImage) img).getImage();
        // Copied into an RGB image so later frames do not change the returned picture, and alpha
        // is dropped.
        BufferedImage copy = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(src, 0, 0, null);
        return copy;
    }

    /** Saves the last frame as target/screenshots/name.png and returns the file. */
    public File saveScreenshot(String name) {
        try {
            // Relative to the working directory, not BASE. A null frame (nothing painted yet)
            // makes ImageIO.write throw, surfacing here as a RuntimeException.
            File f = new File("target/screenshots/" + name + ".png");
            f.getParentFile().mkdirs();
            ImageIO.write(screenshot(), "png", f);
            return f;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- waiting

    /** Polls cond every 20 ms until true; fails with what, the screen id and the logged errors after timeoutMs. */
    public void waitUntil(String what, long timeoutMs, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + timeoutMs;
        Throwable last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (cond.getAsBoolean()) {
                    return;
                }
                // Cleared so that the cause reported reflects only the final poll.
                last = null;
            } catch (RuntimeException e) {
                last = e;
            }
            sleep(20);
        }
        String screen;
        try {
            screen = String.valueOf(screen());
        } catch (Throwable t) {
            screen = "?";
        }
        AssertionError err = new AssertionError("timed out after " + timeoutMs + " ms waiting for: " + what
                + " (screenId " + screen + ", errors " + errors() + ")");
        // The last poll's exception comes first as the cause; otherwise the newest logged error is
        // used.
        if (last != null) {
            err.initCause(last);
        } else if (!errors.isEmpty()) {
            err.initCause(errors.get(errors.size() - 1));
        }
        throw err;
    }

    public void waitUntil(String what, BooleanSupplier cond) {
        waitUntil(what, TIMEOUT, cond);
    }

    /** Waits until GameState.screenId is id. */
    public void waitForScreen(int id) {
        waitForScreen(id, TIMEOUT);
    }

    public void waitForScreen(int id, long timeoutMs) {
        waitUntil("screen " + id, timeoutMs, () -> screen() == id);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the sleep returns early instead of throwing.
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- internals

    /** The MIDlet's display, or null once it has ended (input is then dropped, as on a phone). */
    private DisplayAccess display() {
        // The context is gone once the MIDlet has ended.
        if (MIDletBridge.getMIDletContext(midlet) == null) {
            return null;
        }
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        return access == null ? null : access.getDisplayAccess();
    }

    private static Map<String, String> baseJad() {
        Map<String, String> props = new LinkedHashMap<String, String>();
        // MIDlet-1 is "name,icon,class", here with no icon.
        props.put("MIDlet-1", "Arca,,lineMidlet");
        props.put("MIDlet-Name", "Arca");
        props.put("MIDlet-Vendor", "Connect2Media");
        props.put("MIDlet-Version", "1.0.0");
        if (JAD.exists()) {
            // the project's own JAD (written by process-resources) wins over these defaults
            try (InputStream in = new FileInputStream(JAD)) {
                Properties p = new Properties();
                // Properties parses "Key: value" JAD lines, since ':' is one of its separators;
                // reading through a UTF-8 reader overrides its ISO-8859-1 default.
                p.load(new java.io.InputStreamReader(in, "UTF-8"));
                for (String k : p.stringPropertyNames()) {
                    // Properties keeps trailing spaces, so values are trimmed.
                    props.put(k, p.getProperty(k).trim());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Removed so the generated JAD names no jar; the classes come from --appclasspath.
        props.remove("MIDlet-Jar-URL");
        props.remove("MIDlet-Jar-Size");
        return props;
    }

    private static synchronized void init() {
        if (common != null) {
            return;
        }
        // Has to be set before any AWT class initialises, so it comes before Common is built.
        System.setProperty("java.awt.headless", "true");
        // Silences MicroEmulator's own stdout logging; the appender below decides what is printed.
        StdOutAppender.enabled = false;
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                Throwable t = event.getThrowable();
                // Drops messages below WARN that carry no throwable, and every "Loading MIDlet
                // class" message without one.
                if (t == null && (event.getLevel() < LoggingEvent.WARN
                        || String.valueOf(event.getMessage()).startsWith("Loading MIDlet class"))) {
                    return;
                }
                System.err.println("MicroEmulator: " + event.getMessage() + (t == null ? "" : " " + t));
                if (t != null) {
                    t.printStackTrace();
                    errors.add(t);
                } else if (event.getLevel() == LoggingEvent.ERROR) {
                    errors.add(new RuntimeException(event.getMessage()));
                }
            }
        });
        common = new Common(new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the current MIDlet's class, and so from its loader and
                // target/classes.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                platformRequests.add(url);
                // Requests are only recorded. false tells the MIDlet it need not exit for the
                // request, as MIDP's platformRequest defines.
                return false;
            }
        });
        common.setRecordStoreManager(new MemoryRecordStoreManager());
    }

    private void launch() {
        init();
        File jadFile;
        try {
            // A merged JAD is written per launch and deleted when the JVM exits.
            jadFile = File.createTempFile("arca-test", ".jad");
            jadFile.deleteOnExit();
            try (OutputStream out = new FileOutputStream(jadFile)) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : jad.entrySet()) {
                    sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
                }
                out.write(sb.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        List<String> args = new ArrayList<String>(Arrays.asList("--resizableDevice", String.valueOf(WIDTH),
                String.valueOf(HEIGHT), "--appclasspath", CLASSES.getAbsolutePath(), "lineMidlet", "--propertiesjad",
                jadFile.getAbsolutePath()));
        DeviceEntry device = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
        common.initParams(args, device, J2SEDevice.class);
        common.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !"lineMidlet".equals(midlet.getClass().getName())) {
            throw new IllegalStateException("lineMidlet did not start: " + midlet + ", errors " + errors());
        }
        loader = midlet.getClass().getClassLoader();
        // cls() relies on this loader to reach the same classes the running MIDlet uses.
        if (!(loader instanceof MIDletClassLoader)) {
            throw new IllegalStateException("lineMidlet not loaded by MicroEmulator's MIDletClassLoader: " + loader);
        }
        // The history covers only the current launch.
        screens.clear();
        Thread t = new Thread("screen sampler") {
            public void run() {
                // MIN_VALUE as the starting value makes the first successful read always recorded.
                int last = Integer.MIN_VALUE;
                while (sampler == this) {
                    try {
                        int s = screen();
                        if (s != last) {
                            screens.add(s);
                            last = s;
                        }
                    } catch (Throwable e) {
                        // not readable yet
                    }
                    // Polls every 2 ms, so a screen shown for a shorter time can be missed.
                    Emu.sleep(2);
                }
            }
        };
        // A daemon thread, so it cannot keep the JVM alive.
        t.setDaemon(true);
        sampler = t;
        t.start();
    }

    private static Field field(Class<?> type, String name) {
        // The nearest class wins, so a subclass field shadows one of the same name in a
        // superclass.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + type.getName());
    }

    private static Object readField(Class<?> type, Object owner, String name) {
        Field f = field(type, name);
        try {
            return f.get(Modifier.isStatic(f.getModifiers()) ? null : owner);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object element(Object container, int index) {
        if (container instanceof java.util.Vector) {
            return ((java.util.Vector<?>) container).elementAt(index);
        }
        // Anything that is not a Vector must be an array; otherwise Array.get throws, as it does
        // for an index out of range.
        return Array.get(container, index);
    }

    private static Object invokeOn(Class<?> type, Object target, String name, Object[] args) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // The first method with a matching name and argument count wins. Among overloads
                // with the same count, the choice follows getDeclaredMethods' unspecified order.
                // Subclass methods are tried before superclass ones.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // The game's own exception is rethrown, so a test sees it rather than the
                        // reflection wrapper.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + "/" + args.length + " in " + type.getName());
    }
}
