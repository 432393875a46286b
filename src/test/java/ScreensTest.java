import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;
import javax.microedition.lcdui.Form;
import org.junit.Test;

public class ScreensTest
{
    static void key(int code)
    {
        GameHarness.key(code, 2);
    }

    /** Moves the menu cursor down n rows and confirms. */
    static void pick(int n)
    {
        while (n-- > 0)
        {
            key(-2);
        }
        key(-5);
    }

    static void request(int state) throws Exception
    {
        GameHarness.call("setScreenState", new Class[] {int.class}, new Object[] {Integer.valueOf(state)});
        GameHarness.frames(2);
    }

    /** Boots (again) to the main menu. */
    static void menu() throws Exception
    {
        StartTest.toMainMenu();
    }

    /**
     * Main menu, Game modes, Free kicks (New game if a save exists), first section, team and kicker,
     * difficulty raised by the given steps, start: the match (61).
     */
    static void challenge(int difficulty) throws Exception
    {
        pick(2);
        pick(1);
        if (GameHarness.state() == 26)
        {
            key(-1);
            key(-5);
        }
        GameHarness.until(38, 5);
        key(-5);
        key(-5);
        GameHarness.until(67, 5);
        key(-5);
        GameHarness.until(11, 5);
        while (difficulty-- > 0)
        {
            key(-4);
        }
        key(-5);
        GameHarness.until(61, 200);
    }

    @Test
    public void pauseAndResumeKeepTheMatch() throws Exception
    {
        menu();
        // Game modes, Training, first section and team, start.
        pick(2);
        pick(0);
        key(-5);
        key(-5);
        key(-5);
        GameHarness.until(61, 200);
        GameHarness.frames(20);
        key(-7);
        assertEquals(60, GameHarness.state());
        int tick = GameHarness.field(Match.class, "tick").getInt(null);
        int[] score = (int[]) Match.score.clone();
        pick(1);
        assertEquals(12, GameHarness.state());
        key(-7);
        pick(2);
        assertEquals(14, GameHarness.state());
        key(-7);
        key(-7);
        assertEquals(61, GameHarness.state());
        assertEquals(0L, ((Long) GameHarness.get("stateStack")).longValue());
        GameHarness.frames(10);
        assertEquals(tick, GameHarness.field(Match.class, "tick").getInt(null));
        assertArrayEquals(score, Match.score);
        key(-3);
        GameHarness.frames(10);
        assertTrue(GameHarness.field(Match.class, "tick").getInt(null) > tick);
    }

    @Test
    public void yesInAbandonLeavesNoMatch() throws Exception
    {
        menu();
        challenge(0);
        request(74);
        key(-5);
        GameHarness.until(5, 5);
        assertNull(Match.fieldPlayers);
        assertEquals(0L, ((Long) GameHarness.get("stateStack")).longValue());
    }

    @Test
    public void highScoreTableShowsItsFiveRows() throws Exception
    {
        menu();
        byte[] block = (byte[]) GameHarness.call("loadRecord", new Class[] {String.class}, new Object[] {"fkc"});
        for (int row = 0; row < 5; row++)
        {
            block[row * 5 + 3] = (byte) (9 - row);
            block[row * 5 + 4] = 0;
        }
        GameHarness.call("saveRecord", new Class[] {String.class, byte[].class, int.class}, new Object[] {"fkc", block, Integer.valueOf(25)});
        pick(2);
        pick(3);
        assertEquals(73, GameHarness.state());
        int[] table = (int[]) GameHarness.get("highScoreTable");
        int[] px = new int[1];
        for (int row = 0; row < 5; row++)
        {
            assertEquals((9 - row) << 8, table[row * 3 + 2]);
            GameHarness.screen.getRGB(px, 0, 1, 125, 40 + row * 16, 1, 1);
            assertEquals(0x777777, px[0] & 0xFFFFFF);
        }
    }

