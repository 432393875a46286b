import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startBehindTheCheckReachesTheMainMenu() throws Exception
    {
        GameHarness.start();
        GameHarness.until(3, 50);
        GameHarness.until(0, 3000);
        GameHarness.key(-5, 2);
        GameHarness.until(2, 50);
        GameHarness.key(-5, 2);
        GameHarness.until(4, 50);
        GameHarness.key(-5, 2);
        GameHarness.until(5, 50);
        assertEquals(5, GameHarness.state());
    }
}
