import java.io.ByteArrayInputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// The MIDlet: starts the protected GameCanvas and plays the generated tones and tunes.
public class GameController extends MIDlet
{
    // Notes (MIDI numbers, 0 = rest) of sounds 0..2 (effects) and 10..13 (title, win, loss, menu).
    static private final byte[][] tunes =
    {
        {76, 84}, {72}, {84, 76},
        {60, 64, 67, 72, 67, 64, 65, 69, 72, 77, 72, 69, 67, 71, 74, 79},
        {72, 76, 79, 84, 0, 79, 84, 84},
        {67, 66, 65, 64, 0, 60, 60},
        {60, 67, 64, 67, 62, 67, 65, 67}
    };

    static public GameController instance;
    static public Display display;

    static private Player player;
    static private int current = -1;
    static private boolean looping;
    static private int resumeId = -1;

    private GameCanvas canvas;

    protected void startApp()
    {
        // A later startApp, after pauseApp, keeps the existing canvas and only notifies whatever
        // is current, which is taken to be a GameCanvas.
        if (canvas != null)
        {
            ((GameCanvas) display.getCurrent()).showNotify();
            return;
        }
        setUp();
        canvas = new GameCanvas(this, 0);
        canvas.startThread();
    }

    // What is set before anything loads: the MIDlet, its display and the random seed.
    protected final void setUp()
    {
        instance = this;
        display = Display.getDisplay(this);
        MathUtil.seedRandom(2);
    }

    protected void pauseApp()
    {
        ((GameCanvas) display.getCurrent()).hideNotify();
    }

    protected void destroyApp(boolean unconditional)
    {
        releaseResources();
    }

    static public final void playSound(int id, boolean loop)
    {
        stopSound();
        // current and looping are kept even when muted or when id has no tune, so currentSound
        // reports the request.
        current = id;
        looping = loop;
        // Ids under 10 index the tunes directly and ids from 10 are shifted down by 7. Example: 12
        // plays tunes[5].
        int index = (id < 10) ? id : id - 7;
        if (GameCanvas.gameSettings[2] != 0 || index < 0 || index >= tunes.length)
        {
            return;
        }
        try
        {
            // At 8000 samples a second, an effect note lasts 400 samples (50 ms) and a tune note
            // 1200 (150 ms).
            player = Manager.createPlayer(new ByteArrayInputStream(toWave(tunes[index], (id < 10) ? 400 : 1200)), "audio/x-wav");
            // A loop count of -1 repeats until stopped.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        }
        catch (Throwable t)
        {
            player = null;
        }
    }

    static public final void playMusic(int id)
    {
        playSound(id, false);
    }

    static public final void stopSound()
    {
        // The fields are cleared first, and stop and close are tried separately, so close still
        // runs if stop throws.
        Player p = player;
        player = null;
        current = -1;
        if (p != null)
        {
            try
            {
                p.stop();
            }
            catch (Throwable t)
            {
            }
            try
            {
                p.close();
            }
            catch (Throwable t)
            {
            }
        }
    }

    static public final int currentSound()
    {
        return current;
    }

    static public final void pause()
    {
        // Only a sound still STARTED is remembered, so a one-shot that has finished is not
        // replayed by resume; resume starts it from the beginning.
        if (player != null)
        {
            resumeId = -1;
            try
            {
                if (player.getState() == Player.STARTED)
                {
                    resumeId = current;
                }
            }
            catch (Throwable t)
            {
            }
            stopSound();
        }
    }

    static public final void resume()
    {
        if (resumeId >= 0)
        {
            playSound(resumeId, looping);
        }
        resumeId = -1;
    }

    public void releaseResources()
    {
        resumeId = -1;
        stopSound();
    }

    public void quit()
    {
        notifyDestroyed();
    }

    // 8 kHz 8-bit mono WAV of square-wave notes, step samples each.
    static private final byte[] toWave(byte[] notes, int step)
    {
        int n = notes.length * step;
        byte[] w = new byte[44 + n];
        // The 44-byte WAV header as 11 little-endian ints: chunk tags, RIFF size 36 + n, fmt size
        // 16, PCM with 1 channel, 8000 Hz, 8000 bytes/s, block 1, 8 bits, and data size n.
        int[] header = {0x46464952, 36 + n, 0x45564157, 0x20746d66, 16, 0x10001, 8000, 8000, 0x80001, 0x61746164, n};
        for (int i = 0; i < 44; i++)
        {
            // i >> 2 picks the int and (i & 3) << 3 shifts by 0, 8, 16 or 24, giving low bytes
            // first.
            w[i] = (byte) (header[i >> 2] >> ((i & 3) << 3));
        }
        for (int k = 0; k < notes.length; k++)
        {
            double f = 440.0;
            // Equal temperament around MIDI 69 at 440 Hz, one factor of 2^(1/12) per semitone.
            // Example: note 81 gives 880 Hz.
            for (int m = notes[k]; m > 69; m--)
            {
                f *= 1.0594630943592953;
            }
            for (int m = notes[k]; m < 69; m++)
            {
                f /= 1.0594630943592953;
            }
            for (int j = 0; j < step; j++)
            {
                // j * f / 4000 counts half-periods at 8000 samples a second, so its parity gives a
                // square wave of 0x60 and 0xA0 around the unsigned midpoint 0x80, which a rest
                // (note 0) holds.
                int level = (notes[k] == 0) ? 0x80 : ((((int) (j * f / 4000.0)) & 1) == 0 ? 0x60 : 0xA0);
                w[44 + k * step + j] = (byte) level;
            }
        }
        return w;
    }
}