    @Test
    public void defaultHighScoreTableHoldsTheRandomlyPickedTeams() throws Exception
    {
        menu();
        // Section 0 of "/m": a count, then the "/o" offset of each of its teams.
        DataInputStream in = new DataInputStream(GameCanvas.class.getResourceAsStream("/m"));
        in.skipBytes(1059 + ((int[]) GameHarness.get("teamSectionOffsets"))[0]);
        int[] teams = new int[in.readUnsignedByte()];
        for (int i = 0; i < teams.length; i++)
        {
            teams[i] = in.readUnsignedShort();
        }
        long[] seed = (long[]) GameHarness.field(MathUtil.class, "randomState").get(null);
        seed[0] = 5;
        int[] picks = new int[5];
        for (int row = 0; row < 5; row++)
        {
            picks[row] = MathUtil.nextRandom(0, teams.length);
        }
        Arrays.sort(picks);
        seed[0] = 5;
        byte[] block = (byte[]) GameHarness.call("buildDefaultHighScores", new Class[] {boolean.class}, new Object[] {Boolean.FALSE});
        for (int row = 0; row < 5; row++)
        {
            assertEquals(teams[picks[row]], (block[row * 5 + 1] & 0xFF) << 8 | block[row * 5 + 2] & 0xFF);
        }
    }

    @Test
    public void downOnTheLeagueTableDrawsTheNextRows() throws Exception
    {
        menu();
        // Competitions, League, Select on its options, Clubs, the first team: the table (34).
        pick(3);
        pick(0);
        key(-6);
        pick(0);
        key(-5);
        GameHarness.until(34, 50);
        int[] before = new int[128 * 160];
        int[] after = new int[128 * 160];
        GameHarness.screen.getRGB(before, 0, 128, 0, 0, 128, 160);
        key(-2);
        assertEquals(Integer.valueOf(1), GameHarness.get("firstVisible"));
        GameHarness.screen.getRGB(after, 0, 128, 0, 0, 128, 160);
        assertFalse(Arrays.equals(before, after));
    }

    @Test
    public void frameLoopDrawsAbout20FramesASecondWhileTheCanvasIsShown() throws Exception
    {
        menu();
        // The emulator runs the loop, as the launcher and showGame start it.
        GameController.display.setCurrent(new Form(""));
        GameController.display.setCurrent(GameHarness.canvas);
        GameController.display.callSerially(GameHarness.canvas);
        Thread.sleep(300);
        int start = GameCanvas.frameCounter;
        Thread.sleep(1000);
        int drawn = GameCanvas.frameCounter - start;
        GameController.display.setCurrent(new Form(""));
        assertTrue(drawn + " frames", drawn > 0 && drawn <= 25);
    }

    @Test
    public void cupBracketShowsTheTrophyOfItsCup() throws Exception
    {
        menu();
        // Competitions, Cup, Select on its options, Clubs, GOLD CUP, the first team: its group table.
        pick(3);
        pick(1);
        key(-6);
        pick(0);
        pick(0);
        key(-5);
        GameHarness.until(35, 50);
        int[] cup = new int[1];
        int[] bracket = new int[1];
        for (int variant = 1; variant <= 4; variant++)
        {
            GameHarness.set("variant", Integer.valueOf(variant));
            // The cup's own image, as the cup-won screen loads it: its stem at (20, 30).
            GameHarness.call("loadCompetitionTrophy", new Class[] {boolean.class}, new Object[] {Boolean.TRUE});
            ((javax.microedition.lcdui.Image) GameHarness.get("trophyImage")).getRGB(cup, 0, 1, 20, 30, 1, 1);
            request(33);
            int height = 15;
            for (int step = 0, depth = ((Integer) GameHarness.get("bracketDepth")).intValue(); step < depth; step++)
            {
                height += 48 >> step;
            }
            // The bracket trophy's stem, 20 pixels below the top of its 34-pixel box.
            GameHarness.screen.getRGB(bracket, 0, 1, 64, 14 + (height - 34 >> 1) + 20, 1, 1);
            assertEquals("variant " + variant, cup[0] & 0xFFFFFF, bracket[0] & 0xFFFFFF);
        }
    }
}
