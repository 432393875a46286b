import javax.microedition.lcdui.Image;

// The static in-match engine; for now only the members GameCanvas and TerrainRenderer use, with placeholder bodies.
public final class Match
{
    // Offset and length in "/q" of the 4 recolourable pitch overlays (inside 618..2424); values still to be filled in.
    static public final int[][] pitchBlocks = new int[4][2];

    // Camera: screen position of the pitch centre (TerrainRenderer clamps and reads it).
    static public int viewX;
    static public int viewY;

    // Result of the last match, read by the result screens.
    static public int[] goals = new int[2];
    static public int[] score = new int[6];
    static public int phase;
    static public int resultFlags;
    static public int[] statTable = new int[18];
    static public Slot[] players = new Slot[32];
    static public byte[] playerData = new byte[64];
    static public int[] entryCounts = new int[2];

    // Challenge mode (record "fkcp").
    static public int level;
    static public int levelCount;
    static public int lives;
    static public int challengeScore;
    static public int style;
    static public int pendingEvent = -1;

    // Match graphics, mostly filled by GameCanvas while loading.
    static public Image scoreboardImage;
    static public Image pitchOverlay;
    static public Image[] playerImages;
    static public byte[] playerFrames;
    static public Image[] keeperImages;
    static public byte[] keeperFrames;
    static public Image[] kitImages;
    static public byte[][] kitFrames;
    static public int[] kitColors;
    static public Image promptImage;
    static public boolean finished;
    static public Image helpIcons;

    static public Slot[] fieldPlayers;
    static public Object pairing;
    static public boolean running;
    static public boolean wasHidden;
    static private boolean paused;

    static public final void initState()
    {
        running = true;
        paused = false;
        wasHidden = false;
    }

    static public final void initPitch()
    {
    }

    static public final void reset(boolean flag)
    {
        goals = new int[2];
        score = new int[6];
        statTable = new int[18];
        players = new Slot[32];
        playerData = new byte[64];
        entryCounts = new int[2];
        phase = 0;
        resultFlags = 0;
    }

    static public final void initPlayers()
    {
        fieldPlayers = new Slot[22];
        for (int i = 0; i < 22; i++)
        {
            fieldPlayers[i] = new Slot(i % 11);
        }
        pairing = fieldPlayers;
    }

    static public final void initBall()
    {
    }

    static public final void initCamera()
    {
        viewX = 64;
        viewY = 80;
    }

    static public final void initTeams()
    {
        kitColors = new int[4];
    }

    static public final void initTactics()
    {
    }

    // Assets.load() of loading step 10.
    static public final void load()
    {
    }

    static public final void loadAnimations()
    {
    }

    static public final void loadPitch()
    {
    }

    static public final void initReferee()
    {
    }

    static public final void initGoals()
    {
    }

    static public final void initCrowd()
    {
    }

    static public final void initTimer()
    {
    }

    static public final void startHalf(int half)
    {
        phase = half;
    }

    static public final void initHud()
    {
    }

    static public final void initControls()
    {
    }

    static public final void setPhase(int value)
    {
        phase = value;
    }

    static public final void setPaused(boolean value)
    {
        paused = value;
    }

    static public final void shutdown()
    {
        running = false;
    }

    static public final void render()
    {
        drawPlayfield();
    }

    static public final void drawPlayfield()
    {
    }

    static public final void drawHelpIcon(int x, int y)
    {
    }

    static public final void drawHelpSprite(int x, int y, int frame)
    {
    }

    // Before the post-match and half-time menus: keeps the result and the loaded match.
    static public final void prepare()
    {
    }

    static public final void unload()
    {
        release(true);
    }

    static public final void release(boolean all)
    {
        running = false;
        paused = false;
        fieldPlayers = null;
        pairing = null;
        pitchOverlay = null;
        playerImages = null;
        playerFrames = null;
        keeperImages = null;
        keeperFrames = null;
        kitImages = null;
        kitFrames = null;
        kitColors = null;
        promptImage = null;
        TerrainRenderer.release(all);
    }
}
