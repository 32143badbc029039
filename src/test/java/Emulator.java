import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BubbleIsland in MicroEmulator without a window, as the phone would, and reaches the
 * game's classes, which live in MicroEmulator's MIDlet class loader, by reflection.
 */
public class Emulator {
    /** What the MIDlet and MicroEmulator printed since the start. */
    public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The real console, kept so output still shows while it is also captured.
     */
    private static final PrintStream console = System.out;

    public final MIDlet midlet;
    private final ClassLoader loader;

    private Emulator(MIDlet midlet) {
        this.midlet = midlet;
        this.loader = midlet.getClass().getClassLoader();
    }

    /** Starts the MIDlet in a 128x160 phone with the given JAD. */
    public static Emulator start(String jad) throws Exception {
        // Remembered so the wait below cannot accept a MIDlet left from an earlier start.
        MIDlet previous = MIDletBridge.getCurrentMIDlet();
        // Each start sees only its own output.
        printed.reset();
        System.setOut(new PrintStream(printed, true) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                console.write(b, off, len);
            }
        });
        // Headless runs the MIDlet named last on a 128x160 device, with properties from the JAD.
        Headless.main(new String[] { "--resizableDevice", "128", "160", "--propertiesjad", jad, "BubbleIsland" });
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != previous
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("BubbleIsland"));
        return new Emulator(MIDletBridge.getCurrentMIDlet());
    }

    public static void waitFor(String what, java.util.function.BooleanSupplier condition) throws Exception {
        // Polls every 10 ms and fails the test after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    public Class<?> type(String name) {
        try {
            // Classes must come from the MIDlet's loader: the test's own loader would give
            // separate copies with their own statics.
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field of an object, or a static field when target is a class name. */
    public Object get(Object target, String name) {
        try {
            // A String target means a class name, so a String's own fields cannot be read this
            // way.
            return field(target, name).get(target instanceof String ? null : target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof String ? null : target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Field field(Object target, String name) throws Exception {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Calls the method of that name and argument count; target is an object or a class name. */
    public Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        // Takes the first match by name and count, up the superclasses; with overloads of equal
        // count, which one is picked is not fixed.
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof String ? null : target, args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("no method " + name);
    }

    /** A new object of the game's class, from its constructor with int parameters. */
    public Object make(String name, int... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        // Needs a public constructor whose parameters are all int.
        return type(name).getConstructor(types).newInstance(values);
    }

    public int number(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    public Object game() {
        return get("BubbleIsland", "game");
    }

    public int state() {
        return (Integer) get("GameCanvas", "state");
    }

    public void waitForState(int state) throws Exception {
        waitFor("state " + state, () -> state() == state);
    }

    /** Presses a key on the game canvas, as the phone's key events do, and waits for its update. */
    public void key(int code) throws Exception {
        Object game = game();
        call(game, "keyPressed", code);
        // keyPressed sets keyHit at once; the loop clears it only after an update, so on return
        // the key has been handled.
        waitFor("the key to be handled", () -> get(game, "keyHit").equals(Boolean.FALSE));
    }

    public boolean destroyed() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    public Object current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Ends the MIDlet through the game's exit state, unless it has ended already. */
    public void stop() throws Exception {
        if (!destroyed()) {
            // Goes straight to state 8; the loop's next update ends the MIDlet.
            call("GameCanvas", "setState", 8);
            waitFor("the MIDlet to end", this::destroyed);
        }
    }
}
