import java.lang.reflect.Field;
import javax.microedition.lcdui.Form;

/**
 * For trying the game in MicroEmulator: opens the start-up gate as the protection check does
 * when it passes, then starts the game the way the check does.
 */
public class TestLauncher extends GameController
{
    protected void startApp()
    {
        if (display != null)
        {
            ((GameCanvas) display.getCurrent()).showNotify();
            return;
        }
        setUp();
        // A blank screen stands where the protection splash is current when the check passes.
        display.setCurrent(new Form(""));
        openGate();
        GameCanvas.showGame(this);
    }

    static void openGate()
    {
        try
        {
            Field counter = GameCanvas.class.getDeclaredField("counter");
            counter.setAccessible(true);
            // 1 when the check passes, 2 once its hidden canvas's hideNotify has run.
            counter.setInt(null, 2);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e.toString());
        }
    }
}
