import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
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
   private static final int[][] ratingAxes;
   private static final int[] splashBoxColor;
   public static final int[] loadingBarColors;
   private static int gameState;
   private static int loadingBarHeight;
   private static int loadingTipY;
   private static final int[] fgcDefaultScores;
   private static final String[] creditNames;
   private static final int[] fkcDefaultScores;
   private static final String[] altItemNames;
   private static int[] topicPreviewTexts;
   private static final int[] iconHelpPageTexts;
   private static final int[] helpPageTexts;
   private static final int[] aboutLines;
   /**
    * Like the final arrays, this constant must be assigned exactly once in a static initializer.
    */
   private static final int aboutLineCount;
   private static short[] menuItemTable;
   private static int[] demoLockedItems;
   public static final int[] gameSettings;
   private static short[][] menuTable;
   private static final int[] trophyNameTexts;
   private static int heldKeyBits;
   public static final int[] keyState;
   private static MIDlet midlet;
   public static Graphics graphics;
   private static boolean demoEnabled;
   private static String demoUrl;
   private static boolean demoType;
   private static boolean upsellEnabled;
   private static String upsellUrl;
   public static Image bannerStripeImage;
   private static Image demoLockImage;
   private static Image splashLogoImage;
   private static Image splashFinalLogoImage;
   private static Image titleImage;
   private static Image headerBarCapImage;
   private static Image loadingIconImage;
   private static Image buttonCapImage;
   private static Image buttonEndImage;
   private static Image lockedButtonCapImage;
   private static Image lockedButtonEndImage;
   private static Image selectedButtonCapImage;
   private static Image selectedButtonEndImage;
   private static Image separatorOrnamentImage;
   private static Image[] homeKitImages;
   private static Image[] awayKitImages;
   private static Image arrowImage;
   private static Image selectorArrowImage;
   private static Image pitchPreviewImage;
   private static Image teamChartImage;
   private static Image playerChartImage;
   private static Image playerFacesImage;
   private static Image competitionIconsImage;
   private static Image flagSheetImage;
   public static Image pitchRadarImage;
   public static Image homeFlagImage;
   public static Image awayFlagImage;
   private static Image formationPitchImage;
   private static Image centerBandImage;
   private static Image borderImage;
   private static Image trophyImage;
   private static Image bracketTrophyImage;
   private static Image positionMarkerImage;
   private static Image softKeyImage;
   private static InputStream resourceStream;
   private static int dataPosition;
   public static byte[] resourceBuffer;
   public static byte[] secondResourceBuffer;
   private static int[] crcTable;
   private static RecordStore recordStore;
   private static int unlockMask;
   /**
    * Byte fields hold only -128 to 127. Arithmetic on them yields int, and writing the result back
    * truncates it to the low 8 bits.
    */
   private static byte firstRunDone;
   /**
    * Storing an int key code here needs a narrowing cast, which keeps only the low 16 bits, so
    * only codes from -32768 to 32767 survive unchanged.
    */
   private static short wonTrophyMask;
   private static int[][] trophyImageRanges;
   private static byte savedCompetitionsMask;
   private static byte noticeAccepted;
   private static byte challengeSaved;
   private static int cupRecordLength;
   private static int leagueRecordLength;
   private static int mlRecordLength;
   private static String statusText;
   private static int[] teamSectionOffsets;
   private static int variant;
   private static final int[] slotSectionTable;
   private static final int[] positionColors;
   private static final int[] standingsHeaderTexts;
   private static int[] textLayoutSlots;
   public static String[] strings;
   private static String[] creditValueTexts;
   private static String[] defaultLabels;
   private static BitmapFont currentFont;
   public static BitmapFont defaultFont;
   public static BitmapFont smallFont;
   private static BitmapFont boldFont;
   private static byte[] currentCharMap;
   public static final byte[] defaultCharMap;
   public static final byte[] smallCharMap;
   private static byte[] boldCharMap;
   public static int fontHeight;
   private static int elapsedMillis;
   private static int currentRound;
   private static int totalRounds;
   private static int savedGameDifficulty;
   private static int savedGameVariant;
   private static int titleStringIndex;
   private static int[] teamEntries;
   private static int teamCount;
   private static short[] teamStats;
   private static byte[] standingsOrder;
   private static byte[] fixturePairs;
   private static int fixtureCount;
   private static boolean groupStage;
   private static boolean playerEliminated;
   private static int bracketDepth;
   private static int[] reserveTeamOffsets;
   private static boolean divisionSwapped;
   private static boolean fastMode;
   private static int[] playerStatEntries;
   public static int bannerCountdown;
   public static String caption;
   private static int bannerMode;
   private static int menuRowCount;
   private static boolean sequentialRowLabels;
   private static short[] currentMenu;
   private static byte[] rowSlideOffsets;
   private static int menuTopY;
   private static int selectedIndex;
   private static boolean loadingIconShown;
   private static long stateStack;
   private static int previousScreenState;
   public static int currentScreenState;
   private static int pendingScreenState;
   private static int screenParameter;
   private static String titleText;
   public static int gameType;
   private static int animationPhase;
   private static int loadingStep;
   private static int pageIndex;
   private static String[] teamNames;
   private static int[] sectionTeamData;
   private static int sectionTeamCount;
   private static int homeTeamIndex;
   private static int awayTeamIndex;
   private static int homeTeamSection;
   private static int awayTeamSection;
   public static int[][] matchTeamData;
   private static String[] matchTeamNames;
   private static int gridRowCount;
   private static int slotCount;
   private static int firstColumnX;
   private static int slotMask;
   private static int slotsPerRow;
   private static int homeKitIndex;
   private static int awayKitIndex;
   private static int kitChoicePhase;
   private static int firstVisible;
   private static int lastVisible;
   private static boolean showFitness;
   private static int highlightColor;
   private static int activeMenu;
   public static int substitutionCount;
   public static byte[] formationLines;
   public static byte[] formationVariants;
   public static byte[] formationPositions;
   private static int[] homeFormation;
   private static int[] awayFormation;
   private static int pendingAction;
   private static int titleTextY;
   private static int animIndex;
   private static int delayCounter;
   private static long deadlineMillis;
   private static int titleTextIndex;
   private static int textBoxHeight;
   private static boolean cursorEnabled;
   public static int breakTitleIndex;
   public static int breakItemTextIndex;
   public static int rightSoftKeyTextIndex;
   public static int leftSoftKeyTextIndex;
   public static Slot[] slots;
   private static int[] highScoreTable;
   private static int hudX;
   private static int savedChallengeLevel;
   private static int savedChallengeLives;
   private static int savedChallengeScore;
   private static int savedChallengeDifficulty;
   public static int frameCounter;
   private static int baseWidth;
   private static long startMillis;
   private static int redrawFlags;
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

    static {
        // Rating axes: label, chart A direction and label offset, chart B direction and label offset.
        ratingAxes = new int[][] {
            {310, 0, -13, 0, -1, 0, -10, 0, -1},
            {311, 12, -4, 9, 3, 10, -3, 4, 2},
            {312, 8, 11, 12, 5, 6, 8, 8, 4},
            {313, -8, 11, -12, 5, -6, 8, -10, 4},
            {314, -12, -4, -9, 3, -10, -3, -6, 2}};
        splashBoxColor = new int[] {0, 51, 153};
        loadingBarColors = new int[] {16764006, 16750899, 16737792, 15096832, 13390336, 10042624};
        loadingBarHeight = 7;
        loadingTipY = 100;
        fgcDefaultScores = new int[] {50, 40, 30, 20, 10};
        creditNames = null;
        fkcDefaultScores = new int[] {5000, 4000, 3000, 2000, 1000};
        altItemNames = null;
        topicPreviewTexts = new int[] {288, 289, 290, 291};
        iconHelpPageTexts = new int[] {193, 4, 197, 3};
        // Help topics of state 18 (two used), then the description of each row of menu 38.
        helpPageTexts = new int[] {286, 1, 287, 1, 0, 0, 0, 0, 0, 0, 0, 0,
            188, 1, 189, 1, 190, 1, 191, 1, 192, 1, 285, 1};
        // Credits page 0: MIDlet-Name, version, then /y lines 2-16 in three runs.
        aboutLines = new int[] {0, 0, 336, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 1, 7, 1, 8, 1, 9, 1,
            10, 1, 11, 1, 12, 2, 13, 2, 14, 2, 15, 2, 16, 2};
        aboutLineCount = aboutLines.length >> 1;
        // Menu items: label, first value text or -1, flags (see setItemTarget, updateCursor).
        menuItemTable = new short[] {
            216, -1, 352, 143, -1, 872, 210, -1, 1040, 211, -1, 2456, 144, -1, 1056, 212, -1, 192,
            213, -1, 224, 145, -1, 368, 214, -1, 896, 215, -1, 384, 147, -1, 2, 146, -1, 1008,
            148, 149, 4129, 94, 95, 2097, 120, 235, 65, 151, 152, 14417, 157, 158, 10289, 161, 165, 16417,
            217, -1, 944, 169, -1, 864, 162, -1, 912, 167, -1, 4164, 220, -1, 704, 221, -1, 12696,
            222, -1, 14744, 223, -1, 16792, 243, -1, 400, 224, -1, 96, 225, -1, 672, 226, -1, 688,
            171, -1, 768, 227, -1, 80, 174, -1, 480, 175, -1, 496, 85, -1, 2684, 174, -1, 2684,
            175, -1, 4716, 84, -1, 8828, 178, -1, 6760, 81, -1, 4716, 82, -1, 6764, 245, -1, 576,
            246, -1, 464, 177, -1, 4712, 180, -1, 10856, 181, -1, 1168, 247, -1, 240, 248, -1, 272,
            249, -1, 256, 250, -1, 336, 122, -1, 288, 200, -1, 304, 187, -1, 978, 163, -1, 320,
            169, -1, 96, 184, -1, 978, 146, -1, 80, 0, -1, 0, 252, -1, 736, 253, -1, 752,
            172, -1, 96, 173, -1, 656, 185, -1, 176, 227, -1, 80, 176, -1, 576, 219, -1, 544,
            170, -1, 784, 218, -1, 576, 208, -1, 22534, 0, -1, 0, 0, -1, 0, 0, -1, 0,
            0, -1, 0, 0, -1, 0, 0, -1, 0, 183, -1, 96, 0, -1, 0, 179, -1, -23960,
            0, -1, 0, 0, -1, 0, 0, -1, 0, 182, -1, -31616};
        demoLockedItems = new int[] {14, 38};
        gameSettings = new int[16];
        menuTable = new short[][] {
            // 0 language (state 0, 59)
            {-1, 1, 68},
            // 1 sound question, first start (2)
            {-1, 2, 21},
            // 2 sound question (1)
            {-1, 2, 21},
            // 3-6 main menu (5): full, demo, upsell, demo+upsell
            {1, 3, 4, 2, 5, 6, 8, 9},
            {0, 1, 3, 4, 2, 5, 6, 8, 9},
            {1, 3, 4, 2, 5, 6, 8, 7, 9},
            {0, 1, 3, 4, 2, 5, 6, 8, 7, 9},
            // 7 match options (25, modes <= 5)
            {13, 14, 15, 16},
            // 8 competition options (25)
            {13, 14, 17},
            // 9 pre-match (41), [0] = 19 or 66
            {19, 22},
            // 10 match settings (11, mode 2)
            {14, 15, 16},
            // 11 match settings (11, modes 3, 5)
            {13, 14, 15, 16},
            // 12 options (12)
            {12, 13, 14, 18, 20},
            // 13 yes/no (24, 48, 57)
            {11, 10},
            // 14 first-match notice (54)
            {54, 75},
            // 15 pause (60)
            {55, 5, 6, 22, 30, 9},
            // 16 retry/quit (71)
            {62, 63},
            // 17 abandon? (74)
            {56, 10},
            null,
            null,
            // 20-22 in-match options (12)
            {12},
            {12},
            {12},
            // 23 team (44)
            {28, 29},
            // 24, 25 half-time (45), demo
            {52, 22, 5, 30},
            {52, 0, 30},
            // 26-28 after the match (49): others, mode 1, mode 5; [0] = 60 or 67
            {60, 58, 59, 31},
            {61, 58, 59, 31},
            {61, 58, 59, 31},
            // 29 competitions (65)
            {23, 24, 25},
            // 30 saved game (26)
            {26, 27},
            // 31 cup types (27)
            {32, 33},
            // 32 league/master league types (27)
            {35, 36},
            // 33, 34 cups (30, 31)
            {34, 37},
            {39, 40},
            // 35 competition (28)
            {41, 42},
            // 36, 37 end of season (52)
            {65, 31},
            {64, 65, 31},
            // 38 game modes (66)
            {43, 38, 77, 44, 45, 81},
            null,
            // 40, 41 help (14)
            {46, 47, 48, 49},
            {46, 47, 48},
            // 42-44 topics of 18, 19, 20 (15, 17, 16)
            {-1, 2, 50},
            {-1, 2, 51},
            {-1, 2, 53},
            // 45 records (initHighScoreMenu, no state)
            {45, 81}};
        trophyNameTexts = new int[] {85, 84, 81, 82, 240, 58, 296, 294};
        keyState = new int[10];
        trophyImageRanges = new int[][] {{5267, 508}, {5775, 602}, {4253, 598}, {4851, 416}, {3607, 646}, {2974, 633},
            {7605, 709}, {8314, 609}};
        // Competition slots: /m section, name; sections 6-10 only so the search in initSlotLayout ends.
        slotSectionTable = new int[] {0, 315, 1, 316, 2, 317, 3, 318, 4, 319, 5, 320, 6, 0, 7, 0, 8, 0, 9, 0, 10, 0};
        positionColors = new int[] {16763904, 3368703, 3394611, 16724787};
        standingsHeaderTexts = new int[] {300, 301, 302, 303, 304, 305, 306};
        defaultCharMap = new byte[256];
        smallCharMap = new byte[256];
        boldCharMap = new byte[256];
        matchTeamData = new int[2][];
        matchTeamNames = new String[4];
        encodedStrings = new String[20];
        decodeBuffer = "Loading".getBytes();
    }


	private static void latchKeyState() {
		keyState[4] = keyState[3];
		keyState[9] = keyState[0];
	}

	public static final void clearHeldKeyLatch() {
		keyState[2] = 0;
	}

	// Maps a device key code to its bit in the pressed-keys mask.
	private static final int keyCodeToMask(final int deviceKeyCode) {
		if (deviceKeyCode == -1) {
			return 1;
		}
		if (deviceKeyCode == -2) {
			return 2;
		}
		if (deviceKeyCode == -3) {
			return 4;
		}
		if (deviceKeyCode == -4) {
			return 8;
		}
		if (deviceKeyCode == -5) {
			return 16;
		}
		if (deviceKeyCode == -6) {
			return 32;
		}
		if (deviceKeyCode == -7) {
			return 64;
		}
		// Codes -7, -8 and -11 share bit 64.
		if (deviceKeyCode == -8) {
			return 64;
		}
		if (deviceKeyCode == -11) {
			return 64;
		}
		if (deviceKeyCode == KEY_POUND) {
			return 131072;
		}
		if (deviceKeyCode == KEY_STAR) {
			return 262144;
		}
		// Digit keys '0' to '9' map to consecutive bits 128 through 65536, e.g. '5' (53) gives
		// 4096. Unknown codes give 0 and leave the mask unchanged.
		if (deviceKeyCode == KEY_NUM0) {
			return 128;
		}
		if (deviceKeyCode == KEY_NUM1) {
			return 256;
		}
		if (deviceKeyCode == KEY_NUM2) {
			return 512;
		}
		if (deviceKeyCode == KEY_NUM3) {
			return 1024;
		}
		if (deviceKeyCode == KEY_NUM4) {
			return 2048;
		}
		if (deviceKeyCode == KEY_NUM5) {
			return 4096;
		}
		if (deviceKeyCode == KEY_NUM6) {
			return 8192;
		}
		if (deviceKeyCode == KEY_NUM7) {
			return 16384;
		}
		if (deviceKeyCode == KEY_NUM8) {
			return 32768;
		}
		return deviceKeyCode == KEY_NUM9 ? 65536 : 0;
	}

	public final void keyPressed(final int pressedKeyCode) {
		GameCanvas.heldKeyBits |= keyCodeToMask(pressedKeyCode);
	}

	public final void keyReleased(final int releasedKeyCode) {
		GameCanvas.heldKeyBits &= ~keyCodeToMask(releasedKeyCode);
	}

	public GameCanvas(final MIDlet midlet) {
		GameCanvas.midlet = midlet;
		String demoModeProperty;
		// Demo mode 2 keeps the demo URL and 1 clears it; both set demoEnabled. A bad number is ignored
		// and leaves the defaults.
		if ((demoModeProperty = midlet.getAppProperty("ms-demoMode")) != null && (GameCanvas.demoUrl = GameCanvas.midlet.getAppProperty("ms-demoUrl")) != null) {
			try {
				final int demoMode = Integer.parseInt(demoModeProperty);
				if (demoMode == 2) {
					GameCanvas.demoEnabled = true;
				}
				else if (demoMode == 1) {
					GameCanvas.demoUrl = null;
					GameCanvas.demoEnabled = true;
				}
				final String demoTypeProperty;
				GameCanvas.demoType = ((demoTypeProperty = GameCanvas.midlet.getAppProperty("Glu-Demo-Type")) != null && Integer.parseInt(demoTypeProperty) == 1);
			}
			catch (Throwable t) {}
		}
		if (GameCanvas.demoEnabled) {
			int lockedIndex = GameCanvas.demoLockedItems.length;
			while (lockedIndex-- > 0) {
				setItemLocked(GameCanvas.demoLockedItems[lockedIndex], true);
			}
			if (GameCanvas.demoType) {
				GameCanvas.menuTable[26][0] = 0;
				GameCanvas.gameSettings[0] = 0;
			}
			else {
				setItemTarget(2, 76);
			}
		}
		// Only read in the constructor above; dropped afterward.
		GameCanvas.demoLockedItems = null;
		final String upsellProperty;
		if ((upsellProperty = GameCanvas.midlet.getAppProperty("ms-upSell")) != null && (GameCanvas.upsellUrl = GameCanvas.midlet.getAppProperty("ms-upSellUrl")) != null) {
			try {
				final int upsellMode = Integer.parseInt(upsellProperty);
				if (upsellMode == 2) {
					GameCanvas.upsellEnabled = true;
				}
				else if (upsellMode == 1) {
					GameCanvas.upsellUrl = null;
					GameCanvas.upsellEnabled = true;
				}
			}
			catch (Throwable t2) {}
		}
		GameCanvas.heldKeyBits = 0;
		keyState[2] = (keyState[1] = (keyState[0] = 0));
		// All bits set, since keyState[0] was just zeroed.
		keyState[3] = ~keyState[0];
		keyState[4] = 0;
		keyState[5] = 0;
		keyState[6] = 0;
		keyState[7] = 0;
		keyState[8] = 0;
		keyState[9] = 0;
		GameCanvas.baseWidth = 18;
		setScreenState(64);
		this.setFullScreenMode(true);
	}

	public static final void collectGarbage() {
		System.gc();
	}

	/**
	 * skip() is relative to dataPosition, so offsets within one open stream must come in ascending
	 * order; an earlier offset cannot be reached again without reopening.
	 */
	public static final byte[] readBytes(final int readOffset, final int readLength) {
		try {
			// skip() may also skip fewer bytes than asked (a buffered stream stops at its buffer).
			while (GameCanvas.dataPosition < readOffset) {
				GameCanvas.dataPosition += (int)GameCanvas.resourceStream.skip(readOffset - GameCanvas.dataPosition);
			}
		}
		catch (Throwable t) {}
		final byte[] array = new byte[readLength];
		int bytesRead = 0;
		// read() may return fewer bytes than asked, so it is repeated until all readLength bytes are in.
		while (bytesRead != readLength) {
			try {
				bytesRead += GameCanvas.resourceStream.read(array, bytesRead, readLength - bytesRead);
			}
			catch (Throwable t2) {}
		}
		GameCanvas.dataPosition += readLength;
		return array;
	}

	public static final void loadBuffer(final int loadOffset, final int loadLength) {
		// The old buffer is dropped and collected before the new one is allocated, so both never
		// need memory at once.
		GameCanvas.resourceBuffer = null;
		System.gc();
		GameCanvas.resourceBuffer = readBytes(loadOffset, loadLength);
	}

	public static final void loadSecondBuffer(final int secondBufferOffset, final int secondBufferLength) {
		GameCanvas.secondResourceBuffer = null;
		System.gc();
		GameCanvas.secondResourceBuffer = readBytes(secondBufferOffset, secondBufferLength);
	}

	public static final void releaseBuffers() {
		closeStream();
		GameCanvas.resourceBuffer = null;
		GameCanvas.secondResourceBuffer = null;
		GameCanvas.crcTable = null;
		System.gc();
	}

	public static final void closeStream() {
		if (GameCanvas.resourceStream != null) {
			try {
				GameCanvas.resourceStream.close();
			}
			catch (Exception ex) {}
		}
		GameCanvas.resourceStream = null;
		System.gc();
	}

	// Recomputes the CRC-32 over the buffer from offset 37 up to crcPosition, stores it at crcPosition, then decodes the image.
	public static final Image buildImageWithCrc(final int crcPosition) {
		// Built on first use with the reflected CRC-32 polynomial; releaseBuffers() drops it, so
		// it is rebuilt after every release.
		if (null == GameCanvas.crcTable) {
			GameCanvas.crcTable = new int[256];
			for (int tableIndex = 0; 256 != tableIndex; ++tableIndex) {
				int entry = tableIndex;
				for (int bit = 8; bit != 0; bit--) {
					if (0 == (entry & 0x1)) {
						entry >>>= 1;
					}
					else {
						entry = (0xEDB88320 ^ entry >>> 1);
					}
				}
				GameCanvas.crcTable[tableIndex] = entry;
			}
		}
		// Standard CRC-32: start at all ones and complement the result. Only bytes 37 to crcPosition-1 are
		// covered.
		int crc = -1;
		for (int pos = 37; pos != crcPosition; ++pos) {
			crc = (GameCanvas.crcTable[(crc ^ GameCanvas.resourceBuffer[pos]) & 0xFF] ^ crc >>> 8);
		}
		final int checksum = ~crc;
		// Stored big-endian at crcPosition..crcPosition+3, so resourceBuffer must hold at least crcPosition + 4 bytes;
		// the whole buffer is then decoded.
		GameCanvas.resourceBuffer[crcPosition] = (byte)(checksum >> 24);
		GameCanvas.resourceBuffer[crcPosition + 1] = (byte)(checksum >> 16);
		GameCanvas.resourceBuffer[crcPosition + 2] = (byte)(checksum >> 8);
		GameCanvas.resourceBuffer[crcPosition + 3] = (byte)checksum;
		return createImage(GameCanvas.resourceBuffer.length);
	}

	private static Image createImage(int imageLength) {
		return Image.createImage(GameCanvas.resourceBuffer, 0, imageLength);
	}

	public static final void openResource(final String resourcePath) {
		final Class loaderClass = GameController.instance.getClass();
		GameCanvas.resourceStream = getResource(loaderClass, resourcePath);
		GameCanvas.dataPosition = 0;
	}

	private static final void loadSquads() {
		openResource("/o");
		loadBuffer(0, 23010);
		closeStream();
		GameCanvas.matchTeamData[0][2] |= 4096;
		GameCanvas.matchTeamData[1][2] |= 4096;
		final int[] squadOffsets = new int[32];
		int tableStart = 0;
		int tablePos = 0;
		for (int i = 0; i < 32; ++i) {
			if (i == 0) {
				tablePos = 0;
				tableStart = GameCanvas.matchTeamData[0][0] + 116;
			}
			else if (i == 16) {
				tablePos = 0;
				tableStart = GameCanvas.matchTeamData[1][0] + 116;
			}
			// Two tables of 16 big-endian offsets, one per stage, both starting 116 bytes into
			// that stage's record.
			squadOffsets[i] = (GameCanvas.resourceBuffer[tableStart + tablePos++] & 0xFF) << 8 | (GameCanvas.resourceBuffer[tableStart + tablePos++] & 0xFF);
		}
		releaseBuffers();
		Slot.buffer = new byte[44];
		int slotIndex = 32;
		// Per half of 32 slots, tier0Left tier-0 and tier2Left tier-2 slots are allowed, together at most 8; the
		// quotas are redrawn when the second half starts at slot 15.
		int tier0Left = 3 + MathUtil.nextRandom(0, 3);
		int tier2Left = 8 - tier0Left;
		slots = new Slot[32];
		openResource("/p");
		loadBuffer(0, 30956);
		closeStream();
		do {
			if (slotIndex == 16) {
				tier0Left = 3 + MathUtil.nextRandom(0, 3);
				tier2Left = 8 - tier0Left;
			}
			--slotIndex;
			// Filled from 31 down to 0; slotIndex & 0xF numbers the slots 0..15 within each half.
			slots[slotIndex] = new Slot(slotIndex & 0xF);
			final Slot slot = slots[slotIndex];
			int recordPos = squadOffsets[slotIndex];
			slot.index = slotIndex;
			final int packedAttributes = (GameCanvas.resourceBuffer[recordPos++] & 0xFF) << 16 | (GameCanvas.resourceBuffer[recordPos++] & 0xFF) << 8 | (GameCanvas.resourceBuffer[recordPos++] & 0xFF);
			int attributeIndex = 6;
			// The 24-bit value is split into 6 nibbles, lowest first: 0x123456 gives attributes[0]
			// = 6 and attributes[5] = 1.
			while (attributeIndex-- > 0) {
				slot.attributes[attributeIndex] = (byte)(packedAttributes >> (attributeIndex << 2) & 0xF);
			}
			// High nibble is a power-of-two scale, low nibble the level: 0x32 gives scale 8, level
			// 2.
			slot.position = 1 << ((GameCanvas.resourceBuffer[recordPos] & 0xF0) >> 4);
			slot.face = (GameCanvas.resourceBuffer[recordPos++] & 0xF);
			slot.altPositions = GameCanvas.resourceBuffer[recordPos++];
			try {
				// The 2-byte length prefix is added because readUTF reads the prefix itself. A bad
				// string is skipped and name keeps its prior value.
				final int nameLength = ((GameCanvas.resourceBuffer[recordPos] & 0xFF) << 8 | (GameCanvas.resourceBuffer[recordPos + 1] & 0xFF)) + 2;
				slot.name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.resourceBuffer, recordPos, nameLength)));
			}
			catch (Throwable t) {}
			final int tierRoll = MathUtil.nextRandom(0, 3);
			if (tier0Left > 0 && tierRoll == 1) {
				slot.tier = 0;
				--tier0Left;
			}
			else if (tier2Left > 0 && tierRoll == 2) {
				slot.tier = 2;
				--tier2Left;
			}
			else {
				slot.tier = 1;
			}
		} while (0 != slotIndex);
		if (3 != gameType) {
			applySuspensions();
		}
		releaseBuffers();
	}

	public static final Image loadHeaderImage(int n) {
		openResource("/o");
		loadSecondBuffer((GameCanvas.matchTeamData[1][0] + 67), 45);
		closeStream();
		// Bits 20-21 of the second stage's packed word pick one of 4 image ranges.
		final int index = (GameCanvas.matchTeamData[1][3] >> 20 & 0x3);
		openResource("/q");
		loadBuffer(Match.pitchBlocks[index][0], Match.pitchBlocks[index][1]);
		// The 45 stage bytes fill resourceBuffer 44..88, and 44 + 45 = 89 is where the checksum goes.
		System.arraycopy(GameCanvas.secondResourceBuffer, 0, GameCanvas.resourceBuffer, 44, 45);
		final Image image = buildImageWithCrc(89);
		releaseBuffers();
		return image;
	}

	public static final Image loadImage(int imageOffset, final int imageSize) {
		loadBuffer(imageOffset, imageSize);
		return createImage(imageSize);
	}

	public static final Image copyImage(final int targetOffset, final int sourceOffset, final int copyLength) {
		System.arraycopy(GameCanvas.secondResourceBuffer, sourceOffset, GameCanvas.resourceBuffer, targetOffset, copyLength);
		return buildImageWithCrc(targetOffset + copyLength);
	}

	private static final byte[] loadRecord(final String storeName) {
		byte[] recordData;
		if (storeName.equals("fkcp")) {
			recordData = new byte[9];
		}
		else if (storeName.equals("fgc")) {
			recordData = new byte[25];
		}
		else if (storeName.equals("fkc")) {
			recordData = new byte[25];
		}
		else if (storeName.equals("cnf")) {
			recordData = new byte[19];
		}
		else if (storeName.equals("cup")) {
			recordData = new byte[GameCanvas.cupRecordLength];
		}
		else if (storeName.equals("ml")) {
			recordData = new byte[GameCanvas.mlRecordLength];
		}
		else {
			recordData = new byte[GameCanvas.leagueRecordLength];
		}
		try {
			GameCanvas.recordStore = RecordStore.openRecordStore(storeName, true);
			// Only record 1 is used. On any storage error the zero-filled array of the size chosen
			// above is returned.
			if (GameCanvas.recordStore.getNumRecords() > 0) {
				GameCanvas.recordStore.getRecord(1, recordData, 0);
			}
			else if (storeName.equals("fgc")) {
				recordData = buildDefaultHighScores(true);
				saveRecord("fgc", recordData, 25);
			}
			else if (storeName.equals("fkc")) {
				recordData = buildDefaultHighScores(false);
				saveRecord("fkc", recordData, 25);
			}
			else {
				recordData = buildSaveRecord();
				saveRecord("cnf", recordData, 19);
			}
			GameCanvas.recordStore.closeRecordStore();
		}
		catch (Throwable t) {}
		return recordData;
	}

	private static final void saveRecord(final String saveStoreName, final byte[] recordBytes, final int recordLength) {
		try {
			GameCanvas.recordStore = RecordStore.openRecordStore(saveStoreName, true);
			if (GameCanvas.recordStore.getNumRecords() > 0) {
				// Record 1 is overwritten if present, otherwise added as the first record.
				GameCanvas.recordStore.setRecord(1, recordBytes, 0, recordLength);
			}
			else {
				GameCanvas.recordStore.addRecord(recordBytes, 0, recordLength);
			}
			GameCanvas.recordStore.closeRecordStore();
		}
		catch (Throwable t) {
			try {
				GameCanvas.recordStore.closeRecordStore();
			}
			catch (Throwable t2) {}
		}
	}

	private static final void deleteRecord(final String storeToDelete) {
		try {
			RecordStore.deleteRecordStore(storeToDelete);
		}
		catch (Throwable t) {}
	}

	private static final void readTeamRecord(final int teamSide, final int teamRecordOffset) {
		// Row layout: [0] record offset, [1] byte 0, [2] byte 112 shifted left 6, [3] bytes
		// 113-115 as one 24-bit value, [4] byte 148. Two UTF strings follow at 149 and go to
		// matchTeamNames[2 * teamSide] and matchTeamNames[2 * teamSide + 1].
		GameCanvas.matchTeamData[teamSide] = new int[5];
		GameCanvas.matchTeamData[teamSide][0] = teamRecordOffset;
		GameCanvas.matchTeamData[teamSide][1] = GameCanvas.resourceBuffer[teamRecordOffset] & 0xFF;
		GameCanvas.matchTeamData[teamSide][2] = (GameCanvas.resourceBuffer[teamRecordOffset + 112] & 0xFF) << 6;
		GameCanvas.matchTeamData[teamSide][3] = (GameCanvas.resourceBuffer[teamRecordOffset + 113] & 0xFF) << 16
				| (GameCanvas.resourceBuffer[teamRecordOffset + 114] & 0xFF) << 8 | GameCanvas.resourceBuffer[teamRecordOffset + 115] & 0xFF;
		GameCanvas.matchTeamData[teamSide][4] = GameCanvas.resourceBuffer[teamRecordOffset + 148] & 0xFF;
		try {
			final int firstNameOffset = teamRecordOffset + 149;
			final int firstNameLength = ((GameCanvas.resourceBuffer[firstNameOffset] & 0xFF) << 8 | (GameCanvas.resourceBuffer[firstNameOffset + 1] & 0xFF)) + 2;
			GameCanvas.matchTeamNames[teamSide << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.resourceBuffer, firstNameOffset, firstNameLength)));
			final int secondNameOffset = firstNameOffset + firstNameLength;
			final int secondNameLength = ((GameCanvas.resourceBuffer[secondNameOffset] & 0xFF) << 8 | (GameCanvas.resourceBuffer[secondNameOffset + 1] & 0xFF)) + 2;
			GameCanvas.matchTeamNames[(teamSide << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.resourceBuffer, secondNameOffset, secondNameLength)));
		}
		catch (Throwable t) {}
	}

	private static final void loadTeamList(final int listSection) {
		openResource("/m");
		loadBuffer(1059, 821);
		closeStream();
		// resourceBuffer here starts at offset 1059 of the file, so teamSectionOffsets entries are offsets into
		// this 821-byte block.
		GameCanvas.sectionTeamCount = (GameCanvas.resourceBuffer[GameCanvas.teamSectionOffsets[listSection]] & 0xFF);
		final String[] teamNames = new String[GameCanvas.sectionTeamCount << 1];
		final int[] sectionTeamData = new int[GameCanvas.sectionTeamCount * 5];
		int entryPos = GameCanvas.teamSectionOffsets[listSection] + 1;
		int dataPos = 0;
		int teamIndex = 0;
		openResource("/o");
		// Loaded into the second buffer so the entry table in resourceBuffer stays readable.
		loadSecondBuffer(0, 23010);
		closeStream();
		// Each entry takes 5 ints in the same layout readTeamRecord uses, plus two names.
		for (int i = 0; i < GameCanvas.sectionTeamCount; ++i) {
			int recordOffset = (GameCanvas.resourceBuffer[entryPos++] & 0xFF) << 8 | (GameCanvas.resourceBuffer[entryPos++] & 0xFF);
			sectionTeamData[dataPos++] = recordOffset;
			sectionTeamData[dataPos++] = GameCanvas.secondResourceBuffer[recordOffset] & 0xFF;
			sectionTeamData[dataPos++] = (GameCanvas.secondResourceBuffer[recordOffset + 112] & 0xFF) << 6;
			sectionTeamData[dataPos++] = (GameCanvas.secondResourceBuffer[recordOffset + 113] & 0xFF) << 16 | (GameCanvas.secondResourceBuffer[recordOffset + 114] & 0xFF) << 8 | (GameCanvas.secondResourceBuffer[recordOffset + 115] & 0xFF);
			sectionTeamData[dataPos++] = GameCanvas.secondResourceBuffer[recordOffset + 148] & 0xFF;
			try {
				recordOffset += 149;
				final int firstLength = ((GameCanvas.secondResourceBuffer[recordOffset] & 0xFF) << 8 | (GameCanvas.secondResourceBuffer[recordOffset + 1] & 0xFF)) + 2;
				teamNames[teamIndex << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.secondResourceBuffer, recordOffset, firstLength)));
				final int secondOffset = recordOffset + firstLength;
				final int secondLength = ((GameCanvas.secondResourceBuffer[secondOffset] & 0xFF) << 8 | (GameCanvas.secondResourceBuffer[secondOffset + 1] & 0xFF)) + 2;
				teamNames[(teamIndex << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.secondResourceBuffer, secondOffset, secondLength)));
			}
			catch (Throwable t) {}
			teamIndex++;
		}
		releaseBuffers();
		GameCanvas.teamNames = teamNames;
		GameCanvas.sectionTeamData = sectionTeamData;
	}

	private static final void updateSaveFlags() {
		if (GameCanvas.demoEnabled) {
			return;
		}
		final int previousUnlockMask = GameCanvas.unlockMask;
		String string = "";
		// Bit 0x2 is set only once, the first time Match.goals[0] passes Match.goals[1], and unlocks
		// items 77 and 81.
		if ((GameCanvas.unlockMask & 0x2) == 0 && Match.goals[0] > Match.goals[1]) {
			GameCanvas.unlockMask |= 0x2;
			string = string + GameCanvas.strings[5] + '|';
			setItemLocked(77, false);
			setItemLocked(81, false);
		}
		if (GameCanvas.unlockMask != previousUnlockMask) {
			if (GameCanvas.statusText == null) {
				// An extra state 55 is pushed first only when stateStack is 0.
				if (GameCanvas.stateStack == 0L) {
					pushState(GameCanvas.pendingScreenState);
					GameCanvas.pendingScreenState = 55;
				}
				pushState(GameCanvas.pendingScreenState);
				GameCanvas.pendingScreenState = 51;
				GameCanvas.titleTextIndex = 73;
				GameCanvas.statusText = GameCanvas.strings[4] + '|';
			}
			// Messages are joined with '|' after the strings[4] header.
			GameCanvas.statusText = GameCanvas.statusText + string;
		}
	}

	// Reads the entryIndex-th big-endian 16-bit entry of the table that starts after the count byte at tableOffset.
	private static final int readShort(final int tableOffset, final int entryIndex) {
		int bytePos = tableOffset + 1 + (entryIndex << 1);
		return (GameCanvas.resourceBuffer[bytePos++] & 0xFF) << 8 | (GameCanvas.resourceBuffer[bytePos] & 0xFF);
	}

	private static final void loadMenuAssets() {
		GameCanvas.creditValueTexts = loadStringTable('x', 14);
		GameCanvas.defaultLabels = loadStringTable('y', 34);
		openResource("/m");
		loadBuffer(0, 1059);
		closeStream();
		int offsetPos = 0;
		GameCanvas.teamSectionOffsets = new int[11];
		for (int i = 0; i < 11; ++i) {
			// 11 big-endian shorts take bytes 0-21, and the image fills the other 1037 bytes up to
			// 1059.
			GameCanvas.teamSectionOffsets[i] = (GameCanvas.resourceBuffer[offsetPos++] & 0xFF) << 8 | (GameCanvas.resourceBuffer[offsetPos++] & 0xFF);
		}
		GameCanvas.competitionIconsImage = Image.createImage(GameCanvas.resourceBuffer, 22, 1037);
		releaseBuffers();
		openResource("/n");
		GameCanvas.flagSheetImage = loadImage(0, 2566);
		releaseBuffers();
		openResource("/k");
		// Offsets stay ascending; when demoLockImage is not loaded the next skip passes over its 89
		// bytes.
		teamChartImage = loadImage(2184, 163);
		if (GameCanvas.demoEnabled) {
			GameCanvas.demoLockImage = loadImage(2347, 89);
		}
		bannerStripeImage = loadImage(2436, 72);
		centerBandImage = loadImage(2508, 466);
		borderImage = loadImage(7247, 358);
		releaseBuffers();
	}

	private static final void loadLineupImages(final boolean withLineup) {
		if (withLineup) {
			loadFormations();
		}
		openResource("/l");
		// Pieces are back to back: 0 + 105 = 105, 105 + 131 = 236, 236 + 190 = 426, 426 + 266 =
		// 692.
		separatorOrnamentImage = loadImage(0, 105);
		if (withLineup) {
			formationPitchImage = loadImage(105, 131);
			positionMarkerImage = loadImage(236, 190);
			playerFacesImage = loadImage(426, 266);
			playerChartImage = loadImage(692, 160);
		}
		releaseBuffers();
	}

	private static final void loadAll(final boolean withLineupData) {
		Match.prepare();
		loadLineupImages(withLineupData);
		if (withLineupData) {
			GameCanvas.homeFormation = buildFormationTable(0);
			GameCanvas.awayFormation = buildFormationTable(1);
		}
		System.gc();
		GameCanvas.baseWidth = 18;
	}

	private static final void prepareMatchTeams() {
		if (slots == null) {
			GameCanvas.homeKitIndex = 0;
			GameCanvas.awayKitIndex = 1;
			if (GameCanvas.homeTeamIndex == -1) {
				openResource("/m");
				loadBuffer(1059, 821);
				int section = 0;
				if (MathUtil.nextRandom(0, 2) != 0) {
					section = 6;
				}
				final int sectionOffset = GameCanvas.teamSectionOffsets[section];
				final int firstPick = MathUtil.nextRandom(0, GameCanvas.resourceBuffer[sectionOffset] & 0xFF);
				final int homeRecord = readShort(sectionOffset, firstPick);
				int entryCount = GameCanvas.resourceBuffer[sectionOffset] & 0xFF;
				int secondPick;
				// Picks a second entry different from the first, so the table needs at least two
				// entries or this never ends.
				do {
					secondPick = MathUtil.nextRandom(0, entryCount);
				} while (secondPick == firstPick);
				final int awayRecord = readShort(sectionOffset, secondPick);
				releaseBuffers();
				openResource("/o");
				loadBuffer(0, 23010);
				closeStream();
				readTeamRecord(0, homeRecord);
				readTeamRecord(1, awayRecord);
				int homeProfile = homeRecord + 1;
				int awayProfile = awayRecord + 1;
				final int awayAltProfile = awayProfile + 33;
				int profileDistance = 0;
				int altProfileDistance = 0;
				// Compare the first stage's 33 profile bytes against both candidates.
				for (int i = 0; 33 != i; ++i) {
					final int homeValue = GameCanvas.resourceBuffer[homeProfile + i] & 0xFF;
					profileDistance += MathUtil.abs(homeValue - (GameCanvas.resourceBuffer[awayProfile + i] & 0xFF));
					altProfileDistance += MathUtil.abs(homeValue - (GameCanvas.resourceBuffer[awayAltProfile + i] & 0xFF));
				}
				// 2112 is 33 × 64. Padding is dropped only when the second block is closer and
				// averages under 64 per byte.
				if (altProfileDistance < 2112 && altProfileDistance < profileDistance) {
					GameCanvas.awayKitIndex = 0;
				}
				releaseBuffers();
				GameCanvas.homeFlagImage = createFramedImage(GameCanvas.flagSheetImage, GameCanvas.matchTeamData[0][1], 13, 9, 7);
				GameCanvas.gameSettings[7] = MathUtil.nextRandom(0, 5);
				final int settingRoll = MathUtil.nextRandom(0, 10);
				if (settingRoll <= 4) {
					GameCanvas.gameSettings[5] = 0;
				}
				else if (settingRoll <= 7) {
					GameCanvas.gameSettings[5] = 1;
				}
				else {
					GameCanvas.gameSettings[5] = 2;
				}
			}
			GameCanvas.awayFlagImage = createFramedImage(GameCanvas.flagSheetImage, GameCanvas.matchTeamData[1][1], 13, 9, 7);
			loadSquads();
		}
	}

	private static final void releaseLineupImages() {
		GameCanvas.formationPitchImage = null;
		positionMarkerImage = null;
		playerFacesImage = null;
		playerChartImage = null;
		GameCanvas.homeFormation = null;
		GameCanvas.awayFormation = null;
	}

	private static final void releaseAll() {
		GameCanvas.formationPositions = null;
		GameCanvas.formationVariants = null;
		GameCanvas.formationLines = null;
		releaseLineupImages();
		Match.release(true);
		System.gc();
	}

	private static final void reloadAssets(final boolean withLineupImages) {
		Match.unload();
		slots = null;
		loadMenuAssets();
		if (withLineupImages) {
			loadLineupImages(true);
		}
		System.gc();
	}

	private static final void updateCursor(final boolean autoSelectLabel) {
		// Once set, pendingAction 1 forces screen state -1 on every call.
		if (GameCanvas.pendingAction == 1) {
			setScreenState(-1);
			return;
		}
		if (GameCanvas.selectedIndex >= GameCanvas.menuRowCount) {
			return;
		}
		final short itemFlags = GameCanvas.menuItemTable[GameCanvas.currentMenu[GameCanvas.selectedIndex] * 3 + 2];
		if (GameCanvas.pendingAction == 0) {
			if ((itemFlags & 0x2) != 0) {
				GameCanvas.pendingAction = 1;
				setScreenState(-1);
			}
			else {
				setScreenState(0x7F & itemFlags >> 4);
			}
			switch (itemFlags & 0xC) {
			case 8: {
				GameCanvas.gameType = (0xF & itemFlags >> 11);
				break;
			}
			case 12: {
				GameCanvas.variant = (0xF & itemFlags >> 11);
				break;
			}
			case 4: {
				GameCanvas.gameSettings[0xF & itemFlags >> 11] = GameCanvas.selectedIndex;
				break;
			}
			}
		}
		else if ((GameCanvas.keyState[4] & 33283) != 0) {
			// Move the selection, skipping disabled rows, and keep it within the 4-row window.
			do {
				if ((GameCanvas.keyState[4] & 32770) != 0) {
					GameCanvas.selectedIndex = (GameCanvas.selectedIndex + 1) % GameCanvas.menuRowCount;
				}
				else if (--GameCanvas.selectedIndex < 0) {
					GameCanvas.selectedIndex = GameCanvas.menuRowCount - 1;
				}
			} while ((GameCanvas.menuItemTable[GameCanvas.currentMenu[GameCanvas.selectedIndex] * 3 + 2] & 0x8000) != 0);
			// With more than 4 rows only a 4-row window is drawn; firstVisible is slid just far
			// enough to keep the selection inside it.
			if (GameCanvas.menuRowCount > 4) {
				if (GameCanvas.selectedIndex < GameCanvas.firstVisible) {
					GameCanvas.firstVisible = GameCanvas.selectedIndex;
				}
				else if (GameCanvas.selectedIndex >= GameCanvas.lastVisible) {
					GameCanvas.firstVisible = GameCanvas.selectedIndex - 4 + 1;
				}
				GameCanvas.lastVisible = GameCanvas.firstVisible + 4;
			}
			GameController.playSound(1, false);
		}
		else if ((itemFlags & 0x3) == 0x1 && (GameCanvas.keyState[4] & 10252) != 0) {
			final int optionCount = 0x7F & itemFlags >> 4;
			final int settingIndex = 0xF & itemFlags >> 11;
			final int oldValue = GameCanvas.gameSettings[settingIndex];
			if ((GameCanvas.keyState[4] & 8200) != 0) {
				GameCanvas.gameSettings[settingIndex] = (oldValue + 1) % optionCount;
			}
			else if (--GameCanvas.gameSettings[settingIndex] < 0) {
				GameCanvas.gameSettings[settingIndex] = optionCount - 1;
			}
			// Flag 2 doubles as the sound switch: value 0 starts sound 0 and any other value stops
			// it.
			if (settingIndex == 2) {
				if (GameCanvas.gameSettings[settingIndex] == 0) {
					GameController.playSound(0, false);
				}
				else {
					GameController.stopSound();
				}
			}
		}
		// 244 when the selected row is not type 1, else -1.
		if (autoSelectLabel) {
			if ((GameCanvas.menuItemTable[GameCanvas.currentMenu[GameCanvas.selectedIndex] * 3 + 2] & 0x3) != 0x1) {
				GameCanvas.leftSoftKeyTextIndex = 244;
				return;
			}
			GameCanvas.leftSoftKeyTextIndex = -1;
		}
	}


    /**
     * Draws a table of rowCount rows, each 19 px tall, under a 12 px header at baseY. Seven 15 px
     * stat columns start at x=23 and end exactly at the 128 px screen edge (23 + 7 × 15).
     */
    private static final void drawStandingsTable(int rowCount, int baseY) {
        int rowHeight = rowCount * 19;
        drawButtonFrame(0, 0, baseY, 128, 10, false);
        graphics.setColor(2236962);
        graphics.fillRect(0, baseY + 12, 128, rowHeight);
        graphics.setColor(13369361);
        graphics.fillRect(0, baseY + 12, 128, 1);
        drawStringAligned(strings[89] + ' ' + (currentRound + 1), 0, baseY + 6, 6);
        int columnX = 23;
        for (int col = 0; col < 7; col++) {
            drawStringAligned(strings[standingsHeaderTexts[col]], columnX + 7, baseY + 6, 3);
            if ((col & 1) != 0) {
                graphics.setColor(7829367);
            } else {
                graphics.setColor(13421772);
            }
            graphics.fillRect(columnX, baseY + 13, 15, rowHeight);
            columnX += 15;
        }
        int rowY = baseY + 13;
        for (int row = 0; row < rowCount; row++) {
            int entry = firstVisible + row;
            String label;
            if (gameType == 7) {
                // In mode 7 the row numbers repeat 1–4; otherwise they run on from firstVisible.
                label = String.valueOf((firstVisible + row & 3) + 1);
            } else {
                label = String.valueOf(firstVisible + row + 1);
            }
            drawStringAligned(label + '.', 11, rowY + 12, 40);
            // teamEntries holds three entries per config, and only the middle one is shown here.
            drawFlagBox(10, rowY + 1, teamEntries[standingsOrder[entry] * 3 + 1], 0);
            drawStringAligned(teamNames[standingsOrder[entry]], 16, rowY + 12, 17);
            int cellX = 23;
            for (int cell = 0; cell < 7; cell++) {
                // Config 0 gets its own alternating cell background. The colour is then reset so
                // its text draws in the normal colour.
                if (standingsOrder[entry] == 0) {
                    if ((cell & 1) != 0) {
                        graphics.setColor(7838122);
                    } else {
                        graphics.setColor(10083822);
                    }
                    graphics.fillRect(cellX, rowY, 15, 19);
                    graphics.setColor(2236962);
                }
                // teamStats holds eight values per config, but only the first seven are shown.
                drawStringAligned(String.valueOf(teamStats[(standingsOrder[entry] << 3) + cell]), cellX + 7, rowY + 9, 3);
                cellX += 15;
            }
            graphics.setColor(2236962);
            graphics.fillRect(23, rowY + 18, 128, 1);
            rowY += 19;
        }
        drawDivider(rowY);
    }

    public static final void drawSoftKeyLabels() {
        if (redrawFlags != 0) {
            if (rightSoftKeyTextIndex != -1) {
                graphics.drawImage(softKeyImage, 128, 160, 40);
                drawStringAligned(strings[rightSoftKeyTextIndex], 127, 159, 40);
            }
            if (leftSoftKeyTextIndex != -1) {
                // Transform 2 mirrors the glow, so the left soft key reuses the right-hand image.
                // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
                graphics.drawRegion(softKeyImage, 0, 0, 40, 11, 2, 0, 160, 36);
                drawStringAligned(strings[leftSoftKeyTextIndex], 1, 159, 36);
            }
        }
    }

    private static void dispatchSoftKeys() {
        // pendingAction records which soft key fired: 0 for the left and 1 for the right. The
        // right key only triggers an action when rightSoftKeyTextIndex is 1.
        if (leftSoftKeyTextIndex != -1 && (keyState[4] & 0x1030) != 0) {
            pendingAction = 0;
            GameController.playSound(0, false);
        }
        if (rightSoftKeyTextIndex != -1 && (keyState[4] & 0x40) != 0) {
            pendingAction = 1;
            if (rightSoftKeyTextIndex == 1) {
                GameController.playSound(2, false);
            }
        }
    }

    /**
     * The lowest matching bit group wins. A mask with none of bits 0–7 also yields slot 0.
     */
    private static final int getPositionGroup(int mask) {
        if ((mask & 1) != 0) {
            return 0;
        }
        if ((mask & 6) != 0) {
            return 1;
        }
        if ((mask & 0x38) != 0) {
            return 2;
        }
        if ((mask & 0xc0) != 0) {
            return 3;
        }
        return 0;
    }

    public static final void swapSlots(int slotA, int slotB) {
        Slot tmp;
        (tmp = slots[slotA]).index = slotB;
        slots[slotB].index = slotA;
        slots[slotA] = slots[slotB];
        slots[slotB] = tmp;
    }

    /**
     * Each variant owns one bit of wonTrophyMask, and that bit is only recorded when competitionWon is
     * set. In fast mode 8 no bit is set, and on the first turn trophyImage keeps its previous
     * image.
     */
    private static final void loadCompetitionTrophy(boolean competitionWon) {
        int bit = 0;
        openResource("/k");
        if (gameType == 6) {
            if (variant == 1) {
                trophyImage = loadImage(3607, 646);
                if (competitionWon) {
                    titleTextIndex = 69;
                } else {
                    titleTextIndex = 240;
                }
                bit = 16;
            } else {
                trophyImage = loadImage(2974, 633);
                if (competitionWon) {
                    titleTextIndex = 62;
                } else {
                    titleTextIndex = 58;
                }
                bit = 32;
            }
        } else if (gameType == 8) {
            if (fastMode) {
                if (!divisionSwapped) {
                    trophyImage = loadImage(8923, 404);
                }
            } else if (variant == 1) {
                trophyImage = loadImage(7605, 709);
                bit = 64;
                if (competitionWon) {
                    titleTextIndex = 68;
                } else {
                    titleTextIndex = 296;
                }
            } else {
                trophyImage = loadImage(8314, 609);
                bit = 128;
                if (competitionWon) {
                    titleTextIndex = 67;
                } else {
                    titleTextIndex = 294;
                }
            }
        } else {
            switch (variant) {
                case 1:
                    trophyImage = loadImage(5267, 508);
                    if (competitionWon) {
                        titleTextIndex = 66;
                    } else {
                        titleTextIndex = 85;
                    }
                    bit = 1;
                    break;
                case 2:
                    trophyImage = loadImage(4253, 598);
                    if (competitionWon) {
                        titleTextIndex = 63;
                    } else {
                        titleTextIndex = 81;
                    }
                    bit = 4;
                    break;
                case 3:
                    trophyImage = loadImage(4851, 416);
                    if (competitionWon) {
                        titleTextIndex = 64;
                    } else {
                        titleTextIndex = 82;
                    }
                    bit = 8;
                    break;
                case 4:
                    trophyImage = loadImage(5775, 602);
                    if (competitionWon) {
                        titleTextIndex = 65;
                    } else {
                        titleTextIndex = 84;
                    }
                    bit = 2;
                    break;
                default:
                    break;
            }
        }
        if (competitionWon) {
            wonTrophyMask |= bit;
        }
        releaseBuffers();
    }

    private static final void setCompetitionTitle() {
        switch (gameType) {
            case 6:
                titleTextIndex = 125;
                return;
            case 7:
                titleTextIndex = 124;
                return;
            case 8:
                titleTextIndex = 126;
                return;
            default:
                titleTextIndex = 233;
                return;
        }
    }

    /**
     * Each index takes five layout values and two labels, copied from entry source.
     */
    private static final Image selectTeamFromList(int index, int source) {
        matchTeamData[index] = new int[5];
        for (int i = 0; i < 5; i++) {
            matchTeamData[index][i] = sectionTeamData[source * 5 + i];
        }
        matchTeamNames[index << 1] = teamNames[source << 1];
        matchTeamNames[(index << 1) + 1] = teamNames[(source << 1) + 1];
        return createFramedImage(flagSheetImage, matchTeamData[index][1], 13, 9, 7);
    }

    /**
     * Cuts one frame out of a vertical strip and adds a 1 px grey border. For example, index 2
     * with step 7 shifts the source up 14 px, so strip rows 14–21 show inside a 13×9 image.
     */
    public static final Image createFramedImage(Image source, int index, int width, int height, int step) {
        Image result;
        Graphics g;
        (g = (result = Image.createImage(width, height)).getGraphics()).drawImage(source, 1, 1 + index * -step, 20);
        g.setColor(7829367);
        g.drawRect(0, 0, width - 1, height - 1);
        return result;
    }

    /**
     * The 808-byte resource holds ten records interleaved as three bytes into formationLines, then
     * one count byte. After those come count × 32 bytes of detail.
     */
    public static final void loadFormations() {
        openResource("/r");
        loadBuffer(0, 808);
        closeStream();
        byte runningSum = 0;
        formationVariants = new byte[20];
        formationLines = new byte[30];
        int srcPos = 0;
        int phase = 0;
        int idx = 0;
        while (idx < 10) {
            if (phase == 0) {
                int dst = idx * 3;
                formationLines[dst++] = resourceBuffer[srcPos++];
                formationLines[dst++] = resourceBuffer[srcPos++];
                formationLines[dst] = resourceBuffer[srcPos++];
                phase = 1;
                continue;
            }
            formationVariants[idx] = resourceBuffer[srcPos++];
            // formationVariants[10..19] holds each group's start, the sum of all earlier counts. For
            // example, counts 2, 3 give starts 0, 2.
            formationVariants[idx + 10] = runningSum;
            runningSum += formationVariants[idx];
            idx++;
            phase = 0;
        }
        int total;
        // Each entry owns 32 bytes, so the total is the sum of counts × 32.
        formationPositions = new byte[total = runningSum << 5];
        int k = 0;
        while (total != k) {
            formationPositions[k++] = resourceBuffer[srcPos++];
        }
        releaseBuffers();
    }

    /**
     * A code has two layouts, selected by bit 0x1000. For example, 0x1345 gives group 3 (bits
     * 8–11) plus offset 1 (bits 6–7): formationVariants[13] + 1. The code 0x25 gives group 9 (bits 2–5)
     * plus offset 1 (bits 0–1): formationVariants[19] + 1.
     */
    public static final int getFormationIndex(int code) {
        if ((code & 0x1000) != 0) {
            return formationVariants[(code >> 8 & 0xf) + 10] + (code >> 6 & 3);
        }
        return formationVariants[(code >> 2 & 0xf) + 10] + (code & 3);
    }

    /**
     * Produces 33 values: a fixed three-value header, then ten triples from the entry's 32 byte
     * block. The first two values are scaled by 27/128 and 15/128 and rounded, so a byte of 100
     * gives (2700 + 64) >> 7 = 21. The third is a power of two.
     */
    private static final int[] buildFormationTable(int index) {
        int[] curve = new int[33];
        int formationIndex = getFormationIndex(matchTeamData[index][2]);
        int pos = 3;
        curve[0] = -25;
        curve[1] = 0;
        curve[2] = 1;
        int src = formationIndex << 5;
        for (int step = 1; step < 11; step++) {
            curve[pos++] = formationPositions[src++] * 27 + 64 >> 7;
            curve[pos++] = formationPositions[src++] * 15 + 64 >> 7;
            curve[pos++] = 1 << formationPositions[src++];
        }
        return curve;
    }

    /**
     * The seven slot entries are: string index, x, current y, draw flags, total text height, clip
     * top and clip height. Strings 193 and 197 are left-aligned at x=6, and all others are centred
     * at x=64.
     */
    private static final void layoutTextItem(int slot, int stringIndex, int y, int maxWidth, int lineCount, boolean expand) {
        int base = slot * 7;
        textLayoutSlots[base] = stringIndex;
        textLayoutSlots[base + 4] = measureTextHeight(strings[stringIndex]);
        textLayoutSlots[base + 5] = y + 1;
        int styleA;
        int styleB;
        if (stringIndex != 193 && stringIndex != 197) {
            styleA = 1;
            styleB = 64;
        } else {
            styleA = 4;
            styleB = 6;
        }
        if (lineCount > 1) {
            textLayoutSlots[base + 1] = styleB;
            for (int line = 1; line < lineCount; line++) {
                textLayoutSlots[base + 4] += 6 + measureTextHeight(strings[stringIndex + line]);
            }
            // Text taller than the box starts at its top and will scroll. Shorter text is centred
            // vertically, and with expand set the box shrinks to the text plus 8 px.
            if (textLayoutSlots[base + 4] > maxWidth) {
                textBoxHeight = maxWidth;
                textLayoutSlots[base + 2] = textLayoutSlots[base + 5] + 1;
            } else {
                if (expand) {
                    textBoxHeight = textLayoutSlots[base + 4] + 8;
                } else {
                    textBoxHeight = maxWidth;
                }
                textLayoutSlots[base + 2] = textLayoutSlots[base + 5] + (textBoxHeight - textLayoutSlots[base + 4] >> 1);
            }
            textLayoutSlots[base + 3] = 0x10 | styleA;
        } else {
            textLayoutSlots[base + 1] = styleB;
            if (textLayoutSlots[base + 4] > maxWidth) {
                textBoxHeight = maxWidth;
                textLayoutSlots[base + 2] = textLayoutSlots[base + 5] + 1;
                textLayoutSlots[base + 3] = 17;
            } else {
                if (expand) {
                    textBoxHeight = textLayoutSlots[base + 4] + 8;
                } else {
                    textBoxHeight = maxWidth;
                }
                textLayoutSlots[base + 2] = y + (textBoxHeight >> 1);
                textLayoutSlots[base + 3] = 2 | styleA;
            }
        }
        textLayoutSlots[base + 6] = textBoxHeight - 1;
        // This gives 45 frames of pause before scrolling begins. The counter is shared by every
        // slot.
        delayCounter = 45;
    }

    private static final void updateScroll(int slot) {
        int base = slot * 7;
        // Only text taller than its box moves. It rises 1 px every other frame and, once its
        // bottom passes the box top, restarts from the box bottom.
        if (textLayoutSlots[base + 4] > textLayoutSlots[base + 6]) {
            if (delayCounter == 0) {
                int pos = textLayoutSlots[base + 2];
                if (frameCounter % 2 == 0) {
                    pos--;
                }
                if (pos + textLayoutSlots[base + 4] < textLayoutSlots[base + 5] + 1) {
                    pos = textLayoutSlots[base + 5] + textLayoutSlots[base + 6];
                }
                textLayoutSlots[base + 2] = pos;
                return;
            }
            delayCounter--;
        }
    }

    private static final void loadSquadsAndFormations() {
        // The stage data must be loaded first, because the curve tables read matchTeamData.
        loadSquads();
        homeFormation = buildFormationTable(0);
        awayFormation = buildFormationTable(1);
        System.gc();
    }

    private static final void loadCabinetTrophyImage() {
        openResource("/k");
        if ((wonTrophyMask & 1 << pageIndex) != 0) {
            trophyImage = loadImage(trophyImageRanges[pageIndex][0], trophyImageRanges[pageIndex][1]);
        } else {
            trophyImage = loadImage(9327, 181);
        }
        releaseBuffers();
    }

    /**
     * Unlisted byte values map to -1, which the text code treats as a missing glyph. A value that
     * appears twice maps to its last position.
     */
    private static final void buildInverseTable(byte[] table, int base, int count) {
        loadBuffer(base, count);
        for (int i = 0; i < table.length; i++) {
            table[i] = -1;
        }
        for (int i = 0; i < count; i++) {
            table[resourceBuffer[i] & 0xff] = (byte) i;
        }
    }

    public static final void setFont(BitmapFont font, byte[] charMap) {
        currentFont = font;
        currentCharMap = charMap;
        fontHeight = font.frameHeight(0, 0);
    }

    public static final int getCharAdvance(char c) {
        return currentFont.frameWidth(0, currentCharMap[c]);
    }

    /**
     * Spaces and '|' count 4 px, and unknown characters use the glyph at currentCharMap[90]. Adjacent
     * glyphs overlap by 1 px, so "ab" with widths 5 and 6 measures 10.
     */
    public static final int measureString(String s) {
        if (s == null) {
            return 0;
        }
        int length;
        if ((length = s.length()) == 0) {
            return 0;
        }
        char[] chars = new char[length];
        s.getChars(0, length, chars, 0);
        int width = 0;
        int pos = length;
        while (pos-- > 0) {
            char ch;
            if ((ch = chars[pos]) != ' ' && ch != '|') {
                byte index;
                if ((index = currentCharMap[ch]) == -1) {
                    index = currentCharMap[90];
                }
                width += currentFont.frameWidth(0, index);
                continue;
            }
            width += 4;
        }
        return width - (length - 1);
    }

    /**
     * Any read failure discards the whole table and returns null, never a partial array.
     */
    private static final String[] loadStringTable(char c, int count) {
        String[] result = new String[count];
        Class ownerClass = GameController.instance.getClass();
        String path = "/" + c;
        DataInputStream stream = new DataInputStream(getResource(ownerClass, path));
        int i = 0;
        while (i < count) {
            try {
                result[i] = stream.readUTF();
                i++;
            } catch (Throwable ex) {
                result = null;
                break;
            }
        }
        try {
            stream.close();
        } catch (Throwable ex) {}
        return result;
    }

    /**
     * The split is always on '|' (code 124), and the c argument is not consulted. A string with no
     * '|' counts as one segment.
     */
    private static final int countSegments(String s, char c) {
        int count = 0;
        int pos = 0;
        do {
            pos = s.indexOf(124, pos);
            count++;
            if (pos != -1) {
                pos++;
            }
        } while (pos != -1);
        return count;
    }

    /**
     * This is the height of '|'-separated lines with a 3 px gap between them. For example, two
     * lines at fontHeight 8 give 2 × 11 − 3 = 19.
     */
    public static final int measureTextHeight(String s) {
        return countSegments(s, '|') * (fontHeight + 3) - 3;
    }

    private static final void drawLayoutItem(int slot) {
        int base = slot * 7;
        drawWrappedText(strings[textLayoutSlots[base]], '|', textLayoutSlots[base + 1], textLayoutSlots[base + 2], textLayoutSlots[base + 3], slot);
    }

    public static final void drawWrappedText(String s, char separator, int x, int y, int flags, int slot) {
        int segments = countSegments(s, '|');
        int length = s.length();
        int pos = 0;
        if ((flags & 0x42) != 0) {
            // Flags 0x42 centre the block vertically on y, and 0x20 puts its bottom at y.
            y -= segments * fontHeight + (segments - 1) * 3 >> 1;
        } else if ((flags & 0x20) != 0) {
            y -= segments * fontHeight + (segments - 1) * 3;
        }
        // The vertical bits are cleared and 0x10 is forced, so each line is drawn top-anchored
        // after the block offset is applied.
        int newFlags = flags ^ flags & 0x72;
        int clipTop;
        int clipH;
        if (slot == -1) {
            clipTop = 0;
            clipH = 160;
        } else {
            int base = slot * 7;
            clipTop = textLayoutSlots[base + 5];
            clipH = textLayoutSlots[base + 6];
        }
        graphics.setClip(0, clipTop, 128, clipH);
        int next;
        for (; pos < length && y < clipTop + clipH; pos = next + 1, y += fontHeight + 3) {
            if ((next = s.indexOf(124, pos)) == -1) {
                next = length;
            }
            // Lines wholly above the clip are skipped, and the loop stops once y passes the clip
            // bottom.
            if (y + fontHeight >= clipTop) {
                drawStringAligned(s.substring(pos, next), x, y, newFlags | 0x10);
            }
        }
        // The full 128×160 clip is restored for later drawing.
        graphics.setClip(0, 0, 128, 160);
    }

    /**
     * The flags follow the MIDP anchors: 1 centres horizontally, 8 right-aligns, 0x20 anchors the
     * bottom, and 0x02 or 0x40 centres vertically.
     */
    public static final void drawStringAligned(String s, int x, int y, int flags) {
        int length;
        char[] chars = new char[length = s.length()];
        int[][] widths = new int[length][2];
        int total = 0;
        s.getChars(0, length, chars, 0);
        for (int i = 0; i < length; i++) {
            if (chars[i] != ' ' && chars[i] != '|') {
                byte index;
                if ((index = currentCharMap[chars[i] & 0xff]) == -1) {
                    index = currentCharMap[90];
                }
                widths[i][0] = index;
                widths[i][1] = currentFont.frameWidth(0, index);
                total += widths[i][1];
            } else {
                widths[i][0] = -1;
                widths[i][1] = 4;
                total += 4;
            }
        }
        int totalWidth = total - (length - 1);
        if ((flags & 0x42) != 0) {
            y -= fontHeight >> 1;
        } else if ((flags & 0x20) != 0) {
            y -= fontHeight;
        }
        if ((flags & 1) != 0) {
            x -= totalWidth >> 1;
        } else if ((flags & 8) != 0) {
            x -= totalWidth;
        }
        for (int i = 0; i < length; i++) {
            if (widths[i][0] != -1) {
                BitmapFont font = currentFont;
                font.frame = widths[i][0];
                // frameOffset is derived from frame, so it has to be recomputed whenever frame
                // changes.
                font.frameOffset = font.dataStart + font.frame * (4 * font.frameStride);
                currentFont.draw(x, y, 0, false);
            }
            x += widths[i][1] - 1;
        }
    }

    /**
     * This builds a 19-byte record whose first four bytes hold the MIDlet-Version hash. The 16-bit
     * fields are big-endian, so values above 16 bits lose their high bits.
     */
    private static final byte[] buildSaveRecord() {
        int hash = midlet.getAppProperty("MIDlet-Version").hashCode();
        byte[] record;
        (record = new byte[19])[0] = (byte) (hash >> 24);
        record[1] = (byte) (hash >> 16);
        record[2] = (byte) (hash >> 8);
        record[3] = (byte) hash;
        record[4] = firstRunDone;
        record[5] = (byte) gameSettings[11];
        // The fields overlap unless gameSettings[4] and gameSettings[3] are 0 or 1 and gameSettings[1] is below 4.
        record[6] = (byte) (gameSettings[4] + (gameSettings[3] << 1) + (gameSettings[1] << 2) + (gameSettings[0] << 4));
        record[7] = noticeAccepted;
        record[8] = (byte) unlockMask;
        record[9] = savedCompetitionsMask;
        record[10] = (byte) (cupRecordLength >> 8);
        record[11] = (byte) cupRecordLength;
        record[12] = (byte) (leagueRecordLength >> 8);
        record[13] = (byte) leagueRecordLength;
        record[14] = (byte) (mlRecordLength >> 8);
        record[15] = (byte) mlRecordLength;
        record[16] = (byte) (wonTrophyMask >> 8);
        record[17] = (byte) wonTrophyMask;
        record[18] = challengeSaved;
        return record;
    }

    private static final void saveSettings() {
        // The length must match the 19 bytes built by buildSaveRecord.
        saveRecord("cnf", buildSaveRecord(), 19);
    }

    /**
     * This builds five 5-byte records: an index, a 16-bit id, then a 16-bit value taken from
     * fgcDefaultScores or fkcDefaultScores. loadHighScores reads back this same layout.
     */
    private static final byte[] buildDefaultHighScores(boolean forChallengeMatch) {
        byte[] block = new byte[25];
        openResource("/m");
        loadBuffer(1059, 821);
        closeStream();
        sectionTeamCount = resourceBuffer[teamSectionOffsets[0]] & 0xff;
        openResource("/o");
        loadSecondBuffer(0, 23010);
        closeStream();
        int[] teamIds = new int[5];
        int[] picks = new int[5];
        for (int i = 0; i < 5; i++) {
            picks[i] = MathUtil.nextRandom(0, sectionTeamCount);
        }
        int k = 0;
        for (int rank = 0; rank < sectionTeamCount; rank++) {
            for (int slot = 0; slot < 5; slot++) {
                if (picks[slot] == rank) {
                    teamIds[k++] = readShort(teamSectionOffsets[0], rank);
                }
            }
        }
        releaseBuffers();
        int off = 0;
        for (int j = 0; j < 5; j++) {
            block[off] = (byte) j;
            block[off + 1] = (byte) (teamIds[j] >> 8);
            block[off + 2] = (byte) teamIds[j];
            if (forChallengeMatch) {
                block[off + 3] = (byte) (fgcDefaultScores[j] >> 8);
                block[off + 4] = (byte) fgcDefaultScores[j];
            } else {
                block[off + 3] = (byte) (fkcDefaultScores[j] >> 8);
                block[off + 4] = (byte) fkcDefaultScores[j];
            }
            off += 5;
        }
        return block;
    }

    private static final void loadHighScores(boolean challengeMatchScores) {
        byte[] raw;
        if (challengeMatchScores) {
            raw = loadRecord("fgc");
        } else {
            raw = loadRecord("fkc");
        }
        highScoreTable = new int[15];
        int idx = 0;
        for (int off = 0; off < 25; off += 5) {
            // The index byte is read signed, while the two 16-bit fields are read unsigned.
            highScoreTable[idx] = raw[off];
            highScoreTable[idx + 1] = ((raw[off + 1] & 0xff) << 8) + (raw[off + 2] & 0xff);
            highScoreTable[idx + 2] = ((raw[off + 3] & 0xff) << 8) + (raw[off + 4] & 0xff);
            idx += 3;
        }
    }


  /**
   * Per entry, teamEntries holds three ints and teamStats eight shorts (shift 3). With shift 1 only
   * two shorts per node are allocated, as drawBracketPath reads. standingsOrder starts as the identity order that
   * sortStandings rewrites.
   */
  private static final void setupTables() {
    playerEliminated = false;
    fixtureCount = 0;
    int size, total;
    if (gameType == 7) {
      int shift;
      if (variant != 3) {
        if (variant == 4) {
          size = 16;
          totalRounds = 6;
          bracketDepth = 2;
        } else {
          size = 32;
          totalRounds = 7;
          bracketDepth = 3;
        }
        if (currentRound > 3) {
          shift = 1;
          // Past level 3 the entry count halves, e.g. 16 becomes 8, and teamStats shrinks to 16
          // shorts.
          size >>= 1;
          groupStage = false;
          gameSettings[6] = 0;
        } else {
          shift = 3;
          groupStage = true;
          standingsOrder = new byte[size];
          int i = size;
          while (i-- > 0) {
            standingsOrder[i] = (byte) i;
          }
          gameSettings[6] = 1;
        }
      } else {
        shift = 1;
        size = 16;
        totalRounds = 4;
        bracketDepth = 3;
        groupStage = false;
        gameSettings[6] = 0;
      }
      total = size << shift;
    } else {
      if (gameType == 8) {
        size = 16;
        total = 128;
        totalRounds = 15;
        divisionSwapped = false;
        reserveTeamOffsets = new int[16];
        standingsOrder = new byte[16];
        int i = 16;
        while (i-- > 0) {
          standingsOrder[i] = (byte) i;
        }
        fastMode = false;
      } else {
        size = 32;
        total = 256;
        totalRounds = 31;
        standingsOrder = new byte[32];
        int i = 32;
        while (i-- > 0) {
          standingsOrder[i] = (byte) i;
        }
      }
      groupStage = false;
      bracketDepth = 0;
      gameSettings[6] = 1;
    }
    teamEntries = new int[size * 3];
    teamStats = new short[total];
    teamCount = size;
  }

  /**
   * teamRecordStart is an offset into the table at 149. The value there is added to it, and the string's 2-byte
   * length prefix follows. nameLength + 2 covers that prefix. Any read failure yields null.
   */
  private static final String loadTeamShortName(int teamRecordStart) {
    try {
      teamRecordStart += 149;
      teamRecordStart += ((resourceBuffer[teamRecordStart] & 0xff) << 8) | (resourceBuffer[teamRecordStart + 1] & 0xff);
      teamRecordStart += 2;
      int nameLength = ((resourceBuffer[teamRecordStart] & 0xff) << 8) | (resourceBuffer[teamRecordStart + 1] & 0xff);
      return DataInputStream.readUTF(new DataInputStream(
          new ByteArrayInputStream(resourceBuffer, teamRecordStart, nameLength + 2)));
    } catch (Throwable e) {
      return null;
    }
  }

  private static final void loadTeamShortNames() {
    openResource("/o");
    loadBuffer(0, 23010);
    closeStream();
    teamNames = new String[teamCount];
    for (int i = 0; i < teamCount; i++)
      teamNames[i] = loadTeamShortName(teamEntries[i * 3]);
    releaseBuffers();
  }

  /**
   * Each entry's third teamEntries value packs five 4-bit counts; their sum sets its weight. Example:
   * 0x12345 sums to 15, giving weight 15 << 10 = 15360.
   */
  private static final int[] simulateResult(int tileA, int tileB) {
    int countA = teamEntries[tileA * 3 + 2];
    int countB = teamEntries[tileB * 3 + 2];
    int sumA = 0;
    int sumB = 0;
    for (int nibble = 0; nibble < 5; nibble++) {
      sumA += (countA >> (nibble << 2)) & 15;
      sumB += (countB >> (nibble << 2)) & 15;
    }
    int weightA = sumA << 10;
    int weightB = sumB << 10;
    int extraBits;
    if (MathUtil.nextRandom(0, 6) == 5)
      extraBits = MathUtil.nextRandom(0, 3);
    else
      extraBits = 0;
    int reserve;
    if (gameType != 6 && gameType != 8 && (variant == 3 || currentRound >= 3))
      reserve = 0;
    else
      reserve = (weightA + weightB) >> 1;
    // When the reserve is zero, roll always lands in A's or B's range, so equal results never
    // occur. Otherwise the reserve is half the combined weight: sums 15 and 10 give weights 15360
    // and 10240 and a reserve of 12800.
    int roll = MathUtil.nextRandom(0, weightA + weightB + reserve);
    int first;
    int second;
    if (roll < weightA) {
      second = MathUtil.nextRandom(0, 2);
      first = second + 1 + MathUtil.nextRandom(0, 3 - second + extraBits);
    } else if (roll < weightA + weightB) {
      first = MathUtil.nextRandom(0, 2);
      second = first + 1 + MathUtil.nextRandom(0, 3 - first + extraBits);
    } else {
      first = MathUtil.nextRandom(0, 2);
      second = first;
    }
    // Layout: [0] and [1] are the two totals, [2..4] spread A's total over three buckets, [5..7]
    // spread B's. addSimulatedGoals reads exactly this layout.
    int[] result = new int[8];
    result[0] = first;
    result[1] = second;
    if (first != 0) {
      int remaining = first;
      while (remaining-- > 0)
        result[2 + MathUtil.nextRandom(0, 3)]++;
    }
    if (second != 0) {
      int remaining = second;
      while (remaining-- > 0)
        result[5 + MathUtil.nextRandom(0, 3)]++;
    }
    return result;
  }

  /**
   * Orders entries from..to into standingsOrder by [base] points, then [base+6] difference, then [base+4]
   * scored. The used mask is an int, so indices must stay below 32.
   */
  private static final void sortStandings(int from, int to) {
    short bestPoints, bestDifference, bestScored;
    int used = 0;
    for (int pos = from, bestIndex; to != pos; pos++) {
      bestDifference = bestScored = bestPoints = -1;
      bestDifference = -128;
      bestIndex = -1;
      for (int cand = from; to != cand; cand++) {
        if ((used & (1 << cand)) == 0) {
          int base = cand << 3;
          short points = teamStats[base];
          short difference = teamStats[base + 6];
          short scored = teamStats[base + 4];
          if (points > bestPoints) {
            bestPoints = points;
            bestDifference = difference;
            bestScored = scored;
            bestIndex = cand;
          } else if (points == bestPoints) {
            bestPoints = points;
            if (difference > bestDifference) {
              bestDifference = difference;
              bestScored = scored;
              bestIndex = cand;
            } else if (difference == bestDifference) {
              bestDifference = difference;
              if (scored > bestScored) {
                bestScored = scored;
                bestPoints = points;
                bestIndex = cand;
              }
            }
          }
        }
      }
      standingsOrder[pos] = (byte) bestIndex;
      used |= (1 << bestIndex);
    }
  }

  /**
   * tileA and tileB are teamStats offsets (entry index << 3), not entry indices. Per entry: [0]
   * points, [1] wins, [2] draws, [3] losses, [4] for, [5] against, [6] difference, [7] last value.
   */
  private static final void applyResult(int tileA, int tileB, short valueA,
      short valueB) {
    teamStats[tileA + 7] = valueA;
    teamStats[tileB + 7] = valueB;
    teamStats[tileA + 4] += valueA;
    teamStats[tileA + 5] += valueB;
    teamStats[tileA + 6] += valueA;
    teamStats[tileA + 6] -= valueB;
    teamStats[tileB + 4] += valueB;
    teamStats[tileB + 5] += valueA;
    teamStats[tileB + 6] += valueB;
    teamStats[tileB + 6] -= valueA;
    if (valueA > valueB) {
      teamStats[tileA + 1]++;
      teamStats[tileA] += 3;
      teamStats[tileB + 3]++;
    } else if (valueB > valueA) {
      teamStats[tileB + 1]++;
      teamStats[tileB] += 3;
      teamStats[tileA + 3]++;
    } else {
      teamStats[tileB + 2]++;
      teamStats[tileB]++;
      teamStats[tileA + 2]++;
      teamStats[tileA]++;
    }
  }

  /**
   * Each game type owns its own record store and flag bit. A failed delete, such as on a missing
   * store, is ignored. saveSettings then stores the cleared flags.
   */
  private static final void clearRecords(boolean all) {
    String name;
    if (gameType == 7 || all) {
      savedCompetitionsMask &= ~2;
      cupRecordLength = 0;
      name = "cup";
      try {
        RecordStore.deleteRecordStore(name);
      } catch (Throwable e) {
      }
    }
    if (gameType == 6 || all) {
      savedCompetitionsMask &= ~1;
      leagueRecordLength = 0;
      name = "lg";
      try {
        RecordStore.deleteRecordStore(name);
      } catch (Throwable e) {
      }
    }
    if (gameType == 8 || all) {
      savedCompetitionsMask &= ~4;
      mlRecordLength = 0;
      name = "ml";
      try {
        RecordStore.deleteRecordStore(name);
      } catch (Throwable e) {
      }
    }
    saveSettings();
  }

  private static final void drawOverlay(int overlayX, int overlayY, int anchor) {
    graphics.drawImage(centerBandImage, overlayX, overlayY, anchor);
  }

  /**
   * Each bit of bits below limit turns the path up or down, doubling the step each time. Entries
   * past limit draw a flat 16-pixel line.
   */
  private static final void drawBracketPath(int x, int y, int step, int bits, int limit,
      boolean mirrored) {
    short count;
    if ((count = teamStats[bits << 1]) > 0) {
      graphics.setColor(0xff0000);
      for (int i = 0; i < count; ++i) {
        if (i >= limit)
          if (!mirrored)
            graphics.fillRect(x, y, 16, 1);
          else
            graphics.fillRect(x - 16, y, 16, 1);
        else {
          if (mirrored)
            x -= 5;
          graphics.fillRect(x, y, 5, 1);
          if (!mirrored)
            x += 5;
          if ((bits & (1 << i)) != 0) {
            graphics.drawLine(x, y, x, y - step);
            y -= step;
          } else {
            graphics.drawLine(x, y, x, y + step);
            y += step;
          }
          step <<= 1;
        }
      }
    }
  }

  /**
   * Span halves at each level. The mirrored half offsets leaf nodes by 1 << depth so it reads the
   * second half of the entries.
   */
  private static final void drawBracket(int x, int y, int index, int level, int depth,
      boolean mirrored) {
    int span = 48 >> level;
    int top = y - (span >> 1);
    int bottom = y + (span >> 1);

    graphics.setColor(0x666666);
    graphics.drawLine(x, top, x, bottom);
    if (!mirrored)
      x -= 5;
    graphics.fillRect(x, top, 5, 1);
    graphics.fillRect(x, bottom, 5, 1);
    if (mirrored)
      x += 5;

    int node = index << 1;
    if (++level >= depth) {
      if (mirrored)
        node += (1 << depth);
      drawBracketPath(x, top, span >> 1, node, depth, mirrored);
      drawBracketPath(x, bottom, span >> 1, node + 1, depth, mirrored);
      if (!mirrored)
        x -= 15;
      int labelY = top - 5;
      bottom -= 5;
      graphics.setColor(0xeeeeee);
      graphics.drawRect(x, labelY, 14, 10);
      graphics.drawRect(x, bottom, 14, 10);
      drawFlagBox(x + 1, labelY + 1, teamEntries[node * 3 + 1], 0);
      drawFlagBox(x + 1, bottom + 1, teamEntries[(node + 1) * 3 + 1], 0);
    } else {
      drawBracket(x, top, node, level, depth, mirrored);
      drawBracket(x, bottom, node + 1, level, depth, mirrored);
    }
  }

  /**
   * Values are rotated around a fixed 0 and wrap from doubled back to 1. Example: count 4,
   * currentRound 0 gives forward 0,1,2,3, backward 7,6,5,4, result 0,7,1,6,2,5,3,4. Raising
   * currentRound by one shifts every value except 0.
   */
  private static final byte[] buildRoundPairings(int count) {
    int doubled = count << 1;
    byte[] forward = new byte[count];
    byte[] backward = new byte[count];
    byte[] result = new byte[doubled];
    byte next = (byte) (currentRound + 1);
    forward[0] = 0;
    for (int i = 1; i < count; i++) {
      forward[i] = next++;
      if (next == doubled)
        next = 1;
    }
    int j = count;
    while (j-- > 0) {
      backward[j] = next++;
      if (next == doubled)
        next = 1;
    }
    for (int i = 0; i < count; i++) {
      int idx = i << 1;
      result[idx] = forward[i];
      result[idx + 1] = backward[i];
    }
    return result;
  }

  /**
   * Six bytes per entry: wins and draws as single bytes, then for and against as big-endian
   * shorts. Points, losses and difference are rebuilt here and never stored. Losses assume
   * currentRound entries have been played.
   */
  private static final int readStandings(byte[] data, int pos) {
    for (int i = 0; teamCount != i; i++) {
      short wins = (short) (data[pos++] & 255);
      short draws = (short) (data[pos++] & 255);
      short goalsFor = (short) (((data[pos++] & 255) << 8)
          | (data[pos++] & 255));
      short goalsAgainst = (short) (((data[pos++] & 255) << 8)
          | (data[pos++] & 255));
      int base = i << 3;
      teamStats[base + 1] = wins;
      teamStats[base + 2] = draws;
      teamStats[base + 4] = goalsFor;
      teamStats[base + 5] = goalsAgainst;
      teamStats[base + 3] = (short) (currentRound - wins - draws);
      teamStats[base] = (short) (wins * 3 + draws);
      teamStats[base + 6] = (short) (goalsFor - goalsAgainst);
    }
    return pos;
  }

  /**
   * Mirrors readStandings. Slots [0], [3], [6] and [7] are not written, and wins and draws are cut to
   * one byte.
   */
  private static final int writeStandings(byte[] data, int pos) {
    for (int i = 0; teamCount != i; i++) {
      int base = i << 3;
      data[pos++] = (byte) teamStats[base + 1];
      data[pos++] = (byte) teamStats[base + 2];
      short third = teamStats[base + 4];
      data[pos++] = (byte) (third >> 8);
      data[pos++] = (byte) third;
      short fourth = teamStats[base + 5];
      data[pos++] = (byte) (fourth >> 8);
      data[pos++] = (byte) fourth;
    }
    return pos;
  }

  /**
   * First copies stored flags for this entry's key into the matching slot, marking it placed when
   * flags are complete.
   */
  private static final void applySuspensions() {
    if (playerStatEntries != null) {
      int first = teamEntries[0];
      int length = playerStatEntries.length;
      while (length-- > 0) {
        int entry;
        byte flagsValue;
        if (((entry = playerStatEntries[length]) & 0xffff0) >> 4 == first
            && (flagsValue = (byte) ((entry & 7340032) >> 20)) != 0) {
          int id = entry & 15;
          int slotIndex = 16;
          while (slotIndex-- > 0) {
            Slot slot = slots[slotIndex];
            if (id == slot.id) {
              slot.cards = flagsValue;
              if ((flagsValue & 4) == 4 || (flagsValue & 3) == 3) {
                slot.unavailable = true;
                break;
              }
              break;
            }
          }
        }
      }
    }
    int formationIndex = getFormationIndex(0);
    int base = formationIndex << 5;
    // A placed slot among the first eleven is swapped with an unplaced slot from 11-15. The first
    // pass needs the exact position bit, the second a position group, the third any slot. step = 3
    // ends the search.
    for (int i = 0; i < 11; i++) {
      if (slots[i].unavailable) {
        int mask = 0;
        for (int step = 0; step < 3; step++) {
          if (step == 0) {
            if (i == 0)
              mask = 1;
            else
              mask = 1 << formationPositions[base + i * 3 - 1];
          } else if (step == 1) {
            if ((mask & 192) != 0)
              mask = 192;
            else if ((mask & 56) != 0)
              mask = 56;
            else
              mask = 6;
          } else
            mask = -1;
          for (int j = 11; j < 16; j++) {
            Slot other;
            if (!(other = slots[j]).unavailable && (other.position & mask) != 0) {
              swapSlots(i, j);
              step = 3;
              break;
            }
          }
        }
      }
    }
  }

  /**
   * With clearFlags, flags are dropped unless bit 4 is set or bits 1 and 2 are both set. Entries
   * left with neither flags nor count are then removed.
   */
  private static final void compactPlayerRecords(boolean clearFlags) {
    if (playerStatEntries == null)
      return;
    int length = playerStatEntries.length;
    int kept = 0;
    for (int i = 0; i < length; i++) {
      int entry = playerStatEntries[i];
      byte flagsValue;
      if (clearFlags) {
        if (((flagsValue = (byte) ((entry & 7340032) >> 20)) & 4) != 4 && (flagsValue & 3) != 3)
          entry &= ~7340032;
      }
      if ((entry & -1048576) != 0)
        playerStatEntries[kept++] = entry;
    }
    int[] trimmed = new int[kept];
    System.arraycopy(playerStatEntries, 0, trimmed, 0, kept);
    playerStatEntries = trimmed;
  }

  /**
   * Iterations 0-15 cover the main slots; later ones cover the secondary slots. Keys are tile << 4
   * plus slot id, so ids must fit in 4 bits.
   */
  private static final void recordBookingsAndGoals() {
    int tileA = matchTeamData[0][0];
    int tileB = matchTeamData[1][0];
    int total;
    if (Match.goalScorers[0] != null) {
      total = Match.scorerCounts[0] + Match.scorerCounts[1];
    } else {
      total = 0;
    }
    for (int i = 0; total + 16 != i; i++) {
      int key;
      int value;
      if (i < 16) {
        int state;
        if ((state = slots[i].cards) == 0)
          continue;
        key = (tileA << 4) + slots[i].id;
        int bits;
        if ((state & 4) == 4 || (state & 3) == 3)
          bits = 0;
        else if ((state & 16) != 0)
          bits = 4;
        else {
          if ((state & 1) != 0)
            state |= 2;
          if ((state & 8) != 0)
            bits = state | 1;
          else
            bits = state & -2;
        }
        // -25 clears bits 8 and 16 so they never reach the packed flag field.
        value = (bits & -25) << 20;
      } else {
        Slot scorer;
        if ((scorer = Match.goalScorers[i - 16]).side == 0)
          key = (tileA << 4) + scorer.id;
        else
          key = (tileB << 4) + scorer.id;
        value = 1 << 23;
      }
      if (playerStatEntries != null) {
        int length;
        int idx = length = playerStatEntries.length;
        while (idx-- > 0) {
          int existing = playerStatEntries[idx] & 1048575;
          if (existing != key)
            continue;
          // Main slots replace the flag field. Secondary slots add one to the count.
          if (i < 16) {
            playerStatEntries[idx] &= ~7340032;
            playerStatEntries[idx] |= value;
          } else
            playerStatEntries[idx] += value;
          break;
        }
        // idx below zero means no entry had this key, so the array grows by one.
        if (idx < 0) {
          int[] old = playerStatEntries;
          playerStatEntries = new int[length + 1];
          System.arraycopy(old, 0, playerStatEntries, 0, length);
          playerStatEntries[length] = value | key;
        }
        continue;
      }
      (playerStatEntries = new int[1])[0] = value | key;
    }
  }

  /**
   * Returns early when both totals are zero. Bucket k maps to slot id 10, 9 or 8 under the entry's
   * base key.
   */
  private static final void addSimulatedGoals(int[] counts, int tileA, int tileB) {
    if (counts[0] == 0 && counts[1] == 0)
      return;
    int entryCount;
    if (playerStatEntries == null)
      entryCount = 0;
    else
      entryCount = playerStatEntries.length;
    int baseA = teamEntries[tileA * 3];
    int baseB = teamEntries[tileB * 3];
    for (int k = 0; k < 6; k++) {
      int count;
      if ((count = counts[k + 2]) != 0) {
        int key;
        if (k < 3)
          key = (baseA << 4) + 10 - k;
        else
          key = (baseB << 4) + 10 - (k - 3);
        int idx;
        for (idx = 0; idx < entryCount; idx++) {
          int existing = playerStatEntries[idx] & 1048575;
          if (existing == key) {
            playerStatEntries[idx] += count << 23;
            break;
          }
        }
        if (idx == entryCount) {
          int[] old = playerStatEntries;
          playerStatEntries = new int[++entryCount];
          if (idx != 0)
            System.arraycopy(old, 0, playerStatEntries, 0, idx);
          playerStatEntries[idx] = key | (count << 23);
        }
      }
    }
  }

  /**
   * Each pass moves the smallest count to the end, giving descending count order. >>> keeps a
   * count that reaches bit 31 from turning negative.
   */
  private static final void sortPlayerRecordsByGoals() {
    if (playerStatEntries == null)
      return;
    int length = playerStatEntries.length;
    while (length-- > 1) {
      int lowest = playerStatEntries[length] >>> 23;
      int j = length;
      while (j-- > 0) {
        int other = playerStatEntries[j] >>> 23;
        if (lowest > other) {
          lowest = other;
          int temp = playerStatEntries[length];
          playerStatEntries[length] = playerStatEntries[j];
          playerStatEntries[j] = temp;
        }
      }
    }
  }

  public static final void setTitleMode(String title, int newMode) {
    caption = title;
    bannerMode = newMode;
    switch (newMode) {
      case 1:
      case 2:
        bannerCountdown = 36;
        break;
      case 3:
        bannerCountdown = 81;
        break;
      default:
        bannerCountdown = 36 + baseWidth;
        break;
    }
  }


    /**
     * Plays the banner transition, advancing one step per call as bannerCountdown counts down to 0. Mode
     * 3 has a 36-step lead before its banner starts.
     */
    public static final void animateBar(int unusedY, boolean holdWhilePaused) {
        int leadIn = 0;
        if (0 == bannerCountdown)
            return;
        if (bannerMode == 3)
            leadIn = 36;
        if (bannerCountdown - leadIn <= 36) {
            int bandHeight = 36;
            switch (bannerMode) {
                case 1:
                    bandHeight = 17;
                    break;
                case 3:
                    bandHeight = 26;
                    break;
                default:
                    bandHeight = 17;
                    break;

            }
            // Over the first four steps the band grows, and over the last four it shrinks. For
            // example, in bannerMode 1 at bannerCountdown 34 the height is 2*17/4 = 8.
            if (bannerCountdown - leadIn >= 32)
                bandHeight = (36 - bannerCountdown + leadIn) * bandHeight / 4;
            else if (4 >= bannerCountdown)
                bandHeight = bannerCountdown * bandHeight / 4;
            int bandTop;
            int bandBottom = (bandTop = 80 - (bandHeight >> 1)) + bandHeight;
            for (int i = bandTop; i < bandBottom; ++i)
                graphics.drawImage(GameCanvas.bannerStripeImage, i & 0x1, i, 20);
            if (4 < bannerCountdown && bannerCountdown - leadIn < 32) {
                // The edge stripes slide in over five steps, 128/5 px at a time, stay at full
                // width, and slide out again over bannerCountdown 9 down to 5.
                int stripeWidth;
                if (bannerCountdown - leadIn >= 27)
                    stripeWidth = (32 - bannerCountdown + leadIn << 7) / 5;
                else if (9 < bannerCountdown)
                    stripeWidth = 128;
                else
                    stripeWidth = (bannerCountdown - 4 << 7) / 5;
                graphics.setColor(13421772);
                graphics.fillRect(128 - stripeWidth, bandTop - 1, stripeWidth, 1);
                graphics.fillRect(128 - stripeWidth + 2, bandTop - 3, stripeWidth, 1);
                graphics.fillRect(0, bandBottom, stripeWidth, 1);
                graphics.fillRect(0, bandBottom + 2, stripeWidth - 2, 1);
                graphics.setColor(13369361);
                graphics.fillRect(128 - stripeWidth + 1, bandTop - 2, stripeWidth, 1);
                graphics.fillRect(0, bandBottom + 1, stripeWidth - 1, 1);
                // The mode's content is drawn only while the stripes are at full width.
                if (9 < bannerCountdown && bannerCountdown - leadIn < 27) {
                    switch (bannerMode) {
                        case 1:
                            graphics.drawImage(Match.promptImage, 64, 80, 3);
                            break;
                        case 3:
                            int homeY = bandTop + (fontHeight | 1);
                            int awayY = bandBottom - 1 - fontHeight;
                            graphics.drawImage(GameCanvas.homeFlagImage, 15, homeY, 3);
                            graphics.drawImage(GameCanvas.awayFlagImage, 113, awayY, 3);
                            GameCanvas.drawStringAligned(matchTeamNames[0], 30, homeY, 6);
                            GameCanvas.drawStringAligned(matchTeamNames[2], 98, awayY, 10);
                            break;
                        default:
                            GameCanvas.setFont(GameCanvas.boldFont, boldCharMap);
                            GameCanvas.drawStringAligned(caption, 64, 80, 3);
                            GameCanvas.setFont(GameCanvas.defaultFont, defaultCharMap);
                            break;
                    }
                }
            }
        }
        // When holdWhilePaused is set and Match.matchPaused is true, the countdown holds.
        if (!holdWhilePaused || !Match.matchPaused)
            --bannerCountdown;
    }

    /**
     * Sets a visible window [firstVisible, lastVisible) that starts at item windowStart and ends before the
     * first later item whose second field in aboutLines is larger than item windowStart's. If no item is
     * larger, the window runs to aboutLineCount.
     */
    private static final void advanceWindow(int windowStart) {
        int pageNumber;
        firstVisible = windowStart;
        pageNumber = aboutLines[(firstVisible << 1) + 1];
        for (int i = firstVisible; i < aboutLineCount; ++i) {
            if (aboutLines[(i << 1) + 1] > pageNumber) {
                lastVisible = i;
                return;
            }
        }
        lastVisible = aboutLineCount;
        return;
    }

    private static final void retreatWindow(int windowEnd) {
        int pageNumber;
        lastVisible = windowEnd;
        // Needs windowEnd of at least 1: the start value is read from the second field of item windowEnd-1,
        // so windowEnd of 0 would index -1 and throw.
        pageNumber = aboutLines[(lastVisible << 1) - 1];
        // Walks back from the item before windowEnd while items share at least the start value;
        // firstVisible becomes one past the first item whose second field is smaller, or 0 if none
        // is.
        for (int i = lastVisible; i-- > 0;) {
            if (aboutLines[(i << 1) + 1] < pageNumber) {
                firstVisible = i + 1;
                return;
            }
        }
        firstVisible = 0;
        return;
    }

    /**
     * Moves selectedIndex around a grid of numItems cells that has cols columns and page rows,
     * using the direction bits in keyState[4]. Horizontal moves wrap within the current row.
     */
    private static final void moveGridSelection(int numItems, int cols, int page, boolean clampToLast) {
        if ((keyState[4] & 0x2008) != 0) {
            if (++selectedIndex % cols == 0) {
                selectedIndex -= cols;
            } else if (selectedIndex >= numItems) {
                // Moving right past the last item wraps to the start of the partial last row. For
                // example, with 8 items and 3 columns, 7 becomes 8, and 8 - 8 % 3 = 6.
                selectedIndex -= numItems % cols;
            }
        } else if ((keyState[4] & 0x804) != 0) {
            if (selectedIndex % cols != 0) {
                --selectedIndex;
            } else if ((selectedIndex += cols - 1) >= numItems) {
                selectedIndex = numItems - 1;
            }
        } else if ((keyState[4] & 0x8203) != 0) {
            if ((keyState[4] & 0x201) != 0) {
                if (selectedIndex >= cols) {
                    if ((selectedIndex -= cols) < firstVisible)
                        firstVisible -= cols;
                } else {
                    // Moving up from the top row jumps to the same column in the last row. If that
                    // cell does not exist, a two-row grid without clampToLast steps up one more row;
                    // otherwise the selection clamps to the last item.
                    if ((selectedIndex += cols * (page - 1)) >= numItems)
                        if (!clampToLast && page <= 2)
                            selectedIndex -= cols;
                        else
                            selectedIndex = numItems - 1;
                    if (page > 2)
                        firstVisible = (page - 2) * cols;
                }
            } else if ((selectedIndex += cols) < numItems) {
                if (selectedIndex >= lastVisible)
                    firstVisible += cols;
            } else if ((!clampToLast && page <= 2) || selectedIndex >= page * cols) {
                selectedIndex %= cols;
                firstVisible = 0;
            } else {
                selectedIndex = numItems - 1;
                if (page > 2)
                    firstVisible = (page - 2) * cols;
            }
            // The window always spans two rows after a vertical move. Horizontal moves leave it
            // unchanged.
            lastVisible = firstVisible + (cols << 1);
        }
    }

    /**
     * Draws a 13 px strip with 9 px end caps on both sides. Each side has a darkWidth wide dark fill
     * between a cap and its rotated copy, mirrored about the centre (119 = 128 - 9).
     */
    private static final void drawHeaderBar(int headerBarY, int capInset, int darkWidth) {
        graphics.setColor(13421772);
        graphics.fillRect(0, headerBarY, 128, 13);
        graphics.setColor(7829367);
        graphics.fillRect(0, headerBarY, 128, 1);
        graphics.fillRect(0, headerBarY + 13 - 1, 128, 1);
        graphics.setColor(2236962);
        graphics.drawImage(GameCanvas.headerBarCapImage, capInset, headerBarY, 20);
        graphics.fillRect(capInset + 9, headerBarY + 2, darkWidth, 9);
        graphics.drawRegion(GameCanvas.headerBarCapImage, 0, 0, 9, 13, 3, capInset + 9 + darkWidth, headerBarY, 20);
        graphics.drawRegion(GameCanvas.headerBarCapImage, 0, 0, 9, 13, 2, 119 - capInset, headerBarY, 20);
        graphics.fillRect(119 - capInset - darkWidth, headerBarY + 2, darkWidth, 9);
        graphics.drawRegion(GameCanvas.headerBarCapImage, 0, 0, 9, 13, 1, 110 - capInset - darkWidth, headerBarY, 20);
    }

    private static final void drawDivider(int dividerY) {
        graphics.setColor(10031377);
        graphics.fillRect(0, dividerY, 128, 3);
        graphics.setColor(15658734);
        graphics.fillRect(0, dividerY + 1, 128, 1);
    }

    /**
     * Draws a 12 px high button bar. Style 1 is the selected colours, style 2 the locked colours,
     * and anything else the plain ones. With alignRight, the bar is right-aligned so that it ends at x =
     * frameX.
     */
    private static final void drawButtonFrame(int style, int frameX, int frameY, int bodyWidth, int slideOffset, boolean alignRight) {
        Image capImage;
        Image endImage;
        int shineColor = 16777215;
        int outlineColor = 2236962;
        int bodyColor = 11184810;
        int bandColor = 13421772;
        int shadowColor = 7829367;
        switch (style) {
            case 1:
                capImage = GameCanvas.selectedButtonCapImage;
                endImage = GameCanvas.selectedButtonEndImage;
                outlineColor = 15658734;
                bodyColor = 10031377;
                bandColor = 13369361;
                shineColor = 15597568;
                shadowColor = 6684672;
                break;
            case 2:
                capImage = GameCanvas.lockedButtonCapImage;
                endImage = GameCanvas.lockedButtonEndImage;
                outlineColor = 1118481;
                bodyColor = 4473924;
                bandColor = 5592405;
                shineColor = 6710886;
                shadowColor = 3355443;
                break;
            default:
                capImage = GameCanvas.buttonCapImage;
                endImage = GameCanvas.buttonEndImage;
                break;
        }
        // totalWidth is the body width plus the slide offset.
        int totalWidth = bodyWidth + slideOffset;
        int slideShift = 0;
        int barLeft = frameX;
        if (alignRight) {
            slideShift = slideOffset;
            barLeft -= totalWidth;
        }
        graphics.setColor(outlineColor);
        graphics.fillRect(barLeft, frameY, totalWidth, 1);
        graphics.setColor(bodyColor);
        graphics.fillRect(barLeft, frameY + 1, totalWidth, 8);
        graphics.setColor(bandColor);
        graphics.fillRect(barLeft, frameY + 3, totalWidth, 5);
        graphics.setColor(shineColor);
        graphics.fillRect(barLeft, frameY + 4, totalWidth, 2);
        graphics.setColor(bodyColor);
        graphics.fillRect(frameX - slideShift, frameY + 5, slideOffset, 1);
        graphics.setColor(shadowColor);
        graphics.fillRect(frameX - slideShift, frameY + 6, slideOffset, 5);
        graphics.fillRect(barLeft, frameY + 9, totalWidth, 2);
        graphics.setColor(outlineColor);
        graphics.fillRect(barLeft, frameY + 11, totalWidth, 1);
        if (!alignRight) {
            graphics.drawImage(capImage, barLeft + slideOffset, frameY, 20);
            graphics.drawImage(endImage, barLeft + totalWidth, frameY, 20);
        } else {
            // The end caps are mirrored for the right-aligned form.
            graphics.drawRegion(capImage, 0, 0, 11, 12, 2, frameX - 11 - slideOffset, frameY, 20);
            graphics.drawRegion(endImage, 0, 0, 10, 12, 2, barLeft - 10, frameY, 20);
        }
    }

    private static final void drawScrollArrows(int totalRows, int arrowX, int upArrowY, int downArrowY, int arrowAnchor) {
        // The up arrow is the same image flipped vertically. Each arrow shows only when rows are
        // hidden on its side.
        if (GameCanvas.firstVisible > 0)
            graphics.drawRegion(GameCanvas.arrowImage, 0, 0, 7, 5, 1, arrowX, upArrowY, 0x10 | arrowAnchor);
        if (GameCanvas.lastVisible < totalRows)
            graphics.drawImage(GameCanvas.arrowImage, arrowX, downArrowY, 0x10 | arrowAnchor);
    }

    private static final void drawSelector(int rowIndex, int leftArrowX, int rightArrowX, int arrowY) {
        int selectedFrame = 0;
        if (rowIndex == GameCanvas.selectedIndex)
            selectedFrame = 1;
        graphics.setClip(leftArrowX, arrowY, 8, 6);
        // selectorArrowImage holds two 8 px frames, and the second is used for the selected row. The clip
        // keeps only one frame visible.
        graphics.drawImage(GameCanvas.selectorArrowImage, leftArrowX - (selectedFrame << 3), arrowY, 20);
        // The clip is reset to the full 128x160 screen before the mirrored arrow is drawn.
        graphics.setClip(0, 0, 128, 160);
        graphics.drawRegion(GameCanvas.selectorArrowImage, selectedFrame << 3, 0, 8, 6, 2, rightArrowX, arrowY, 20);
    }

    /**
     * The top and bottom 25 rows blend from edge colour edgeColor toward centre colour centreColor. For example,
     * row 12 is (12*256)/25 = 122/256 of the way.
     */
    private static final void drawGradientBackground(int centreColor, int edgeColor) {
        int edgeRed = edgeColor >> 16 & 0xFF;
        final int edgeGreen = edgeColor >> 8 & 0xFF;
        final int edgeBlue = edgeColor & 0xFF;
        final int redRange = (centreColor >> 16 & 0xFF) - edgeRed;
        final int greenRange = (centreColor >> 8 & 0xFF) - edgeGreen;
        final int blueRange = (centreColor & 0xFF) - edgeBlue;
        for (int row = 0; row < 25; ++row) {
            final int fraction = (row << 8) / 25;
            final int red = (fraction * redRange >> 8) + edgeRed;
            final int green = (fraction * greenRange >> 8) + edgeGreen;
            final int blue = (fraction * blueRange >> 8) + edgeBlue;
            graphics.setColor(red, green, blue);
            graphics.fillRect(0, row, 128, 1);
            graphics.fillRect(0, 159 - row, 128, 1);
        }
        graphics.setColor(centreColor);
        // 25 + 110 + 25 rows fill the 160 px height.
        graphics.fillRect(0, 25, 128, 110);
    }

    private static final void drawScreenTitle(int titleIndex, int titleY) {
        GameCanvas.setFont(GameCanvas.smallFont, smallCharMap);
        GameCanvas.drawStringAligned(strings[titleIndex], 64, titleY, 3);
        GameCanvas.setFont(GameCanvas.defaultFont, defaultCharMap);
    }

    private static final void drawMenuCaption(int captionIndex) {
        int barY = GameCanvas.menuTopY - 13;
        // Leaves room above the rows for the label width plus 10 px when a label is shown.
        if (GameCanvas.textBoxHeight != 0)
            barY -= GameCanvas.textBoxHeight + 8 + 2;
        else
            barY -= 6;
        drawHeaderBar(barY, 4, 0);
        GameCanvas.setFont(GameCanvas.smallFont, smallCharMap);
        GameCanvas.drawStringAligned(strings[captionIndex], 64, barY + 6, 3);
        GameCanvas.setFont(GameCanvas.defaultFont, defaultCharMap);
    }

    private static final void setLanguageItemKind(int languageItemKind) {
        // Index 206 is the flag short of entry 68 (68*3 + 2). Only its two low bits are replaced,
        // so languageItemKind must be 0..3 or it spills into the other flags.
        menuItemTable[206] = (short) (menuItemTable[206] & ~0x3 | languageItemKind);
    }

    private static final void setItemTarget(int targetItem, int targetValue) {
        targetItem *= 3;
        // The level occupies bits 4..10 (mask 0x7F0), so targetValue must be 0..127. A larger value would
        // spill into the gameSettings index in bits 11..14.
        menuItemTable[targetItem + 2] = (short) (menuItemTable[targetItem + 2] & ~0x7F0 | targetValue << 4);
    }

    private static final void setItemLabel(int labelItem, int labelIndex) {
        menuItemTable[labelItem *= 3] = (short) labelIndex;
    }

    private static final void setItemLocked(int lockableItem, boolean isLocked) {
        lockableItem = lockableItem * 3 + 2;
        if (isLocked)
            menuItemTable[lockableItem] = (short) (menuItemTable[lockableItem] | 0x8000);
        else
            menuItemTable[lockableItem] = (short) (menuItemTable[lockableItem] & ~0x8000);
    }

    private static final void setItemSaveTarget(int saveItem, byte saveBit) {
        if ((savedCompetitionsMask & saveBit) == 0)
            setItemTarget(saveItem, 25);
        else
            setItemTarget(saveItem, 26);
    }

    private static final void rebuildItemList(int topRowY) {
        // A row starting with -1 is a compact form {-1, count, entry}. It is expanded into count
        // copies of the same entry, and drawItemList then adds the row number to the label index
        // so each copy shows the next string.
        if (currentMenu[0] == -1) {
            sequentialRowLabels = true;
            menuRowCount = currentMenu[1];
            int entry = currentMenu[2];
            currentMenu = new short[menuRowCount];
            for (int i = 0; i < menuRowCount; ++i) {
                currentMenu[i] = (short) entry;
            }
        } else {
            sequentialRowLabels = false;
            menuRowCount = currentMenu.length;
        }
        rowSlideOffsets = new byte[menuRowCount];
        selectedIndex = 0;
        // If the entry under the cursor is locked, the cursor moves on to the next row, so leading
        // locked rows are skipped. A row without a value that gets the cursor starts fully slid
        // out at offset 10.
        for (int i = 0; i < menuRowCount; ++i) {
            final int itemBase = currentMenu[i] * 3;
            if (GameCanvas.selectedIndex == i) {
                if ((menuItemTable[itemBase + 2] & 0x8000) != 0)
                    ++GameCanvas.selectedIndex;
                else if ((menuItemTable[itemBase + 2] & 1) == 0) {
                    rowSlideOffsets[i] = 10;
                    continue;
                }
            }
            rowSlideOffsets[i] = 0;
        }
        // Every row was locked, so there is nothing to select.
        if (GameCanvas.selectedIndex >= menuRowCount)
            GameCanvas.leftSoftKeyTextIndex = -1;
        GameCanvas.firstVisible = 0;
        int visibleRows;
        // No more than four rows are shown at once. The rest are reached by scrolling.
        if (menuRowCount > 4) {
            GameCanvas.lastVisible = GameCanvas.firstVisible + 4;
            visibleRows = 4;
        } else {
            GameCanvas.lastVisible = menuRowCount;
            visibleRows = menuRowCount;
        }
        if (topRowY == -1) {
            // Centres the rows, 12 px each, on the 160 px screen. For example, 4 rows gives (160 -
            // 48) >> 1 = 56.
            GameCanvas.menuTopY = 160 - visibleRows * 12 >> 1;
        } else {
            GameCanvas.menuTopY = topRowY;
        }
    }

    private static final void drawDemoNotice() {
        if (GameCanvas.demoEnabled) {
            GameCanvas.drawButtonFrame(0, 128, 37, 90, 0, true);
            GameCanvas.drawStringAligned(GameCanvas.strings[118], 125, 43, 10);
        }
    }

    private static final void drawItemList(final String[] unusedLabels) {
        int menuTopY = GameCanvas.menuTopY;
        for (int i = GameCanvas.firstVisible; i < GameCanvas.lastVisible; ++i) {
            final int itemBase = currentMenu[i] * 3;
            int slideOffset = rowSlideOffsets[i];
            int maxSlide = 0;
            int bodyWidth;
            // Rows with a value (bit 0) span the full 128 px and never slide. Rows without one are
            // 103 px wide and slide out by up to 10 px when selected.
            if ((menuItemTable[itemBase + 2] & 0x1) != 0) {
                maxSlide = 0;
                bodyWidth = 128;
            } else {
                maxSlide = 10;
                bodyWidth = 103;
            }
            int style = 0;
            if ((menuItemTable[itemBase + 2] & 0x8000) != 0) {
                style = 2;
            } else if (i == GameCanvas.selectedIndex) {
                // Eases the slide toward maxSlide by 150/256 of the remaining gap on each frame.
                // Starting from 0 toward 10, that gives 5, then 7, then 8.
                if (slideOffset < maxSlide)
                    slideOffset += (maxSlide - slideOffset) * 150 >> 8;
                style = 1;
            } else {
                if (slideOffset > 0)
                    slideOffset = MathUtil.max(slideOffset - 3, 0);
                style = 0;
            }
            drawButtonFrame(style, 0, menuTopY, bodyWidth, slideOffset, false);
            int labelIndex = menuItemTable[itemBase];
            if (GameCanvas.sequentialRowLabels) {
                labelIndex += i;
            }
            drawStringAligned(strings[labelIndex], slideOffset + 3, menuTopY + 6, 6);
            if ((menuItemTable[itemBase + 2] & 0x1) != 0) {
                drawSelector(i, 56, 120, menuTopY + 3);
                String valueText;
                // Bits 11..14 select the gameSettings entry. The mask is needed because a locked entry
                // has bit 15 set, which makes the short negative, and the shift then fills with
                // sign bits.
                final int settingIndex = menuItemTable[itemBase + 2] >> 11 & 0xF;
                // A value offset of -1 means the gameSettings entry is printed as a number. Otherwise it
                // is added to the offset to pick a string.
                if (menuItemTable[itemBase + 1] != -1) {
                    valueText = strings[menuItemTable[itemBase + 1] + gameSettings[settingIndex]];
                } else {
                    valueText = String.valueOf(gameSettings[settingIndex]);
                }
                drawStringAligned(valueText, 92, menuTopY + 6, 3);
            }
            rowSlideOffsets[i] = (byte) slideOffset;
            menuTopY += 12;
        }
        if (menuRowCount > 4)
            drawScrollArrows(menuRowCount, 120, GameCanvas.menuTopY - 5, menuTopY, 4);
    }

    private static final void drawSeparator(int ruleTopY, int ruleBottomY, byte capFlags) {
        graphics.setColor(15658734);
        graphics.fillRect(0, ruleTopY - 3, 128, 1);
        graphics.fillRect(0, ruleBottomY + 2, 128, 1);
        graphics.setColor(10031377);
        graphics.fillRect(0, ruleTopY - 2, 128, 2);
        graphics.fillRect(0, ruleBottomY, 128, 2);
        if ((capFlags & 0x1) != 0)
            graphics.drawImage(GameCanvas.separatorOrnamentImage, 0, ruleBottomY + 3, 36);
        if ((capFlags & 0x2) != 0)
            graphics.drawRegion(GameCanvas.separatorOrnamentImage, 0, 0, 9, 9, 3, 119, ruleTopY - 3, 20);
    }

    private static final void drawFlagBox(int flagBoxX, int flagBoxY, int flagRow, int borderColor) {
        graphics.setColor(borderColor);
        graphics.drawRect(flagBoxX, flagBoxY, 12, 8);
        graphics.setClip(flagBoxX + 1, flagBoxY + 1, 11, 7);
        // flagSheetImage is a vertical strip of 7 px rows, and flagRow selects the row shown in the box.
        graphics.drawImage(GameCanvas.flagSheetImage, flagBoxX + 1, flagBoxY + 1 - flagRow * 7, 20);
        graphics.setClip(0, 0, 128, 160);
    }

    private static final void drawTeamBanner(int side, int bannerY, int alignment, boolean fromTeamList, boolean withStatLines) {
        int flagX = 109;
        int textX = 107;
        int chartColor = 2285055;
        String name;
        int ratings;
        // alignment is also the text anchor, and LEFT (4) moves the cell to the left side and draws it in
        // the other colour.
        if (alignment == 4) {
            flagX = 6;
            textX = 21;
            chartColor = 13369361;
        }
        if (fromTeamList) {
            drawFlagBox(flagX, bannerY, GameCanvas.sectionTeamData[GameCanvas.selectedIndex * 5 + 1], 7829367);
            name = GameCanvas.teamNames[(GameCanvas.selectedIndex << 1) + 1];
            ratings = GameCanvas.sectionTeamData[GameCanvas.selectedIndex * 5 + 3];
        } else {
            Image flagImage = GameCanvas.homeFlagImage;
            if (side != 0)
                flagImage = GameCanvas.awayFlagImage;
            graphics.drawImage(flagImage, flagX, bannerY, 20);
            name = GameCanvas.matchTeamNames[(side << 1) + 1];
            ratings = GameCanvas.matchTeamData[side][3];
        }
        drawStringAligned(name, textX, bannerY + 4, 0x2 | alignment);
        if (withStatLines) {
            graphics.setColor(chartColor);
            // Each of the five stats is a 4-bit nibble of ratings, drawn at radius 19 + 3*value, which
            // is 19..64 px. ratingAxes[i][1..2] are direction vectors scaled by 64. The start is
            // vertex 4, so the fifth line closes the pentagon.
            int radius = 19 + 3 * (ratings >> 16 & 0xF);
            int prevX = 64 + (radius * GameCanvas.ratingAxes[4][1] >> 6);
            int prevY = 48 + (radius * GameCanvas.ratingAxes[4][2] >> 6);
            for (int axis = 0; axis < 5; ++axis) {
                radius = 19 + 3 * (ratings >> (axis << 2) & 0xF);
                int x = 64 + (radius * GameCanvas.ratingAxes[axis][1] >> 6);
                int y = 48 + (radius * GameCanvas.ratingAxes[axis][2] >> 6);
                graphics.drawLine(prevX, prevY, x, y);
                prevX = x;
                prevY = y;
            }
        }
    }

    private static final void drawInsetPanel(int panelX, int panelY, int panelWidth, int panelHeight) {
        graphics.setColor(2236962);
        graphics.fillRect(panelX, panelY, panelWidth, panelHeight);
        graphics.setColor(15658734);
        graphics.drawRect(panelX - 2, panelY - 3, panelWidth + 3, panelHeight + 5);
        graphics.setColor(13369361);
        graphics.drawRect(panelX - 1, panelY - 2, panelWidth + 1, panelHeight + 3);
        graphics.fillRect(panelX - 1, panelY - 1, panelWidth + 1, 1);
        graphics.fillRect(panelX - 1, panelY + panelHeight, panelWidth + 1, 1);
    }

    private static final void drawStatPentagon() {
        graphics.drawImage(GameCanvas.teamChartImage, 64, 48, 3);
        for (int i = 0; i < 5; ++i) {
            drawStringAligned(strings[GameCanvas.ratingAxes[i][0]], 64 + GameCanvas.ratingAxes[i][1]
                    + GameCanvas.ratingAxes[i][3], 48 + GameCanvas.ratingAxes[i][2] + GameCanvas.ratingAxes[i][4], 0x21);
        }
    }

    private static final void drawPlayerComparison(final Slot markedPlayer, final Slot selectedPlayer) {
        // When useAltAxis holds, axis 2 shows string 50 and plots attributes[5] instead of attributes[2].
        final boolean useAltAxis = (markedPlayer != null && (markedPlayer.index == 0 || ((selectedPlayer == null || selectedPlayer == markedPlayer) && markedPlayer.index >= 11 && markedPlayer.position == 1)))
                || (selectedPlayer != null && (selectedPlayer.index == 0 || (markedPlayer == null && selectedPlayer.index >= 11 && selectedPlayer.position == 1)));
        graphics.drawImage(GameCanvas.playerChartImage, 105, 52, 3);
        for (int i = 0; i < 5; ++i) {
            int labelIndex = ratingAxes[i][0];
            if (i == 2 && useAltAxis) {
                labelIndex = 50;
            }
            drawStringAligned(strings[labelIndex], 105 + ratingAxes[i][5] + ratingAxes[i][7],
                    52 + ratingAxes[i][6] + ratingAxes[i][8], 0x21);
        }
        Slot slot = markedPlayer;
        int lineColor = 14483473;
        // Draws markedPlayer in the fixed colour and then selectedPlayer in highlightColor.
        // A selectedPlayer equal to markedPlayer is drawn only once, and null slots are skipped.
        while (true) {
            graphics.setColor(lineColor);
            if (slot != null) {
                int radius = 19 + 3 * slot.attributes[4];
                int prevX = 105 + (radius * ratingAxes[4][5] >> 6);
                int prevY = 52 + (radius * ratingAxes[4][6] >> 6);
                for (int j = 0; j < 5; ++j) {
                    int value;
                    if (j == 2 && useAltAxis) {
                        value = slot.attributes[5];
                    } else {
                        value = slot.attributes[j];
                    }
                    radius = 19 + 3 * value;
                    int x = 105 + (radius * ratingAxes[j][5] >> 6);
                    int y = 52 + (radius * ratingAxes[j][6] >> 6);
                    graphics.drawLine(prevX, prevY, x, y);
                    prevX = x;
                    prevY = y;
                }
            }
            if (slot == selectedPlayer)
                return;
            slot = selectedPlayer;
            lineColor = GameCanvas.highlightColor;
        }
    }

    private static final void drawFormation(final int[] formationTable, final int formationX, int unusedY, int unusedMask, final boolean awaySide) {
        // The four quarter copies of a 28x16 region, each mirrored or rotated, frame the graph
        // around (formationX, 46).
        graphics.drawRegion(GameCanvas.formationPitchImage, 0, 0, 28, 16, 0, formationX + 1, 46, 40);
        graphics.drawRegion(GameCanvas.formationPitchImage, 0, 0, 28, 16, 2, formationX, 46, 36);
        graphics.drawRegion(GameCanvas.formationPitchImage, 0, 0, 28, 16, 1, formationX + 1, 45, 24);
        graphics.drawRegion(GameCanvas.formationPitchImage, 0, 0, 28, 16, 3, formationX, 45, 20);
        int slotBase;
        if (!awaySide) {
            slotBase = 0;
        } else {
            slotBase = 16;
        }
        int i = 0;
        int k = 0;
        // formationTable holds triples (x offset, y offset, key mask) for 11 markers, so it needs at least
        // 33 entries. With awaySide, x offsets are mirrored and slots 16..26 are used instead of 0..10.
        while (i < 11) {
            int markerX = formationX - 2;
            if (awaySide) {
                markerX -= formationTable[k++];
            } else {
                markerX += formationTable[k++];
            }
            final int markerY = 43 - formationTable[k++];
            int frame;
            if ((frameCounter & 4) == 0 && (0 & 1 << i) != 0) {
                frame = 4;
            } else {
                frame = getPositionGroup(formationTable[k]);
            }
            ++k;
            graphics.setClip(markerX, markerY, 5, 5);
            // positionMarkerImage is a strip of 5 px frames, and the clip shows only the chosen frame.
            graphics.drawImage(GameCanvas.positionMarkerImage, markerX - frame * 5, markerY, 20);
            if (GameCanvas.slots[slotBase + i].unavailable) {
                graphics.setColor(0);
                graphics.drawLine(markerX, markerY, markerX + 5, markerY + 5);
            }
            ++i;
        }
        graphics.setClip(0, 0, 128, 160);
    }


    // Draws a position badge: coloured strip plus the position's short label.
    private static final void drawPosition(int position, int x, int y) {
        graphics.setColor(3359795);
        graphics.fillRect(x, y, 14, 11);
        graphics.setColor(positionColors[getPositionGroup(position)]);
        graphics.fillRect(x, y + 9, 14, 2);
        drawStringAligned(strings[1 == position ? 260
                : 2 == position ? 257
                : 4 == position ? 262 : 8 == position ? 259 : 16 == position ? 263 : 32 == position ? 261 : 128 == position ? 264 : 64 == position ? 258 : 0],
                x + 7, y + 5, 3);
    }

    // Moves the selection through the 16-player list, scrolling the visible window and wrapping around.
    private static final void scrollLineup() {
        if ((keyState[4] & 0x201) != 0) {
            if (--selectedIndex < firstVisible) {
                // selection has already moved, so shifting the window by one keeps it at the new
                // top row.
                if (firstVisible > 0) {
                    firstVisible--;
                    lastVisible--;
                    return;
                }
                lastVisible = 16;
                firstVisible = 9;
                selectedIndex = lastVisible - 1;
                return;
            }
        } else if ((keyState[4] & 0x8002) != 0) {
            if (++selectedIndex >= lastVisible) {
                if (lastVisible < 16) {
                    firstVisible++;
                    lastVisible++;
                    return;
                }
                firstVisible = 0;
                lastVisible = 7;
                selectedIndex = 0;
                return;
            }
        } else if ((keyState[4] & 0x280c) != 0) {
            showFitness = !showFitness;
        }
    }

    private static final void drawLineup(boolean inMatch) {
        if (redrawFlags != 0) {
            drawHeaderBar(12, 10, 16);
            drawTeamBanner(0, 14, 8, false, false);
            graphics.setColor(15658734);
            graphics.fillRect(1, 31, 80, 79);
            drawScrollArrows(16, 78, 25, 111, 8);
            drawInsetPanel(83, 34, 44, 30);
            if (inMatch && activeMenu != -1) {
                drawPlayerComparison(slots[activeMenu], slots[selectedIndex]);
            } else {
                drawPlayerComparison(null, slots[selectedIndex]);
            }
            graphics.setColor(13421772);
            graphics.fillRect(92, 67, 25, 49);
            graphics.setColor(15658734);
            graphics.drawRect(92, 66, 24, 50);
            int y = 68;
            drawPosition(slots[selectedIndex].position, 97, 68);
            int bit = 0;
            int shown = 0;
            // Up to three alternative positions, padded with empty slots
            while (shown < 3) {
                if (bit >= 8) {
                    y += 12;
                    graphics.setColor(7829367);
                    graphics.fillRect(97, y, 14, 11);
                    shown++;
                } else {
                    int flag;
                    if ((flag = slots[selectedIndex].altPositions & 1 << bit) != 0) {
                        y += 12;
                        drawPosition(flag, 97, y);
                        shown++;
                    }
                }
                bit++;
            }
        }
        int y = 32;
        for (int row = firstVisible; row < lastVisible; row++) {
            if (redrawFlags != 0) {
                int iconBackground = 7829367;
                if ((row & 1) != 0) {
                    iconBackground = 4473924;
                }
                int nameBackground;
                if (selectedIndex != row) {
                    if (inMatch && activeMenu == row) {
                        nameBackground = 14483473;
                    } else if ((row & 1) != 0) {
                        // The first 11 rows are starters (the formation indexes them) and take
                        // different background colours from the 5 bench rows.
                        if (row < 11) {
                            nameBackground = 7829367;
                        } else {
                            nameBackground = 6719590;
                        }
                    } else if (row < 11) {
                        nameBackground = 13421772;
                    } else {
                        nameBackground = 10083720;
                    }
                } else {
                    nameBackground = highlightColor;
                    Slot partner;
                    // While a row is selected in a match, its partner is shown in the strip above
                    // the list.
                    if (inMatch && (partner = slots[selectedIndex].partner) != null) {
                        graphics.setColor(15658734);
                        graphics.fillRect(0, 13, 68, 13);
                        drawPosition(partner.position, 1, 14);
                        if (selectedIndex < 11) {
                            graphics.setColor(10083720);
                        } else {
                            graphics.setColor(13421772);
                        }
                        graphics.fillRect(16, 14, 51, 11);
                        drawStringAligned(partner.name, 41, 19, 3);
                    }
                }
                graphics.setColor(iconBackground);
                graphics.fillRect(2, y, 11, 11);
                graphics.setClip(3, y + 1, 8, 8);
                // Faces sit side by side, 8 px apart, in one strip. Shifting the strip left by
                // face * 8 under the 8x8 clip shows one face, and the clip is then reset to the
                // full 128x160 screen.
                graphics.drawImage(playerFacesImage, 3 - (slots[row].face << 3), y + 1, 20);
                graphics.setClip(0, 0, 128, 160);
                if (showFitness) {
                    graphics.setColor(3355443);
                    graphics.fillRect(14, y, 14, 11);
                    graphics.setColor(12303291);
                    graphics.fillRect(14, y + 2, 14, 7);
                    if (slots[row].fitness < 32768) {
                        graphics.setColor(13378082);
                    } else {
                        graphics.setColor(3381555);
                    }
                    // fitness is a fraction of 65536, and the multiply binds before the shift, so
                    // 32768 (half) fills 7 of the 14 px. Values below half are drawn red.
                    graphics.fillRect(14, y + 2, 14 * slots[row].fitness >> 16, 7);
                    graphics.setColor(15658734);
                    graphics.drawRect(14, y + 2, 14, 7);
                } else if (row < 11) {
                    // formation holds 3 ints per starter, and the third one is that slot's
                    // position.
                    drawPosition(homeFormation[row * 3 + 2], 14, y);
                } else {
                    drawPosition(slots[row].position, 14, y);
                }
                graphics.setColor(nameBackground);
                graphics.fillRect(29, y, 51, 11);
                drawStringAligned(slots[row].name, 32, y + 5, 6);
            }
            if (inMatch) {
                // Turns the player's card status into marker flags
                byte cards;
                int marker;
                // Card bits become a marker: bits 1 and 2 draw the first card (2 red, otherwise
                // yellow), bit 4 draws a second yellow card 2 px lower, bit 0 makes the first card
                // blink and bit 3 the second. For example, 21 is a blinking yellow card with a
                // steady second card behind it.
                if ((cards = slots[row].cards) == 0) {
                    marker = 0;
                } else if ((cards & 0x10) != 0) {
                    marker = 2;
                } else if ((cards & 4) != 0) {
                    marker = 3;
                } else if ((cards & 3) == 0) {
                    marker = 4;
                } else if ((cards & 8) != 0) {
                    marker = 21;
                } else if ((cards & 3) == 3) {
                    marker = 29;
                } else {
                    marker = 5;
                }
                // A blinking card is hidden whenever (frameCounter & 6) == 0, which is 2 frames out
                // of every 8.
                if ((marker & 6) != 0 && ((marker & 1) == 0 || (frameCounter & 6) != 0)) {
                    if ((marker & 2) != 0) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16768256);
                    }
                    // The subtraction binds before the shift, so the card is centred in the 11 px
                    // row; fontHeight 7 gives an offset of 2.
                    graphics.fillRect(72, y + (11 - fontHeight >> 1), 6, fontHeight);
                    graphics.setColor(0);
                    graphics.drawRect(72, y + (11 - fontHeight >> 1), 5, fontHeight - 1);
                }
                if ((marker & 0x10) != 0 && ((marker & 8) == 0 || (frameCounter & 6) != 0)) {
                    graphics.setColor(16768256);
                    graphics.fillRect(70, y + (11 - fontHeight >> 1) + 2, 6, fontHeight);
                    graphics.setColor(0);
                    graphics.drawRect(70, y + (11 - fontHeight >> 1) + 2, 5, fontHeight - 1);
                }
            }
            y += 11;
        }
    }

    private static final void drawScore() {
        drawHeaderBar(12, 10, 16);
        drawTeamBanner(0, 14, 4, false, false);
        drawTeamBanner(1, 14, 8, false, false);
        drawStringAligned("-", 64, 18, 3);
        setFont(smallFont, smallCharMap);
        drawStringAligned(String.valueOf(Match.score[0]), 59, 18, 10);
        drawStringAligned(String.valueOf(Match.score[1]), 69, 18, 6);
        // Callers expect the large font to be active, so it is restored after drawing the score in
        // the small font.
        setFont(defaultFont, defaultCharMap);
    }

    private static final void drawInfoBar(String text, int y) {
        graphics.setColor(13421772);
        graphics.fillRect(0, y, 128, textBoxHeight);
        drawSeparator(y, y + textBoxHeight, (byte) 0);
        // '|' in the text starts a new line, centred vertically in the bar.
        drawWrappedText(text, '|', 64, y + (textBoxHeight >> 1), 3, -1);
    }

    private static final int drawTableRow(int y, int rank, int flag, String name, String value, int leftColor, int rightColor) {
        graphics.setColor(leftColor);
        graphics.fillRect(0, y, 90, 15);
        graphics.setColor(rightColor);
        graphics.fillRect(90, y, 38, 15);
        drawStringAligned(rank + " .", 14, y + 7, 10);
        drawFlagBox(19, y + 3, flag, 0);
        drawStringAligned(name, 38, y + 7, 6);
        drawStringAligned(value, 109, y + 7, 3);
        y += 15;
        graphics.setColor(2236962);
        // Each row takes 15 px plus a 1 px separator, so the returned y is 16 below the input.
        graphics.fillRect(0, y++, 128, 1);
        return y;
    }

    private static final void drawPenaltyScore() {
        // Only shown after phase 3. In phase 5, score[4] and score[5] are added to the low bytes
        // of score[2] and score[3].
        if (Match.phase > 3) {
            drawButtonFrame(0, 128, 25, 76, 0, true);
            int home = Match.score[2] & 0xff;
            int away = Match.score[3] & 0xff;
            if (Match.phase == 5) {
                home += Match.score[4];
                away += Match.score[5];
            }
            String homeText = String.valueOf(home);
            String awayText = String.valueOf(away);
            drawStringAligned("-", 80, 31, 3);
            drawStringAligned(homeText, 75, 31, 10);
            drawStringAligned(awayText, 85, 31, 6);
            // The brackets are placed using the width of each number, so they hug the home score,
            // which is right-aligned, and the away score, which is left-aligned.
            drawStringAligned("( ", 75 - measureString(homeText), 31, 10);
            drawStringAligned(" ) " + strings[254], 85 + measureString(awayText), 31, 6);
        }
    }

    private static final void loadFieldPlayers() {
        openResource("/v");
        // All 22 field players are set up, from 21 down to 0, while "/v" is open.
        int index = 22;
        do {
            index--;
            Match.fieldPlayers[index].setup(index);
        } while (0 != index);
        releaseBuffers();
    }

    private static final void updateSplash() {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 160);
        if (++delayCounter < 8) {
            // Fades the logo box from white to its colour
            int red = 255 - ((255 - splashBoxColor[0]) * delayCounter >> 3);
            int green = 255 - ((255 - splashBoxColor[1]) * delayCounter >> 3);
            int blue = 255 - ((255 - splashBoxColor[2]) * delayCounter >> 3);
            graphics.setColor(red, green, blue);
            graphics.fillRect(27, 71, 82, 17);
            graphics.drawImage(splashLogoImage, 27, 71, 20);
            return;
        }
        // Frame 8 only shows the final logo, so it is on screen before the heavy loading in frame
        // 9. That loading runs exactly once, because delayCounter only rises.
        graphics.drawImage(splashFinalLogoImage, 27, 71, 20);
        if (delayCounter == 9) {
            openResource("/0");
            buildInverseTable(smallCharMap, 2569, 52);
            smallFont = new BitmapFont(1, readBytes(2621, 208), null);
            smallFont.images[0] = loadImage(2829, 687);
            smallFont.metrics[0] = readBytes(3516, 204);
            smallFont.prepare(0);
            buildInverseTable(boldCharMap, 3720, 42);
            boldFont = new BitmapFont(1, readBytes(3762, 168), null);
            boldFont.images[0] = loadImage(3930, 862);
            boldFont.metrics[0] = readBytes(4792, 168);
            boldFont.prepare(0);
            initDefaultFont();
            titleImage = loadImage(27049, 14787);
            releaseBuffers();
            // Text is offset by half the small font's character height plus 2.
            titleTextY = 2 + (smallFont.frameHeight(0, 0) >> 1);
            animIndex = 2 + (smallFont.frameHeight(0, 0) >> 1);
            openResource("/j");
            arrowImage = loadImage(0, 102);
            selectorArrowImage = loadImage(102, 153);
            softKeyImage = loadImage(255, 138);
            selectedButtonCapImage = loadImage(393, 112);
            selectedButtonEndImage = loadImage(505, 127);
            buttonCapImage = loadImage(632, 104);
            buttonEndImage = loadImage(736, 129);
            lockedButtonCapImage = loadImage(865, 103);
            lockedButtonEndImage = loadImage(968, 116);
            headerBarCapImage = loadImage(1084, 94);
            loadingIconImage = loadImage(1178, 117);
            Match.scoreboardImage = loadImage(1295, 151);
            releaseBuffers();
        }
        // The splash ends only when the minimum display time has passed and the resources from
        // frame 9 have loaded, whichever comes later.
        if (startMillis >= deadlineMillis && delayCounter >= 9) {
            // In language mode 1, the string table is chosen by gameSettings[11]: setting 0 reads the
            // table named '1', and 356 strings are loaded.
            if (firstRunDone == 1) {
                strings = loadStringTable((char) (49 + gameSettings[11]), 356);
                setScreenState(1);
                return;
            }
            setScreenState(0);
            return;
        }
    }

    private static final void runLanguageMenu() {
        dispatchSoftKeys();
        updateCursor(false);
        // Any flag other than bit 0 repaints the full background, while the softkeys are redrawn
        // on every frame.
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(16777215, 12303291);
        }
        drawMenuCaption(27 + selectedIndex);
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void runSoundQuestion() {
        dispatchSoftKeys();
        updateCursor(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(16777215, 12303291);
            drawMenuCaption(75);
            drawWrappedText(strings[74], '|', 64, 115, 17, -1);
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void runFirstSoundQuestion() {
        dispatchSoftKeys();
        updateCursor(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(16777215, 12303291);
            drawMenuCaption(284);
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void runTitleScreen() {
        graphics.drawImage(titleImage, 64, 80, 3);
        if (demoEnabled) {
            drawStringAligned(strings[118], 5, 5, 20);
        }
        // The prompt blinks on a cycle of 18 frames, 9 shown and 9 hidden. Any key press moves to
        // state 5.
        if (frameCounter % 18 < 9) {
            drawStringAligned(strings[266], 64, 124, 3);
        }
        if (keyState[4] != 0) {
            setScreenState(5);
        }
    }

    private static final void runMainMenu() {
        dispatchSoftKeys();
        // Menu items 0 and 7 open an external link when one is configured
        if (demoUrl != null && pendingAction == 0 && currentMenu[selectedIndex] == 0) {
            try {
                midlet.platformRequest(demoUrl);
            } catch (Throwable ignored) {}
            setScreenState(63);
        } else if (upsellEnabled && upsellUrl != null && pendingAction == 0 && currentMenu[selectedIndex] == 7) {
            try {
                midlet.platformRequest(upsellUrl);
            } catch (Throwable ignored) {}
            setScreenState(63);
        } else {
            updateCursor(true);
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(230, titleTextY);
            drawDemoNotice();
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    // Runs one loading step per frame and draws the progress bar.
    private static final void runLoading() {
        drawGradientBackground(0, 6715272);
        switch (loadingStep) {
            case 0:
                // A quick match, or a replay after the squads were dropped, picks its teams here.
                prepareMatchTeams();
                releaseLineupImages();
                break;
            // Dropping every menu reference before the match loads lets the collector reclaim that
            // memory first.
            case 1:
                separatorOrnamentImage = null;
                teamChartImage = null;
                flagSheetImage = null;
                demoLockImage = null;
                centerBandImage = null;
                borderImage = null;
                competitionIconsImage = null;
                trophyImage = null;
                homeKitImages = null;
                awayKitImages = null;
                currentMenu = null;
                sectionTeamData = null;
                teamNames = null;
                creditValueTexts = null;
                defaultLabels = null;
                collectGarbage();
                break;
            case 2:
                Match.initState();
                break;
            case 3:
                Match.initHalfLength();
                break;
            case 4:
                Match.reset(false);
                break;
            case 5:
                Match.initPlayers();
                break;
            case 6:
                Match.initBall();
                break;
            case 7:
                Match.initCamera();
                break;
            case 8:
                Match.initTeams();
                break;
            case 9:
                Match.initTactics();
                break;
            case 10:
                Match.load();
                break;
            // The "/v" resource opened here stays open through steps 12 and 13 and is closed at
            // the end of step 13, so these three steps must run in this order.
            case 11:
                openResource("/v");
                Match.loadAnimations();
                break;
            case 12:
                (Match.playerImages = new Image[3])[2] = loadImage(1622, 1810);
                loadSecondBuffer(3432, 12);
                Match.playerImages[1] = copyImage(44, 0, 6);
                Match.playerImages[0] = copyImage(44, 6, 6);
                Match.playerFrames = readBytes(3444, 2648);
                (Match.keeperImages = new Image[3])[2] = loadImage(6092, 113);
                loadSecondBuffer(6205, 6);
                Match.keeperImages[1] = copyImage(44, 0, 3);
                Match.keeperImages[0] = copyImage(44, 3, 3);
                Match.keeperFrames = readBytes(6211, 40);
                Match.kitImages = new Image[3];
                Match.kitFrames = new byte[3][];
                Match.kitImages[2] = loadImage(6251, 3610);
                Match.kitFrames[2] = readBytes(9861, 1128);
                break;
            // Each kit is a 4-bit field of matchTeamData[n][4], and its low 3 bits pick one of 8 six-byte
            // colour pairs (48 bytes). Nibble 3 gives offset 18. If the away pair equals the home
            // pair, the away side takes its other kit field.
            case 13:
                {
                    // Picks both teams' kit colours; the away team switches kit on a clash
                    int homeOffset = (matchTeamData[0][4] >> (homeKitIndex << 2) & 7) * 6;
                    int awayOffset;
                    if ((awayOffset = (matchTeamData[1][4] >> (awayKitIndex << 2) & 7) * 6) == homeOffset) {
                        awayOffset = (matchTeamData[1][4] >> (1 - awayKitIndex << 2) & 7) * 6;
                    }
                    loadSecondBuffer(10989, 48);
                    Match.kitColors[0] = (secondResourceBuffer[homeOffset] & 0xff) << 16 | (secondResourceBuffer[homeOffset + 1] & 0xff) << 8 | secondResourceBuffer[homeOffset + 2] & 0xff;
                    Match.kitColors[1] = (secondResourceBuffer[homeOffset + 3] & 0xff) << 16 | (secondResourceBuffer[homeOffset + 4] & 0xff) << 8 | secondResourceBuffer[homeOffset + 5] & 0xff;
                    Match.kitColors[2] = (secondResourceBuffer[awayOffset] & 0xff) << 16 | (secondResourceBuffer[awayOffset + 1] & 0xff) << 8 | secondResourceBuffer[awayOffset + 2] & 0xff;
                    Match.kitColors[3] = (secondResourceBuffer[awayOffset + 3] & 0xff) << 16 | (secondResourceBuffer[awayOffset + 4] & 0xff) << 8 | secondResourceBuffer[awayOffset + 5] & 0xff;
                    releaseBuffers();
                    break;
                }
            // The branches only order the three reads so that offsets never decrease. When both
            // sides use the same team and kit, the record is read once and copied.
            case 14:
                {
                    openResource("/n");
                    pitchRadarImage = loadImage(2566, 1982);
                    Match.loadPitch();
                    releaseBuffers();
                    openResource("/o");
                    // Two 33-byte team records, home first
                    byte[] records = new byte[66];
                    // A record sits at team base + 1 + kit * 33. The 45 bytes at base + 67 follow
                    // both kit records of the home team.
                    int homeRecord = matchTeamData[0][0] + 1 + homeKitIndex * 33;
                    int awayRecord = matchTeamData[1][0] + 1 + awayKitIndex * 33;
                    if (matchTeamData[0][0] == matchTeamData[1][0]) {
                        if (homeRecord >= awayRecord) {
                            System.arraycopy(readBytes(awayRecord, 33), 0, records, 33, 33);
                            if (homeRecord == awayRecord) {
                                System.arraycopy(records, 33, records, 0, 33);
                            } else {
                                System.arraycopy(readBytes(homeRecord, 33), 0, records, 0, 33);
                            }
                        } else {
                            System.arraycopy(readBytes(homeRecord, 33), 0, records, 0, 33);
                            System.arraycopy(readBytes(awayRecord, 33), 0, records, 33, 33);
                        }
                        loadSecondBuffer(matchTeamData[0][0] + 67, 45);
                    } else if (matchTeamData[0][0] > matchTeamData[1][0]) {
                        System.arraycopy(readBytes(awayRecord, 33), 0, records, 33, 33);
                        System.arraycopy(readBytes(homeRecord, 33), 0, records, 0, 33);
                        loadSecondBuffer(matchTeamData[0][0] + 67, 45);
                    } else {
                        System.arraycopy(readBytes(homeRecord, 33), 0, records, 0, 33);
                        loadSecondBuffer(matchTeamData[0][0] + 67, 45);
                        System.arraycopy(readBytes(awayRecord, 33), 0, records, 33, 33);
                    }
                    closeStream();
                    openResource("/q");
                    System.arraycopy(records, 0, TerrainRenderer.initData, 0, 9);
                    System.arraycopy(records, 33, TerrainRenderer.initData, 9, 9);
                    // Bits 20-21 of matchTeamData[0][3] select one of the four pitch blocks.
                    int pitchType = matchTeamData[0][3] >> 20 & 3;
                    loadBuffer(Match.pitchBlocks[pitchType][0], Match.pitchBlocks[pitchType][1]);
                    System.arraycopy(secondResourceBuffer, 0, resourceBuffer, 44, 45);
                    Match.pitchOverlay = buildImageWithCrc(89);
                    secondResourceBuffer = records;
                    loadBuffer(2424, 5696);
                    Match.kitImages[0] = copyImage(47, 0, 33);
                    Match.kitImages[1] = copyImage(47, 33, 33);
                    Match.kitFrames[0] = readBytes(8120, 1476);
                    Match.kitFrames[1] = Match.kitFrames[0];
                    releaseBuffers();
                    break;
                }
            case 15:
                loadFieldPlayers();
                break;
            case 16:
                new TerrainRenderer();
                break;
            case 17:
                Match.initReferee();
                break;
            case 18:
                Match.initGoals();
                break;
            case 19:
                Match.initCrowd();
                break;
            case 20:
                Match.initTimer();
                break;
            case 21:
                Match.startHalf(0);
                break;
            case 22:
                Match.initHud();
                break;
            case 23:
                Match.initControls();
                break;
            // State -1 ends loading. The step counter keeps rising afterwards, and the default
            // case ignores any further steps.
            case 24:
                setScreenState(-1);
                break;
            default:
                break;
        }
        System.gc();
        loadingStep++;
        drawStringAligned(strings[228], 64, 75, 33);
        drawInsetPanel(13, 85, 102, loadingBarHeight);
        int y = 86;
        int width = loadingStep << 2;
        for (int line = 0; line < loadingBarColors.length; line++) {
            graphics.setColor(loadingBarColors[line]);
            graphics.fillRect(14, y++, width, 1);
        }
        if (null != titleText) {
            drawWrappedText(titleText, '|', 64, loadingTipY, 17, -1);
        }
    }

    private static final void runOptionMenu() {
        dispatchSoftKeys();
        if (pendingAction == 0) {
            // Confirming leads back to state 27 when menuContext is above 5, and to state 38
            // otherwise. The preview below is drawn only in the lower contexts.
            if (gameType > 5) {
                setScreenState(27);
            } else {
                setScreenState(38);
            }
        } else {
            updateCursor(false);
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(131, titleTextY);
            drawDemoNotice();
            if (gameType <= 5) {
                // The preview image is a vertical strip of 26 px cells, and gameSettings[7] selects
                // which cell shows through the clip.
                graphics.setClip(42, 124, 44, 26);
                graphics.drawImage(pitchPreviewImage, 42, 123 - gameSettings[7] * 26, 20);
                graphics.setClip(0, 0, 128, 160);
                graphics.setColor(15658734);
                graphics.drawRect(41, 123, 45, 26);
            }
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void runCompetitionsMenu() {
        dispatchSoftKeys();
        updateCursor(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(61, titleTextY);
            drawDemoNotice();
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }


    private static final void paintSavedGameScreen() {
        dispatchSoftKeys();
        updateCursor(true);
        // Any flag other than bit 0 repaints the background and title; bit 0 alone leaves them and
        // only refreshes the message box and soft keys.
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(titleTextIndex, titleTextY);
        }
        if (redrawFlags != 0) {
            String message;
            if (currentMenu[selectedIndex] == 27) {
                message = titleText;
            } else if (gameType == 3) {
                message = strings[36];
            } else {
                message = strings[241];
            }
            // The box starts at y 90 and grows with the wrapped text plus 8 pixels, so the
            // separators at 87 and 90 + height frame it and the text starts 4 pixels inside.
            textBoxHeight = measureTextHeight(message) + 8;
            graphics.setColor(7829367);
            graphics.fillRect(0, 90, 128, textBoxHeight);
            drawWrappedText(message, '|', 64, 94, 17, -1);
            drawDivider(87);
            drawDivider(90 + textBoxHeight);
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void paintCompetitionTypeMenu() {
        dispatchSoftKeys();
        updateCursor(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(titleTextIndex, titleTextY);
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void paintBannerScreen() {
        dispatchSoftKeys();
        updateCursor(true);
        if (redrawFlags != 0) {
            drawGradientBackground(0, 6715272);
            // The banner opens by 4 columns per frame while item 34 is selected and closes by 8
            // otherwise, so the value can pass 38 (up to 40) or drop below 0; the checks below
            // treat 38 or more as fully open and 0 or less as hidden.
            if (currentMenu[selectedIndex] == 34) {
                if (screenParameter < 38) {
                    screenParameter += 4;
                }
            } else if (screenParameter > 0) {
                screenParameter -= 8;
            }
            if (screenParameter >= 38) {
                graphics.drawImage(borderImage, 64, 134, 33);
            } else if (screenParameter > 0) {
                // banner opens column by column from the centre
                int left = 128 - screenParameter >> 1;
                // Each of the screenParameter screen columns samples source column column * 38 /
                // screenParameter, squeezing the 38-pixel banner; with screenParameter 19, screen column
                // 10 shows source column 20.
                int column = screenParameter;
                while (column-- > 0) {
                    // Anchor 36 is BOTTOM | LEFT, so every 1-pixel slice rests on y 134 like the
                    // full banner's BOTTOM | HCENTER anchor above.
                    graphics.drawRegion(borderImage, column * 38 / screenParameter, 0, 1, 38, 0, left + column, 134, 36);
                }
            }
            if (currentScreenState != 31 && currentScreenState != 30) {
                drawScreenTitle(276, titleTextY);
            } else {
                drawScreenTitle(274, titleTextY);
            }
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    /**
     * Slot 0 of teamEntries and teamNames is the human player from matchTeamData[0]; every other slot
     * gets three ints (id, a record byte, a 24-bit record value) and a name.
     */
    private static final void setupOpponents() {
        leftSoftKeyTextIndex = 282;
        rightSoftKeyTextIndex = 1;
        loadCompetitionTrophy(false);
        setTitleMode(strings[titleTextIndex], 2);
        setupTables();
        teamEntries[0] = matchTeamData[0][0];
        teamEntries[1] = matchTeamData[0][1];
        teamEntries[2] = matchTeamData[0][3];
        (teamNames = new String[teamCount])[0] = matchTeamNames[1];
        openResource("/m");
        loadBuffer(1059, 821);
        closeStream();
        int section;
        // Levels 2 and 3 read section 6, level 4 section 8, all others section 0; each section
        // starts with a count byte followed by 16-bit ids.
        if (variant != 2 && variant != 3) {
            if (variant == 4) {
                section = 8;
            } else {
                section = 0;
            }
        } else {
            section = 6;
        }
        int pos = teamSectionOffsets[section] + 1;
        int candidateCount;
        int[] candidates;
        if (gameSettings[8] == 0) {
            candidates = new int[candidateCount = resourceBuffer[teamSectionOffsets[section]] & 0xff];
            for (int j = 0; j < candidateCount; j++) {
                // Java evaluates the two pos++ left to right, so the first byte is the high byte
                // of the big-endian id.
                candidates[j] = (resourceBuffer[pos++] & 0xff) << 8 | resourceBuffer[pos++] & 0xff;
            }
            // Picked ids are marked -1, so the section must hold at least 2 * teamCount - 1 ids
            // other than the player's own for this loop and the one below to finish.
            if (gameType == 8) {
                int slot = teamCount;
                while (slot-- > 0) {
                    int pick;
                    int id;
                    do {
                        pick = MathUtil.nextRandom(0, candidateCount);
                    } while ((id = candidates[pick]) == -1 || id == teamEntries[0]);
                    reserveTeamOffsets[slot] = id;
                    candidates[pick] = -1;
                }
            }
        } else {
            int available = resourceBuffer[teamSectionOffsets[section]] & 0xff;
            int needed;
            if (gameType == 8) {
                needed = teamCount << 1;
            } else {
                needed = teamCount;
            }
            candidates = new int[candidateCount = teamCount - 1];
            // A long enough list outside section 6 is stepped over whole (2 bytes per id), and ids
            // are read from the bytes after it.
            if (available > needed && section != 6) {
                pos += available << 1;
            }
            // With gameType 8, needed is 2 * teamCount: the first teamCount ids fill
            // opponentIds and the remaining teamCount - 1 fill candidates; otherwise teamCount
            // - 1 ids fill candidates, so candidateCount always matches the filled length.
            for (int j = 0; j < needed - 1; j++) {
                int id;
                // skip the human player's own entry
                while ((id = (resourceBuffer[pos++] & 0xff) << 8 | resourceBuffer[pos++] & 0xff) == teamEntries[0]) {}
                if (gameType != 8) {
                    candidates[j] = id;
                } else if (j < teamCount) {
                    reserveTeamOffsets[j] = id;
                } else {
                    candidates[j - teamCount] = id;
                }
            }
        }
        openResource("/o");
        // Ids read above are used directly as byte offsets into this block.
        loadBuffer(0, 23010);
        closeStream();
        int slot = teamCount;
        // Slots are filled from the last down to 1, leaving slot 0 to the human; each pick is
        // marked -1 so no opponent repeats.
        while (slot-- > 1) {
            int pick;
            int id;
            do {
                pick = MathUtil.nextRandom(0, candidateCount);
            } while ((id = candidates[pick]) == -1 || id == teamEntries[0]);
            teamEntries[slot * 3] = id;
            teamEntries[slot * 3 + 1] = resourceBuffer[id] & 0xff;
            // Three big-endian bytes starting 113 past the id; bytes 0x01 0x02 0x03 give 66051.
            teamEntries[slot * 3 + 2] = (resourceBuffer[id + 113] & 0xff) << 16 | (resourceBuffer[id + 113 + 1] & 0xff) << 8
                    | resourceBuffer[id + 113 + 2] & 0xff;
            teamNames[slot] = loadTeamShortName(id);
            candidates[pick] = -1;
        }
        releaseBuffers();
    }

    private static final void paintIntroScreen() {
        // Once the intro timer has run out, the screen acts as if action 0 was pressed and moves
        // on without input.
        if (bannerCountdown <= 0) {
            pendingAction = 0;
        } else {
            dispatchSoftKeys();
        }
        if (pendingAction == 1) {
            setScreenState(-1);
        } else if (pendingAction == 0) {
            if (gameType != 7) {
                setScreenState(34);
            } else if (groupStage) {
                setScreenState(35);
            } else {
                setScreenState(33);
            }
        }
        if (redrawFlags != 0) {
            drawGradientBackground(0, 6715272);
        }
        drawOverlay(0, 80, 6);
        graphics.drawImage(trophyImage, 64, 80, 3);
        setFont(boldFont, boldCharMap);
        animateBar(80, false);
        setFont(defaultFont, defaultCharMap);
        drawSoftKeyLabels();
    }

    private static final void paintBracketScreen() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
        } else if (pendingAction == 0) {
            // The ranking screen is next only while rankings exist, rounds remain and the player
            // is still in.
            if (playerStatEntries != null && currentRound < totalRounds && !playerEliminated) {
                setScreenState(28);
            } else {
                setScreenState(36);
            }
        }
        if (redrawFlags != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(83, animIndex);
            // Each bracket level adds 10 pixels of width and halves the added height; depth 3
            // gives width 96 and height 15 + 48 + 24 + 12 = 99, centred at x 16.
            int width = bracketDepth * 10 + 66;
            int height = 15;
            for (int step = 0; step < bracketDepth; step++) {
                height += 48 >> step;
            }
            int left;
            drawInsetPanel(left = 128 - width >> 1, 14, width, height);
            graphics.setColor(2236962);
            graphics.fillRect(left, 14, width, height);
            int middle = 14 + (height >> 1);
            graphics.setColor(6710886);
            graphics.fillRect(48, middle, 32, 1);
            drawBracket(48, middle, 0, 0, bracketDepth, false);
            drawBracket(80, middle, 0, 0, bracketDepth, true);
            int trophyY = 14 + (height - 34 >> 1);
            // bracketTrophyImage is a column of 34-pixel frames; clipping to one frame and shifting the
            // image up by frame * 34 shows only the frame chosen by the cup (variant).
            graphics.setClip(48, trophyY, 31, 34);
            int frame;
            switch (variant) {
                case 1:
                    frame = 2;
                    break;
                case 2:
                    frame = 0;
                    break;
                case 3:
                    frame = 1;
                    break;
                default:
                    frame = 3;
                    break;
            }
            graphics.drawImage(bracketTrophyImage, 64, trophyY - frame * 34, 17);
            // The full 128 x 160 clip is restored so later drawing is not cut to the trophy box.
            graphics.setClip(0, 0, 128, 160);
        }
        drawSoftKeyLabels();
    }

    private static final void paintLeagueTableScreen() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
            awayTeamIndex = -1;
            awayFlagImage = null;
        } else if (pendingAction == 0) {
            // The ranking screen follows only if the leading entry has non-zero points (bits 23
            // and up).
            if (playerStatEntries != null && (playerStatEntries[0] & ~0x7fffff) >>> 23 != 0 && currentRound < totalRounds) {
                setScreenState(28);
            } else if (gameType != 8 || currentRound != 15 || fixtureCount != 0) {
                setScreenState(36);
            }
        } else if ((keyState[4] & 0x201) != 0 && firstVisible > 0) {
            // lastVisible always stays firstVisible plus the visible row count held in screenParameter.
            lastVisible = --firstVisible + screenParameter;
        } else if ((keyState[4] & 0x8002) != 0 && lastVisible < teamCount) {
            lastVisible = ++firstVisible + screenParameter;
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(219, titleTextY);
            int listY;
            int barY;
            int barHeight;
            if (gameType == 8) {
                String label = strings[99] + ' ';
                String heading;
                if (divisionSwapped) {
                    heading = label + 1;
                } else {
                    heading = label + 2;
                }
                drawButtonFrame(1, 0, 23, 112, 0, false);
                drawStringAligned(heading, 64, 29, 3);
                listY = 36;
                barY = 19;
                barHeight = 111;
            } else {
                listY = 23;
                barY = 16;
                barHeight = 98;
            }
            drawStandingsTable(screenParameter, listY);
            drawScrollArrows(teamCount, 121, barY, barHeight, 1);
        }
        drawSoftKeyLabels();
    }

    private static final void paintGroupScreen() {
        // Groups hold four players each, so scrollIndex moves in steps of 4 and wraps at both
        // ends.
        int groupCount = teamCount >> 2;
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
            awayTeamIndex = -1;
            awayFlagImage = null;
        } else if (pendingAction == 0) {
            if (currentRound != 3) {
                if (playerStatEntries != null && currentRound < totalRounds && !playerEliminated) {
                    setScreenState(28);
                } else {
                    setScreenState(36);
                }
            } else {
                if (!playerEliminated) {
                    regroup: {
                        int offset;
                        // Regrouping runs only when standingsOrder[0] is 0 or standingsOrder[1] is 0;
                        // otherwise the lists stay as they are, but the scores are still reset and
                        // the next stage starts.
                        if (standingsOrder[0] == 0) {
                            offset = 0;
                        } else {
                            if (standingsOrder[1] != 0) {
                                break regroup;
                            }
                            offset = 1;
                        }
                        gameSettings[6] = 0;
                        // keep the two best of every group of eight for the knockout stage
                        int newCount;
                        int[] order = new int[newCount = teamCount >> 1];
                        int next = 0;
                        // teamCount must be a multiple of 8; with offset 0 and 16 players, order
                        // becomes g[0], g[5], g[8], g[13] in the first half and g[1], g[4], g[9],
                        // g[12] in the second.
                        for (int group = 0; group < teamCount; group += 8) {
                            order[next] = standingsOrder[group + offset];
                            order[next + 1] = standingsOrder[group + 5 - offset];
                            order[next + (newCount >> 1)] = standingsOrder[group + 1 - offset];
                            order[next + (newCount >> 1) + 1] = standingsOrder[group + 4 + offset];
                            next += 2;
                        }
                        String[] names = new String[newCount];
                        int[] data = new int[newCount * 3];
                        int out = 0;
                        // Old player indices are invalid after this, which is why names, data and
                        // scores are all rebuilt together.
                        for (int j = 0; j < newCount; j++) {
                            int player = order[j];
                            names[j] = teamNames[player];
                            int base = player * 3;
                            data[out++] = teamEntries[base];
                            data[out++] = teamEntries[base + 1];
                            data[out++] = teamEntries[base + 2];
                        }
                        teamNames = names;
                        teamEntries = data;
                        teamCount = newCount;
                        // Knockout scores keep two shorts per player.
                        teamStats = new short[newCount << 1];
                        groupStage = false;
                    }
                    compactPlayerRecords(true);
                    stateStack = 0L;
                    pushState(5);
                    pendingScreenState = 33;
                    return;
                }
                setScreenState(36);
            }
        } else if ((keyState[4] & 0x804) != 0) {
            if ((firstVisible -= 4) < 0) {
                firstVisible = 4 * (groupCount - 1);
            }
        } else if ((keyState[4] & 0x2008) != 0 && (firstVisible += 4) > 4 * (groupCount - 1)) {
            firstVisible = 0;
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(83, titleTextY);
            drawButtonFrame(1, 0, 12, 112, 0, false);
            // 65 is 'A', so the group letter follows the group index firstVisible / 4.
            char groupLetter = (char) (65 + (firstVisible >> 2));
            drawStringAligned(strings[140] + ' ' + groupLetter, 64, 18, 3);
            drawSelector(0, 26, 94, 15);
            drawStandingsTable(4, 25);
        }
        drawSoftKeyLabels();
    }

    private static final void paintFixturesOrScorersMenu() {
        dispatchSoftKeys();
        updateCursor(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(titleTextIndex, titleTextY);
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void paintRankingScreen() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
        }
        if (redrawFlags != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(273, titleTextY);
            int rowY = 39;
            drawDivider(36);
            int rows;
            // At most five rows are drawn, and the loop stops early at the first entry with zero
            // points.
            if (playerStatEntries.length > 5) {
                rows = 5;
            } else {
                rows = playerStatEntries.length;
            }
            int entry;
            // an entry packs the points above bit 23, the record offset and a text slot below
            for (int rank = 0; rank < rows && ((entry = playerStatEntries[rank]) & ~0x7fffff) >>> 23 != 0; rank++) {
                int recordOffset;
                // Bits 4 to 19 hold the record offset and bits 0 to 3 a text slot; offset 200 with
                // slot 3 reads the 16-bit value at 200 + 116 + 6 = 322.
                int slot = (recordOffset = (entry & 0xffff0) >> 4) + 116 + ((entry & 0xf) << 1);
                int textOffset = ((resourceBuffer[slot] & 0xff) << 8 | resourceBuffer[slot + 1] & 0xff) + 5;
                try {
                    // The length is taken 2 bytes larger so the stream also covers the prefix that
                    // readUTF consumes before the modified UTF-8 bytes.
                    int length = ((secondResourceBuffer[textOffset] & 0xff) << 8 | secondResourceBuffer[textOffset + 1] & 0xff) + 2;
                    String label = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(secondResourceBuffer, textOffset, length)));
                    rowY = drawTableRow(rowY, rank + 1, resourceBuffer[recordOffset] & 0xff, label,
                            Integer.toString((entry & ~0x7fffff) >>> 23), 13421772, 7829367);
                } catch (Throwable e) {}
            }
            drawDivider(rowY - 1);
        }
        drawSoftKeyLabels();
    }

    private static final void prepareMatches() {
        if (currentRound != totalRounds && !playerEliminated) {
            leftSoftKeyTextIndex = 244;
        } else {
            leftSoftKeyTextIndex = -1;
        }
        // A zero start time means no match is running; the left soft key is then hidden and the
        // pairings are kept.
        if (stateStack != 0L) {
            if (currentRound != totalRounds) {
                if (gameType == 7) {
                    int groupSize;
                    if (groupStage) {
                        fixtureCount = teamCount >> 1;
                        groupSize = -1;
                    } else {
                        int remaining = totalRounds - currentRound - 1;
                        int size;
                        if (variant == 3) {
                            // Shifts bind looser than +/-: level 3 gives blocks of 2^(round + 1),
                            // others 2^(round - 2), so round 3 outside level 3 uses blocks of 2.
                            size = 1 << currentRound + 1;
                        } else {
                            size = 1 << currentRound - 3 + 1;
                        }
                        // 2^(rounds left after this one) matches; the byte cast keeps the value
                        // only while it is below 128.
                        fixtureCount = (byte) (1 << remaining);
                        groupSize = size;
                    }
                    int blockSize = groupSize;
                    fixturePairs = new byte[fixtureCount << 1];
                    if (!groupStage) {
                        // pair up the players still in the knockout, block by block
                        int pairLength;
                        byte[] pairs = new byte[pairLength = fixtureCount << 1];
                        int stage;
                        if (variant != 3) {
                            stage = currentRound - 3;
                        } else {
                            stage = currentRound;
                        }
                        int blockStart = 0;
                        int filled = 0;
                        // Within each block, players whose first score equals the stage are paired
                        // in order, or any at or past it once the human is out; the loop only ends
                        // if exactly 2 * matchCount players qualify.
                        while (pairLength != filled) {
                            for (int j = 0; blockSize != j; j++) {
                                int player = blockStart + j;
                                if (!playerEliminated && teamStats[player << 1] == stage || playerEliminated && teamStats[player << 1] >= stage) {
                                    pairs[filled] = (byte) player;
                                    filled++;
                                }
                            }
                            blockStart += blockSize;
                        }
                        fixturePairs = pairs;
                    } else {
                        int count;
                        int groups = (count = fixtureCount) >> 1;
                        byte[] pairs = new byte[count << 1];
                        // Group 0's four entries come from buildRoundPairings(2), and each later group
                        // reuses them shifted by 4 per group, so an entry 3 becomes 7 in group 1.
                        System.arraycopy(buildRoundPairings(2), 0, pairs, 0, 4);
                        for (int group = 1; groups != group; group++) {
                            for (int j = 0; 4 != j; j++) {
                                pairs[(group << 2) + j] = (byte) (pairs[j] + (group << 2));
                            }
                        }
                        fixturePairs = pairs;
                    }
                } else {
                    if (gameType == 6) {
                        fixtureCount = 16;
                    } else {
                        fixtureCount = 8;
                    }
                    fixturePairs = new byte[fixtureCount << 1];
                    fixturePairs = buildRoundPairings(fixtureCount);
                }
            }
            rightSoftKeyTextIndex = 1;
        } else {
            rightSoftKeyTextIndex = -1;
        }
        // The list restarts at the top with five visible rows.
        firstVisible = 0;
        lastVisible = 5;
    }

    private static final void paintMatchListScreen() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
        } else {
            if (pendingAction == 0) {
                // Confirm with no match running returns to the stage screen and starts play
                // through state 5.
                if (stateStack == 0L) {
                    if (gameType != 7) {
                        setScreenState(34);
                    } else if (groupStage) {
                        setScreenState(35);
                    } else {
                        setScreenState(33);
                    }
                    stateStack = 0L;
                    pushState(5);
                    return;
                }
                // The first pair is always the one played, and it gets its own row colour below.
                homeTeamIndex = fixturePairs[0];
                awayTeamIndex = fixturePairs[1];
                if (homeFlagImage == null) {
                    homeFlagImage = createFramedImage(flagSheetImage, matchTeamData[0][1], 13, 9, 7);
                }
                openResource("/o");
                loadBuffer(0, 23010);
                closeStream();
                // The away player's record goes into matchTeamData[1] before its icon is built from it.
                readTeamRecord(1, teamEntries[awayTeamIndex * 3]);
                releaseBuffers();
                awayFlagImage = createFramedImage(flagSheetImage, matchTeamData[1][1], 13, 9, 7);
                setScreenState(40);
                return;
            }
            if ((keyState[4] & 0x201) != 0 && firstVisible > 0) {
                lastVisible = --firstVisible + 5;
            } else if ((keyState[4] & 0x8002) != 0 && lastVisible < fixtureCount) {
                lastVisible = ++firstVisible + 5;
            }
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(232, titleTextY);
            drawScrollArrows(fixtureCount, 121, 15, 105, 1);
            int rows;
            if (fixtureCount > 5) {
                rows = 5;
            } else {
                rows = fixtureCount;
            }
            int rowY = 25;
            drawDivider(22);
            for (int row = 0; row < rows; row++) {
                int match = row + firstVisible;
                byte home = fixturePairs[match << 1];
                byte away = fixturePairs[(match << 1) + 1];
                if ((match & 1) != 0) {
                    graphics.setColor(7829367);
                } else if (match == 0) {
                    graphics.setColor(10083822);
                } else {
                    graphics.setColor(13421772);
                }
                graphics.fillRect(0, rowY, 128, 15);
                drawFlagBox(10, rowY + 3, teamEntries[home * 3 + 1], 0);
                drawStringAligned(teamNames[home], 27, rowY + 7, 6);
                drawFlagBox(105, rowY + 3, teamEntries[away * 3 + 1], 0);
                drawStringAligned(teamNames[away], 101, rowY + 7, 10);
                drawStringAligned("-", 64, rowY + 7, 3);
                if (stateStack == 0L || currentRound == totalRounds || playerEliminated) {
                    int homeIndex;
                    int awayIndex;
                    // Knockout scores hold two shorts per player, with the goal count second;
                    // other modes use eight per player, the last one being the goals.
                    if (gameType == 7 && !groupStage) {
                        homeIndex = (home << 1) + 1;
                        awayIndex = (away << 1) + 1;
                    } else {
                        homeIndex = (home << 3) + 7;
                        awayIndex = (away << 3) + 7;
                    }
                    drawStringAligned(String.valueOf(teamStats[homeIndex]), 57, rowY + 7, 10);
                    drawStringAligned(String.valueOf(teamStats[awayIndex]), 71, rowY + 7, 6);
                }
                rowY += 15;
            }
            drawDivider(rowY);
        }
        drawSoftKeyLabels();
    }

    private static final void paintStartScreen() {
        dispatchSoftKeys();
        if (pendingAction == 0) {
            if (gameType == 3) {
                Match.level = 0;
                Match.lives = 1;
                Match.challengeScore = 0;
            }
            setScreenState(6);
        } else {
            updateCursor(false);
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(131, titleTextY);
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void paintSettingsMenu() {
        dispatchSoftKeys();
        updateCursor(true);
        if ((redrawFlags & ~1) != 0) {
            if (gameType == -1) {
                drawGradientBackground(0, 6715272);
                drawScreenTitle(251, titleTextY);
                drawInfoPanel();
            } else {
                Match.render();
                drawMenuCaption(251);
            }
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void paintTextScreen() {
        dispatchSoftKeys();
        updateCursor(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(screenParameter, titleTextY);
            drawInfoPanel();
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void paintOptionSelectScreen() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
        } else if ((keyState[4] & 0x280c) != 0) {
            if ((keyState[4] & 0x2008) != 0) {
                selectedIndex = (selectedIndex + 1) % menuRowCount;
            } else if (--selectedIndex < 0) {
                selectedIndex = menuRowCount - 1;
            }
            // topicPreviewTexts holds two preview ids per option, one per preview row.
            int pairIndex = selectedIndex << 1;
            layoutTextItem(0, topicPreviewTexts[pairIndex], 34, 30, 0, false);
            layoutTextItem(1, topicPreviewTexts[pairIndex + 1], 82, 30, 0, false);
        } else {
            updateScroll(0);
            updateScroll(1);
        }
        if (redrawFlags != 0) {
            drawGradientBackground(0, 6715272);
            drawButtonFrame(1, 0, 6, 118, 0, false);
            drawStringAligned(strings[163 + selectedIndex], 64, 12, 3);
            drawSelector(selectedIndex, 7, 113, 9);
            drawButtonFrame(0, 0, 19, 103, 0, false);
            drawStringAligned(strings[77], 3, 25, 6);
            drawSeparator(34, 64, (byte) 1);
            drawButtonFrame(0, 0, 67, 103, 0, false);
            drawStringAligned(strings[76], 3, 73, 6);
            drawSeparator(82, 112, (byte) 1);
        }
        // Both preview strips are cleared and redrawn every frame, whatever the flags say, because
        // the previews animate.
        graphics.setColor(13421772);
        graphics.fillRect(0, 34, 128, 30);
        drawLayoutItem(0);
        graphics.setColor(13421772);
        graphics.fillRect(0, 82, 128, 30);
        drawLayoutItem(1);
        drawSoftKeyLabels();
    }

    private static final void paintHelpMenu() {
        dispatchSoftKeys();
        updateCursor(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(142, titleTextY);
            drawInfoPanel();
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void initHelpPageScreen() {
        textLayoutSlots = new int[7];
        if (currentScreenState == 19) {
            // Each option pair holds a preview id and then the value kept in screenParameter and
            // passed to setPreview; screen 19 reads the primary table.
            screenParameter = iconHelpPageTexts[(selectedIndex << 1) + 1];
            layoutTextItem(0, iconHelpPageTexts[selectedIndex << 1], 25, 82, screenParameter, true);
            titleTextIndex = 200;
        } else {
            screenParameter = helpPageTexts[(selectedIndex << 1) + 1];
            layoutTextItem(0, helpPageTexts[selectedIndex << 1], 25, 82, screenParameter, true);
            titleTextIndex = 122;
        }
        leftSoftKeyTextIndex = -1;
        rightSoftKeyTextIndex = 1;
    }


    private static final void paintHelpPageScreen() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
        } else if ((keyState[4] & 0x280C) != 0) {
            if ((keyState[4] & 0x2008) != 0) {
                selectedIndex = (selectedIndex + 1) % menuRowCount;
            } else if (--selectedIndex < 0) {
                selectedIndex = menuRowCount - 1;
            }
            if (currentScreenState == 19) {
                // The table holds pairs: the even entry is the text item id, the odd entry is its
                // line count. Selection 2 reads entries 4 and 5.
                screenParameter = iconHelpPageTexts[(selectedIndex << 1) + 1];
                layoutTextItem(0, iconHelpPageTexts[selectedIndex << 1], 25, 82, screenParameter, true);
            } else {
                screenParameter = helpPageTexts[(selectedIndex << 1) + 1];
                layoutTextItem(0, helpPageTexts[selectedIndex << 1], 25, 82, screenParameter, true);
            }
        } else {
            updateScroll(0);
        }
        if (redrawFlags != 0) {
            drawGradientBackground(0, 6715272);
            drawButtonFrame(1, 0, 5, 113, 0, false);
            drawStringAligned(strings[titleTextIndex + selectedIndex], 64, 11, 3);
            drawSelector(selectedIndex, 14, 106, 8);
        }

        graphics.setColor(13421772);
        graphics.fillRect(0, 25, 128, textBoxHeight);
        if (screenParameter > 1) {
            int firstText = textLayoutSlots[0];
            int lineY = textLayoutSlots[2];
            for (int lineIndex = 0; lineIndex < screenParameter; lineIndex++) {
                int lineX = textLayoutSlots[1];
                // Some lines start with an inline icon and are shifted right
                switch (firstText + lineIndex) {
                    case 193:
                    case 194:
                    case 195:
                        // For strings 193 to 195 a 6x4 clip shows band lineIndex of helpIcons, moving 4
                        // pixels up per line. Text on icon lines starts at x 13.
                        graphics.setClip(0, textLayoutSlots[5], 128, textLayoutSlots[6]);
                        graphics.clipRect(lineX, lineY, 6, 4);
                        graphics.drawImage(Match.helpIcons, lineX, lineY - (lineIndex << 2), 20);
                        lineX = 13;
                        break;
                    case 198:
                        graphics.setClip(0, textLayoutSlots[5], 128, textLayoutSlots[6]);
                        Match.drawHelpBall(lineX, lineY + 2);
                        lineX = 13;
                        break;
                    case 199:
                        graphics.setClip(0, textLayoutSlots[5], 128, textLayoutSlots[6]);
                        Match.drawHelpPlayer(lineX + 2, lineY + 2, 0);
                        lineX = 13;
                        break;
                    default:
                        break;
                }
                drawWrappedText(strings[firstText + lineIndex], '|', lineX, lineY, textLayoutSlots[3], 0);
                // The measured value is used as the line height here, plus 6 pixels of spacing.
                lineY += 6 + measureTextHeight(strings[firstText + lineIndex]);
            }
        } else {
            drawLayoutItem(0);
        }
        drawSeparator(25, 25 + textBoxHeight, (byte) 1);
        drawSoftKeyLabels();
    }

    private static final void paintAboutScreen() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
        } else if ((keyState[4] & 0x804) != 0) {
            // Three pages, selected by pageIndex, with scrolling inside them. Moving back from the
            // top of page 0 goes to page 2. Moving back from the top of page 1 goes to page 0
            // scrolled to its end. Moving forward past page 2 wraps to page 0.
            switch (pageIndex) {
                case 0:
                    if (firstVisible == 0) {
                        pageIndex = 2;
                        break;
                    }
                    retreatWindow(firstVisible);
                    break;
                case 1:
                    if (firstVisible == 0) {
                        pageIndex = 0;
                        retreatWindow(aboutLineCount);
                        break;
                    }
                    firstVisible--;
                    break;
                default:
                    pageIndex = 1;
                    firstVisible = 13;
                    firstVisible = 13;
                    break;
            }
        } else if ((keyState[4] & 0x2008) != 0) {
            switch (pageIndex) {
                case 0:
                    if (lastVisible >= aboutLineCount) {
                        pageIndex = 1;
                        firstVisible = 0;
                        break;
                    }
                    advanceWindow(lastVisible);
                    break;
                case 1:
                    if (firstVisible >= 13) {
                        pageIndex = 2;
                        break;
                    }
                    firstVisible++;
                    break;
                default:
                    pageIndex = 0;
                    advanceWindow(0);
                    break;
            }
        } else if (pendingAction == 1) {
            setScreenState(-1);
        }
        if (redrawFlags != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(0, titleTextY);
            drawButtonFrame(1, 0, 18, 112, 0, false);
            drawSelector(0, 12, 108, 21);
            graphics.setColor(13421772);
            int textY = 34;

            switch (pageIndex) {
                case 0:
                    drawStringAligned(strings[204], 64, 24, 3);
                    for (int aboutRow = firstVisible; aboutRow < lastVisible; aboutRow++) {
                        String str = "";
                        String s;
                        // Row 0 shows MIDlet-Name. Entry 336 adds the version, and the build when
                        // that property is set.
                        if (aboutRow != 0) {
                            int n = aboutLines[aboutRow << 1];
                            if (n == 336) {
                                s = str + strings[n] + ' ' +
                                        midlet.getAppProperty("MIDlet-Version");
                                String str2 = midlet.getAppProperty("MIDlet-Build");
                                if (str2 != null) {
                                    s = s + " - " + strings[7] +
                                            ' ' + str2;
                                }
                            } else {
                                s = defaultLabels[n];
                            }
                        } else {
                            s = midlet.getAppProperty("MIDlet-Name");
                        }
                        textBoxHeight = measureTextHeight(s) + 8;
                        graphics.fillRect(0, textY, 128, textBoxHeight);
                        drawWrappedText(s, '|', 4, textY + (textBoxHeight >> 1), 6, -1);
                        textY += textBoxHeight;
                    }
                    break;

                case 1:
                    drawStringAligned(strings[80], 64, 24, 3);
                    // Only one heading and its text line are drawn. Even creditStep picks a heading,
                    // odd creditStep picks the text under it, and headingsLeft lets only the first even
                    // creditStep through. With firstVisible 3, creditStep=6 draws strings[345],
                    // creditStep=7 draws creditValueTexts[3], and creditStep=8 stops the loop. The scroll
                    // limit of 13 keeps creditStep>>1 below 14, inside the 28-step loop.
                    for (int headingsLeft = 1, creditStep = firstVisible << 1; creditStep < 28; creditStep++) {
                        String creditText;
                        if ((creditStep & 0x1) != 0) {
                            creditText = creditValueTexts[creditStep >> 1];
                        } else {
                            if (headingsLeft-- <= 0) {
                                break;
                            }
                            creditText = strings[342 + (creditStep >> 1)];
                        }
                        textBoxHeight = measureTextHeight(creditText) + 6;
                        if ((creditStep & 0x1) != 0) {
                            graphics.fillRect(0, textY, 128, textBoxHeight + 6);
                            drawWrappedText(creditText, '|', 64, textY + (textBoxHeight >> 1), 3, -1);
                            textY += textBoxHeight + 6;
                            continue;
                        }
                        graphics.fillRect(0, textY, 128, textBoxHeight);
                        drawWrappedText(creditText, '|', 4, textY + (textBoxHeight >> 1), 6, -1);
                        textY += textBoxHeight;
                    }
                    break;

                default:
                    drawStringAligned(strings[80], 64, 24, 3);
                    textBoxHeight = measureTextHeight(strings[90]) + 24;
                    graphics.fillRect(0, 34, 128, textBoxHeight);
                    drawWrappedText(strings[90], '|', 64, 34 + (textBoxHeight >> 1), 3, -1);
                    textY = 34 + textBoxHeight;
                    break;
            }
            drawSeparator(34, textY, (byte) 1);
        }
        drawSoftKeyLabels();
    }

    private static final void initUpsellScreen() {
        menuRowCount = 0;
        textLayoutSlots = new int[7];
        int textId;
        if (currentScreenState == 23) {
            textId = 136;
            leftSoftKeyTextIndex = -1;
            rightSoftKeyTextIndex = 1;
        } else if ((stateStack & 0x7FL) == previousScreenState) {
            textId = 134;
            leftSoftKeyTextIndex = -1;
            rightSoftKeyTextIndex = 1;
        } else {
            leftSoftKeyTextIndex = 244;
            if (demoUrl == null) {
                textId = 134;
                rightSoftKeyTextIndex = -1;
            } else {
                textId = 132;
                if (previousScreenState == 24) {
                    rightSoftKeyTextIndex = 102;
                } else {
                    rightSoftKeyTextIndex = 282;
                }
            }
        }
        layoutTextItem(0, textId, 41, 70, 0, true);
    }

    private static final void openUrlScreen() {
        dispatchSoftKeys();
        if (pendingAction == -1) {
            updateScroll(0);
        } else if (demoUrl != null && pendingAction == 0) {
            // platformRequest can throw ConnectionNotFoundException. Any Throwable is swallowed so
            // the screen still moves to state 63.
            try {
                midlet.platformRequest(demoUrl);
            } catch (Throwable e) {}
            setScreenState(63);
        } else {
            setScreenState(-1);
        }
        if (redrawFlags != 0) {
            drawGradientBackground(0, 6715272);
            if (currentScreenState == 23) {
                drawScreenTitle(135, titleTextY);
            } else {
                drawScreenTitle(133, titleTextY);
            }
            graphics.setColor(13421772);
            graphics.fillRect(0, 41, 128, textBoxHeight);
            drawLayoutItem(0);
            drawSeparator(41, 41 + textBoxHeight, (byte) 1);
        }
        drawSoftKeyLabels();
    }

    private static final void paintQuitConfirmScreen() {
        dispatchSoftKeys();
        updateCursor(true);
        // The mask ignores bit 0. A repaint flagged only in bit 0 skips the background and title
        // but still redraws the list below.
        if ((redrawFlags & 0xFFFFFFFE) != 0) {
            if (previousScreenState != 60) {
                drawGradientBackground(0, 6715272);
                drawScreenTitle(titleTextIndex, titleTextY);
                drawInfoBar(titleText, menuTopY - textBoxHeight - 5);
            } else {
                Match.drawPlayfield();
                drawMenuCaption(titleTextIndex);
                drawInfoBar(titleText, menuTopY - textBoxHeight - 5);
            }
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void initSlotLayout() {
        if (gameType > 5) {
            // slotMask is a bit mask of the slots shown, tested as 1 << bit. 62 sets bits 1 to
            // 5, so 5 slots and bit 0 skipped. 63 sets bits 0 to 5, so 6 slots. The bit count must
            // equal slotCount.
            slotsPerRow = 3;
            slotCount = 5;
            slotMask = 62;
            firstColumnX = 21;
        } else {
            slotsPerRow = 3;
            slotCount = 6;
            slotMask = 63;
            firstColumnX = 21;
        }

        // Number of grid rows, rounded up: 6 slots in rows of 3 give 2 rows, and 5 slots also give
        // 2.
        gridRowCount = slotCount / slotsPerRow;
        if (slotCount % slotsPerRow != 0) gridRowCount++;

        rightSoftKeyTextIndex = 1;
        leftSoftKeyTextIndex = 244;
        screenParameter = 0;
        selectedIndex = 0;

        // With stateStack at 0, both layouts and the level caches are cleared and states are pushed
        // in order: 5 first, then the one for this game type.
        if (stateStack == 0L) {
            matchTeamData[0] = null;
            matchTeamData[1] = null;
            awayTeamSection = -1;
            homeTeamSection = -1;
            homeTeamIndex = -1;
            awayTeamIndex = -1;
            System.gc();

            pushState(5);

            if (gameType == 1) {
                pushState(25);
            } else if (gameType == 5 || gameType == 4 || gameType == 3) {
                pushState(66);
            }
        } else if (homeTeamSection != -1) {
            int level;
            if (awayTeamSection != -1) {
                level = awayTeamSection;
                awayTeamSection = -1;
            } else if (matchTeamData[0] == null) {
                level = homeTeamSection;
                homeTeamSection = -1;
            } else {
                level = -1;
            }
            if (!demoEnabled && level > -1) {
                // Move the selection to the slot whose key matches the level
                for (int bit = 0; level != slotSectionTable[bit << 1]; bit++) {
                    if ((slotMask & 1 << bit) != 0) {
                        screenParameter = bit;
                        selectedIndex++;
                    }
                }
            }
        }
        if (homeTeamSection != -1) {
            titleTextIndex = 277;
            return;
        }
        if (gameType == 6) {
            titleTextIndex = 276;
            return;
        }
        titleTextIndex = 278;
    }

    private static final void drawSlotGrid() {
        dispatchSoftKeys();

        if (pendingAction == 1) {
            setScreenState(-1);
        } else if (pendingAction == 0) {
            setScreenState(39);
        } else if (!demoEnabled) {
            moveGridSelection(slotCount, slotsPerRow, gridRowCount, true);
        }

        if (redrawFlags != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(titleTextIndex, titleTextY);
            if (matchTeamData[0] != null) {
                drawHeaderBar(11, 10, 16);
                drawTeamBanner(0, 13, 4, false, false);
            }
            int gridHeight = gridRowCount * 30;
            graphics.setColor(13421772);
            graphics.fillRect(0, 48, 128, gridHeight);
            drawSeparator(48, gridHeight + 48, (byte) 3);
            int slotX = firstColumnX;
            int slotY = 51;
            int slotBit = 0;
            int slotsDrawn = 0;
            // slotBit walks the mask bits and slotsDrawn counts only the slots actually drawn. The loop ends only
            // after slotCount set bits have been found.
            while (slotsDrawn < slotCount) {
                if ((slotMask & 1 << slotBit) != 0) {
                    if (selectedIndex == slotsDrawn) {
                        // screenParameter is reset here to the selected slot's bit, so the label
                        // below uses slotSectionTable[bit*2+1], the odd entry of each pair.
                        screenParameter = slotBit;
                        graphics.setColor(15658734);
                        graphics.drawRect(slotX - 3, slotY - 3, 27, 29);
                        graphics.setColor(13369361);
                        graphics.drawRect(slotX - 2, slotY - 2, 25, 27);
                    }

                    graphics.setColor(6715238);
                    graphics.drawRect(slotX - 1, slotY - 1, 23, 25);

                    graphics.setClip(slotX, slotY, 22, 24);

                    // The image is a vertical strip of 24-pixel frames. The 22x24 clip plus the
                    // upward offset shows frame slotBit. The anchor 20 is TOP|LEFT.
                    graphics.drawImage(competitionIconsImage, slotX, slotY - slotBit * 24, 20);

                    // In demo mode every slot except bit 0 is covered by demoLockImage tiles at 10-pixel
                    // steps, three draws for a 24-pixel cell.
                    if (demoEnabled && slotBit != 0) {
                        int lockY = slotY;
                        do {
                            graphics.drawImage(demoLockImage, slotX, lockY, 20);
                            lockY += 10;
                        } while (lockY < slotY + 24);
                    }

                    graphics.setClip(0, 0, 128, 160);

                    slotsDrawn++;

                    if (slotsDrawn % slotsPerRow != 0) {
                        slotX += 32;
                    } else {
                        slotX = firstColumnX;
                        // A short last row starts half a column pitch further right. With 5 slots
                        // in rows of 3, the second row starts at x 37 instead of 21.
                        if (slotCount - slotsDrawn < slotsPerRow) slotX += 16;
                        slotY += 30;
                    }
                }

                slotBit++;
            }
            drawButtonFrame(1, 0, 32, 112, 0, false);

            drawSelector(selectedIndex, 20, 100, 35);
            int labelId = slotSectionTable[(screenParameter << 1) + 1];
            drawStringAligned(strings[labelId], 64, 38, 3);
        }
        drawSoftKeyLabels();
    }

    private static final void initTeamSelectScreen() {
        leftSoftKeyTextIndex = 244;
        rightSoftKeyTextIndex = 1;
        // Restores the previous pick when returning from a later screen. Game type 2 also undoes
        // the first pick, since both picks use the same index there.
        if (awayTeamIndex != -1) {
            if (gameType == 2) {
                selectedIndex = homeTeamIndex;
                homeTeamIndex = -1;
                matchTeamData[0] = null;
                homeFlagImage = null;
            } else {
                selectedIndex = awayTeamIndex;
            }
            awayTeamIndex = -1;
            matchTeamData[1] = null;
            awayFlagImage = null;
        } else if (homeTeamIndex != -1 && awayTeamSection == -1) {
            selectedIndex = homeTeamIndex;
            homeTeamIndex = -1;
            matchTeamData[0] = null;
            homeFlagImage = null;
        } else {
            selectedIndex = 0;
        }
        if (homeTeamIndex == -1) {
            titleTextIndex = 278;
            loadTeamList(homeTeamSection);
        } else {
            titleTextIndex = 277;
            loadTeamList(awayTeamSection);
        }
        // Rows of 8 entries, rounded up: 17 entries give 3 rows.
        gridRowCount = sectionTeamCount / 8;
        if (sectionTeamCount % 8 != 0) gridRowCount++;

        // While demoEnabled the list counts as a single row, so the window always starts at 0.
        int listRows = (!demoEnabled) ? gridRowCount : 1;
        if (listRows > 2) {
            // Shows a two-row window of 16 entries starting at the selected entry's row, pinned to
            // the last two rows near the end. With 30 entries (4 rows) and selection 27: 27/8<<3 =
            // 24, and 24+16 > 30, so the window starts at 16. lastVisible is then clamped from 32
            // to 30.
            if ((firstVisible = selectedIndex / 8 << 3) + 16 > sectionTeamCount) firstVisible = (listRows - 2) << 3;
        } else {
            firstVisible = 0;
        }
        if ((lastVisible = firstVisible + 16) > sectionTeamCount) lastVisible = sectionTeamCount;
    }

    private static final void paintTeamSelectScreen() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
        } else {
            if (pendingAction == 0) {
                // The first confirm fills homeTeamIndex and homeFlagImage. A confirm made after
                // matchTeamData[0] is set fills awayTeamIndex and awayFlagImage instead.
                if (matchTeamData[0] == null) {
                    homeTeamIndex = selectedIndex;
                    homeFlagImage = selectTeamFromList(0, homeTeamIndex);
                    if (gameType > 5) {
                        setScreenState(32);
                    } else if (gameType == 2) {
                        awayTeamIndex = homeTeamIndex;
                        awayFlagImage = selectTeamFromList(1, awayTeamIndex);
                        setScreenState(11);
                    } else if (gameType == 3 || gameType == 4) {
                        loadTeamList(7);
                        awayTeamIndex = 0;
                        awayFlagImage = selectTeamFromList(1, awayTeamIndex);
                        pushState(39);
                        if (gameType == 3) {
                            setScreenState(67);
                        } else {
                            setScreenState(41);
                        }
                    } else {
                        setScreenState(38);
                    }
                } else {
                    awayTeamIndex = selectedIndex;
                    awayFlagImage = selectTeamFromList(1, awayTeamIndex);
                    setScreenState(40);
                }
                // Returns before drawing, so a frame that changes screens does not paint this one.
                // sectionTeamData is dropped first.
                sectionTeamData = null;
                return;
            }
            if (!demoEnabled) {
                moveGridSelection(sectionTeamCount, 8, gridRowCount, false);
            } else if (!demoType) {
                moveGridSelection(8, 8, 1, false);
            } else {
                moveGridSelection(2, 8, 1, false);
            }
        }

        if (redrawFlags != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(titleTextIndex, titleTextY);
            drawHeaderBar(11, 10, 16);
            drawInsetPanel(26, 28, 75, 34);

            drawStatPentagon();

            if (matchTeamData[0] == null) {
                drawTeamBanner(0, 13, 4, true, true);
            } else {
                drawTeamBanner(0, 13, 4, false, true);
                drawTeamBanner(1, 13, 8, true, true);
            }

            drawButtonFrame(1, 0, 66, 112, 0, false);

            drawStringAligned(teamNames[selectedIndex << 1], 64, 72, 3);

            drawSelector(selectedIndex, 14, 106, 69);
            int listHeight;
            // Visible list height is 13 pixels per row, capped at two rows (26).
            if (gridRowCount > 2) {
                listHeight = 26;
            } else {
                listHeight = 13 * gridRowCount;
            }
            drawSeparator(82, listHeight + 82, (byte) 0);
            graphics.setColor(13421772);
            graphics.fillRect(0, 82, 128, listHeight);

            int cellIndex = 0;
            while (cellIndex + firstVisible < sectionTeamCount && cellIndex + firstVisible < lastVisible) {
                int teamIndex = cellIndex + firstVisible;
                int flagX = 1 + 16 * (cellIndex % 8);
                int flagY = 84 + 13 * (cellIndex / 8);
                // The triple frame marks the entry stored in homeTeamIndex, only while homeTeamSection
                // equals awayTeamSection.
                if (homeTeamIndex == teamIndex && homeTeamSection == awayTeamSection) {
                    graphics.setColor(15658734);
                    graphics.drawRect(flagX - 3, flagY - 3, 18, 14);
                    graphics.setColor(13369361);
                    graphics.drawRect(flagX - 2, flagY - 2, 16, 12);
                    graphics.setColor(6684672);
                    graphics.drawRect(flagX - 1, flagY - 1, 14, 10);
                }
                if (selectedIndex == teamIndex) {
                    graphics.setColor(6710835);
                    graphics.drawRect(flagX - 2, flagY - 2, 16, 12);
                }
                // sectionTeamData holds 5 ints per entry. The second one is drawn in the cell.
                drawFlagBox(flagX, flagY, sectionTeamData[teamIndex * 5 + 1], 0);
                if (demoEnabled) {
                    // The covered cells match the scroll limits used while demoEnabled: entries past 8,
                    // or past 2 when upsellEnabled is set.
                    if ((!demoType && cellIndex >= 8) || (demoType && cellIndex >= 2)) {
                        graphics.setClip(flagX + 1, flagY + 1, 11, 7);
                        graphics.drawImage(demoLockImage, flagX + 1, flagY + 1, 20);
                        graphics.setClip(0, 0, 128, 160);
                    }
                }
                cellIndex++;
            }
            drawScrollArrows(sectionTeamCount, 120, 68, listHeight + 82 + 4, 4);
        }
        drawSoftKeyLabels();
    }

    private static final void initKitSelectScreen() {
        if (slots == null) {
            kitChoicePhase = 1;
            homeKitIndex = 0;
            awayKitIndex = 1;
        }
        if (homeKitImages == null) {
            openResource("/o");

            homeKitImages = new Image[4];
            awayKitImages = new Image[4];
            // Two 66-byte records: matchTeamData[0]'s at offset 0, matchTeamData[1]'s at offset 66.
            // Both layout rows must be non-null here. Record numbers are the stored values plus 1.
            secondResourceBuffer = new byte[132];

            int homeKitRecord = matchTeamData[0][0] + 1;
            int awayKitRecord = matchTeamData[1][0] + 1;

            // Both branches read the lower-numbered record first. When both rows name the same
            // record it is read once and copied into the first half.
            if (homeKitRecord >= awayKitRecord) {
                System.arraycopy(readBytes(awayKitRecord, 66), 0, secondResourceBuffer, 66, 66);
                if (awayKitRecord == homeKitRecord) {
                    System.arraycopy(secondResourceBuffer, 66, secondResourceBuffer, 0, 66);
                } else {
                    System.arraycopy(readBytes(homeKitRecord, 66), 0, secondResourceBuffer, 0, 66);
                }
            } else {
                System.arraycopy(readBytes(homeKitRecord, 66), 0, secondResourceBuffer, 0, 66);
                System.arraycopy(readBytes(awayKitRecord, 66), 0, secondResourceBuffer, 66, 66);
            }
            closeStream();
            openResource("/q");

            loadBuffer(0, 424);

            homeKitImages[0] = copyImage(56, 0, 33);
            homeKitImages[1] = copyImage(56, 33, 33);
            awayKitImages[0] = copyImage(56, 66, 33);
            awayKitImages[1] = copyImage(56, 99, 33);

            loadBuffer(424, 194);

            homeKitImages[2] = copyImage(50, 0, 27);
            homeKitImages[3] = copyImage(50, 33, 27);
            awayKitImages[2] = copyImage(50, 66, 27);
            awayKitImages[3] = copyImage(50, 99, 27);

            releaseBuffers();
            System.gc();
        }

        rightSoftKeyTextIndex = 1;
        leftSoftKeyTextIndex = 244;
    }

    private static final void paintKitSelectScreen() {
        dispatchSoftKeys();

        // Leaving releases all picker images and slots. Game types above 5 also drop the second
        // board.
        if (pendingAction == 1) {
            homeKitImages = null;
            awayKitImages = null;
            slots = null;
            System.gc();

            if (gameType > 5) {
                matchTeamData[1] = null;
                awayFlagImage = null;
                awayTeamIndex = -1;
            }
            setScreenState(-1);
            return;
        }
        if (pendingAction == 0) {
            if (gameType == 5) {
                setScreenState(11);
            } else {
                setScreenState(41);
            }
        } else if ((keyState[4] & 0x280C) != 0) {
            if ((keyState[4] & 0x2008) != 0) {
                kitChoicePhase--;
            } else if ((keyState[4] & 0x804) != 0) {
                kitChoicePhase++;
            }
            // Two counters come from one phase value, stepping through a four-step cycle where one
            // press changes only one of them. Phases 0, 1, 2, 3 give (0,0), (0,1), (1,1), (1,0).
            // Negative phases keep the cycle because >> keeps the sign and &1 still takes one bit:
            // phase -1 gives (1,0), the same as phase 3.
            homeKitIndex = kitChoicePhase >> 1 & 0x1;
            awayKitIndex = (kitChoicePhase + 1 >> 1 & 0x1);
        }

        // The preview animation advances every other frame through 6 frames of 18 pixels.
        if (frameCounter % 2 == 0) {
            screenParameter = ++screenParameter % 6;
        }

        if (redrawFlags != 0) {
            drawGradientBackground(0, 6715272);

            drawScreenTitle(279, titleTextY);
            drawHeaderBar(11, 10, 16);
            drawInsetPanel(26, 28, 75, 34);

            drawStatPentagon();

            drawTeamBanner(0, 13, 4, false, true);
            drawTeamBanner(1, 13, 8, false, true);

            drawButtonFrame(1, 0, 66, 112, 0, false);

            drawStringAligned(strings[335], 64, 72, 3);

            drawSelector(selectedIndex, 11, 109, 69);

            graphics.setColor(13421772);
            graphics.fillRect(0, 82, 128, 31);
            drawSeparator(82, 113, (byte) 3);
        }

        // These draws sit outside the repaint check because the preview animates every frame.
        // Anchors: 24 is TOP|RIGHT, 20 is TOP|LEFT, 17 is TOP|HCENTER.
        drawStringAligned(strings[298 + homeKitIndex], 32, 85, 24);
        drawStringAligned(strings[298 + awayKitIndex], 96, 85, 20);

        graphics.drawImage(homeKitImages[2 + homeKitIndex], 26, 95, 17);
        // Transform 2 is Sprite.TRANS_MIRROR, so the right icon is the left-style icon flipped
        // horizontally.
        graphics.drawRegion(awayKitImages[2 + awayKitIndex], 0, 0, 11, 16, 2, 102, 95, 17);

        graphics.setColor(11184759);
        graphics.fillRect(38, 84, 24, 25);
        graphics.fillRect(66, 84, 24, 25);
        graphics.setColor(8947797);
        graphics.drawRect(38, 84, 24, 25);
        graphics.drawRect(66, 84, 24, 25);
        graphics.setClip(45, 87, 10, 18);
        graphics.drawImage(homeKitImages[homeKitIndex], 45, 87 - screenParameter * 18, 20);
        graphics.setClip(73, 87, 10, 18);
        graphics.drawImage(awayKitImages[awayKitIndex], 73, 87 - screenParameter * 18, 20);
        graphics.setClip(0, 0, 128, 160);
        drawSoftKeyLabels();
    }

    private static final void initPreMatchMenu() {
        if (stateStack == 0L) {
            pushState(5);
            if (gameType == 4) {
                pushState(66);
            } else {
                pushState(25);
            }
            pushState(38);
            pushState(39);

            if (gameType != 4) {
                pushState(38);
                pushState(39);
                pushState(40);
            }
        }

        if (slots == null) {
            loadSquadsAndFormations();
        }
        if (demoEnabled || noticeAccepted != 0 || gameType == 4) {
            setItemTarget(19, 6);
        } else {
            setItemTarget(19, 54);
        }
        // currentMenu is the same array as menuTable[9], so writing currentMenu[0] changes that
        // shared row.
        currentMenu = menuTable[9];

        boolean enoughAvailable = false;
        // For game types above 5, at least 7 of the first 11 slots must be unpaused. slots needs
        // at least 11 entries.
        if (gameType > 5) {
            int availableCount = 0;
            for (int squadSlot = 11; squadSlot-- > 0;) {
                if (!(slots[squadSlot]).unavailable) availableCount++;
            }
            if (availableCount >= 7) enoughAvailable = true;
        } else {
            enoughAvailable = true;
        }
        if (enoughAvailable) {
            currentMenu[0] = 19;
        } else {
            currentMenu[0] = 66;
        }
        rebuildItemList(56);
        rightSoftKeyTextIndex = 1;
    }

    private static final void paintPreMatchMenu() {
        dispatchSoftKeys();

        // For game type 4, the 0x40 key bit drops both boards and all caches, then leaves without
        // drawing this frame.
        if (gameType == 4 && (keyState[4] & 0x40) != 0) {
            slots = null;
            homeTeamIndex = -1;
            awayTeamIndex = -1;
            matchTeamData[1] = null;
            matchTeamData[0] = null;
            awayFlagImage = null;
            homeFlagImage = null;
            setScreenState(-1);
            System.gc();
            return;
        }
        updateCursor(true);

        if ((redrawFlags & 0xFFFFFFFE) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(234, titleTextY);

            drawDemoNotice();
        }

        drawItemList(null);
        drawSoftKeyLabels();
    }


	private static final void paintLineupScreen() {
		dispatchSoftKeys();
		if ((keyState[4] & 0x40) != 0) {
			setScreenState(-1);
		} else if ((keyState[4] & 0x1010) != 0) {
			if (activeMenu == -1) {
				activeMenu = selectedIndex;
				highlightColor = 8960972;
			} else {
				if (activeMenu != selectedIndex) {
					// This XOR is true when both indices sit on the same side of 11 (both below,
					// or both 11 and above), and that case is a plain swap. A cross-side pick
					// falls through to the pairing rules, with highlight always the slot below 11.
					if ((activeMenu < 11) ^ (selectedIndex >= 11)) {
						swapSlots(activeMenu, selectedIndex);
					} else {
						Slot highlight;
						Slot selected;
						if (activeMenu < 11) {
							highlight = slots[activeMenu];
							selected = slots[selectedIndex];
						} else {
							highlight = slots[selectedIndex];
							selected = slots[activeMenu];
						}
						if (selected.linkState == 2) {
							return;
						}
						if (highlight.locked || selected.locked) {
							return;
						}
						if (Match.pairing == null) {
							swapSlots(activeMenu, selectedIndex);
						} else if (highlight.partner != null) {
							if (selected.partner == highlight) {
								highlight.linkState = 0;
								highlight.partner = null;
								selected.linkState = 0;
								selected.partner = null;
								substitutionCount--;
							} else {
								// Returning here and in the other rejected cases leaves activeMenu
								// set, so the first pick stays highlighted and the player can
								// choose another target.
								return;
							}
						} else if (selected.partner == null && substitutionCount < 3) {
							highlight.linkState = 2;
							highlight.partner = selected;
							selected.linkState = 1;
							selected.partner = highlight;
							substitutionCount++;
						} else {
							return;
						}
					}
				}
				activeMenu = -1;
				highlightColor = 14483473;
			}
		} else {
			scrollLineup();
		}
		if (redrawFlags != 0) {
			drawGradientBackground(0, 6715272);
			drawScreenTitle(47, animIndex);
		}
		drawLineup(true);
		drawSoftKeyLabels();
	}

	private static final void initFormationScreen() {
		int packedFormation;
		int level;
		// matchTeamData[0][2] packs several fields: bit 12 flags the unnumbered first row, bits 8-11
		// hold its number, bits 6-7 its variant, bits 2-5 the level and bits 0-1 the mode. For
		// example, 0x1000|(3<<8)|(2<<6) gives level 3, selection 0 and variant 2.
		if (((packedFormation = matchTeamData[0][2]) & 0x1000) != 0) {
			level = packedFormation >> 8 & 15;
			selectedIndex = 0;
		} else {
			level = packedFormation >> 2 & 15;
			selectedIndex = level + 1;
		}
		// Five shorts per row: text id (-1 for a numbered row), number, variant count, variant, x offset
		currentMenu = new short[5 * 11];
		currentMenu[0] = 91;
		currentMenu[1] = (short)(packedFormation >> 8 & 15);
		currentMenu[2] = 1;
		currentMenu[3] = (short)(packedFormation >> 6 & 3);
		currentMenu[4] = 0;
		for (int i = 0; i < 10; i++) {
			int offset = 5 * (i + 1);
			currentMenu[offset] = -1;
			currentMenu[offset + 1] = (short)i;
			currentMenu[offset + 2] = formationVariants[i];
			if (selectedIndex == i + 1) {
				currentMenu[offset + 3] = (short)(packedFormation & 3);
			} else {
				currentMenu[offset + 3] = 0;
			}
			currentMenu[offset + 4] = 0;
		}
		// There are three visible rows, with the selection kept in the last one where possible.
		// For example, selectedIndex 7 gives rows 5 to 7.
		firstVisible = MathUtil.max(0, selectedIndex - 2);
		lastVisible = firstVisible + 3;
		textLayoutSlots = new int[7];
		textLayoutSlots[0] = level + 106;
		textLayoutSlots[1] = 66;
		textLayoutSlots[2] = 74;
		textLayoutSlots[3] = 20;
		textLayoutSlots[4] = measureTextHeight(strings[textLayoutSlots[0]]);
		textLayoutSlots[5] = 74;
		textLayoutSlots[6] = 37;
		delayCounter = 45;
		leftSoftKeyTextIndex = -1;
		rightSoftKeyTextIndex = 1;
	}

	private static final void paintFormationScreen() {
		int offset = 5 * selectedIndex;
		dispatchSoftKeys();
		if (pendingAction == 1) {
			setScreenState(-1);
		} else if (((keyState[4] & 0x201) != 0 && selectedIndex > 0) || ((keyState[4] & 0x8002) != 0 && selectedIndex < 10)) {
			GameController.playSound(1, false);
			if (selectedIndex != 0) {
				// Leaving a numbered row resets its shown variant to 0. Row 0 keeps its variant
				// because that is stored in bits 6-7.
				currentMenu[offset + 3] = 0;
			}
			if ((keyState[4] & 0x8002) != 0) {
				selectedIndex++;
				// The window scrolls only once the cursor reaches one past the last visible row,
				// and never past the 11 rows.
				if (lastVisible < 11 && selectedIndex == lastVisible) {
					firstVisible++;
					lastVisible = firstVisible + 3;
				}
			} else {
				selectedIndex--;
				if (firstVisible > 0 && selectedIndex < firstVisible) {
					firstVisible--;
					lastVisible = firstVisible + 3;
				}
			}
			offset = 5 * selectedIndex;
			short level = currentMenu[offset + 1];
			// The mask 0xfc0 keeps only bits 6-11 (the first row's number and variant). It clears
			// the row flag, level and mode before the new selection writes its own bits.
			matchTeamData[0][2] &= 0xfc0;
			if (selectedIndex == 0) {
				matchTeamData[0][2] |= 0x1000;
			} else {
				matchTeamData[0][2] |= level << 2;
			}
			homeFormation = buildFormationTable(0);
			textLayoutSlots[0] = level + 106;
			textLayoutSlots[2] = 74;
			textLayoutSlots[4] = measureTextHeight(strings[textLayoutSlots[0]]);
			delayCounter = 45;
		} else if ((keyState[4] & 0x280c) != 0 && currentMenu[offset + 2] > 1) {
			int mode = currentMenu[offset + 3];
			// Stepping back from 0 wraps to the last variant, and stepping forward wraps through
			// the modulo. With 3 variants, 0 goes back to 2 and 2 goes on to 0. Only rows with
			// more than one variant respond.
			if ((keyState[4] & 0x804) != 0) {
				if (mode > 0) {
					mode--;
				} else {
					mode = currentMenu[offset + 2] - 1;
				}
			} else {
				mode++;
				mode %= currentMenu[offset + 2];
			}
			matchTeamData[0][2] = matchTeamData[0][2] & ~3 | mode;
			homeFormation = buildFormationTable(0);
			currentMenu[offset + 3] = (short)mode;
		} else {
			updateScroll(0);
		}
		// Panels are redrawn only when a bit other than bit 0 is set. The list rows below are
		// redrawn every frame because they animate.
		if ((redrawFlags & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawScreenTitle(46, animIndex);
			drawHeaderBar(12, 10, 16);
			drawTeamBanner(0, 14, 4, false, false);
			drawTeamBanner(1, 14, 8, false, false);
			graphics.setColor(13421772);
			graphics.fillRect(0, 28, 128, 35);
			drawSeparator(28, 63, (byte)0);
			drawInsetPanel(65, 73, 60, 39);
		}

		int y = 75;
		for (int i = firstVisible; i < lastVisible; i++) {
			int rowStart = 5 * i;
			int xOffset = currentMenu[rowStart + 4];
			int state;
			// A row with zero variants is drawn in state 2 and never slides.
			if (currentMenu[rowStart + 2] == 0) {
				state = 2;
			} else if (i == selectedIndex) {
				if (xOffset < 0) {
					// The selected row eases in by 150/256 of its remaining distance each frame.
					// For example, -40 becomes -40 + (40*150>>8) = -17. Unselected rows slide back
					// 3 px per frame.
					xOffset += (0 - xOffset) * 150 >> 8;
				}
				state = 1;
			} else {
				if (xOffset > 0) {
					xOffset -= 3;
				}
				state = 0;
			}
			drawButtonFrame(state, 0, y, 52, xOffset, false);
			String label;
			if (currentMenu[rowStart] != -1) {
				label = strings[currentMenu[rowStart]];
			} else {
				// A numbered row's label is the three bytes at 3*number in formationLines joined by
				// dashes, such as "1-2-3".
				int idx = 3 * currentMenu[rowStart + 1];
				label = String.valueOf(formationLines[idx]) + '-' + formationLines[idx + 1] + '-' + formationLines[idx + 2];
			}
			if (currentMenu[rowStart + 2] > 1) {
				// The variant shows as a letter from 'A', so variant 2 appends " C".
				char letter = (char)(65 + currentMenu[rowStart + 3]);
				label = label + ' ';
				label = label + letter;
				drawSelector(i, xOffset + 2, xOffset + 42, y + 3);
			}
			drawStringAligned(label, 26 + xOffset, y + 6, 3);
			currentMenu[rowStart + 4] = (short)xOffset;
			y += 12;
		}
		if (redrawFlags != 0) {
			drawFormation(homeFormation, 34, 45, 0, false);
			drawFormation(awayFormation, 94, 45, 0, true);
			drawScrollArrows(11, 58, 67, 115, 1);
		}
		graphics.setColor(2236962);
		graphics.fillRect(65, 73, 60, 39);
		drawLayoutItem(0);
		drawSoftKeyLabels();
	}

	private static final void paintTeamManagementMenu() {
		dispatchSoftKeys();
		updateCursor(true);
		if ((redrawFlags & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawScreenTitle(105, titleTextY);
		}
		drawItemList((String[])null);
		drawSoftKeyLabels();
	}

	private static final void initPeriodBreakMenu() {
		if (pendingAction == -1) {
			loadAll(true);
		}
		if (demoEnabled) {
			currentMenu = menuTable[25];
		} else {
			currentMenu = menuTable[24];
		}
		setItemLocked(52, demoEnabled && !demoType);
		setItemLabel(52, breakItemTextIndex);
		rebuildItemList(50);
		rightSoftKeyTextIndex = -1;
	}

	private static final void paintPeriodBreakMenu() {
		dispatchSoftKeys();
		// The URL is opened only when one is set, the pending action is 0 and the current row
		// entry is 0. Any error from platformRequest is ignored and the screen still moves to
		// state 63.
		if ((demoUrl == null) || pendingAction != 0 || currentMenu[selectedIndex] != 0) {
			updateCursor(true);
		} else {
			try {
				midlet.platformRequest(demoUrl);
			} catch (Throwable e) {}
			setScreenState(63);
		}
		
		if ((redrawFlags & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawScreenTitle(breakTitleIndex, titleTextY);
			drawScore();
			drawPenaltyScore();
		}
		drawItemList((String[])null);
		drawSoftKeyLabels();
	}

	private static final void initMatchStatsScreen() {
		if (pendingAction == -1) {
			if (gameType != 5 && (Match.resultFlags & 2) == 0) {
				// The outer test already requires bit 1 to be clear, so this picks track 11 when
				// bit 0 is clear and track 12 when it is set.
				if ((Match.resultFlags & 3) == 0) {
					GameController.playMusic(11);
				} else {
					GameController.playMusic(12);
				}
			}
			loadAll(true);
			leftSoftKeyTextIndex = 244;
			rightSoftKeyTextIndex = -1;
		} else {
			leftSoftKeyTextIndex = -1;
			rightSoftKeyTextIndex = 1;
		}
	}

	private static final void drawStatsScreen() {
		dispatchSoftKeys();
		if (pendingAction == 0) {
			setScreenState(49);
			if (gameType == 4) {
				// A challenge match scores 10 for each goal of a win's margin, 0 for a draw or a
				// loss; a score above the last row of "fgc" is a new record (75), as 69 offers one.
				Match.challengeScore = MathUtil.max(0, Match.goals[0] - Match.goals[1]) * 10;
				loadHighScores(true);
				if (Match.challengeScore > highScoreTable[14]) {
					// The match goes as exit 49 lets it go.
					loadTeamShortNames();
					reloadAssets(false);
					pendingScreenState = 75;
				}
				highScoreTable = null;
			}
		} else if (pendingAction == 1) {
			setScreenState(-1);
		}
		if (redrawFlags != 0) {
			drawGradientBackground(0, 6715272);
			drawScreenTitle(231, titleTextY);
			drawScore();
			drawPenaltyScore();
			drawDivider(37);
			int y = 40;
			// statTable holds six triples of value, value and string id. Since i steps by 3, (i &
			// 1) alternates the row shade.
			for (int i = 0; i < 18; i += 3) {
				int val1 = Match.statTable[i];
				int val2 = Match.statTable[i + 1];
				String suffix;
				if (i == 0) {
					// Only the first triple is shown as shares of 100, and two zero counts show
					// 50/50 instead of dividing by zero. For example, 3 and 1 give 75 % and 25 %.
					// The second value is derived by subtraction so the pair always sums to 100,
					// e.g. 1 and 2 give 33 and 67.
					if (val1 == 0 && val2 == 0) {
						val1 = val2 = 50;
					} else {
						val1 = val1 * 100 / (val1 + val2);
						val2 = 100 - val1;
					}
					suffix = " %";
				} else {
					suffix = "";
				}
				if ((i & 1) != 0) {
					graphics.setColor(7829367);
				} else {
					graphics.setColor(13421772);
				}
				graphics.fillRect(0, y, 128, 12);
				y += 6;
				
				drawStringAligned(strings[Match.statTable[i + 2]], 64, y, 3);
				drawStringAligned(String.valueOf(val1) + suffix, 11, y, 3);
				drawStringAligned(String.valueOf(val2) + suffix, 117, y, 3);
				y += 6;
			}
			drawDivider(y);
		}
		drawSoftKeyLabels();
	}

	private static final void initMatchScorersScreen() {
		leftSoftKeyTextIndex = -1;
		rightSoftKeyTextIndex = 1;
		firstVisible = 0;
		lastVisible = 5;
	}

	private static final void paintMatchScorersScreen() {
		dispatchSoftKeys();
		if (pendingAction == 1) {
			setScreenState(-1);
		} else {
			if (((keyState[4] & 0x201) != 0 && firstVisible > 0)) {
				firstVisible--;
				lastVisible = firstVisible + 5;
			} else if (((keyState[4] & 0x8002) != 0 && lastVisible < Match.scorerCounts[0] + Match.scorerCounts[1])) {
				firstVisible++;
				lastVisible = firstVisible + 5;
			}
			if (redrawFlags != 0) {
				drawGradientBackground(0, 6715272);
				drawScreenTitle(138, titleTextY);
				drawScore();
				drawPenaltyScore();
				int index = firstVisible;
				if (Match.goalScorers[index] != null) {
					drawDivider(38);
					int y = 41;
					while (true) {
						// Match.goalDetails holds two bytes per entry: an unsigned count and a side. A
						// count of 128 or more is shown as count-128 with " +", so 130 reads "2 '
						// +".
						int count = Match.goalDetails[index << 1] & 255;
						byte side = Match.goalDetails[(index << 1) + 1];
						graphics.setColor(13421772);
						graphics.fillRect(0, y, 90, 12);
						graphics.setColor(7829367);
						graphics.fillRect(90, y, 38, 12);
						if (side == 0) {
							graphics.drawImage(homeFlagImage, 15, y + 2, Graphics.TOP | Graphics.LEFT);
						} else {
							graphics.drawImage(awayFlagImage, 15, y + 2, Graphics.TOP | Graphics.LEFT);
						}
						String label = Match.goalScorers[index].name;
						if (side != Match.goalScorers[index].side) {
							label = label + " ( " + strings[139] + " )";
						}
						drawStringAligned(label, 40, y + 6, 6);
						if (count >= 128) {
							label = (count - 128) + " ' +";
						} else {
							label = count + " '";
						}
						drawStringAligned(label, 109, y + 6, 3);
						y += 12;
						graphics.setColor(2236962);
						graphics.fillRect(0, y, 128, 1);
						y++;
						index++;
						// Drawing stops at the array end, at the first empty entry, or after five
						// rows, whichever comes first.
						if (index >= Match.goalScorers.length || Match.goalScorers[index] == null || index >= firstVisible + 5) {
							drawDivider(y - 1);
							drawScrollArrows(Match.scorerCounts[0] + Match.scorerCounts[1], 124, 31, y - 1 + 3 + 2, 8);
							break;
						}
					}
				}
			}
			drawSoftKeyLabels();
		}
	}

	private static final void initPostMatchMenu() {
		if (pendingAction == -1) {
			loadAll(true);
		}
		if (demoEnabled) {
			currentMenu = menuTable[26];
		} else {
			if (gameType == 1) {
				currentMenu = menuTable[27];
				setItemTarget(61, 41);
			} else if (gameType == 5) {
				currentMenu = menuTable[28];
				setItemTarget(61, 11);
			} else {
				currentMenu = menuTable[26];
				if (gameType > 5) {
					// currentMenu refers to the same array as menuTable[26], so this write changes
					// the stored table. The demoEnabled branch then sees whichever value was written
					// last.
					currentMenu[0] = 67;
					if (gameType == 7) {
						setItemLabel(67, 86);
					} else {
						setItemLabel(67, 218);
					}
					// The choice depends on whether any level remains after currentRound.
					if (currentRound < totalRounds - 1) {
						setItemTarget(67, 36);
					} else {
						setItemTarget(67, 52);
					}
				} else {
					currentMenu[0] = 60;
					setItemTarget(60, 6);
				}
			}
		}
		rebuildItemList(50);
		leftSoftKeyTextIndex = 244;
		rightSoftKeyTextIndex = -1;
	}

	private static final void paintPostMatchMenu() {
		dispatchSoftKeys();
		if ((demoUrl == null) || pendingAction != 0 || currentMenu[selectedIndex] != 0) {
			updateCursor(true);
		} else {
			try {
				midlet.platformRequest(demoUrl);
			} catch (Throwable e) {}
			setScreenState(63);
		}
		if ((redrawFlags & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawScreenTitle(233, titleTextY);
			drawScore();
			drawPenaltyScore();
		}
		drawItemList((String[])null);
		drawSoftKeyLabels();
	}

	private static final void initCelebrationScreen() {
		GameController.playMusic(13);
		leftSoftKeyTextIndex = 244;
		rightSoftKeyTextIndex = -1;
		pageIndex = 0;
		setTitleMode(strings[titleTextIndex], 2);
		loadCompetitionTrophy(true);
	}

	private static final void paintCelebrationScreen() {
		dispatchSoftKeys();
		if (pendingAction == 0) {
			// Each confirm advances one step. It first ends the loading display, then shows the
			// status page if there is one, and only then leaves. Setting pendingAction to -1
			// consumes the press so one press does one step.
			if (bannerCountdown > 0) {
				bannerCountdown = 0;
				pendingAction = -1;
			} else if (statusText == null || pageIndex != 0) {
				setScreenState(-1);
			} else {
				pageIndex++;
				pendingAction = -1;
			}
		}
		if (redrawFlags != 0) {
			drawGradientBackground(0, 6715272);
		}
		drawOverlay(0, 80, 6);
		if (trophyImage != null) {
			graphics.drawImage(trophyImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (bannerCountdown > 0) {
			// The banner font is swapped in only for this call and restored afterwards, so later
			// text keeps the default font.
			setFont(boldFont, boldCharMap);
			animateBar(80, false);
			setFont(defaultFont, defaultCharMap);
		} else if (pageIndex == 0) {
			String message;
			if (fastMode) {
				if (divisionSwapped) {
					message = strings[70];
				} else {
					message = strings[71];
				}
			} else {
				message = strings[72] + '|' + strings[titleTextIndex];
			}
			drawWrappedText(message, '|', 64, 80, 3, -1);
		} else if (statusText != null) {
			setFont(boldFont, boldCharMap);
			drawStringAligned(strings[3], 64, 74, 33);
			setFont(defaultFont, defaultCharMap);
			drawWrappedText(statusText, '|', 64, 77, 17, -1);
		}
		drawSoftKeyLabels();
	}

	private static final void initUnlockScreen() {
		updateSaveFlags();
		GameController.playMusic(13);
		leftSoftKeyTextIndex = 244;
		rightSoftKeyTextIndex = -1;
		pageIndex = 0;
	}

	private static final void paintUnlockScreen() {
		dispatchSoftKeys();
		if (pendingAction == 0) {
			setScreenState(-1);
		}
		if (redrawFlags != 0) {
			drawGradientBackground(0, 6715272);
			drawOverlay(0, 80, 6);
			setFont(boldFont, boldCharMap);
			drawStringAligned(strings[3], 64, 74, 33);
			setFont(defaultFont, defaultCharMap);
			drawWrappedText(statusText, '|', 64, 77, 17, -1);
		}
		drawSoftKeyLabels();
	}

	private static final void initCompetitionEndMenu() {
		if (gameType == 7) {
			titleTextIndex = 86;
		} else {
			titleTextIndex = 218;
		}
		if (gameType == 8 && (!divisionSwapped || standingsOrder[0] != 0)) {
			currentMenu = menuTable[37];
			setItemLabel(65, 219);
			setItemTarget(65, 34);
		} else {
			currentMenu = menuTable[36];
			if (gameType == 7) {
				if (!groupStage) {
					setItemTarget(65, 33);
				} else {
					setItemTarget(65, 35);
				}
				setItemLabel(65, 83);
			} else {
				setItemLabel(65, 219);
				setItemTarget(65, 34);
			}
		}
		rebuildItemList(56);
		rightSoftKeyTextIndex = -1;
	}

	private static final void paintCompetitionEndMenu() {
		dispatchSoftKeys();
		updateCursor(true);
		if ((redrawFlags & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawScreenTitle(titleTextIndex, titleTextY);
		}
		drawItemList((String[])null);
		drawSoftKeyLabels();
	}

	private static final void initFirstMatchPrompt() {
		currentMenu = menuTable[14];
		textBoxHeight = measureTextHeight(strings[333]) + 8;
		rebuildItemList(-1);
		// Half of the padded title width is added so the bar drawn at labelX - textBoxHeight - 5
		// stays clear of the list.
		menuTopY += (textBoxHeight + 8) >> 1;
		rightSoftKeyTextIndex = 1;
		animationPhase = gameType;
	}

	private static final void paintFirstMatchPrompt() {
		dispatchSoftKeys();
		updateCursor(true);
		if ((redrawFlags & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawScreenTitle(309, titleTextY);
			drawInfoBar(strings[333], menuTopY - textBoxHeight - 5);
		}
		drawItemList((String[])null);
		drawSoftKeyLabels();
	}

	private static final void paintWaitMessageScreen() {
		if (redrawFlags != 0) {
			drawGradientBackground(0, 6715272);
			drawOverlay(0, 80, 6);
			drawStringAligned(strings[88], 64, 80, 3);
		}
		// The screen stays for delayCounter + 1 frames, since it leaves only when the counter is
		// already 0.
		if (delayCounter != 0) {
			delayCounter--;
		} else {
			setScreenState(-1);
		}
	}

	private static final void initHighScoreMenu() {
		currentMenu = menuTable[45];
		rebuildItemList(56);
		rightSoftKeyTextIndex = 1;
	}

	private static final void paintHighScoreMenu() {
		dispatchSoftKeys();
		updateCursor(true);
		if ((redrawFlags & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawScreenTitle(229, titleTextY);
			drawInfoPanel();
		}
		drawItemList((String[])null);
		drawSoftKeyLabels();
	}

	private static final void initTrophyRoomScreen() {
		leftSoftKeyTextIndex = -1;
		rightSoftKeyTextIndex = 1;
		pageIndex = 0;
		loadCabinetTrophyImage();
	}

	private static final void paintTrophyRoomScreen() {
		dispatchSoftKeys();
		if (pendingAction == 1) {
			setScreenState(-1);
		} else {
			if ((keyState[4] & 0x280c) != 0) {
				if ((keyState[4] & 0x2008) != 0) {
					// The entry index cycles through 0..7 in both directions. Returning right
					// after loadPreview skips drawing for that frame.
					if (++pageIndex == 8) {
						pageIndex = 0;
					}
				} else if (--pageIndex < 0) {
					pageIndex = 7;
				}
				loadCabinetTrophyImage();
				return;
			} else if (redrawFlags != 0) {
				drawGradientBackground(0, 6715272);
				drawScreenTitle(119, titleTextY);
				drawButtonFrame(1, 0, 14, 124, 0, false);
				drawStringAligned(strings[trophyNameTexts[pageIndex]], 64, 20, 3);
				drawSelector(selectedIndex, 7, 113, 17);
				drawOverlay(64, 27, 17);
				graphics.drawImage(trophyImage, 64, 65, Graphics.HCENTER | Graphics.VCENTER);
				graphics.setColor(13421772);
				graphics.fillRect(0, 107, 128, 6);
				drawSeparator(107, 113, (byte)0);
				int x = 29;
				for (int i = 0; i < 8; i++) {
					int color;
					if (pageIndex == i) {
						graphics.setColor(10031377);
						color = 15636753;
					} else if ((wonTrophyMask & (1 << i)) != 0) {
						graphics.setColor(4500189);
						color = 30651;
					} else {
						graphics.setColor(8952200);
						color = 7829367;
					}
					graphics.drawRect(x, 107, 5, 5);
					graphics.setColor(color);
					graphics.fillRect(x + 1, 108, 4, 4);
					x += 9;
				}
			}
			drawSoftKeyLabels();
		}
	}

	private static final void initResetConfirmScreen() {
		currentMenu = menuTable[13];
		setItemTarget(11, 58);
		textBoxHeight = measureTextHeight(strings[269]) + 8;
		rebuildItemList(64 + textBoxHeight);
		rightSoftKeyTextIndex = 1;
	}

	private static final void paintResetConfirmScreen() {
		dispatchSoftKeys();
		updateCursor(true);
		if ((redrawFlags & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawScreenTitle(101, titleTextY);
			drawInfoBar(strings[269], menuTopY - textBoxHeight - 5);
		}
		drawItemList((String[])null);
		drawSoftKeyLabels();
	}

	private static final void resetAllProgress() {
		wonTrophyMask = 0;
		unlockMask = 0;
		// A stored value of 3 in gameSettings[1] is reset to 0 before the settings blocks are saved.
		if (gameSettings[1] == 3) {
			gameSettings[1] = 0;
		}
		setItemTarget(13, 3);
		setItemLocked(77, true);
		setItemLocked(81, true);
		challengeSaved = 0;
		// Both settings blocks are written before clearRecords runs.
		saveRecord("fgc", buildDefaultHighScores(true), 25);
		saveRecord("fkc", buildDefaultHighScores(false), 25);
		clearRecords(true);
		delayCounter = 27;
		popState();
	}

	private static final void drawWaitScreen() {
		if (redrawFlags != 0) {
			drawGradientBackground(0, 6715272);
			drawOverlay(0, 80, 6);
			drawWrappedText(strings[87], '|', 64, 80, 3, -1);
		}
		if (delayCounter != 0) {
			delayCounter--;
		} else {
			setScreenState(-1);
		}
	}

	private static final void initLanguageMenu() {
		currentMenu = menuTable[0];
		rebuildItemList(56);
		selectedIndex = screenParameter = gameSettings[11];
		// When the stored selection lies beyond the window, the window is moved so that the
		// selection is its last row. For example, 6 gives rows 3 to 6.
		if (selectedIndex >= lastVisible) {
			firstVisible = selectedIndex - 4 + 1;
			lastVisible = selectedIndex + 1;
		}
		rightSoftKeyTextIndex = 1;
	}

	private static final void paintLanguageMenu() {
		dispatchSoftKeys();
		updateCursor(true);
		if ((redrawFlags & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawScreenTitle(207, titleTextY);
			drawInfoPanel();
		}
		drawItemList((String[])null);
		drawSoftKeyLabels();
	}

	private static final void initGameModeMenu() {
		currentMenu = menuTable[38];
		if (challengeSaved == 1) {
			setItemTarget(38, 26);
		} else {
			setItemTarget(38, 38);
		}
		rebuildItemList(56);
		// helpPageTexts entries from index 12 are pairs whose first value is a string id. Only the
		// first menuRowCount rows have one.
		if (selectedIndex < menuRowCount) {
			textBoxHeight = measureTextHeight(titleText = strings[helpPageTexts[12 + (selectedIndex << 1)]]) + 8;
		}
		rightSoftKeyTextIndex = 1;
	}

	private static final void paintGameModeMenu() {
		dispatchSoftKeys();
		updateCursor(true);
		// On a move, the title is re-measured and bit 32 is set in redrawFlags. That makes the
		// full redraw below run this frame.
		if (((keyState[4] & 0x8203) != 0) && selectedIndex < menuRowCount) {
			textBoxHeight = measureTextHeight(titleText = strings[helpPageTexts[12 + (selectedIndex << 1)]]) + 8;
			redrawFlags |= 32;
		}
		if ((redrawFlags & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawScreenTitle(8, titleTextY);
			drawInfoPanel();
		}
		drawItemList((String[])null);
		drawSoftKeyLabels();
	}


    public final void paint(Graphics g) {
        // Until counter reaches 1, only the splash is drawn. This path returns without calling
        // callSerially, so the next frame has to be requested some other way.
        if (counter < 1) {
            // prepare one pending string per frame while the splash is shown
            if (decodeCount < 20) {
                // encodedStrings needs at least 20 entries, because decodeCount walks 0 to 19 one
                // entry per frame.
                encodedStrings[decodeCount] = decodeString(encodedStrings[decodeCount]);
                decodeCount++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            // 16777215 is 0xFFFFFF, white.
            g.setColor(16777215);
            if (loadingImage != null) {
                g.drawImage(loadingImage, getWidth() / 2, getHeight() / 2, 3);
            }
            DrawEffect(g, new String(decodeBuffer), 2, 2);
            return;
        }
        graphics = g;
        frameCounter++;
        // derive delayed and repeated key events from the raw key state
        keyState[0] = heldKeyBits;
        keyState[3] = ~keyState[0];
        keyState[4] &= keyState[0];
        keyState[9] &= keyState[3];
        keyState[5] = 0;
        keyState[6] = 0;
        // keys[8] counts frames in which keys[4] is empty. When it reaches exactly 6, keys[5]
        // fires once with the last combination. keys[6] is set when the same combination as
        // keys[7] shows up again before 6 idle frames pass.
        if (keyState[4] != 0) {
            if (keyState[4] != keyState[7]) {
                keyState[7] = keyState[4];
            } else if (keyState[8] < 6) {
                keyState[6] = keyState[7];
            }
            keyState[8] = 0;
        } else {
            keyState[8]++;
            if (keyState[8] == 6) {
                keyState[5] = keyState[7];
            }
        }
        // A key press may change what the screen shows, and a list row that loses the cursor slides
        // back in that frame and the 3 after it (drawItemList), so those 4 frames are redrawn whole.
        if (keyState[8] < 4) {
            redrawFlags = -1;
        }
        int held;
        // keys[1] latches the held bits within mask 0x1ef0f. After release it stays set while
        // keys[2] counts down from 14, so it survives 14 more frames and is cleared on the 15th.
        if ((held = keyState[0] & 0x1ef0f) != 0) {
            keyState[1] = held;
            keyState[2] = 14;
        } else if (keyState[2] != 0) {
            keyState[2]--;
        } else {
            keyState[1] = 0;
        }
        // Transitions happen only here, at the start of a frame. Any code that writes rightSoftKeyTextIndex
        // takes effect on the next paint, not at once.
        if (pendingScreenState != currentScreenState) {
            // show the loading icon for one frame before entering a heavy state
            if (!loadingIconShown && (0x10000000000L & 1L << pendingScreenState) != 0L) {
                // The flag makes the second pass through here skip the icon and perform the
                // transition. Clearing it on the next line re-arms the icon for the next switch
                // into 40.
                loadingIconShown = true;
                // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the icon hangs from x 127.
                graphics.drawImage(loadingIconImage, 127, 1, 24);
                GameController.display.callSerially(this);
                // state is left unchanged here, so the exit switch below runs on the next frame,
                // after the icon has been shown.
                return;
            }
            loadingIconShown = false;
            switch (currentScreenState) {
                case 0:
                    // The character '1' + gameSettings[11] selects the table; gameSettings[11] = 0 gives
                    // '1', 1 gives '2'.
                    strings = loadStringTable((char) (49 + gameSettings[11]), 356);
                    setItemLabel(68, 208);
                    setLanguageItemKind(2);
                    setItemTarget(68, 0);
                    break;
                case 2:
                    // firstRunDone is set before saving so that the config record carries it; it is
                    // read back from config[4] in state 3.
                    firstRunDone = 1;
                    saveSettings();
                    break;
                case 3:
                    // Both references are dropped before releaseIntro and System.gc so the images
                    // can actually be reclaimed.
                    splashLogoImage = null;
                    splashFinalLogoImage = null;
                    loadMenuAssets();
                    loadLineupImages(true);
                    System.gc();
                    break;
                case 4:
                    titleImage = null;
                    System.gc();
                    break;
                case 6:
                    titleText = null;
                    heldKeyBits = 0;
                    break;
                case 12:
                    saveSettings();
                    break;
                case 14:
                    // Leaving 14 for 60 pops one entry off the state stack. On return, state 14
                    // calls returnFromState60 because previousState is 60.
                    if (pendingScreenState == 60) {
                        popState();
                    }
                    break;
                case 18:
                case 19:
                    textLayoutSlots = null;
                    break;
                case 20:
                    textLayoutSlots = null;
                    break;
                case 24:
                case 48:
                    titleText = null;
                    // Coming back from state 5 skips clearing the match.
                    if (pendingAction == 0 && previousScreenState != 5) {
                        reloadAssets(true);
                        // In restricted mode the intended target is saved with pushState and state
                        // 22 is shown first. The same push-then-redirect pattern is used in state
                        // 49.
                        if (demoEnabled) {
                            pushState(pendingScreenState);
                            pendingScreenState = 22;
                        }
                    }
                    break;
                case 25:
                    saveSettings();
                    // pitchPreviewImage is loaded on entering 25 only when gameType is 5 or below, so
                    // it is only released in that case.
                    if (gameType <= 5) {
                        pitchPreviewImage = null;
                        System.gc();
                    }
                    break;
                case 26:
                    titleText = null;
                    if (pendingAction == 0) {
                        if (gameType == 3) {
                            // Restores a saved "fkcp" game. Byte 4 is nextStep, bytes 5 to 6 are
                            // the big-endian home team offset, and byte 7 is the style. Level,
                            // lives, score and difficulty come from bytes 0 to 3 and 8, which were
                            // read on entering state 26, so that enter step must have run first.
                            if (currentMenu[selectedIndex] != 26) {
                                byte[] record = loadRecord("fkcp");
                                homeTeamSection = record[4] & 0xff;
                                int homeTeam = ((record[5] & 0xff) << 8) + (record[6] & 0xff);
                                int style = record[7] & 0xff;
                                openResource("/m");
                                loadBuffer(1059, 821);
                                int offset = teamSectionOffsets[7] + 1;
                                // The away team is a big-endian 16-bit value at teamSectionOffsets[7]
                                // + 1 of the "/m" data. For example, bytes 0x01 0x2C give 300.
                                int awayTeam = (resourceBuffer[offset] & 0xff) << 8 | resourceBuffer[offset + 1] & 0xff;
                                releaseBuffers();
                                openResource("/o");
                                loadBuffer(0, 23010);
                                // "/o" is read in full (23010 bytes) and parsed before any
                                // readTeamRecord call, because team data is looked up by offset into
                                // it.
                                closeStream();
                                readTeamRecord(0, homeTeam);
                                readTeamRecord(1, awayTeam);
                                releaseBuffers();
                                // Both teams are chosen: prepareMatchTeams must not draw random ones.
                                homeTeamIndex = 0;
                                prepareMatchTeams();
                                homeFlagImage = createFramedImage(flagSheetImage, matchTeamData[0][1], 13, 9, 7);
                                // Styles 11 and up are mapped: 11 becomes teamStyle 0 and anything
                                // higher becomes 10. The raw style still goes to applyStyle.
                                if (style >= 11) {
                                    if (style == 11) {
                                        activeMenu = 0;
                                    } else {
                                        activeMenu = 10;
                                    }
                                    swapSlots(activeMenu, style);
                                    Match.challengeKicker = activeMenu;
                                } else {
                                    Match.challengeKicker = style;
                                }
                                Match.level = savedChallengeLevel;
                                Match.lives = savedChallengeLives;
                                Match.challengeScore = savedChallengeScore;
                                gameSettings[1] = savedChallengeDifficulty;
                            }
                            break;
                        }
                        // Here item 26 discards saved progress instead of loading it and returns
                        // to state 5.
                        if (currentMenu[selectedIndex] == 26) {
                            clearRecords(false);
                            stateStack = 0L;
                            pushState(5);
                            break;
                        }
                        int pos = 0;
                        byte[] record;
                        if (gameType == 7) {
                            record = loadRecord("cup");
                        } else if (gameType == 6) {
                            record = loadRecord("lg");
                        } else {
                            record = loadRecord("ml");
                        }
                        // The record layout must match the writer in state 49. Byte 0 holds
                        // competitionType in the high nibble and difficulty in the low nibble, and
                        // byte 1 holds the round. The cup adds byte 2, where 15 means group stage.
                        // Then come two bytes per team, the mode-specific block, one count byte
                        // and four bytes per extra entry.
                        variant = (record[0] & 0xf0) >> 4;
                        // pos tracks bytes consumed, so it is 2 after the header, or 3 for the
                        // cup.
                        pos++;
                        gameSettings[1] = record[0] & 0xf;
                        pos++;
                        currentRound = record[1] & 0xff;
                        setupTables();
                        if (gameType == 7) {
                            pos++;
                            groupStage = record[2] == 15;
                        }
                        openResource("/o");
                        loadBuffer(0, 23010);
                        closeStream();
                        teamNames = new String[teamCount];
                        // Each team entry is a 16-bit big-endian offset into the "/o" data; the
                        // other two teamData ints are derived from that data.
                        for (int team = 0; teamCount != team; team++) {
                            int teamOffset = (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;
                            teamEntries[team * 3] = teamOffset;
                            teamEntries[team * 3 + 1] = resourceBuffer[teamOffset] & 0xff;
                            // Bytes at offset + 113 to 115 form a 24-bit value. For example, 0x12
                            // 0x34 0x56 gives 0x123456.
                            teamEntries[team * 3 + 2] = (resourceBuffer[teamOffset + 113] & 0xff) << 16
                                    | (resourceBuffer[teamOffset + 113 + 1] & 0xff) << 8
                                    | resourceBuffer[teamOffset + 113 + 2] & 0xff;
                            teamNames[team] = loadTeamShortName(teamOffset);
                        }
                        readTeamRecord(0, teamEntries[0]);
                        releaseBuffers();
                        if (gameType == 7) {
                            if (!groupStage) {
                                for (int team = 0; teamCount != team; team++) {
                                    // The knockout cup stores one byte per team into the even
                                    // teamStats slot. Values above 127 survive because they are
                                    // read back with & 0xff.
                                    teamStats[team << 1] = (short) (record[pos++] & 0xff);
                                }
                            } else {
                                pos = readStandings(record, pos);
                            }
                        } else {
                            // Only the remaining mode (not 6 or 7) stores reserve team offsets and
                            // a swapped byte, where 15 means true.
                            if (gameType != 6) {
                                for (int team = 0; teamCount != team; team++) {
                                    reserveTeamOffsets[team] = (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;
                                }
                                // swapped is only ever set to true here, never cleared, so it
                                // keeps any earlier value when the byte is not 15.
                                if (record[pos++] == 15) {
                                    divisionSwapped = true;
                                }
                            }
                            pos = readStandings(record, pos);
                        }
                        int extraCount = record[pos++] & 0xff;
                        // A zero count leaves playerStatEntries untouched. It relies on state 5 having
                        // set it to null.
                        if (extraCount != 0) {
                            playerStatEntries = new int[extraCount];
                            for (int entry = 0; extraCount != entry; entry++) {
                                // Four big-endian bytes per entry. For example, 00 00 01 02 gives
                                // 258.
                                playerStatEntries[entry] = (record[pos++] & 0xff) << 24 | (record[pos++] & 0xff) << 16
                                        | (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;
                            }
                        }
                        if (gameType == 7 && groupStage) {
                            // Groups are four consecutive teams. With 16 teams there are 4 groups,
                            // sorted as slices 0–4, 4–8, 8–12 and 12–16.
                            int groups = teamCount >> 2;
                            for (int group = 0; groups != group; group++) {
                                int first = group << 2;
                                sortStandings(first, first + 4);
                            }
                            break;
                        }
                        // Only modes 6 and 8 sort the whole table after loading.
                        if (gameType != 6 && gameType != 8) {
                            break;
                        }
                        sortStandings(0, teamCount);
                    }
                    break;
                case 27:
                    if (pendingAction == 0 && variant == 1) {
                        homeTeamSection = 0;
                    }
                    break;
                case 29:
                    releaseBuffers();
                    break;
                case 30:
                case 31:
                    if (pendingAction == 0) {
                        // menuItemTable holds three shorts per menu item; the first one is used as the
                        // message index.
                        titleTextIndex = menuItemTable[currentMenu[selectedIndex] * 3];
                        int step;
                        switch (variant) {
                            case 1:
                                step = 0;
                                break;
                            case 4:
                                step = 8;
                                break;
                            default:
                                step = -1;
                                break;
                        }
                        homeTeamSection = step;
                        currentRound = 0;
                    }
                    break;
                case 32:
                    if (pendingAction == 0) {
                        stateStack = 0L;
                        pushState(5);
                    }
                    trophyImage = null;
                    System.gc();
                    break;
                case 33:
                    bracketTrophyImage = null;
                    System.gc();
                    break;
                case 38:
                    if (pendingAction == 0) {
                        int target;
                        if (!demoEnabled) {
                            target = slotSectionTable[screenParameter << 1];
                        } else if (!demoType) {
                            target = 9;
                        } else {
                            target = 10;
                        }
                        // With no match set up yet, the target becomes nextStep at once; otherwise
                        // it is kept in queuedStep.
                        if (matchTeamData[0] == null) {
                            homeTeamSection = target;
                            break;
                        }
                        awayTeamSection = target;
                    }
                    break;
                case 41:
                    if (pendingAction == 0 && currentMenu[selectedIndex] == 66) {
                        Match.setPhase(3);
                    }
                    break;
                case 43:
                    textLayoutSlots = null;
                    break;
                case 44:
                    if (pendingScreenState == 60) {
                        popState();
                    }
                    break;
                case 45:
                    setItemLocked(52, false);
                    if (pendingAction == 1) {
                        Match.setPaused(true);
                        popState();
                    }
                    break;
                case 49:
                    {
                        short item;
                        // Items 58, 59 and 0 leave without recording a result.
                        if ((item = currentMenu[selectedIndex]) != 58 && item != 59 && item != 0) {
                            stateStack = 0L;
                            if (demoEnabled) {
                                pushState(pendingScreenState);
                                pendingScreenState = 22;
                            }
                            if (gameType > 5) {
                                if (gameType == 7 && !groupStage) {
                                    teamStats[1] = (short) Match.goals[0];
                                    // Fixture 0 is the played match and fixtures[1] is the
                                    // opponent, so its goals go into the opponent's odd slot.
                                    teamStats[(fixturePairs[1] << 1) + 1] = (short) Match.goals[1];
                                    // Bit 0 of Match.resultFlags set means the opponent is
                                    // credited and the player is out.
                                    if ((Match.resultFlags & 1) == 0) {
                                        teamStats[0]++;
                                    } else {
                                        teamStats[fixturePairs[1] << 1]++;
                                        playerEliminated = true;
                                    }
                                    recordBookingsAndGoals();
                                    // Simulation starts at fixture 1 because fixture 0 was already
                                    // applied from the played match.
                                    for (int fixture = 1; fixtureCount != fixture; fixture++) {
                                        byte home = fixturePairs[fixture << 1];
                                        byte away = fixturePairs[(fixture << 1) + 1];
                                        int[] score = simulateResult(home, away);
                                        teamStats[(home << 1) + 1] = (short) score[0];
                                        teamStats[(away << 1) + 1] = (short) score[1];
                                        // A drawn simulated match counts for the away side.
                                        if (score[0] > score[1]) {
                                            teamStats[home << 1]++;
                                        } else {
                                            teamStats[away << 1]++;
                                        }
                                        addSimulatedGoals(score, home, away);
                                    }
                                    if (!playerEliminated) {
                                        currentRound++;
                                    }
                                    sortPlayerRecordsByGoals();
                                    compactPlayerRecords(false);
                                } else {
                                    // Standings use eight shorts per team, which is why team
                                    // indexes are shifted by 3.
                                    applyResult(0, fixturePairs[1] << 3, (short) Match.goals[0], (short) Match.goals[1]);
                                    recordBookingsAndGoals();
                                    for (int fixture = 1; fixtureCount != fixture; fixture++) {
                                        byte home = fixturePairs[fixture << 1];
                                        byte away = fixturePairs[(fixture << 1) + 1];
                                        int[] score = simulateResult(home, away);
                                        applyResult(home << 3, away << 3, (short) score[0], (short) score[1]);
                                        addSimulatedGoals(score, home, away);
                                    }
                                    if (!groupStage) {
                                        sortStandings(0, teamCount);
                                    } else {
                                        int groups = teamCount >> 2;
                                        for (int group = 0; groups != group; group++) {
                                            int first = group << 2;
                                            sortStandings(first, first + 4);
                                        }
                                        // In the group stage, if the player is in neither of the
                                        // first two places when round is 2, the run ends.
                                        if (currentRound == 2 && standingsOrder[0] != 0 && standingsOrder[1] != 0) {
                                            playerEliminated = true;
                                        }
                                    }
                                    if (!playerEliminated) {
                                        currentRound++;
                                    }
                                    sortPlayerRecordsByGoals();
                                    compactPlayerRecords(false);
                                }
                                // On elimination the target becomes 52 and progress is reset.
                                // Either way the target is pushed and 55 is shown first.
                                if (playerEliminated) {
                                    pendingScreenState = 52;
                                    clearRecords(false);
                                }
                                pushState(pendingScreenState);
                                pendingScreenState = 55;
                                if (!playerEliminated) {
                                    int finished;
                                    // A competition finishes when round reaches roundCount. Mode 8
                                    // additionally needs swapped set and the player in first
                                    // place.
                                    if (currentRound == totalRounds && (gameType != 8 || divisionSwapped && standingsOrder[0] == 0)) {
                                        finished = 1;
                                        clearRecords(false);
                                        // Screen 50 is stacked before the target for every
                                        // finished cup, and for other modes only when the player
                                        // is first.
                                        if (gameType == 7 || standingsOrder[0] == 0) {
                                            pushState(pendingScreenState);
                                            pendingScreenState = 50;
                                        }
                                    } else {
                                        finished = 0;
                                        int extraCount;
                                        if (playerStatEntries == null) {
                                            extraCount = 0;
                                        } else {
                                            extraCount = playerStatEntries.length;
                                        }
                                        // Two header bytes, two bytes per team, one count byte,
                                        // and four bytes per extra entry. For example, a league of
                                        // 16 teams with no extras gives 2 + 32 + 1 = 35, plus 96
                                        // for standings, for 131 bytes.
                                        int baseLength = 2 + (teamCount << 1) + 1 + (extraCount << 2);
                                        int length;
                                        int modeBit;
                                        String recordName;
                                        if (gameType == 7) {
                                            if (groupStage) {
                                                // Group stage adds a flag byte and six bytes per
                                                // team, so writeStandings must write exactly six
                                                // bytes per team or the record overflows or leaves a
                                                // gap.
                                                length = baseLength + (1 + teamCount * 6);
                                            } else {
                                                length = baseLength + (1 + teamCount);
                                            }
                                            modeBit = 2;
                                            recordName = "cup";
                                        } else if (gameType == 6) {
                                            length = baseLength + teamCount * 6;
                                            modeBit = 1;
                                            recordName = "lg";
                                        } else {
                                            // Eight bytes per team (two for the reserve offset,
                                            // six for standings) plus one swapped byte.
                                            length = baseLength + ((teamCount << 3) + 1);
                                            modeBit = 4;
                                            recordName = "ml";
                                        }
                                        byte[] record = new byte[length];
                                        int pos = 0;
                                        pos++;
                                        // gameSettings[1] is added without masking, so it must stay
                                        // within 0 to 15. For example, competitionType 2 and
                                        // difficulty 1 give 0x21.
                                        record[0] = (byte) (((variant & 0xf) << 4) + gameSettings[1]);
                                        pos++;
                                        // Stored as one byte and read back with & 0xff, so the
                                        // round must stay within 0 to 255.
                                        record[1] = (byte) currentRound;
                                        if (gameType == 7) {
                                            if (groupStage) {
                                                pos++;
                                                record[2] = 15;
                                            } else {
                                                pos++;
                                                record[2] = 0;
                                            }
                                        }
                                        for (int team = 0; teamCount != team; team++) {
                                            // Team offsets are written as 16 bits, so they must be
                                            // below 65536. The 23010-byte "/o" data keeps them in
                                            // range.
                                            record[pos++] = (byte) (teamEntries[team * 3] >> 8);
                                            record[pos++] = (byte) teamEntries[team * 3];
                                        }
                                        int end;
                                        if (gameType == 7) {
                                            if (groupStage) {
                                                end = writeStandings(record, pos);
                                            } else {
                                                for (int team = 0; teamCount != team; team++) {
                                                    record[pos++] = (byte) teamStats[team << 1];
                                                }
                                                end = pos;
                                            }
                                            // The record length is kept so saveSettings can store
                                            // it in config bytes 10 to 15, where state 3 reads it
                                            // back.
                                            cupRecordLength = length;
                                        } else if (gameType == 6) {
                                            end = writeStandings(record, pos);
                                            leagueRecordLength = length;
                                        } else {
                                            for (int team = 0; teamCount != team; team++) {
                                                record[pos++] = (byte) (reserveTeamOffsets[team] >> 8);
                                                record[pos++] = (byte) reserveTeamOffsets[team];
                                            }
                                            if (divisionSwapped) {
                                                record[pos++] = 15;
                                            } else {
                                                record[pos++] = 0;
                                            }
                                            end = writeStandings(record, pos);
                                            mlRecordLength = length;
                                        }
                                        record[end++] = (byte) extraCount;
                                        for (int entry = 0; extraCount != entry; entry++) {
                                            record[end++] = (byte) (playerStatEntries[entry] >> 24);
                                            record[end++] = (byte) (playerStatEntries[entry] >> 16);
                                            record[end++] = (byte) (playerStatEntries[entry] >> 8);
                                            record[end++] = (byte) playerStatEntries[entry];
                                        }
                                        // savedModesMask has one bit per saved competition: 1 for
                                        // league, 2 for cup, 4 for the remaining mode.
                                        savedCompetitionsMask |= modeBit;
                                        saveRecord(recordName, record, length);
                                        // Saving after writeRecord keeps the stored length and
                                        // mask in step with the record just written.
                                        saveSettings();
                                    }
                                    int previousFlags = unlockMask;
                                    String unlockedText = "";
                                    if (finished != 0) {
                                        int won;
                                        if (gameType != 7) {
                                            won = standingsOrder[0] == 0 ? 1 : 0;
                                        } else if (variant != 3) {
                                            // A cup counts as won when the player's win count
                                            // reaches roundCount - 3, or roundCount when
                                            // competitionType is 3.
                                            won = teamStats[0] == totalRounds - 3 ? 1 : 0;
                                        } else {
                                            won = teamStats[0] == totalRounds ? 1 : 0;
                                        }
                                        if (won != 0) {
                                            // Unlock bit 1 is granted once, and only on difficulty
                                            // 2.
                                            if ((unlockMask & 1) == 0 && gameSettings[1] == 2) {
                                                unlockMask |= 1;
                                                setItemTarget(13, 4);
                                                unlockedText = unlockedText + strings[6] +
                                                        '|';
                                            }
                                            titleTextIndex = 73;
                                        }
                                    } else if (currentRound == totalRounds && gameType == 8) {
                                        // Unswapped, a place in the top two reaches the final with
                                        // message 73. Swapped, place 8 or 9 does, with message
                                        // 334.
                                        if (!divisionSwapped && (standingsOrder[0] == 0 || standingsOrder[1] == 0)) {
                                            fastMode = true;
                                            titleTextIndex = 73;
                                            pushState(pendingScreenState);
                                            pendingScreenState = 50;
                                        } else if (divisionSwapped && (standingsOrder[9] == 0 || standingsOrder[8] == 0)) {
                                            fastMode = true;
                                            titleTextIndex = 334;
                                            pushState(pendingScreenState);
                                            pendingScreenState = 50;
                                        }
                                    }
                                    // The popup appears only when this result changed unlockFlags.
                                    if (unlockMask != previousFlags) {
                                        statusText = strings[4] + '|' +
                                                unlockedText;
                                    }
                                }
                                // The full match release happens only on the result path; other
                                // exits just finish and clear the match.
                                loadTeamShortNames();
                                reloadAssets(false);
                                Match.release(true);
                                break;
                            }
                            loadTeamShortNames();
                            reloadAssets(false);
                        }
                        break;
                    }
                case 50:
                    if (fastMode) {
                        fastMode = false;
                    }
                    trophyImage = null;
                    statusText = null;
                    System.gc();
                    updateSaveFlags();
                    break;
                case 51:
                    statusText = null;
                    collectGarbage();
                    break;
                case 52:
                    if (currentMenu[selectedIndex] == 64) {
                        stateStack = 0L;
                        pushState(5);
                        // When swapped and the player is first, only the return to state 5
                        // happens.
                        if (divisionSwapped && 0 == standingsOrder[0]) {
                            break;
                        }
                        int base;
                        if (divisionSwapped) {
                            base = 14;
                        } else {
                            base = 0;
                        }
                        byte first = standingsOrder[base];
                        byte second = standingsOrder[base + 1];
                        int exchange;
                        // exchange is 1 when the player holds place base or base + 1. In that case
                        // those two teams stay and every other team is swapped with its reserve.
                        // Otherwise only the teams in those two places are swapped.
                        if ((exchange = 0 != first && 0 != second ? 0 : 1) != 0) {
                            divisionSwapped = !divisionSwapped;
                        }
                        openResource("/o");
                        loadBuffer(0, 23010);
                        closeStream();
                        int dataPos = 0;
                        for (int team = 0; team < teamCount; team++) {
                            int current = teamEntries[dataPos];
                            // dataPos must advance by exactly three per team in both branches to
                            // stay aligned with the teamData triples.
                            if ((exchange ^ (first != team && second != team ? 0 : 1)) != 0) {
                                int replacement = reserveTeamOffsets[team];
                                teamEntries[dataPos++] = replacement;
                                teamEntries[dataPos++] = resourceBuffer[replacement] & 0xff;
                                teamEntries[dataPos++] = (resourceBuffer[replacement + 113] & 0xff) << 16
                                        | (resourceBuffer[replacement + 113 + 1] & 0xff) << 8
                                        | resourceBuffer[replacement + 113 + 2] & 0xff;
                                teamNames[team] = loadTeamShortName(replacement);
                                reserveTeamOffsets[team] = current;
                            } else {
                                dataPos += 3;
                            }
                            // Standings start over, with team k at place k.
                            standingsOrder[team] = (byte) team;
                        }
                        releaseBuffers();
                        currentRound = 0;
                        // 128 shorts give eight per team for 16 teams, matching the shift by 3
                        // used in applyScore.
                        teamStats = new short[128];
                        playerStatEntries = null;
                    }
                    break;
                case 54:
                    if (pendingAction == 0) {
                        if (currentMenu[selectedIndex] == 75) {
                            // Item 75 only switches on extendedMode and leaves the notice flag
                            // unsaved.
                            cursorEnabled = true;
                            break;
                        }
                        // Once noticeShown is 1, state 5 fills slot 1 with 6 instead of 54 on
                        // later visits.
                        noticeAccepted = 1;
                        setItemTarget(1, 6);
                        setItemTarget(19, 6);
                        saveSettings();
                    }
                    break;
                case 59:
                    // The table is reloaded and saved only when gameSettings[11] differs from
                    // screenParameter.
                    if (screenParameter != gameSettings[11]) {
                        strings = loadStringTable((char) (49 + gameSettings[11]), 356);
                        saveSettings();
                    }
                    break;
                case 60:
                    exitState60();
                    break;
                case 61:
                    // Clearing keys[4] stops a press made in state 61 from reaching the next
                    // state.
                    keyState[4] = 0;
                    GameController.stopSound();
                    break;
                case 64:
                    titleText = null;
                    break;
                case 65:
                    if (gameType > 5) {
                        variant = 0;
                    }
                    break;
                case 66:
                    titleText = null;
                    break;
                case 67:
                    if (Match.pendingEvent != -1) {
                        popState();
                    }
                    break;
                case 68:
                    // State 68 pops back only while levels remain.
                    if (Match.level < Match.levelCount - 1) {
                        popState();
                    }
                    break;
                case 71:
                    if (currentMenu[selectedIndex] != 62 && currentMenu[selectedIndex] != 63) {
                        break;
                    }
                    stateStack = 0L;
                    break;
                case 72:
                case 73:
                    releaseBuffers();
                    highScoreTable = null;
                    break;
                case 74:
                    if (pendingAction == 0) {
                        reloadAssets(true);
                        stateStack = 0L;
                    }
                    break;
                case 75:
                    trophyImage = null;
                    collectGarbage();
                    break;
                default:
                    break;
            }
            // Enter actions for states 14, 44 and 24/48 read previousState, so it has to be set
            // before the switch below.
            previousScreenState = currentScreenState;
            // state is assigned before the enter actions so branches shared by several states can
            // test which one was entered.
            switch (currentScreenState = pendingScreenState) {
                case 0:
                    strings = defaultLabels;
                    currentMenu = menuTable[0];
                    setItemLabel(68, 21);
                    setLanguageItemKind(0);
                    setItemTarget(68, 2);
                    rebuildItemList(-1);
                    leftSoftKeyTextIndex = 33;
                    rightSoftKeyTextIndex = -1;
                    break;
                case 1:
                    stateStack = 0L;
                    currentMenu = menuTable[2];
                    rebuildItemList(-1);
                    rightSoftKeyTextIndex = -1;
                    break;
                case 2:
                    stateStack = 0L;
                    currentMenu = menuTable[1];
                    rebuildItemList(-1);
                    rightSoftKeyTextIndex = -1;
                    break;
                case 3:
                    {
                        openResource("/0");
                        splashLogoImage = loadImage(0, 188);
                        splashFinalLogoImage = loadImage(188, 368);
                        releaseBuffers();
                        byte[] config;
                        // stored settings are discarded when they were saved by another version
                        if (midlet.getAppProperty("MIDlet-Version").hashCode() != (((config = loadRecord("cnf"))[0] & 0xff) << 24)
                                + ((config[1] & 0xff) << 16) + ((config[2] & 0xff) << 8) + (config[3] & 0xff)) {
                            challengeSaved = 0;
                            deleteRecord("fgc");
                            deleteRecord("fkc");
                            clearRecords(true);
                        } else {
                            firstRunDone = config[4];
                            gameSettings[11] = config[5];
                            // Byte 6 packs bit 0 into gameSettings[4], bit 1 into gameSettings[3], bits
                            // 2–3 into gameSettings[1] and bits 4–5 into gameSettings[0]. For example,
                            // 0x25 gives 1, 0, 1 and 2.
                            gameSettings[4] = config[6] & 1;
                            gameSettings[3] = config[6] >> 1 & 1;
                            gameSettings[1] = config[6] >> 2 & 3;
                            gameSettings[0] = config[6] >> 4 & 3;
                            noticeAccepted = config[7];
                            unlockMask = config[8] & 0xff;
                            savedCompetitionsMask = config[9];
                            // Three 16-bit big-endian record lengths follow, in the order cup,
                            // league, the remaining mode; bytes 16 to 17 hold savedCounter.
                            cupRecordLength = ((config[10] & 0xff) << 8) + (config[11] & 0xff);
                            leagueRecordLength = ((config[12] & 0xff) << 8) + (config[13] & 0xff);
                            mlRecordLength = ((config[14] & 0xff) << 8) + (config[15] & 0xff);
                            wonTrophyMask = (short) (((config[16] & 0xff) << 8) + (config[17] & 0xff));
                            challengeSaved = config[18];
                            // Unlock effects on menus are applied only outside restricted mode.
                            if (!demoEnabled) {
                                if ((unlockMask & 1) != 0) {
                                    setItemTarget(13, 4);
                                }
                                if ((unlockMask & 2) != 0) {
                                    setItemLocked(77, false);
                                    setItemLocked(81, false);
                                }
                            }
                        }
                        collectGarbage();
                        delayCounter = -1;
                        // The splash lasts 1500 ms from currentTime at entry.
                        deadlineMillis = startMillis + 1500L;
                        break;
                    }
                case 4:
                    GameController.playMusic(10);
                    break;
                case 5:
                    stateStack = 0L;
                    // menuVariant and restrictedMode together select one of menus 3 to 6.
                    if (upsellEnabled) {
                        if (demoEnabled) {
                            currentMenu = menuTable[6];
                        } else {
                            currentMenu = menuTable[5];
                        }
                    } else if (demoEnabled) {
                        currentMenu = menuTable[4];
                    } else {
                        currentMenu = menuTable[3];
                    }
                    if (!demoEnabled && noticeAccepted == 0) {
                        setItemTarget(1, 54);
                    } else {
                        setItemTarget(1, 6);
                    }
                    rebuildItemList(56);
                    rightSoftKeyTextIndex = -1;
                    // Returning to the main menu drops all per-game state and images. The value -1
                    // in gameMode and competitionType means nothing is chosen, and states 12 and
                    // 24/48 test for that.
                    gameSettings[7] = 0;
                    gameSettings[5] = 0;
                    gameSettings[6] = 0;
                    gameType = -1;
                    variant = -1;
                    homeTeamIndex = -1;
                    awayTeamIndex = -1;
                    homeTeamSection = -1;
                    awayTeamSection = -1;
                    homeFlagImage = null;
                    awayFlagImage = null;
                    homeKitImages = null;
                    awayKitImages = null;
                    slots = null;
                    matchTeamData[0] = null;
                    matchTeamData[1] = null;
                    teamEntries = null;
                    // The team table is gone, so exit 49's loadTeamShortNames must find no entries.
                    teamCount = 0;
                    teamStats = null;
                    standingsOrder = null;
                    reserveTeamOffsets = null;
                    playerStatEntries = null;
                    collectGarbage();
                    break;
                case 6:
                    loadingStep = -1;
                    // Only sounds numbered 10 and above are stopped here.
                    if (GameController.currentSound() >= 10) {
                        GameController.stopSound();
                    }
                    stateStack = 0L;
                    pushState(61);
                    if (0 == gameType) {
                        titleText = strings[94] + ' ' + strings[95 + gameSettings[1]] + '|' +
                                strings[120] + ' ' + strings[235 + gameSettings[0]];
                        break;
                    }
                    titleText = null;
                    break;
                case 11:
                    if (gameType == 2) {
                        currentMenu = menuTable[10];
                        cursorEnabled = false;
                    } else {
                        // The state sequence is pushed only on a fresh entry, when stateStack is
                        // 0, so re-entering 11 mid-sequence does not push it twice. Mode 3 gets 67
                        // where other modes get a second 38, 39 and 40.
                        if (stateStack == 0L) {
                            pushState(5);
                            pushState(66);
                            pushState(38);
                            pushState(39);
                            if (gameType == 3) {
                                pushState(67);
                            } else {
                                pushState(38);
                                pushState(39);
                                pushState(40);
                            }
                            prepareMatchTeams();
                        }
                        currentMenu = menuTable[11];
                    }
                    rebuildItemList(56);
                    leftSoftKeyTextIndex = 244;
                    rightSoftKeyTextIndex = 1;
                    break;
                case 12:
                    if (gameType == -1) {
                        currentMenu = menuTable[12];
                        rebuildItemList(56);
                    } else {
                        if (gameType == 2) {
                            currentMenu = menuTable[21];
                        } else if (gameType == 5) {
                            currentMenu = menuTable[22];
                        } else {
                            currentMenu = menuTable[20];
                        }
                        rebuildItemList(-1);
                    }
                    rightSoftKeyTextIndex = 1;
                    break;
                case 14:
                    if (previousScreenState == 60) {
                        loadAll(false);
                    }
                    if (defaultLabels != null && creditValueTexts != null) {
                        currentMenu = menuTable[40];
                    } else {
                        currentMenu = menuTable[41];
                    }
                    rebuildItemList(56);
                    rightSoftKeyTextIndex = 1;
                    break;
                case 15:
                case 16:
                case 17:
                    if (currentScreenState == 17) {
                        currentMenu = menuTable[43];
                        screenParameter = 75;
                    } else if (currentScreenState == 15) {
                        currentMenu = menuTable[42];
                        screenParameter = 121;
                    } else {
                        currentMenu = menuTable[44];
                        screenParameter = 204;
                    }
                    rebuildItemList(56);
                    rightSoftKeyTextIndex = 1;
                    break;
                case 18:
                case 19:
                    initHelpPageScreen();
                    break;
                case 20:
                    {
                        textLayoutSlots = new int[14];
                        // entryPairs holds two values per selection, placed at x 34 and x 82.
                        int pairIndex = selectedIndex << 1;
                        layoutTextItem(0, topicPreviewTexts[pairIndex], 34, 30, 0, false);
                        layoutTextItem(1, topicPreviewTexts[pairIndex + 1], 82, 30, 0, false);
                        leftSoftKeyTextIndex = -1;
                        rightSoftKeyTextIndex = 1;
                        break;
                    }
                case 21:
                    pageIndex = 0;
                    selectedIndex = 0;
                    leftSoftKeyTextIndex = -1;
                    rightSoftKeyTextIndex = 1;
                    advanceWindow(0);
                    break;
                case 22:
                case 23:
                    initUpsellScreen();
                    break;
                case 24:
                case 48:
                    {
                        currentMenu = menuTable[13];
                        int textIndex;
                        if (currentScreenState == 24) {
                            setItemTarget(11, 63);
                            titleTextIndex = 102;
                            if (gameType == 3) {
                                textIndex = 22;
                            } else {
                                textIndex = 103;
                            }
                        } else {
                            setItemTarget(11, 5);
                            titleTextIndex = 230;
                            if (gameType == 3) {
                                textIndex = 27;
                            } else {
                                textIndex = 272;
                            }
                        }
                        if (gameType == 3) {
                            titleText = strings[textIndex];
                        } else if (gameType != -1 && (gameType != 2 || cursorEnabled) && gameType != 5 && !demoEnabled) {
                            if (gameType != 0 && gameType != 1 && !cursorEnabled) {
                                titleText = strings[textIndex].replace('*', ' ');
                            } else {
                                // These branches need a '*' in the text, since indexOf or
                                // lastIndexOf returning -1 would make substring throw.
                                titleText = strings[textIndex].substring(0, strings[textIndex].lastIndexOf(42)).replace('*', ' ');
                            }
                        } else {
                            titleText = strings[textIndex].substring(0, strings[textIndex].indexOf(42));
                        }
                        textBoxHeight = measureTextHeight(titleText) + 8;
                        rebuildItemList(-1);
                        // + binds tighter than >>, so this adds (boxWidth + 8) / 2. For example, a
                        // box width of 100 adds 54.
                        menuTopY += textBoxHeight + 8 >> 1;
                        rightSoftKeyTextIndex = 1;
                        break;
                    }
                case 25:
                    if (gameType > 5) {
                        currentMenu = menuTable[8];
                    } else {
                        currentMenu = menuTable[7];
                        openResource("/k");
                        pitchPreviewImage = loadImage(0, 2184);
                        releaseBuffers();
                    }
                    rebuildItemList(56);
                    rightSoftKeyTextIndex = 1;
                    leftSoftKeyTextIndex = 244;
                    break;
                case 26:
                    currentMenu = menuTable[30];
                    if (gameType == 3) {
                        titleTextIndex = 14;
                        setItemLabel(26, 39);
                        setItemTarget(26, 38);
                        setItemTarget(27, 6);
                        byte[] record = loadRecord("fkcp");
                        savedChallengeLevel = record[0] & 0xff;
                        savedChallengeLives = record[1] & 0xff;
                        savedChallengeScore = ((record[2] & 0xff) << 8) + (record[3] & 0xff);
                        savedChallengeDifficulty = record[8] & 0xff;
                        titleText = strings[12] + ' ' + (savedChallengeLevel + 1) + " - " +
                                strings[34] + ' ' + savedChallengeLives + '|' + strings[30] + ' ' +
                                savedChallengeScore + " - " + strings[16] + ' ' +
                                strings[17 + savedChallengeDifficulty];
                    } else {
                        setCompetitionTitle();
                        byte[] record;
                        if (gameType == 7) {
                            record = loadRecord("cup");
                        } else if (gameType == 6) {
                            record = loadRecord("lg");
                        } else {
                            record = loadRecord("ml");
                        }
                        // The preview reads into savedCompetitionType and savedDifficulty so the
                        // active competitionType and gameSettings[1] stay unchanged until the game is
                        // actually loaded on exit.
                        savedGameVariant = (byte) ((record[0] & 0xf0) >> 4);
                        savedGameDifficulty = record[0] & 0xf;
                        currentRound = record[1] & 0xff;
                        if (gameType == 7) {
                            groupStage = record[2] == 15;
                            switch (savedGameVariant) {
                                case 1:
                                    titleStringIndex = 85;
                                    break;
                                case 2:
                                    titleStringIndex = 81;
                                    break;
                                case 3:
                                    titleStringIndex = 82;
                                    break;
                                default:
                                    titleStringIndex = 84;
                                    break;
                            }
                        } else if (savedGameVariant == 1) {
                            if (gameType == 6) {
                                titleStringIndex = 240;
                            } else {
                                titleStringIndex = 296;
                            }
                        } else if (gameType == 6) {
                            titleStringIndex = 54;
                        } else {
                            titleStringIndex = 294;
                        }
                        if (gameType == 7) {
                            setItemLabel(26, 242);
                            if (groupStage) {
                                setItemTarget(27, 35);
                            } else {
                                setItemTarget(27, 33);
                            }
                        } else if (gameType == 8 && currentRound == 15) {
                            setItemLabel(26, 243);
                            setItemTarget(27, 52);
                        } else {
                            setItemLabel(26, 243);
                            setItemTarget(27, 34);
                        }
                        // matchSetup[0] is cleared so that state 38 routes through nextStep rather
                        // than queuedStep.
                        matchTeamData[0] = null;
                        titleText = strings[titleStringIndex] + " - " + strings[89] + ' ' +
                                (currentRound + 1) + '|' + strings[94] + ' ' +
                                strings[95 + savedGameDifficulty];
                    }
                    rebuildItemList(56);
                    selectedIndex = 1;
                    leftSoftKeyTextIndex = 244;
                    rightSoftKeyTextIndex = 1;
                    break;
                case 27:
                    currentRound = 0;
                    variant = -1;
                    setCompetitionTitle();
                    homeTeamSection = -1;
                    if (gameType != 7) {
                        currentMenu = menuTable[32];
                    } else {
                        currentMenu = menuTable[31];
                    }
                    rebuildItemList(56);
                    rightSoftKeyTextIndex = 1;
                    break;
                case 28:
                    setCompetitionTitle();
                    currentMenu = menuTable[35];
                    rebuildItemList(56);
                    rightSoftKeyTextIndex = 1;
                    break;
                case 29:
                    leftSoftKeyTextIndex = -1;
                    rightSoftKeyTextIndex = 1;
                    openResource("/o");
                    loadBuffer(0, 23010);
                    closeStream();
                    openResource("/p");
                    // Both "/o" and "/p" stay open, each parsed after its read; exit from 29
                    // closes them.
                    loadSecondBuffer(0, 30956);
                    closeStream();
                    break;
                case 30:
                case 31:
                    homeTeamSection = -1;
                    if (currentScreenState == 31) {
                        currentMenu = menuTable[34];
                    } else {
                        currentMenu = menuTable[33];
                    }
                    rebuildItemList(56);
                    rightSoftKeyTextIndex = 1;
                    screenParameter = 0;
                    break;
                case 32:
                    setupOpponents();
                    break;
                case 33:
                    leftSoftKeyTextIndex = 244;
                    rightSoftKeyTextIndex = 1;
                    openResource("/k");
                    bracketTrophyImage = loadImage(6377, 870);
                    releaseBuffers();
                    collectGarbage();
                    break;
                case 34:
                    firstVisible = 0;
                    screenParameter = 3;
                    // Three rows are listed, from listStart 0 to listEnd 3.
                    lastVisible = firstVisible + screenParameter;
                    rightSoftKeyTextIndex = 1;
                    if (gameType == 8 && currentRound == 15 && fixtureCount == 0) {
                        leftSoftKeyTextIndex = -1;
                        break;
                    }
                    leftSoftKeyTextIndex = 244;
                    break;
                case 35:
                    selectedIndex = 0;
                    firstVisible = 0;
                    leftSoftKeyTextIndex = 244;
                    rightSoftKeyTextIndex = 1;
                    break;
                case 36:
                    prepareMatches();
                    break;
                case 38:
                    initSlotLayout();
                    break;
                case 39:
                    initTeamSelectScreen();
                    break;
                case 40:
                    initKitSelectScreen();
                    break;
                case 41:
                    initPreMatchMenu();
                    break;
                case 42:
                    selectedIndex = 0;
                    leftSoftKeyTextIndex = -1;
                    rightSoftKeyTextIndex = 1;
                    firstVisible = 0;
                    lastVisible = 7;
                    activeMenu = -1;
                    // 14483473 is 0xDD0011 as RGB.
                    highlightColor = 14483473;
                    showFitness = false;
                    break;
                case 43:
                    initFormationScreen();
                    break;
                case 44:
                    if (previousScreenState == 60) {
                        loadAll(true);
                    }
                    currentMenu = menuTable[23];
                    rebuildItemList(56);
                    rightSoftKeyTextIndex = 1;
                    break;
                case 45:
                    initPeriodBreakMenu();
                    break;
                case 46:
                    initMatchStatsScreen();
                    break;
                case 47:
                    initMatchScorersScreen();
                    break;
                case 49:
                    initPostMatchMenu();
                    break;
                case 50:
                    initCelebrationScreen();
                    break;
                case 51:
                    initUnlockScreen();
                    break;
                case 52:
                    initCompetitionEndMenu();
                    break;
                case 54:
                    initFirstMatchPrompt();
                    break;
                case 55:
                    delayCounter = 27;
                    break;
                case 56:
                    initTrophyRoomScreen();
                    break;
                case 57:
                    initResetConfirmScreen();
                    break;
                case 58:
                    resetAllProgress();
                    break;
                case 59:
                    initLanguageMenu();
                    break;
                case 60:
                    enterState60();
                    break;
                case 61:
                    enterState61();
                    break;
                case 62:
                    baseWidth = 18;
                    break;
                case 63:
                    saveSettings();
                    break;
                case 64:
                    enterState64();
                    break;
                case 65:
                    setItemSaveTarget(23, (byte) 1);
                    setItemSaveTarget(24, (byte) 2);
                    setItemSaveTarget(25, (byte) 4);
                    currentMenu = menuTable[29];
                    rebuildItemList(56);
                    rightSoftKeyTextIndex = 1;
                    break;
                case 66:
                    initGameModeMenu();
                    break;
                case 67:
                    enterState67();
                    break;
                case 68:
                    enterState68();
                    break;
                case 69:
                    enterState69();
                    break;
                case 70:
                    enterState70();
                    break;
                case 71:
                    enterState71();
                    break;
                case 72:
                case 73:
                    enterState72();
                    break;
                case 74:
                    enterState74();
                    break;
                case 75:
                    enterState75();
                    break;
                case 76:
                    textBoxHeight = measureTextHeight(strings[92]) + 8;
                    leftSoftKeyTextIndex = 244;
                    rightSoftKeyTextIndex = 1;
                    break;
                default:
                    break;
            }
            pendingAction = -1;
            redrawFlags = -1;
        }
        switch (currentScreenState) {
            case 0:
                runLanguageMenu();
                break;
            case 1:
                runSoundQuestion();
                break;
            case 2:
                runFirstSoundQuestion();
                break;
            case 3:
                updateSplash();
                break;
            case 4:
                runTitleScreen();
                break;
            case 5:
                runMainMenu();
                break;
            case 6:
                runLoading();
                break;
            case 11:
                paintStartScreen();
                break;
            case 12:
                paintSettingsMenu();
                break;
            case 14:
                paintHelpMenu();
                break;
            case 15:
            case 16:
            case 17:
                paintTextScreen();
                break;
            case 18:
            case 19:
                paintHelpPageScreen();
                break;
            case 20:
                paintOptionSelectScreen();
                break;
            case 21:
                paintAboutScreen();
                break;
            case 22:
            case 23:
                openUrlScreen();
                break;
            case 24:
            case 48:
                paintQuitConfirmScreen();
                break;
            case 25:
                runOptionMenu();
                break;
            case 26:
                paintSavedGameScreen();
                break;
            case 27:
                paintCompetitionTypeMenu();
                break;
            case 28:
                paintFixturesOrScorersMenu();
                break;
            case 29:
                paintRankingScreen();
                break;
            case 30:
            case 31:
                paintBannerScreen();
                break;
            case 32:
                paintIntroScreen();
                break;
            case 33:
                paintBracketScreen();
                break;
            case 34:
                paintLeagueTableScreen();
                break;
            case 35:
                paintGroupScreen();
                break;
            case 36:
                paintMatchListScreen();
                break;
            case 38:
                drawSlotGrid();
                break;
            case 39:
                paintTeamSelectScreen();
                break;
            case 40:
                paintKitSelectScreen();
                break;
            case 41:
                paintPreMatchMenu();
                break;
            case 42:
                paintLineupScreen();
                break;
            case 43:
                paintFormationScreen();
                break;
            case 44:
                paintTeamManagementMenu();
                break;
            case 45:
                paintPeriodBreakMenu();
                break;
            case 46:
                drawStatsScreen();
                break;
            case 47:
                paintMatchScorersScreen();
                break;
            case 49:
                paintPostMatchMenu();
                break;
            case 50:
                paintCelebrationScreen();
                break;
            case 51:
                paintUnlockScreen();
                break;
            case 52:
                paintCompetitionEndMenu();
                break;
            case 54:
                paintFirstMatchPrompt();
                break;
            case 55:
                paintWaitMessageScreen();
                break;
            case 56:
                paintTrophyRoomScreen();
                break;
            case 57:
                paintResetConfirmScreen();
                break;
            case 58:
                drawWaitScreen();
                break;
            case 59:
                paintLanguageMenu();
                break;
            case 60:
                updateState60();
                break;
            case 61:
                updateState61();
                break;
            case 62:
                // State 62 waits frame by frame for Match to stop before finishExit runs.
                if (Match.running) {
                    Match.shutdown();
                    break;
                }
                setScreenState(-1);
                break;
            case 63:
                // Settings were already saved on entering 63, so the MIDlet can end here.
                midlet.notifyDestroyed();
                break;
            case 64:
                updateState64();
                break;
            case 65:
                runCompetitionsMenu();
                break;
            case 66:
                paintGameModeMenu();
                break;
            case 67:
                updateState67();
                break;
            case 68:
                updateState68();
                break;
            case 69:
                updateState69();
                break;
            case 70:
                updateState70();
                break;
            case 71:
                updateState71();
                break;
            case 72:
            case 73:
                updateState72();
                break;
            case 74:
                updateState74();
                break;
            case 75:
                updateState75();
                break;
            case 76:
                updateState76();
                break;
            default:
                break;
        }
        // Bit 0 stays set: the soft keys are redrawn every frame, the background only after a change.
        redrawFlags = 1;
        latchKeyState();
        // Each frame requests the next one, so any update that returns early still keeps the loop
        // running.
        GameController.display.callSerially(this);
    }


    @Override
    public final void hideNotify() {
        // When counter is exactly 1, the hide event only advances counter and does not pause.
        if (counter == 1) {
            counter++;
        } else {
            GameController.pause();
            if (currentScreenState == 61) {
                Match.wasHidden = true;
            }
        }
    }

    @Override
    public final void showNotify() {
        GameController.resume();
        heldKeyBits = 0;
        redrawFlags = -1;
        // serviceRepaints forces the repaint to finish before showNotify returns.
        repaint();
        serviceRepaints();
    }

    // RC4 key schedule
    private void initKey(byte[] key) {
        for (int i = 0; i < 256; i++) {
            keyBuffer[i] = (byte) i;
        }
        int j = 0;
        for (int k = 0; k < 256; k++) {
            j = j + keyBuffer[k] + key[k % key.length] & 0xff;
            byte tmp = keyBuffer[k];
            keyBuffer[k] = keyBuffer[j];
            keyBuffer[j] = tmp;
        }
        streamPos = 0;
        loopDone = 0;
    }

    /**
     * Walks the bytes from last to first, with hash = hash * 147 XOR byte. An empty name gives
     * 147, and "A" gives 147*147 ^ 65 = 21544.
     */
    private static final int hashName(String name) {
        byte[] bytes = name.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while (length > 0) {
                length--;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception e) {
            return hash;
        }
    }

    public static long getTime() {
        // This returns 0 until counter reaches 1.
        return counter >= 1 ? System.currentTimeMillis() : 0L;
    }

    public static InputStream getResource(Class type, String path) {
        if (counter >= 1) {
            if (type != null) {
                return type.getResourceAsStream(path);
            } else {
                // A relative name would be resolved against the package of String's class, so the
                // path is made absolute.
                if (!path.startsWith("/")) {
                    path = new StringBuffer().append("/").append(path).toString();
                }
                return "".getClass().getResourceAsStream(path);
            }
        }
        return null;
    }

    // Each char is decremented by one and XORed with its index
    private String decodeString(String s) {
        char[] cs = new char[s.length()];
        s.getChars(0, s.length(), cs, 0);
        int shift = (char) 0;
        for (int i = 0; i < cs.length; i++) {
            cs[i] = (char) ((cs[i] - 1) ^ shift++);
        }
        return new String(cs);
    }

    // RC4 keystream XOR
    private void crypt(byte[] input, int inOff, byte[] output, int outOff, int len) {
        int x = streamPos;
        int y = loopDone;
        for (int n = 0; n < len; n++) {
            x = x + 1 & 0xff;
            y = y + keyBuffer[x] & 0xff;
            byte tmp = keyBuffer[x];
            keyBuffer[x] = keyBuffer[y];
            keyBuffer[y] = tmp;
            // Signed bytes are summed and then masked, which gives the same index as unsigned
            // addition mod 256.
            output[outOff + n] = (byte) (input[inOff + n] ^ keyBuffer[keyBuffer[x] + keyBuffer[y] & 0xff]);
        }
        streamPos = x;
        loopDone = y;
    }

    // SHA-1 state reset
    private final void resetDigest() {
        sha1H0 = 1732584193;
        height = -271733879;
        sha1H2 = -1732584194;
        bufferIndex = 271733878;
        mapHeight = 0;
        byteCount = 0L;
        bufferLength = 0;
        mapHeight = -1009589776;
        block = new byte[64];
        rowOffsets = new int[80];
    }

    private static void writeInt(byte[] buf, int off, int value) {
        buf[off] = (byte) (value >>> 24);
        buf[off + 1] = (byte) (value >>> 16);
        buf[off + 2] = (byte) (value >>> 8);
        buf[off + 3] = (byte) value;
    }

    private void processBlock(byte[] input, int off) {
        int[] words = rowOffsets;
        int t = 0;
        while (t < 16) {
            // The first byte is not masked because shifting it left by 24 discards its
            // sign-extension bits.
            words[t] = (input[off] << 24)
                    | ((input[off + 1] & 0xff) << 16)
                    | ((input[off + 2] & 0xff) << 8)
                    | (input[off + 3] & 0xff);
            t++;
            off += 4;
        }
        for (int i3 = 16; i3 < 80; i3++) {
            int x = words[i3 - 3] ^ words[i3 - 8] ^ words[i3 - 14] ^ words[i3 - 16];
            words[i3] = (x << 1) | (x >>> 31);
        }
        int hA = sha1H0;
        int hB = height;
        int hC = sha1H2;
        int hD = bufferIndex;
        int hE = mapHeight;
        int round;
        for (round = 0; round < 20; round++) {
            int temp = ((hA << 5) | (hA >>> 27))
                    + ((hB & hC) | (~hB & hD))
                    + hE + words[round] + 1518500249;
            hE = hD;
            hD = hC;
            hC = (hB << 30) | (hB >>> 2);
            hB = hA;
            hA = temp;
        }
        for (; round < 40; round++) {
            int temp = ((hA << 5) | (hA >>> 27))
                    + (hB ^ hC ^ hD)
                    + hE + words[round] + 1859775393;
            hE = hD;
            hD = hC;
            hC = (hB << 30) | (hB >>> 2);
            hB = hA;
            hA = temp;
        }
        for (; round < 60; round++) {
            int temp = ((hA << 5) | (hA >>> 27))
                    + ((hB & hC) | (hB & hD) | (hC & hD))
                    + hE + words[round] - 1894007588;
            hE = hD;
            hD = hC;
            hC = (hB << 30) | (hB >>> 2);
            hB = hA;
            hA = temp;
        }
        for (; round < 80; round++) {
            int temp = ((hA << 5) | (hA >>> 27))
                    + (hB ^ hC ^ hD)
                    + hE + words[round] - 899497514;
            hE = hD;
            hD = hC;
            hC = (hB << 30) | (hB >>> 2);
            hB = hA;
            hA = temp;
        }
        sha1H0 += hA;
        height += hB;
        sha1H2 += hC;
        bufferIndex += hD;
        mapHeight += hE;
        // byteCount counts bits, 512 per 64-byte block, as needed for the length field in the
        // padding.
        byteCount += 512L;
    }

    private final void finishDigest(byte[] out, int outOff) {
        byte[] buf = block;
        if (buf != null) {
            int n = bufferLength;
            long bits = byteCount + (n << 3);
            // Padding starts with 0x80. If fewer than 8 bytes remain for the 64-bit length, an
            // extra block is processed first.
            buf[n++] = (byte) -128;
            if (n > 56) {
                while (n < 64) {
                    buf[n++] = (byte) 0;
                }
                processBlock(buf, 0);
                n = 0;
            }
            while (n < 56) {
                buf[n++] = (byte) 0;
            }
            writeInt(buf, 56, (int) (bits >> 32));
            writeInt(buf, 60, (int) bits);
            processBlock(buf, 0);
            // Clearing block makes later calls skip the padding and only rewrite the same hash.
            block = null;
            rowOffsets = null;
        }
        writeInt(out, outOff, sha1H0);
        writeInt(out, outOff + 4, height);
        writeInt(out, outOff + 8, sha1H2);
        writeInt(out, outOff + 12, bufferIndex);
        writeInt(out, outOff + 16, mapHeight);
    }

    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    /**
     * Requires resetDigest first. Leftover bytes (fewer than 64) stay in block until the next call
     * or finishDigest.
     */
    private final void update(byte[] in, int off, int len) {
        if (bufferLength > 0) {
            int fill = 64 - bufferLength;
            if (len >= fill) {
                System.arraycopy(in, off, block, bufferLength, fill);
                processBlock(block, 0);
                bufferLength = 0;
                off += fill;
                len -= fill;
            }
        }
        while (len >= 64) {
            processBlock(in, off);
            off += 64;
            len -= 64;
        }
        System.arraycopy(in, off, block, bufferLength, len);
        bufferLength += len;
    }

    public static Displayable getCurrentDisplayable() {
        if (Display.getDisplay(appMidlet).getCurrent() == null) {
            return null;
        }
        if (counter < 1) {
            return null;
        }
        return Display.getDisplay(appMidlet).getCurrent();
    }

    public void cleanup() throws Exception {
        ((GameController) appMidlet).releaseResources();
        ((GameController) appMidlet).quit();
    }

    private void onIdle() {
    }

    public GameCanvas(MIDlet midlet, int mode) {
        bufferSize = 64;
        duration = 2048L;
        baseSeed = 0;
        appMidlet = midlet;
        loadImages();
        Display.getDisplay(appMidlet).setCurrent(this);
    }

    public void startThread() {
        new Thread(this).start();
    }

    private void advanceState() {
        counter++;
    }

    /**
     * Four black copies offset by one pixel, then white on top, give outlined text. Anchor 20 is
     * TOP | LEFT.
     */
    private static final void DrawEffect(Graphics graphics, 
            String text, int x, int y) {
        graphics.setColor(0);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 20);
    }

    private static int readInt(byte[] src, int off) {
        return (src[off] & 0xff) << 24
                | (src[off + 1] & 0xff) << 16
                | (src[off + 2] & 0xff) << 8
                | src[off + 3] & 0xff;
    }

    /**
     * Layout of enc: byte 0 must equal animPhase, and bytes 1..7 plus the key are hashed with
     * SHA-1 to form the RC4 key. The data from byte 8 on is ciphertext. The plaintext holds a
     * 4-byte output length, a 4-byte flag that must be -1, the payload, and then a 20-byte SHA-1
     * of enc[0..8) plus everything before that digest. For example, 100 input bytes give 92 plain
     * bytes, a digest at plain[72..92) and a 64-byte payload.
     */
    private byte[] decryptData(byte[] key, byte[] enc) {
        int length = enc.length;
        // The minimum is 36 bytes: 8 header bytes, 8 plaintext header bytes and 20 digest bytes.
        if (length >= 8 + 28 && enc[0] == animPhase) {
            resetDigest();
            update(enc, 1, 1 + 6);
            update(key, 0, key.length);
            initKey(digest());
            // This is the RC4 keystream on a freshly keyed schedule, so the same call would also
            // encrypt.
            byte[] plain = new byte[length - 8];
            crypt(enc, 8, plain, 0, length - 8);
            resetDigest();
            update(enc, 0, 8);
            update(plain, 0, length - 28);
            byte[] check = digest();
            for (int i = 0; i < 20; i++) {
                if (check[i] != plain[length - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }
            int plainLen = readInt(plain, 0);
            int flag = readInt(plain, 4);
            // A negative length, or one shorter than the payload, throws here or in the copy
            // below. loadData turns that into null.
            byte[] out = new byte[plainLen];
            if (flag == -1) {
                System.arraycopy(plain, 8, out, 0, length - 28 - 8);
                return out;
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    private byte[] loadData() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("bc7<=7c1").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("71d4=261").getBytes(), 0, key, 8, 8);
            return decryptData(key, data);
        } catch (Exception e) {
            return null;
        }
    }

    private void loadImages() {
        try {
            data = loadData();
            int pos = 0;
            for (int i = 0; i < encodedStrings.length; i++) {
                // Each four big-endian bytes become one entry, written as a decimal string.
                encodedStrings[i] = new StringBuffer().append("").append(
                        (data[pos] & 0xff) << 24
                        | (data[pos + 1] & 0xff) << 16
                        | (data[pos + 2] & 0xff) << 8
                        | data[pos + 3] & 0xff).toString();
                pos += 4;
            }
            // The image bytes always start at offset 80, whatever the number of entries read.
            loadingImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (loadingImage == null) {
                appMidlet.notifyDestroyed();
            }
        } catch (Exception e) {
            data = null;
            appMidlet.notifyDestroyed();
        }
    }


    /**
     * Returns true on a mismatch, that is, when the entry's hash minus baseSeed differs from the
     * stored value.
     */
    public static boolean checkHash19() {
        return expected19 != (long) hashName(encodedStrings[19]) - baseSeed;
    }

    public static boolean checkHash3() {
        return expected3 != (long) hashName(encodedStrings[3]) - baseSeed;
    }

    public static boolean checkHash12() {
        return expected12 != hashName(encodedStrings[12]) - baseSeed;
    }

    /**
     * While the gate counter is below 1 this is the protection thread: it shows the splash for
     * duration ms while paint prepares the 20 strings, runs the hash checks and only then opens
     * the gate and starts the game. After that it is the frame loop that callSerially runs.
     */
    public final void run() {
        if (counter < 1) {
            long end = System.currentTimeMillis() + duration;
            try {
                while (loadingImage != null && (decodeCount < 20 || System.currentTimeMillis() < end)) {
                    repaint();
                    serviceRepaints();
                    Thread.sleep(50);
                }
                if (checkHash3() || checkHash12() || checkHash19()) {
                    cleanup();
                    return;
                }
            } catch (Throwable t) {
                appMidlet.notifyDestroyed();
                return;
            }
            advanceState();
            showGame(appMidlet);
            return;
        }
        // About 20 frames a second while the canvas is shown.
        long w = startMillis + 50 - getTime();
        if (w > 0 && w <= 50 && isShown()) {
            try {
                Thread.sleep(w);
            } catch (InterruptedException e) {
            }
        }
        startMillis = getTime();
        repaint();
    }

    /**
     * Starts the game behind the protection check: the canvas of GameCanvas(MIDlet), which
     * enters state 64, becomes current and its callSerially frame loop starts.
     */
    public static final GameCanvas showGame(MIDlet midlet) {
        GameCanvas canvas = new GameCanvas(midlet);
        GameController.display.setCurrent(canvas);
        GameController.display.callSerially(canvas);
        return canvas;
    }

    /**
     * Requests the state that paint enters at the start of the next frame. A state of -1 goes
     * back to the state on top of the stack; any other state pushes the current one first.
     */
    public static final void setScreenState(int state) {
        if (state < 0) {
            pendingScreenState = popState();
        } else {
            pushState(currentScreenState);
            pendingScreenState = state;
        }
    }

    /**
     * The back stack lives in stateStack, 7 bits a state with the top in the low bits; 0 is empty.
     */
    public static final void pushState(int state) {
        stateStack = stateStack << 7 | state;
    }

    public static final int popState() {
        int state = (int) (stateStack & 0x7F);
        stateStack >>>= 7;
        return state;
    }

    /**
     * Loads the default font A and its character map from the open "/0", after the fonts B and C.
     */
    private static final void initDefaultFont() {
        buildInverseTable(defaultCharMap, 4960, 93);
        BitmapFont font = defaultFont = new BitmapFont(1, readBytes(5053, 372), null);
        font.images[0] = loadImage(5425, 2000);
        font.metrics[0] = readBytes(7425, 372);
        font.prepare(0);
    }

    /**
     * The explanation bar between the title and the list.
     */
    private static final void drawInfoPanel() {
        if (titleText != null) {
            drawInfoBar(titleText, menuTopY - textBoxHeight - 5);
        }
    }

    /**
     * Boot state: the splash starts on a white screen.
     */
    private static final void enterState64() {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 160);
    }

    private static final void updateState64() {
        setScreenState(3);
    }

    /**
     * The pause menu over the frozen match. Back and Resume pop the 61 kept under it; 14 and 44 pop
     * that entry when they come back, so it is pushed again only when it is not on top.
     */
    private static final void enterState60() {
        Match.setPaused(true);
        if ((stateStack & 0x7F) != 61) {
            pushState(61);
        }
        if (gameType == 3) {
            saveChallenge();
        }
        currentMenu = menuTable[15];
        textBoxHeight = 0;
        rebuildItemList(-1);
        rightSoftKeyTextIndex = 1;
    }

    /**
     * Back in the match: the engine takes the lineup's substitutions and formation; a level tie in the
     * cup's knock-out goes to extra time and penalties.
     */
    private static final void enterState61() {
        Match.resume(gameType == 7 && !groupStage);
    }

    /**
     * Free-kick challenge set-up: the player picks the kicker from the squad (Match.challengeKicker, mapped
     * as exit 26 maps a saved style), then 11.
     */
    private static final void enterState67() {
        prepareMatchTeams();
        homeFormation = buildFormationTable(0);
        Match.pendingEvent = -1;
        selectedIndex = 0;
        firstVisible = 0;
        lastVisible = 7;
        highlightColor = 14483473;
        showFitness = false;
        leftSoftKeyTextIndex = 244;
        rightSoftKeyTextIndex = 1;
    }

    /**
     * Level passed, over the frozen match: saves the next level, then back to the match (the exit
     * pops the entry pushed here) or, after the last level, 70. Before the last one, Quit asks 74.
     */
    private static final void enterState68() {
        setChallengeSummary(11);
        leftSoftKeyTextIndex = 282;
        rightSoftKeyTextIndex = -1;
        if (Match.level < Match.levelCount - 1) {
            saveChallenge();
            rightSoftKeyTextIndex = 102;
        }
    }

    // The challenge is lost (69) or completed (70): the save goes, the menus come back.
    private static final void enterState69() {
        if (flagSheetImage == null) {
            reloadAssets(true);
        }
        deleteRecord("fkcp");
        challengeSaved = 0;
        saveSettings();
        setChallengeSummary(13);
        leftSoftKeyTextIndex = 244;
        rightSoftKeyTextIndex = -1;
    }

    private static final void enterState70() {
        enterState69();
        titleTextIndex = 15;
    }

    private static final void enterState71() {
        if (flagSheetImage == null) {
            reloadAssets(true);
        }
        currentMenu = menuTable[16];
        rebuildItemList(56);
        rightSoftKeyTextIndex = -1;
    }

    // High scores: 72 reads "fgc", 73 "fkc"; team names and flags come from "/o", kept until exit.
    private static final void enterState72() {
        loadHighScores(currentScreenState == 72);
        openResource("/o");
        loadBuffer(0, 23010);
        leftSoftKeyTextIndex = -1;
        rightSoftKeyTextIndex = 1;
    }

    // "Abandon?" over the frozen match; Yes (item 56) leaves for 5 through the exit code.
    private static final void enterState74() {
        if (gameType == 3) {
            saveChallenge();
        }
        currentMenu = menuTable[17];
        textBoxHeight = measureTextHeight(strings[22]) + 8;
        rebuildItemList(-1);
        menuTopY += textBoxHeight + 8 >> 1;
        rightSoftKeyTextIndex = 1;
    }

    /**
     * New record: Match.challengeScore goes into its row of "fkc" ("fgc" in mode 4), screenParameter
     * keeps the row (5 = none). Match.goals holds the score and the old best for updateSaveFlags.
     */
    private static final void enterState75() {
        boolean challengeMatchScores = gameType == 4;
        int value = Match.challengeScore;
        loadHighScores(challengeMatchScores);
        Match.goals[0] = value;
        Match.goals[1] = highScoreTable[2];
        int rank = 5;
        while (rank > 0 && value > highScoreTable[rank * 3 - 1]) {
            rank--;
        }
        if (rank < 5) {
            byte[] block = new byte[25];
            int from = 0;
            for (int row = 0; row < 5; row++) {
                int team = matchTeamData[0][0];
                int score = value;
                if (row != rank) {
                    team = highScoreTable[from + 1];
                    score = highScoreTable[from + 2];
                    from += 3;
                }
                int off = row * 5;
                block[off] = (byte) row;
                block[off + 1] = (byte) (team >> 8);
                block[off + 2] = (byte) team;
                block[off + 3] = (byte) (score >> 8);
                block[off + 4] = (byte) score;
            }
            saveRecord(challengeMatchScores ? "fgc" : "fkc", block, 25);
        }
        highScoreTable = null;
        screenParameter = rank;
        openResource("/k");
        trophyImage = loadImage(8923, 404);
        releaseBuffers();
        GameController.playMusic(13);
        leftSoftKeyTextIndex = 244;
        rightSoftKeyTextIndex = -1;
    }

    private static final void updateState60() {
        dispatchSoftKeys();
        updateCursor(true);
        if ((redrawFlags & ~1) != 0) {
            Match.drawPlayfield();
            drawMenuCaption(9);
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    /**
     * One match frame. The pause key and a hidden screen open 60, whose enter pushes 61 itself, so
     * 60 is set directly; half time, full time and the challenge screens push 61.
     */
    private static final void updateState61() {
        int state = Match.update();
        if (state == 60) {
            pendingScreenState = 60;
        } else if (state != 0) {
            setScreenState(state);
        }
    }

    private static final void updateState67() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            // As 41 does in mode 4: the team choice of 39 starts again.
            slots = null;
            homeTeamIndex = -1;
            awayTeamIndex = -1;
            matchTeamData[0] = null;
            matchTeamData[1] = null;
            awayFlagImage = null;
            homeFlagImage = null;
            // 39 pushed itself before opening 67; the exit drops that second copy.
            if ((stateStack >> 7 & 0x7F) == 39) {
                Match.pendingEvent = 39;
            }
            setScreenState(-1);
            return;
        }
        if (pendingAction == 0) {
            int style = selectedIndex;
            if (style >= 11) {
                activeMenu = style == 11 ? 0 : 10;
                swapSlots(activeMenu, style);
                style = activeMenu;
            }
            Match.challengeKicker = style;
            setScreenState(11);
        } else {
            scrollLineup();
        }
        if (redrawFlags != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(10, animIndex);
        }
        drawLineup(false);
        drawSoftKeyLabels();
    }

    private static final void updateState68() {
        dispatchSoftKeys();
        if (pendingAction != -1) {
            titleText = null;
            if (pendingAction == 1) {
                setScreenState(74);
            } else if (Match.level < Match.levelCount - 1) {
                setScreenState(61);
            } else {
                setScreenState(70);
            }
        }
        if ((redrawFlags & ~1) != 0) {
            Match.drawPlayfield();
            drawMenuCaption(titleTextIndex);
            drawInfoPanel();
        }
        drawSoftKeyLabels();
    }

    // A score that beats the last row of the table goes to 75, any other to 71.
    private static final void updateState69() {
        dispatchSoftKeys();
        if (pendingAction == 0) {
            titleText = null;
            loadHighScores(gameType == 4);
            if (Match.challengeScore > highScoreTable[14]) {
                setScreenState(75);
            } else {
                setScreenState(71);
            }
            highScoreTable = null;
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawMenuCaption(titleTextIndex);
            drawInfoPanel();
        }
        drawSoftKeyLabels();
    }

    private static final void updateState70() {
        updateState69();
    }

    private static final void updateState71() {
        dispatchSoftKeys();
        updateCursor(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(21, titleTextY);
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void updateState72() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(currentScreenState == 72 ? 24 : 21, titleTextY);
            drawDivider(36);
            int rowY = 39;
            for (int i = 0; i < 15; i += 3) {
                int team = highScoreTable[i + 1];
                rowY = drawTableRow(rowY, highScoreTable[i] + 1, resourceBuffer[team] & 0xff, loadTeamShortName(team),
                        String.valueOf(highScoreTable[i + 2]), 13421772, 7829367);
            }
            drawDivider(rowY - 1);
            drawWrappedText(strings[currentScreenState == 72 ? 285 : 192], '|', 64, 132, 3, -1);
        }
        drawSoftKeyLabels();
    }

    private static final void updateState74() {
        dispatchSoftKeys();
        updateCursor(true);
        if ((redrawFlags & ~1) != 0) {
            Match.drawPlayfield();
            drawMenuCaption(102);
            drawInfoBar(strings[22], menuTopY - textBoxHeight - 5);
        }
        drawItemList(null);
        drawSoftKeyLabels();
    }

    private static final void updateState75() {
        dispatchSoftKeys();
        if (pendingAction == 0) {
            setScreenState(71);
            if (gameType == 4) {
                // Back to the game modes, over the main menu.
                stateStack = 5;
                pendingScreenState = 66;
            }
            updateSaveFlags();
            saveSettings();
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(23, titleTextY);
            drawOverlay(0, 80, 6);
            graphics.drawImage(trophyImage, 64, 80, 3);
            drawStringAligned(strings[30] + ' ' + Match.goals[0], 64, 130, 3);
        }
        drawSoftKeyLabels();
    }

    // Demo notice: either soft key returns.
    private static final void updateState76() {
        dispatchSoftKeys();
        if (pendingAction != -1) {
            setScreenState(-1);
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradientBackground(0, 6715272);
            drawScreenTitle(133, titleTextY);
            drawInfoBar(strings[92], 80 - (textBoxHeight >> 1));
        }
        drawSoftKeyLabels();
    }

    /**
     * Writes "fkcp" and marks it saved (cnf byte 18), so that 66 offers it in 26. A scored
     * kick whose next set-up is still to come (pendingEvent 0) counts as the next level.
     */
    static final void saveChallenge() {
        int level = Match.level;
        if (Match.pendingEvent == 0 && level < Match.levelCount - 1) {
            level++;
        } else if (Match.lives <= 0 || Match.pendingEvent == 0) {
            // Lost or complete: it ends as 69 ends it, with no save.
            deleteRecord("fkcp");
            challengeSaved = 0;
            saveSettings();
            return;
        }
        byte[] record = new byte[9];
        record[0] = (byte) level;
        record[1] = (byte) Match.lives;
        record[2] = (byte) (Match.challengeScore >> 8);
        record[3] = (byte) Match.challengeScore;
        record[4] = (byte) homeTeamSection;
        record[5] = (byte) (matchTeamData[0][0] >> 8);
        record[6] = (byte) matchTeamData[0][0];
        record[7] = (byte) (slots != null ? slots[Match.challengeKicker].id : Match.challengeKicker);
        record[8] = (byte) gameSettings[1];
        saveRecord("fkcp", record, 9);
        challengeSaved = 1;
        saveSettings();
    }

    // Title titleTextIndex over a box with level, lives and score, centred as 24/48 place theirs.
    private static final void setChallengeSummary(int title) {
        titleTextIndex = title;
        titleText = strings[12] + ' ' + (Match.level + 1) + " - " +
                strings[34] + ' ' + Match.lives + '|' + strings[30] + ' ' +
                Match.challengeScore;
        textBoxHeight = measureTextHeight(titleText) + 8;
        menuTopY = 94 + (textBoxHeight >> 1);
    }

    /**
     * Back to the match: drops what loadAll loaded for 14 and 44, as loading steps 0 and 1 do. The
     * match stays paused until a key, as after half-time (exit 45).
     */
    private static final void exitState60() {
        if (pendingScreenState == 61) {
            releaseLineupImages();
            separatorOrnamentImage = null;
            collectGarbage();
        }
    }
}
