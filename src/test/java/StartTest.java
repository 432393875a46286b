import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    /** Boots behind the check and answers the start questions up to the main menu. */
    static void toMainMenu() throws Exception
    {
        GameHarness.start();
        GameHarness.until(3, 50);
        while (GameHarness.state() == 3)
        {
            GameHarness.frames(1);
            Thread.sleep(2);
        }
        if (GameHarness.state() == 0)
        {
            GameHarness.key(-5, 2);
            GameHarness.until(2, 50);
        }
        GameHarness.key(-5, 2);
        GameHarness.until(4, 50);
        GameHarness.key(-5, 2);
        GameHarness.until(5, 50);
    }

    static void down(int rows)
    {
        for (int i = 0; i < rows; i++)
        {
            GameHarness.key(-2, 1);
        }
    }

    @Test
    public void startBehindTheCheckReachesTheMainMenuAndTheOptionsSurviveARestart() throws Exception
    {
        toMainMenu();
        int[] flags = (int[]) GameHarness.get("gameSettings");
        // Options (row 4), difficulty (row 1) one step to the right, then Back saves "cnf".
        down(4);
        GameHarness.key(-5, 2);
        GameHarness.until(12, 10);
        down(1);
        int difficulty = flags[1];
        GameHarness.key(-4, 1);
        assertEquals(difficulty + 1, flags[1]);
        GameHarness.key(-7, 2);
        GameHarness.until(5, 10);

        flags[1] = 0;
        toMainMenu();
        assertEquals(difficulty + 1, flags[1]);
    }

    @Test
    public void backReturnsAlongTheStatesPassed() throws Exception
    {
        toMainMenu();
        // Competitions (row 3) -> League -> its options, then Back twice.
        down(3);
        GameHarness.key(-5, 2);
        GameHarness.until(65, 10);
        GameHarness.key(-5, 2);
        GameHarness.until(25, 10);
        GameHarness.key(-7, 2);
        GameHarness.until(65, 10);
        GameHarness.key(-7, 2);
        GameHarness.until(5, 10);
    }
}
