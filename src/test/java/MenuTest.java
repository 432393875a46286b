import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest
{
    @Test
    public void everyMainMenuItemHasALabelOpensItsScreenAndBackReturns() throws Exception
    {
        StartTest.toMainMenu();
        // Quick match (first match notice), Friendly, Game modes, Competitions, Options, Help, Trophies, Quit.
        int[] opens = {54, 25, 66, 65, 12, 14, 56, 24};
        String[] strings = (String[]) GameHarness.get("strings");
        short[] items = (short[]) GameHarness.get("menuItemTable");
        short[] rows = (short[]) GameHarness.get("currentMenu");
        assertEquals(opens.length, rows.length);
        for (int i = 0; i < opens.length; i++)
        {
            assertTrue(strings[items[rows[i] * 3]].length() > 0);
            StartTest.down(i);
            GameHarness.key(-5, 2);
            GameHarness.until(opens[i], 10);
            GameHarness.key(-7, 2);
            GameHarness.until(5, 10);
        }
    }
}
