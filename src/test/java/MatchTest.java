import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import org.junit.Test;

public class MatchTest
{
    static void key(int code)
    {
        GameHarness.key(code, 2);
    }

    /** Boots to the main menu, then confirms until the match (61) runs: quick match, or a league's first match. */
    static void start(int row) throws Exception
    {
        StartTest.toMainMenu();
        // row picks the main-menu entry; 3 leads to a league's first match.
        while (row-- > 0)
        {
            key(-2);
        }
        // It confirms at most 20 times and stops once state 6 is reached.
        for (int i = 0; i < 20 && GameHarness.state() != 6; i++)
        {
            key(-5);
        }
        GameHarness.until(61, 100);
    }

    /** A quick match restarted as a cup knock-out match (mode 7), not easy. */
    static void knockOutMatch() throws Exception
    {
        start(0);
        // Setting mode 7 with no group stage makes the match a knock-out, and re-entering 61
        // applies it.
        GameHarness.set("gameType", Integer.valueOf(7));
        GameHarness.set("groupStage", Boolean.FALSE);
        GameHarness.call("enterState61", new Class[0], new Object[0]);
    }

    /** Plays on without keys, but for the second half (45) and its kick-off, until the state is reached. */
    static void playUntil(int state) throws Exception
    {
        for (int i = 0; i < 20000 && GameHarness.state() != state; i++)
        {
            // The break (45) needs two confirms, one for its screen and one for the kick-off.
            if (GameHarness.state() == 45)
            {
                key(-5);
                key(-5);
            }
            GameHarness.frames(1);
        }
        assertEquals(state, GameHarness.state());
    }

    @Test
    public void matchWithoutKeysEndsAtFullTimeWithItsResult() throws Exception
    {
        start(0);
        playUntil(46);
        assertEquals(3, Match.phase);
        int home = Match.score[0], away = Match.score[1];
        assertEquals(home, Match.goals[0]);
        assertEquals(away, Match.goals[1]);
        // resultFlags is 0 for a home win, 1 for an away win and 2 for a draw.
        assertEquals(home < away ? 1 : home == away ? 2 : 0, Match.resultFlags);
        assertEquals(home, Match.scorerCounts[0]);
        assertEquals(away, Match.scorerCounts[1]);
        int[] credited = new int[2];
        for (int i = 0; i < home + away; i++)
        {
            assertNotNull(Match.goalScorers[i]);
            // goalDetails holds two ints per goal, the minute (1-90) and the scoring side (0 or
            // 1).
            int minute = Match.goalDetails[2 * i];
            assertTrue(minute >= 1 && minute <= 90);
            credited[Match.goalDetails[2 * i + 1]]++;
        }
        // The entry after the last goal stays null.
        assertNull(Match.goalScorers[home + away]);
        assertEquals(home, credited[0]);
        assertEquals(away, credited[1]);
        String[] strings = (String[]) GameHarness.get("strings");
        for (int k = 0; k < 6; k++)
        {
            // statTable rows are 3 ints, and the third one is an index into strings.
            assertTrue(strings[Match.statTable[3 * k + 2]].length() > 0);
        }
        assertTrue(Match.statTable[0] + Match.statTable[1] > 0);
    }

    @Test
    public void shotIntoTheGoalCountsOneGoalForTheShooter() throws Exception
    {
        start(0);
        // The centre forward kicks off; he is brought before the away goal, the keeper drawn wide.
        GameHarness.frames(40);
        // The forward stands at x 5400, z 0; player 11, the first away player, is moved 3000
        // aside.
        Match.fieldPlayers[10].x = 5400;
        Match.fieldPlayers[10].z = 0;
        Match.fieldPlayers[11].z = 3000;
        GameHarness.canvas.keyPressed(-5);
        // The key is held for 8 frames to shoot, then 20 frames let the ball reach the goal.
        GameHarness.frames(8);
        GameHarness.canvas.keyReleased(-5);
        GameHarness.frames(20);
        assertEquals(1, Match.score[0]);
        assertEquals(0, Match.score[1]);
        assertEquals(1, Match.scorerCounts[0]);
        // goalScorers holds the squad object from slots, not the copy in fieldPlayers.
        assertSame(((Slot[]) GameHarness.get("slots"))[10], Match.goalScorers[0]);
        assertEquals(0, Match.goalDetails[1]);
    }

