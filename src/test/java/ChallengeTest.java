import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChallengeTest
{
    /** The last life goes with a kick aimed far wide of the post. */
    static void missWithTheLastLife()
    {
        // With one life left, this miss is the last one.
        Match.lives = 1;
        // Key -4 is held for 80 frames before the kick, so the aim swings far wide of the post.
        GameHarness.canvas.keyPressed(-4);
        GameHarness.frames(80);
        GameHarness.canvas.keyReleased(-4);
        GameHarness.key(-5, 2);
    }

    /** Back at the main menu, Free kicks goes to the team choice (38), offering nothing to continue. */
    static void freeKicksStartsANewChallenge() throws Exception
    {
        GameHarness.until(5, 5);
        ScreensTest.pick(2);
        ScreensTest.pick(1);
        assertEquals(38, GameHarness.state());
    }

    @Test
    public void savedChallengeContinues() throws Exception
    {
        ScreensTest.menu();
        ScreensTest.challenge(2);
        // These values differ from their defaults, so the asserts below can tell a restored
        // challenge from a reset one.
        Match.level = 2;
        Match.lives = 3;
        Match.challengeScore = 1500;
        // Pausing saves; quit to the menu, then Free kicks offers to continue.
        ScreensTest.request(60);
        ScreensTest.pick(4);
        ScreensTest.pick(0);
        GameHarness.until(5, 5);
        // They are cleared before continuing, so the asserts below pass only if the values come
        // back from the save.
        Match.level = 0;
        Match.lives = 0;
        Match.challengeScore = 0;
        ScreensTest.pick(2);
        ScreensTest.pick(1);
        // State 26 rather than 38 means the saved challenge is offered to continue.
        assertEquals(26, GameHarness.state());
        GameHarness.key(-5, 0);
        assertEquals(6, GameHarness.state());
        assertEquals(2, Match.level);
        assertEquals(3, Match.lives);
        assertEquals(1500, Match.challengeScore);
        // Slot 1 of gameSettings comes back as the 2 that was passed to challenge() above.
        assertEquals(2, ((int[]) GameHarness.get("gameSettings"))[1]);
    }

    @Test
    public void lastLifeLostEndsTheChallengeAndItsScoreEntersTheTable() throws Exception
    {
        ScreensTest.menu();
        ScreensTest.challenge(0);
        Match.challengeScore = 3500;
        missWithTheLastLife();
        GameHarness.until(69, 400);
        assertEquals(0, Match.lives);
        GameHarness.key(-5, 2);
        assertEquals(75, GameHarness.state());
        byte[] table = (byte[]) GameHarness.call("loadRecord", new Class[] {String.class}, new Object[] {"fkc"});
        int team = ((int[][]) GameHarness.get("matchTeamData"))[0][0];
        // The score of 3500 is placed third, between 4000 and 3000.
        int[] expected = {5000, 4000, 3500, 3000, 2000};
        for (int row = 0; row < 5; row++)
        {
            // Each row is 5 bytes, and bytes 3-4 hold the score high byte first: 0x0D, 0xAC gives
            // 3500.
            assertEquals(expected[row], (table[row * 5 + 3] & 0xFF) << 8 | table[row * 5 + 4] & 0xFF);
        }
        // Bytes 11-12 are bytes 1-2 of row 2, the row of the new entry.
        assertEquals(team, (table[11] & 0xFF) << 8 | table[12] & 0xFF);
        GameHarness.key(-5, 2);
        ScreensTest.pick(1);
        freeKicksStartsANewChallenge();
    }

    @Test
    public void challengeQuitAfterItsLastLifeIsNotOfferedToContinue() throws Exception
    {
        ScreensTest.menu();
        ScreensTest.challenge(0);
        missWithTheLastLife();
        // Frames run only until lives drops to 0, so the game-over screen has not shown yet.
        for (int i = 0; i < 400 && Match.lives > 0; i++)
        {
            GameHarness.frames(1);
        }
        // Paused and quit before GAME OVER shows: Free kicks starts a new challenge.
        GameHarness.key(-7, 2);
        assertEquals(60, GameHarness.state());
        ScreensTest.pick(4);
        ScreensTest.pick(0);
        freeKicksStartsANewChallenge();
    }

    @Test
    public void wonChallengeMatchEntersTheChallengeRecords() throws Exception
    {
        ScreensTest.menu();
        GameHarness.call("setItemLocked", new Class[] {int.class, boolean.class}, new Object[] {Integer.valueOf(77), Boolean.FALSE});
        // Game modes, Challenge, first section and team, Play; the second half's last ticks at 3-0.
        ScreensTest.pick(2);
        ScreensTest.pick(2);
        ScreensTest.key(-5);
        ScreensTest.key(-5);
        ScreensTest.key(-5);
        GameHarness.until(61, 300);
        Match.phase = 1;
        // Setting tick to period - 2 leaves two ticks of the second half (phase 1).
        GameHarness.field(Match.class, "tick").setInt(null, GameHarness.field(Match.class, "period").getInt(null) - 2);
        Match.score[0] = 3;
        GameHarness.key(-3, 0);
        GameHarness.until(46, 400);
        GameHarness.key(-5, 2);
        assertEquals(75, GameHarness.state());
        byte[] table = (byte[]) GameHarness.call("loadRecord", new Class[] {String.class}, new Object[] {"fgc"});
        int[] expected = {50, 40, 30, 30, 20};
        for (int row = 0; row < 5; row++)
        {
            assertEquals(expected[row], (table[row * 5 + 3] & 0xFF) << 8 | table[row * 5 + 4] & 0xFF);
        }
        // Bytes 16-17 belong to row 3, the second 30, so an entry with an equal score goes below
        // the older one.
        assertEquals(((int[][]) GameHarness.get("matchTeamData"))[0][0], (table[16] & 0xFF) << 8 | table[17] & 0xFF);
        GameHarness.key(-5, 2);
        assertEquals(66, GameHarness.state());
        GameHarness.key(-7, 2);
        assertEquals(5, GameHarness.state());
    }
}
