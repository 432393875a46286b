import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implementing Runnable lets an instance serve as a Thread's body. The platform calls Canvas
 * painting and key callbacks on its own event thread, so the static state below may be reached
 * from more than one thread.
 */
public final class GameCanvas extends Canvas implements Runnable
{
   /**
    * A static final field declared without an initializer must be assigned exactly once in a
    * static initializer, or the class will not compile. Final fixes only the array reference, so
    * the elements can still be written.
    */
   private static final int[][] frameIndices;
   private static final int[] levelOffsets;
   public static final int[] barColors;
   private static int gameState;
   private static int subState;
   private static int stateTimer;
   private static final int[] priceHigh;
   private static final String[] creditNames;
   private static final int[] colorTable;
   private static final String[] altItemNames;
   private static int[] buttonPositions;
   private static final int[] eventCodes;
   private static final int[] codeTable;
   private static final int[] counters;
   /**
    * Like the final arrays, this constant must be assigned exactly once in a static initializer.
    */
   private static final int itemCount2;
   private static short[] shortBuffer;
   private static int[] demoSaveData;
   public static final int[] flags;
   private static short[][] animFrames;
   private static final int[] animFrames2;
   private static int frameCounter3;
   public static final int[] keyState;
   private static MIDlet midlet;
   public static Graphics graphics;
   private static boolean paused;
   private static String demoUrl;
   private static boolean demoType;
   private static boolean paused2;
   private static String secondaryUrl;
   public static Image logoImage;
   private static Image bgImage;
   private static Image buttonImage;
   private static Image cursorImage;
   private static Image backgroundImage;
   private static Image barImage;
   private static Image coinImage;
   private static Image buttonUpImage;
   private static Image buttonDownImage;
   private static Image bulletImage;
   private static Image explosionImage;
   private static Image cursorImage2;
   private static Image background;
   private static Image backImage;
   private static Image[] iconImages;
   private static Image[] buttonIcons;
   private static Image arrowImage;
   private static Image barImage2;
   private static Image bannerImage2;
   private static Image bannerImage3;
   private static Image bgImage2;
   private static Image highlightImage;
   private static Image cursorImage3;
   private static Image tileImage;
   public static Image bannerImage;
   public static Image boardImage;
   public static Image activeIcon;
   private static Image bufferImage;
   private static Image hudImage;
   private static Image borderImage;
   private static Image actionImage;
   private static Image helpImage;
   private static Image downArrowImage;
   private static Image glowImage;
   private static InputStream resourceStream;
   private static int dataPosition;
   public static byte[] saveData;
   public static byte[] boardBytes;
   private static int[] crcTable;
   private static RecordStore recordStore;
   private static int saveFlags;
   /**
    * Byte fields hold only -128 to 127. Arithmetic on them yields int, and writing the result back
    * truncates it to the low 8 bits.
    */
   private static byte direction;
   /**
    * Storing an int key code here needs a narrowing cast, which keeps only the low 16 bits, so
    * only codes from -32768 to 32767 survive unchanged.
    */
   private static short lastKeyCode;
   private static int[][] levelParams;
   private static byte flagBits;
   private static byte flags2;
   private static byte difficulty;
   private static int cameraX;
   private static int bestTime;
   private static int dataLenC;
   private static String statusText;
   private static int[] cellValues;
   private static int variant;
   private static final int[] keyMap;
   private static final int[] colorTable2;
   private static final int[] actionCodes;
   private static int[] animTimes;
   public static String[] strings;
   private static String[] labels14;
   private static String[] defaultLabels;
   private static BitmapFont currentScene;
   public static BitmapFont audioEngine;
   public static BitmapFont gameScene;
   private static BitmapFont bannerSprite;
   private static byte[] charIndex;
   public static final byte[] byteMapA;
   public static final byte[] byteMapB;
   private static byte[] byteMapC;
   public static int frameRate;
   private static int elapsedMillis;
   private static int currentLevel2;
   private static int levelCount;
   private static int pauseTime;
   private static int deltaTime;
   private static int titleStringIndex;
   private static int[] iconIds;
   private static int entryCount;
   private static short[] nodeStats;
   private static byte[] buffer;
   private static byte[] pairOrder;
   private static int pairCount;
   private static boolean easyMode;
   private static boolean dirty;
   private static int entryCount2;
   private static int[] levelWidths;
   private static boolean firstTurn;
   private static boolean fastMode;
   private static int[] extraData;
   public static int menuWidth;
   public static String caption;
   private static int mode;
   private static int entryCount3;
   private static boolean isGameOver;
   private static short[] activeRow;
   private static byte[] enemyStates;
   private static int centerX;
   private static int selectedIndex;
   private static boolean isDead;
   private static long idleTimer;
   private static int comboCount;
   public static int bestScore;
   private static int animStep;
   private static int keysCollected;
   private static String titleText;
   public static int gameType;
   private static int animationPhase;
   private static int drawMode;
   private static int itemCount;
   private static String[] configNames;
   private static int[] detailValues;
   private static int entryCount4;
   private static int cachedLevelA;
   private static int cachedLevelB;
   private static int pendingRow;
   private static int pendingSlot;
   public static int[][] boardLayout;
   private static String[] labels;
   private static int leftEdge;
   private static int fadeLevel;
   private static int firstColumnX;
   private static int bottomEdge;
   private static int columnWidth;
   private static int leftIdx;
   private static int cellPadding;
   private static int arrowPhase;
   private static int firstVisible;
   private static int lastVisible;
   private static boolean initialized;
   private static int highlightColor;
   private static int activeMenu;
   public static int priceLow;
   public static byte[] byteBuffer1;
   public static byte[] byteBuffer2;
   public static byte[] byteBuffer3;
   private static int[] curveLeft;
   private static int[] curveRight;
   private static int pendingAction;
   private static int bottomY;
   private static int animIndex;
   private static int delayCounter;
   private static long deadlineMillis;
   private static int lastKey;
   private static int labelWidth;
   private static boolean cursorEnabled;
   public static int exitRequested;
   public static int fontWidth;
   public static int nextState;
   public static int cursorEnabled2;
   public static Slot[] slots;
   private static int[] paletteData;
   private static int hudX;
   private static int hudY;
   private static int colIndex;
   private static int fadeTimer;
   private static int frameTimer;
   public static int frameCounter;
   private static int baseWidth;
   private static long startMillis;
   private static int activeScreen;
   private static String[] encodedStrings;
   private static byte[] data;