    @Test
    public void levelKnockOutTieEndsWithAWinnerAfterPenalties() throws Exception
    {
        knockOutMatch();
        for (int i = 0; i < 20000 && GameHarness.state() != 46; i++)
        {
            if (Match.phase < 3)
            {
                // The score is kept level through phases 0-2, so only the penalties can decide.
                Match.score[1] = Match.score[0];
            }
            if (GameHarness.state() == 45)
            {
                key(-5);
                key(-5);
            }
            GameHarness.frames(1);
        }
        assertEquals(46, GameHarness.state());
        assertTrue(Match.phase == 4 || Match.phase == 5);
        // Each side's total is the low byte of score[2] or score[3] plus score[4] or score[5], and
        // the totals must differ.
        int home = (Match.score[2] & 255) + Match.score[4], away = (Match.score[3] & 255) + Match.score[5];
        assertTrue(home != away);
        // goals stays level, so resultFlags follows the penalty totals alone.
        assertEquals(Match.goals[0], Match.goals[1]);
        assertEquals(home < away ? 1 : 0, Match.resultFlags);
    }

    @Test
    public void levelKnockOutMatchBreaksAtFullTimeBeforeExtraTime() throws Exception
    {
        knockOutMatch();
        // The second half, level, at its last tick.
        Match.startHalf(1);
        // A tick far past the period ends the half on the next frame.
        GameHarness.field(Match.class, "tick").set(null, Integer.valueOf(99999));
        GameHarness.until(45, 100);
        assertEquals(328, GameHarness.get("breakTitleIndex"));
        assertEquals(328, GameHarness.get("breakItemTextIndex"));
        key(-5);
        GameHarness.until(61, 100);
        // After the confirm, play resumes in phase 2.
        assertEquals(2, Match.phase);
    }

    @Test
    public void sendingOffSuspendsThePlayerForTheNextMatch() throws Exception
    {
        // Competitions, League: the first match.
        start(3);
        Slot[] slots = (Slot[]) GameHarness.get("slots");
        Slot off = slots[5];
        // Giving cards the value 16 brings a suspension: after the match cards reads 4, the player
        // is unavailable, and he sits at index 11 or above.
        off.cards = 16;
        playUntil(46);
        // Statistics, then the next fixture: the result is recorded and the next match set up.
        key(-5);
        assertEquals(49, GameHarness.state());
        key(-5);
        for (int i = 0; i < 200 && GameHarness.state() != 41; i++)
        {
            // State 55 is left to pass on its own, and every other state is confirmed.
            if (GameHarness.state() != 55)
            {
                key(-5);
            }
            GameHarness.frames(1);
        }
        assertEquals(41, GameHarness.state());
        slots = (Slot[]) GameHarness.get("slots");
        for (int i = 0; i < 16; i++)
        {
            if (slots[i].id == off.id)
            {
                assertTrue(slots[i].unavailable);
                assertEquals(4, slots[i].cards);
                assertTrue(i >= 11);
            }
        }
    }

    @Test
    public void quickMatchAfterACompetitionResultReachesTheMatch() throws Exception
    {
        // League: its first match to the end, its results, the table, then Back to the main menu.
        start(3);
        playUntil(46);
        key(-5);
        key(-5);
        GameHarness.until(36, 100);
        key(-5);
        key(-7);
        assertEquals(5, GameHarness.state());
        key(-5);
        GameHarness.until(61, 100);
    }

    @Test
    public void leagueWonWithItsLastMatchWonShowsTrophyAndUnlockThenTheSeasonEnd() throws Exception
    {
        // A league on a fresh save at its last round, the player on top; the last match is won.
        start(3);
        int last = ((Integer) GameHarness.get("totalRounds")).intValue() - 1;
        GameHarness.set("currentRound", Integer.valueOf(last));
        ((short[]) GameHarness.get("teamStats"))[0] = (short) (3 * last);
        Match.score[0] = 9;
        playUntil(46);
        long seen = 0;
        for (int i = 0; i < 200 && GameHarness.state() != 52; i++)
        {
            // seen is a bitmask of the states visited, which works for states below 64.
            seen |= 1L << GameHarness.state();
            if (GameHarness.state() == 55)
            {
                GameHarness.frames(1);
            }
            else
            {
                key(-5);
            }
        }
        assertEquals(52, GameHarness.state());
        // 3L << 50 requires that both state 50 and state 51 were shown.
        assertEquals(3L << 50, seen & 3L << 50);
    }

    @Test
    public void pausingTheMidletDuringAMatchOpensThePauseMenu() throws Exception
    {
        start(0);
        // Shown as the launcher shows it, the emulator runs the frames.
        GameController.display.setCurrent(new Form(""));
        GameController.display.setCurrent(GameHarness.canvas);
        Thread.sleep(300);
        GameHarness.host().pauseApp();
        Thread.sleep(300);
        GameController.display.setCurrent(new Form(""));
        // After pauseApp the pause menu (60) is open, even once the canvas is hidden again.
        assertEquals(60, GameHarness.state());
    }
}
