import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

	private static final int[][] frameIndices;
	private static final int[] levelOffsets;
	private static int currentLevel;
	private static int lives;
	private static int frameCounter2;
	private static final String[] creditNames;
	private static final String[] altItemNames;
	private static final int[] counters;
	private static final int[] counters2;
	private static short[] shortBuffer;
	private static int[] demoSaveData;
	public static final int[] flags;
	private static short[][] animFrames;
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
	private static Image backImage;
	private static Image bannerImage3;
	private static Image bannerImage2;
	private static Image highlightImage;
	private static Image cursorImage3;
	private static Image tileImage;
	public static Image boardImage;
	public static Image activeIcon;
	private static Image bufferImage;
	private static Image hudImage;
	private static Image borderImage;
	private static Image downArrowImage;
	private static InputStream resourceStream;
	private static int dataPosition;
	public static byte[] saveData;
	public static byte[] boardBytes;
	private static int[] crcTable;
	private static RecordStore recordStore;
	private static int saveFlags;
	private static int cameraX;
	private static int bestTime;
	private static int dataLenC;
	private static String statusText;
	private static int[] cellValues;
	private static int variant;
	public static String[] strings;
	private static String[] labels14;
	private static String[] defaultLabels;
	public static BitmapFont audioEngine;
	private static int entryCount3;
	private static short[] activeRow;
	private static int selectedIndex;
	private static long idleTimer;
	private static int animStep;
	public static int gameType;
	private static String[] configNames;
	private static int[] detailValues;
	private static int entryCount4;
	private static int cachedLevelA;
	public static int[][] boardLayout;
	private static String[] labels;
	private static int leftIdx;
	private static int cellPadding;
	private static int firstVisible;
	private static int lastVisible;
	public static byte[] byteBuffer1;
	public static byte[] byteBuffer2;
	public static byte[] byteBuffer3;
	private static int[] curveLeft;
	private static int[] curveRight;
	private static int pendingAction;
	private static int lastKey;
	public static int cursorEnabled;
	public static Slot[] slots;
	private static int baseWidth;
	private int state;

	private static void syncColors() {
		keyState[4] = keyState[3];
		keyState[9] = keyState[0];
	}

	public static final void resetColor() {
		keyState[2] = 0;
	}

	// Maps a device key code to its bit in the pressed-keys mask.
	private static final int keyCodeToMask(final int n) {
		if (n == -1) {
			return 1;
		}
		if (n == -2) {
			return 2;
		}
		if (n == -3) {
			return 4;
		}
		if (n == -4) {
			return 8;
		}
		if (n == -5) {
			return 16;
		}
		if (n == -6) {
			return 32;
		}
		if (n == -7) {
			return 64;
		}
		// Codes -7, -8 and -11 share bit 64.
		if (n == -8) {
			return 64;
		}
		if (n == -11) {
			return 64;
		}
		if (n == 35) {
			return 131072;
		}
		if (n == 42) {
			return 262144;
		}
		// Digit keys '0' to '9' map to consecutive bits 128 through 65536, e.g. '5' (53) gives
		// 4096. Unknown codes give 0 and leave the mask unchanged.
		if (n == 48) {
			return 128;
		}
		if (n == 49) {
			return 256;
		}
		if (n == 50) {
			return 512;
		}
		if (n == 51) {
			return 1024;
		}
		if (n == 52) {
			return 2048;
		}
		if (n == 53) {
			return 4096;
		}
		if (n == 54) {
			return 8192;
		}
		if (n == 55) {
			return 16384;
		}
		if (n == 56) {
			return 32768;
		}
		return n == 57 ? 65536 : 0;
	}

	public final void keyPressed(final int n) {
		GameCanvas.frameCounter3 |= keyCodeToMask(n);
	}

	public final void keyReleased(final int n) {
		GameCanvas.frameCounter3 &= ~keyCodeToMask(n);
	}

	public GameCanvas(final MIDlet midlet) {
		GameCanvas.midlet = midlet;
		String appProperty;
		// Demo mode 2 keeps the demo URL and 1 clears it; both set paused. A bad number is ignored
		// and leaves the defaults.
		if ((appProperty = midlet.getAppProperty("ms-demoMode")) != null && (GameCanvas.demoUrl = GameCanvas.midlet.getAppProperty("ms-demoUrl")) != null) {
			try {
				final int intValue = Integer.parseInt(appProperty);
				if (intValue == 2) {
					GameCanvas.paused = true;
				}
				else if (intValue == 1) {
					GameCanvas.demoUrl = null;
					GameCanvas.paused = true;
				}
				final String appProperty2;
				GameCanvas.demoType = ((appProperty2 = GameCanvas.midlet.getAppProperty("Glu-Demo-Type")) != null && Integer.parseInt(appProperty2) == 1);
			}
			catch (Throwable t) {}
		}
		if (GameCanvas.paused) {
			int length = GameCanvas.demoSaveData.length;
			while (length-- > 0) {
				setItemLocked(GameCanvas.demoSaveData[length], true);
			}
			if (GameCanvas.demoType) {
				GameCanvas.animFrames[26][0] = 0;
				GameCanvas.flags[0] = 0;
			}
			else {
				setItemLevel(2, 76);
			}
		}
		// Only read in the constructor above; dropped afterward.
		GameCanvas.demoSaveData = null;
		final String appProperty3;
		if ((appProperty3 = GameCanvas.midlet.getAppProperty("ms-upSell")) != null && (GameCanvas.secondaryUrl = GameCanvas.midlet.getAppProperty("ms-upSellUrl")) != null) {
			try {
				final int intValue2 = Integer.parseInt(appProperty3);
				if (intValue2 == 2) {
					GameCanvas.paused2 = true;
				}
				else if (intValue2 == 1) {
					GameCanvas.secondaryUrl = null;
					GameCanvas.paused2 = true;
				}
			}
			catch (Throwable t2) {}
		}
		GameCanvas.frameCounter3 = 0;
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
	public static final byte[] readBytes(final int n, final int n2) {
		try {
			GameCanvas.dataPosition += (int)GameCanvas.resourceStream.skip(n - GameCanvas.dataPosition);
		}
		catch (Throwable t) {}
		final byte[] array = new byte[n2];
		int n3 = 0;
		// read() may return fewer bytes than asked, so it is repeated until all n2 bytes are in.
		while (n3 != n2) {
			try {
				n3 += GameCanvas.resourceStream.read(array, n3, n2 - n3);
			}
			catch (Throwable t2) {}
		}
		GameCanvas.dataPosition += n2;
		return array;
	}

	public static final void loadBuffer(final int n, final int n2) {
		// The old buffer is dropped and collected before the new one is allocated, so both never
		// need memory at once.
		GameCanvas.saveData = null;
		System.gc();
		GameCanvas.saveData = readBytes(n, n2);
	}

	public static final void loadSecondBuffer(final int n, final int n2) {
		GameCanvas.boardBytes = null;
		System.gc();
		GameCanvas.boardBytes = readBytes(n, n2);
	}

	public static final void releaseBuffers() {
		closeStream();
		GameCanvas.saveData = null;
		GameCanvas.boardBytes = null;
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

	// Recomputes the CRC-32 over the buffer from offset 37 up to n, stores it at n, then decodes the image.
	public static final Image buildImageWithCrc(final int n) {
		// Built on first use with the reflected CRC-32 polynomial; releaseBuffers() drops it, so
		// it is rebuilt after every release.
		if (null == GameCanvas.crcTable) {
			GameCanvas.crcTable = new int[256];
			for (int n2 = 0; 256 != n2; ++n2) {
				int n3 = n2;
				for (int n4 = 8; n4 != 0; n4--) {
					if (0 == (n3 & 0x1)) {
						n3 >>>= 1;
					}
					else {
						n3 = (0xEDB88320 ^ n3 >>> 1);
					}
				}
				GameCanvas.crcTable[n2] = n3;
			}
		}
		// Standard CRC-32: start at all ones and complement the result. Only bytes 37 to n-1 are
		// covered.
		int n5 = -1;
		for (int n6 = 37; n6 != n; ++n6) {
			n5 = (GameCanvas.crcTable[(n5 ^ GameCanvas.saveData[n6]) & 0xFF] ^ n5 >>> 8);
		}
		final int n7 = ~n5;
		// Stored big-endian at n..n+3, so saveData must hold at least n + 4 bytes; the whole
		// buffer is then decoded.
		GameCanvas.saveData[n] = (byte)(n7 >> 24);
		GameCanvas.saveData[n + 1] = (byte)(n7 >> 16);
		GameCanvas.saveData[n + 2] = (byte)(n7 >> 8);
		GameCanvas.saveData[n + 3] = (byte)n7;
		return createImage(GameCanvas.saveData.length);
	}

	private static Image createImage(int n) {
		return Image.createImage(GameCanvas.saveData, 0, n);
	}

	public static final void openResource(final String s) {
		final Class class1 = GameController.instance.getClass();
		GameCanvas.resourceStream = getResource(class1, s);
		GameCanvas.dataPosition = 0;
	}

	private static final void loadStageData() {
		openResource("/o");
		loadBuffer(0, 23010);
		closeStream();
		GameCanvas.boardLayout[0][2] |= 4096;
		GameCanvas.boardLayout[1][2] |= 4096;
		final int[] array = new int[32];
		int n4 = 0;
		int n3 = 0;
		for (int i = 0; i < 32; ++i) {
			if (i == 0) {
				n3 = 0;
				n4 = GameCanvas.boardLayout[0][0] + 116;
			}
			else if (i == 16) {
				n3 = 0;
				n4 = GameCanvas.boardLayout[1][0] + 116;
			}
			// Two tables of 16 big-endian offsets, one per stage, both starting 116 bytes into
			// that stage's record.
			array[i] = (GameCanvas.saveData[n4 + n3++] & 0xFF) << 8 | (GameCanvas.saveData[n4 + n3++] & 0xFF);
		}
		releaseBuffers();
		Slot.buffer = new byte[44];
		int n8 = 32;
		// Per half of 32 slots, n6 tier-0 and n7 tier-2 slots are allowed, together at most 8; the
		// quotas are redrawn when the second half starts at slot 15.
		int n6 = 3 + MathUtil.nextRandom(0, 3);
		int n7 = 8 - n6;
		slots = new Slot[32];
		openResource("/p");
		loadBuffer(0, 30956);
		closeStream();
		do {
			if (n8 == 16) {
				n6 = 3 + MathUtil.nextRandom(0, 3);
				n7 = 8 - n6;
			}
			--n8;
			// Filled from 31 down to 0; n8 & 0xF numbers the slots 0..15 within each half.
			slots[n8] = new Slot(n8 & 0xF);
			final Slot slot = slots[n8];
			int n9 = array[n8];
			slot.index = n8;
			final int n12 = (GameCanvas.saveData[n9++] & 0xFF) << 16 | (GameCanvas.saveData[n9++] & 0xFF) << 8 | (GameCanvas.saveData[n9++] & 0xFF);
			int n11 = 6;
			// The 24-bit value is split into 6 nibbles, lowest first: 0x123456 gives attributes[0]
			// = 6 and attributes[5] = 1.
			while (n11-- > 0) {
				slot.attributes[n11] = (byte)(n12 >> (n11 << 2) & 0xF);
			}
			// High nibble is a power-of-two scale, low nibble the level: 0x32 gives scale 8, level
			// 2.
			slot.scale = 1 << ((GameCanvas.saveData[n9] & 0xF0) >> 4);
			slot.level = (GameCanvas.saveData[n9++] & 0xF);
			slot.value = GameCanvas.saveData[n9++];
			try {
				// The 2-byte length prefix is added because readUTF reads the prefix itself. A bad
				// string is skipped and name keeps its prior value.
				final int n13 = ((GameCanvas.saveData[n9] & 0xFF) << 8 | (GameCanvas.saveData[n9 + 1] & 0xFF)) + 2;
				slot.name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.saveData, n9, n13)));
			}
			catch (Throwable t) {}
			final int nextRandom = MathUtil.nextRandom(0, 3);
			if (n6 > 0 && nextRandom == 1) {
				slot.tier = 0;
				--n6;
			}
			else if (n7 > 0 && nextRandom == 2) {
				slot.tier = 2;
				--n7;
			}
			else {
				slot.tier = 1;
			}
		} while (0 != n8);
		if (3 != gameType) {
			updateSlots();
		}
		releaseBuffers();
	}

	public static final Image loadHeaderImage(int n) {
		openResource("/o");
		loadSecondBuffer((GameCanvas.boardLayout[1][0] + 67), 45);
		closeStream();
		// Bits 20-21 of the second stage's packed word pick one of 4 image ranges.
		final int index = (GameCanvas.boardLayout[1][3] >> 20 & 0x3);
		openResource("/q");
		loadBuffer(GameState.imageRanges[index][0], GameState.imageRanges[index][1]);
		// The 45 stage bytes fill saveData 44..88, and 44 + 45 = 89 is where the checksum goes.
		System.arraycopy(GameCanvas.boardBytes, 0, GameCanvas.saveData, 44, 45);
		final Image image = buildImageWithCrc(89);
		releaseBuffers();
		return image;
	}

	public static final Image loadImage(int n, final int n2) {
		loadBuffer(n, n2);
		return createImage(n2);
	}

	public static final Image copyImage(final int n, final int n2, final int n3) {
		System.arraycopy(GameCanvas.boardBytes, n2, GameCanvas.saveData, n, n3);
		return buildImageWithCrc(n + n3);
	}

	private static final byte[] loadRecord(final String s) {
		byte[] array;
		if (s.equals("fkcp")) {
			array = new byte[9];
		}
		else if (s.equals("fgc")) {
			array = new byte[25];
		}
		else if (s.equals("fkc")) {
			array = new byte[25];
		}
		else if (s.equals("cnf")) {
			array = new byte[19];
		}
		else if (s.equals("cup")) {
			array = new byte[GameCanvas.cameraX];
		}
		else if (s.equals("ml")) {
			array = new byte[GameCanvas.dataLenC];
		}
		else {
			array = new byte[GameCanvas.bestTime];
		}
		try {
			GameCanvas.recordStore = RecordStore.openRecordStore(s, true);
			// Only record 1 is used. On any storage error the zero-filled array of the size chosen
			// above is returned.
			if (GameCanvas.recordStore.getNumRecords() > 0) {
				final int n = 1;
				final byte[] array2 = array;
				final int n2 = 0;
				final RecordStore recordStore = GameCanvas.recordStore;
				recordStore.getRecord(n, array2, n2);
			}
			else if (s.equals("fgc")) {
				array = buildSettingsBlock(true);
				saveRecord("fgc", array, 25);
			}
			else if (s.equals("fkc")) {
				array = buildSettingsBlock(false);
				saveRecord("fkc", array, 25);
			}
			else {
				array = buildSaveRecord();
				saveRecord("cnf", array, 19);
			}
			GameCanvas.recordStore.closeRecordStore();
		}
		catch (Throwable t) {}
		return array;
	}

	private static final void saveRecord(final String s, final byte[] array, final int n) {
		try {
			GameCanvas.recordStore = RecordStore.openRecordStore(s, true);
			if (GameCanvas.recordStore.getNumRecords() > 0) {
				final int n2 = 1;
				final byte[] array2 = array;
				final int n3 = 0;
				final RecordStore recordStore = GameCanvas.recordStore;
				// Record 1 is overwritten if present, otherwise added as the first record.
				recordStore.setRecord(n2, array2, n3, n);
			}
			else {
				final int n4 = 0;
				final RecordStore recordStore2 = GameCanvas.recordStore;
				recordStore2.addRecord(array, n4, n);
			}
			GameCanvas.recordStore.closeRecordStore();
		}
		catch (Throwable t) {}
	}

	private static final void deleteRecord(final String s) {
		try {
			RecordStore.deleteRecordStore(s);
		}
		catch (Throwable t) {}
	}

	private static final void readStageInfo(final int n, final int n2) {
		// Row layout: [0] record offset, [1] byte 0, [2] byte 112 shifted left 6, [3] bytes
		// 113-115 as one 24-bit value, [4] byte 148. Two UTF strings follow at 149 and go to
		// labels[2n] and labels[2n + 1].
		GameCanvas.boardLayout[n] = new int[5];
		GameCanvas.boardLayout[n][0] = n2;
		final int[] array = GameCanvas.boardLayout[n];
		final int n3 = 1;
		int n4 = 0;
		n4 = (GameCanvas.saveData[n2] & 0xFF);
		array[n3] = n4;
		final int[] array2 = GameCanvas.boardLayout[n];
		final int n5 = 2;
		int n6 = 0;
		n6 = (GameCanvas.saveData[n2 + 112] & 0xFF);
		n6 <<= 6;
		array2[n5] = n6;
		final int[] array3 = GameCanvas.boardLayout[n];
		final int n7 = 3;
		int n8 = 0;
		n8 = (GameCanvas.saveData[n2 + 112 + 1] & 0xFF);
		n8 <<= 8;
		int n9 = 0;
		n9 = (GameCanvas.saveData[n2 + 112 + 1 + 1] & 0xFF);
		n8 = (n8 | n9);
		n8 <<= 8;
		int n10 = 0;
		n10 = (GameCanvas.saveData[n2 + 112 + 1 + 1 + 1] & 0xFF);
		array3[n7] = (n8 | n10);
		final int[] array4 = GameCanvas.boardLayout[n];
		final int n11 = 4;
		int n12 = 0;
		n12 = (GameCanvas.saveData[n2 + 148] & 0xFF);
		array4[n11] = n12;
		try {
			final int n13 = n2 + 149;
			final int n14 = ((GameCanvas.saveData[n13] & 0xFF) << 8 | (GameCanvas.saveData[n13 + 1] & 0xFF)) + 2;
			GameCanvas.labels[n << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.saveData, n13, n14)));
			final int n15 = n13 + n14;
			final int n16 = ((GameCanvas.saveData[n15] & 0xFF) << 8 | (GameCanvas.saveData[n15 + 1] & 0xFF)) + 2;
			final int n17 = (n << 1) + 1;
			final String[] labels = GameCanvas.labels;
			final int n18 = n17;
			final DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas.saveData, n15, n16));
			labels[n18] = DataInputStream.readUTF(in);
		}
		catch (Throwable t) {}
	}

	private static final void loadMessages(final int n) {
		openResource("/m");
		loadBuffer(1059, 821);
		closeStream();
		// saveData here starts at offset 1059 of the file, so cellValues entries are offsets into
		// this 821-byte block.
		GameCanvas.entryCount4 = (GameCanvas.saveData[GameCanvas.cellValues[n]] & 0xFF);
		final String[] configNames = new String[GameCanvas.entryCount4 << 1];
		final int[] detailValues = new int[GameCanvas.entryCount4 * 5];
		int n2 = GameCanvas.cellValues[n] + 1;
		int n3 = 0;
		int n4 = 0;
		openResource("/o");
		// Loaded into the second buffer so the entry table in saveData stays readable.
		loadSecondBuffer(0, 23010);
		closeStream();
		// Each entry takes 5 ints in the same layout readStageInfo uses, plus two names.
		for (int i = 0; i < GameCanvas.entryCount4; ++i) {
			int n5 = (GameCanvas.saveData[n2++] & 0xFF) << 8 | (GameCanvas.saveData[n2++] & 0xFF);
			detailValues[n3++] = n5;
			detailValues[n3++] = GameCanvas.boardBytes[n5] & 0xFF;
			detailValues[n3++] = (GameCanvas.boardBytes[n5 + 112] & 0xFF) << 6;
			detailValues[n3++] = (GameCanvas.boardBytes[n5 + 113] & 0xFF) << 16 | (GameCanvas.boardBytes[n5 + 114] & 0xFF) << 8 | (GameCanvas.boardBytes[n5 + 115] & 0xFF);
			detailValues[n3++] = GameCanvas.boardBytes[n5 + 148] & 0xFF;
			try {
				n5 += 149;
				final int n6 = ((GameCanvas.boardBytes[n5] & 0xFF) << 8 | (GameCanvas.boardBytes[n5 + 1] & 0xFF)) + 2;
				configNames[n4 << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.boardBytes, n5, n6)));
				final int n7 = n5 + n6;
				final int n8 = ((GameCanvas.boardBytes[n7] & 0xFF) << 8 | (GameCanvas.boardBytes[n7 + 1] & 0xFF)) + 2;
				configNames[(n4 << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.boardBytes, n7, n8)));
			}
			catch (Throwable t) {}
			n4++;
		}
		releaseBuffers();
		GameCanvas.configNames = configNames;
		GameCanvas.detailValues = detailValues;
	}

	private static final void updateSaveFlags() {
		if (GameCanvas.paused) {
			return;
		}
		final int saveFlags = GameCanvas.saveFlags;
		String string = "";
		// Bit 0x2 is set only once, the first time progress[0] passes progress[1], and unlocks
		// items 77 and 81.
		if ((GameCanvas.saveFlags & 0x2) == 0x0 && GameState.progress[0] > GameState.progress[1]) {
			GameCanvas.saveFlags |= 0x2;
			string = new StringBuffer().append(string).append(GameCanvas.strings[5]).append('|').toString();
			setItemLocked(77, false);
			setItemLocked(81, false);
		}
		if (GameCanvas.saveFlags != saveFlags) {
			if (GameCanvas.statusText == null) {
				// An extra state 55 is pushed first only when idleTimer is 0.
				if (GameCanvas.idleTimer == 0L) {
					pushState(GameCanvas.animStep);
					GameCanvas.animStep = 55;
				}
				pushState(GameCanvas.animStep);
				GameCanvas.animStep = 51;
				GameCanvas.lastKey = 73;
				GameCanvas.statusText = new StringBuffer().append(GameCanvas.strings[4]).append('|').toString();
			}
			// Messages are joined with '|' after the strings[4] header.
			GameCanvas.statusText = new StringBuffer().append(GameCanvas.statusText).append(string).toString();
		}
	}

	// Reads the n2-th big-endian 16-bit entry of the table that starts after the count byte at n.
	private static final int readShort(final int n, final int n2) {
		int n3 = n + 1 + (n2 << 1);
		return (GameCanvas.saveData[n3++] & 0xFF) << 8 | (GameCanvas.saveData[n3] & 0xFF);
	}

	private static final void loadImages3() {
		GameCanvas.labels14 = loadStringTable((char)120, 14);
		GameCanvas.defaultLabels = loadStringTable((char)121, 34);
		openResource("/m");
		loadBuffer(0, 1059);
		closeStream();
		int n2 = 0;
		GameCanvas.cellValues = new int[11];
		for (int i = 0; i < 11; ++i) {
			// 11 big-endian shorts take bytes 0-21, and the image fills the other 1037 bytes up to
			// 1059.
			GameCanvas.cellValues[i] = (GameCanvas.saveData[n2++] & 0xFF) << 8 | (GameCanvas.saveData[n2++] & 0xFF);
		}
		GameCanvas.cursorImage3 = Image.createImage(GameCanvas.saveData, 22, 1037);
		releaseBuffers();
		openResource("/n");
		GameCanvas.tileImage = loadImage(0, 2566);
		releaseBuffers();
		openResource("/k");
		// Offsets stay ascending; when bgImage is not loaded the next skip passes over its 89
		// bytes.
		bannerImage3 = loadImage(2184, 163);
		if (GameCanvas.paused) {
			GameCanvas.bgImage = loadImage(2347, 89);
		}
		logoImage = loadImage(2436, 72);
		hudImage = loadImage(2508, 466);
		borderImage = loadImage(7247, 358);
		releaseBuffers();
	}

	private static final void loadLevelImages(final boolean b) {
		if (b) {
			loadGameData();
		}
		openResource("/l");
		// Pieces are back to back: 0 + 105 = 105, 105 + 131 = 236, 236 + 190 = 426, 426 + 266 =
		// 692.
		backImage = loadImage(0, 105);
		if (b) {
			bufferImage = loadImage(105, 131);
			downArrowImage = loadImage(236, 190);
			highlightImage = loadImage(426, 266);
			bannerImage2 = loadImage(692, 160);
		}
		releaseBuffers();
	}

	private static final void loadAll(final boolean b) {
		GameState.prepare();
		loadLevelImages(b);
		if (b) {
			GameCanvas.curveLeft = buildCurveTable(0);
			GameCanvas.curveRight = buildCurveTable(1);
		}
		System.gc();
		GameCanvas.baseWidth = 18;
	}

	private static final void initStage() {
		if (slots == null) {
			GameCanvas.leftIdx = 0;
			GameCanvas.cellPadding = 1;
			if (GameCanvas.cachedLevelA == -1) {
				openResource("/m");
				loadBuffer(1059, 821);
				int n3 = 0;
				if (MathUtil.nextRandom(0, 2) != 0) {
					n3 = 6;
				}
				final int n4 = GameCanvas.cellValues[n3];
				final int nextRandom = MathUtil.nextRandom(0, GameCanvas.saveData[n4] & 0xFF);
				final int n5 = readShort(n4, nextRandom);
				int n6 = GameCanvas.saveData[n4] & 0xFF;
				int nextRandom2;
				// Picks a second entry different from the first, so the table needs at least two
				// entries or this never ends.
				do {
					nextRandom2 = MathUtil.nextRandom(0, n6);
				} while (nextRandom2 == nextRandom);
				final int n7 = readShort(n4, nextRandom2);
				releaseBuffers();
				openResource("/o");
				loadBuffer(0, 23010);
				closeStream();
				readStageInfo(0, n5);
				readStageInfo(1, n7);
				int n8 = n5 + 1;
				int n9 = n7 + 1;
				final int n10 = n9 + 33;
				int n11 = 0;
				int n12 = 0;
				// Compare the first stage's 33 profile bytes against both candidates.
				for (int i = 0; 33 != i; ++i) {
					final int n13 = GameCanvas.saveData[n8 + i] & 0xFF;
					n11 += MathUtil.abs(n13 - (GameCanvas.saveData[n9 + i] & 0xFF));
					n12 += MathUtil.abs(n13 - (GameCanvas.saveData[n10 + i] & 0xFF));
				}
				// 2112 is 33 × 64. Padding is dropped only when the second block is closer and
				// averages under 64 per byte.
				if (n12 < 2112 && n12 < n11) {
					GameCanvas.cellPadding = 0;
				}
				releaseBuffers();
				GameCanvas.boardImage = createFramedImage(GameCanvas.tileImage, GameCanvas.boardLayout[0][1], 13, 9, 7);
				GameCanvas.flags[7] = MathUtil.nextRandom(0, 5);
				final int nextRandom3 = MathUtil.nextRandom(0, 10);
				if (nextRandom3 <= 4) {
					GameCanvas.flags[5] = 0;
				}
				else if (nextRandom3 <= 7) {
					GameCanvas.flags[5] = 1;
				}
				else {
					GameCanvas.flags[5] = 2;
				}
			}
			GameCanvas.activeIcon = createFramedImage(GameCanvas.tileImage, GameCanvas.boardLayout[1][1], 13, 9, 7);
			loadStageData();
		}
	}

	private static final void clearImages() {
		GameCanvas.bufferImage = null;
		downArrowImage = null;
		highlightImage = null;
		bannerImage2 = null;
		GameCanvas.curveLeft = null;
		GameCanvas.curveRight = null;
	}

	private static final void releaseAll() {
		GameCanvas.byteBuffer3 = null;
		GameCanvas.byteBuffer2 = null;
		GameCanvas.byteBuffer1 = null;
		clearImages();
		GameState.release(true);
		System.gc();
	}

	private static final void reloadAssets(final boolean b) {
		GameState.unload();
		slots = null;
		loadImages3();
		if (b) {
			loadLevelImages(true);
		}
		System.gc();
	}

	private static final void updateCursor(final boolean b) {
		// Once set, pendingAction 1 forces screen state -1 on every call.
		if (GameCanvas.pendingAction == 1) {
			setScreenState(-1);
			return;
		}
		if (GameCanvas.selectedIndex >= GameCanvas.entryCount3) {
			return;
		}
		final short n2 = GameCanvas.shortBuffer[GameCanvas.activeRow[GameCanvas.selectedIndex] * 3 + 2];
		if (GameCanvas.pendingAction == 0) {
			if ((n2 & 0x2) != 0x0) {
				GameCanvas.pendingAction = 1;
				setScreenState(-1);
			}
			else {
				setScreenState(0x7F & n2 >> 4);
			}
			switch (n2 & 0xC) {
			case 8: {
				GameCanvas.gameType = (0xF & n2 >> 11);
				break;
			}
			case 12: {
				GameCanvas.variant = (0xF & n2 >> 11);
				break;
			}
			case 4: {
				GameCanvas.flags[0xF & n2 >> 11] = GameCanvas.selectedIndex;
				break;
			}
			}
		}
		else if ((GameCanvas.keyState[4] & 33283) != 0x0) {
			// Move the selection, skipping disabled rows, and keep it within the 4-row window.
			do {
				if ((GameCanvas.keyState[4] & 32770) != 0x0) {
					GameCanvas.selectedIndex = (GameCanvas.selectedIndex + 1) % GameCanvas.entryCount3;
				}
				else if (--GameCanvas.selectedIndex < 0) {
					GameCanvas.selectedIndex = GameCanvas.entryCount3 - 1;
				}
			} while ((GameCanvas.shortBuffer[GameCanvas.activeRow[GameCanvas.selectedIndex] * 3 + 2] & 0x8000) != 0x0);
			// With more than 4 rows only a 4-row window is drawn; firstVisible is slid just far
			// enough to keep the selection inside it.
			if (GameCanvas.entryCount3 > 4) {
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
		else if ((n2 & 0x3) == 0x1 && (GameCanvas.keyState[4] & 10252) != 0x0) {
			final int n4 = 0x7F & n2 >> 4;
			final int n5 = 0xF & n2 >> 11;
			final int n6 = GameCanvas.flags[n5];
			if ((GameCanvas.keyState[4] & 8200) != 0x0) {
				GameCanvas.flags[n5] = (n6 + 1) % n4;
			}
			else if (--GameCanvas.flags[n5] < 0) {
				GameCanvas.flags[n5] = n4 - 1;
			}
			// Flag 2 doubles as the sound switch: value 0 starts sound 0 and any other value stops
			// it.
			if (n5 == 2) {
				if (GameCanvas.flags[n5] == 0) {
					GameController.playSound(0, false);
				}
				else {
					GameController.stopSound();
				}
			}
		}
		// 244 when the selected row is not type 1, else -1.
		if (b) {
			if ((GameCanvas.shortBuffer[GameCanvas.activeRow[GameCanvas.selectedIndex] * 3 + 2] & 0x3) != 0x1) {
				GameCanvas.cursorEnabled = 244;
				return;
			}
			GameCanvas.cursorEnabled = -1;
		}
	}
}