   /**
    * From here on, fields without static belong to each GameCanvas instance, while the static
    * fields are shared by all instances and outlive any one canvas.
    */
   private int decodeCount = 0;
   private int sha1H2;
   private long byteCount;

   private static long baseSeed;
   private static MIDlet appMidlet;

   private Image loadingImage;

   /**
    * animPhase starts at 2 rather than the default 0.
    */
   private byte animPhase = 2;

   /**
    * The final reference is bound once per instance and cannot be replaced. Its 256 entries cover
    * indices 0 to 255, the full range of a byte read as unsigned (b & 0xFF).
    */
   private final byte[] keyBuffer = new byte[256];

   private int sha1H0;
   private int bufferIndex;
   private int bufferSize;
   private int bufferLength;
   private int loopDone;
   private int streamPos;
   private int mapHeight;
   private long duration;
   private int height;
   private byte[] block;
   private int[] rowOffsets;

   private static int counter;
   private static byte[] decodeBuffer;
   /**
    * These statics are not final, so the values set when the class loads can be overwritten later.
    * xorKey0 and xorKey7 start equal, as do expected12 and expected19, but each is a separate
    * field and changing one leaves the other as it was.
    */
   private static int xorKey0 = 466652144;
   /**
    * The long fields here are set from int literals, which are widened with sign extension, so
    * expected3 and xorKey17 start as negative longs with all upper 32 bits set.
    */
   private static long xorKey1 = 163930757;
   private static int xorKey2 = -1634563036;
   private static long expected3 = -2090542655;
   private static int xorKey4 = 891675897;
   private static long xorKey5 = 3172024;
   private static int xorKey6 = 323471318;
   private static long xorKey7 = 466652144;
   private static int xorKey8 = -1757983097;
   private static long xorKey9 = 236144280;
   private static int xorKey10 = 325837835;
   private static long xorKey11 = 19526;
   private static int expected12 = -72193853;
   private static long xorKey13 = 103076036;
   private static int xorKey14 = -624049017;
   private static long xorKey15 = 3172254;
   private static int xorKey16 = 676402713;
   private static long xorKey17 = -113980183;
   private static int xorKey18 = -1357873639;
   private static long expected19 = -72193853;
}
