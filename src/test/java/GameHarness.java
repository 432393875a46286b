import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs the game inside a headless MicroEmulator in the test JVM (one JVM per test class, see
 * pom.xml) and steps it frame by frame: a test opens the gate as the protection check does when
 * it passes, builds the game canvas and calls paint itself, so every frame is deterministic.
 */
public final class GameHarness
{
    /** The MIDlet the emulator starts: only what GameController.startApp does before the check. */
    public static final class Host extends GameController
    {
        static Host started;

        protected void startApp()
        {
            setUp();
            // The notify is sent under the class lock that host() waits on, so the wake-up cannot
            // be missed.
            synchronized (Host.class)
            {
                started = this;
                Host.class.notifyAll();
            }
        }
    }

    public static GameCanvas canvas;
    public static Image screen;

    private GameHarness()
    {
    }

    /** Boots the emulator (once per JVM) and returns its MIDlet. */
    public static synchronized GameController host() throws Exception
    {
        if (Host.started == null)
        {
            String jad = GameHarness.class.getResource("/launcher.jad").getPath();
            // The system class loader makes the test classes and the emulator share statics, and
            // records are kept in memory.
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--propertiesjad", jad, Host.class.getName()});
            synchronized (Host.class)
            {
                long end = System.currentTimeMillis() + 20000;
                // The wait lasts at most 20 s, and after a timeout host() returns null.
                while (Host.started == null && System.currentTimeMillis() < end)
                {
                    Host.class.wait(500);
                }
            }
        }
        return Host.started;
    }

    /** Opens the gate and builds the game canvas of GameCanvas(MIDlet) without showing it. */
    public static GameCanvas start() throws Exception
    {
        GameController midlet = host();
        TestLauncher.openGate();
        // Every frame paints into this 128x160 off-screen image.
        screen = Image.createImage(128, 160);
        canvas = new GameCanvas(midlet);
        return canvas;
    }

    /** Paints n frames into the off-screen image. */
    public static void frames(int n)
    {
        Graphics g = screen.getGraphics();
        for (int i = 0; i < n; i++)
        {
            canvas.paint(g);
        }
    }

    /** Presses and releases a key, one frame each, then lets n frames pass. */
    public static void key(int keyCode, int n)
    {
        canvas.keyPressed(keyCode);
        // Press and release land in separate frames, so the game sees the key held for at least
        // one frame.
        frames(1);
        canvas.keyReleased(keyCode);
        frames(1 + n);
    }

    /** Runs frames until the state is reached; fails after max frames. */
    public static void until(int state, int max) throws Exception
    {
        for (int i = 0; i < max; i++)
        {
            if (state() == state)
            {
                return;
            }
            frames(1);
            // After the first 20 frames each step sleeps 2 ms, giving other threads time to run.
            Thread.sleep(i < 20 ? 0 : 2);
        }
        throw new AssertionError("state " + state + " not reached, at " + state());
    }

    public static int state() throws Exception
    {
        return ((Integer) get("currentScreenState")).intValue();
    }

    public static Object get(String name) throws Exception
    {
        // The receiver is null, so only static fields can be read or set.
        return field(GameCanvas.class, name).get(null);
    }

    public static void set(String name, Object value) throws Exception
    {
        field(GameCanvas.class, name).set(null, value);
    }

    public static Field field(Class type, String name) throws Exception
    {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Object call(String name, Class[] types, Object[] args) throws Exception
    {
        Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        // The receiver is null, so only static methods of GameCanvas can be called.
        return m.invoke(null, args);
    }
}
