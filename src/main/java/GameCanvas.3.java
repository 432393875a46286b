import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] layoutTable;
    private static final int[] valueTable;
    private static final int[] priceHigh;
    private static final int[] colorTable;
    private static final int headerSize;
    private static short[] shortTable;
    public static final int[] flags;
    private static short[][] shortGrid;
    private static int counter;
    public static final int[] keyState;
    private static MIDlet midlet;
    public static Graphics graphics;
    private static boolean active;
    private static String message;
    private static boolean repaintPending;
    private static boolean loaded;
    public static Image bufferImage;
    private static Image backgroundImage;
    private static Image logoImage;
    private static Image[] images;
    private static Image frameImage;
    private static Image tileImage;
    private static Image actionImage;
    private static Image glowImage;
    private static InputStream inputStream;
    public static byte[] saveData;
    private static int saveFlags;
    private static byte direction;
    private static short lastKeyCode;
    private static int[][] levelParams;
    private static byte flagBits;
    private static byte flags2;
    private static byte difficulty;
    private static int cameraX;
    private static int bestTime;
    private static int dataLenC;
    private static int[] cellValues;
    private static int variant;
    private static final int[] actionCodes;
    // seven entries per text slot
    private static int[] animTimes;
    public static String[] strings;
    private static BitmapFont currentScene;
    private static byte[] charIndex;
    public static int frameRate;
    private static int currentLevel2;
    private static int[] iconIds;
    private static short[] nodeStats;
    private static byte[] buffer;
    private static boolean firstTurn;
    private static boolean fastMode;
    public static int gameType;
    private static int itemCount;
    private static String[] configNames;
    private static int[] detailValues;
    private static int entryCount4;
    public static int[][] boardLayout;
    private static String[] labels;
    private static int firstVisible;
    public static byte[] byteBuffer1;
    public static byte[] byteBuffer2;
    public static byte[] byteBuffer3;
    private static int[] curveLeft;
    private static int[] curveRight;
    private static int pendingAction;
    private static int delayCounter;
    private static int lastKey;
    private static int labelWidth;
    public static int nextState;
    public static int cursorEnabled;
    public static Slot[] slots;
    private static int[] paletteData;
    public static int frameCounter;
    private static int activeScreen;
    private int stateValue;

    /**
     * Draws a table of rowCount rows, each 19 px tall, under a 12 px header at baseY. Seven 15 px
     * stat columns start at x=23 and end exactly at the 128 px screen edge (23 + 7 × 15).
     */
    private static final void drawEntryList(int rowCount, int baseY) {
        int rowHeight = rowCount * 19;
        drawButtonFrame(0, 0, baseY, 128, 10, false);
        graphics.setColor(2236962);
        graphics.fillRect(0, baseY + 12, 128, rowHeight);
        graphics.setColor(13369361);
        graphics.fillRect(0, baseY + 12, 128, 1);
        drawStringAligned(new StringBuffer().append(strings[89]).append(' ').append(String.valueOf(currentLevel2 + 1)).toString(), 0, baseY + 6, 6);
        int columnX = 23;
        for (int col = 0; col < 7; col++) {
            drawStringAligned(strings[actionCodes[col]], columnX + 7, baseY + 6, 3);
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
            drawStringAligned(new StringBuffer().append(label).append('.').toString(), 11, rowY + 12, 40);
            // iconIds holds three entries per config, and only the middle one is shown here.
            drawSelectionBox(10, rowY + 1, iconIds[buffer[entry] * 3 + 1], 0);
            drawStringAligned(configNames[buffer[entry]], 16, rowY + 12, 17);
            int cellX = 23;
            for (int cell = 0; cell < 7; cell++) {
                // Config 0 gets its own alternating cell background. The colour is then reset so
                // its text draws in the normal colour.
                if (buffer[entry] == 0) {
                    if ((cell & 1) != 0) {
                        graphics.setColor(7838122);
                    } else {
                        graphics.setColor(10083822);
                    }
                    graphics.fillRect(cellX, rowY, 15, 19);
                    graphics.setColor(2236962);
                }
                // nodeStats holds eight values per config, but only the first seven are shown.
                drawStringAligned(String.valueOf(nodeStats[(buffer[entry] << 3) + cell]), cellX + 7, rowY + 9, 3);
                cellX += 15;
            }
            graphics.setColor(2236962);
            graphics.fillRect(23, rowY + 18, 128, 1);
            rowY += 19;
        }
        drawDivider(rowY);
    }

    public static final void drawActionButtons() {
        if (activeScreen != 0) {
            if (nextState != -1) {
                graphics.drawImage(glowImage, 128, 160, 40);
                drawStringAligned(strings[nextState], 127, 159, 40);
            }
            if (cursorEnabled != -1) {
                // Transform 2 mirrors the glow, so the left soft key reuses the right-hand image.
                // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
                graphics.drawRegion(glowImage, 0, 0, 40, 11, 2, 0, 160, 36);
                drawStringAligned(strings[cursorEnabled], 1, 159, 36);
            }
        }
    }

    private static void dispatchSoftKeys() {
        // pendingAction records which soft key fired: 0 for the left and 1 for the right. The
        // right key only triggers an action when nextState is 1.
        if (cursorEnabled != -1 && (keyState[4] & 0x1030) != 0) {
            pendingAction = 0;
            GameController.triggerAction(0, false);
        }
        if (nextState != -1 && (keyState[4] & 0x40) != 0) {
            pendingAction = 1;
            if (nextState == 1) {
                GameController.triggerAction(2, false);
            }
        }
    }

    /**
     * The lowest matching bit group wins. A mask with none of bits 0–7 also yields slot 0.
     */
    private static final int keyMaskToSlot(int mask) {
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
        (tmp = slots[slotA]).position = slotB;
        slots[slotB].position = slotA;
        slots[slotA] = slots[slotB];
        slots[slotB] = tmp;
    }

    /**
     * Each variant owns one bit of lastKeyCode, and that bit is only recorded when withFlag is
     * set. In fast mode 8 no bit is set, and on the first turn actionImage keeps its previous
     * image.
     */
    private static final void loadActionImage(boolean withFlag) {
        int bit = 0;
        openResource("/k");
        if (gameType == 6) {
            if (variant == 1) {
                actionImage = loadImage(3607, 646);
                if (withFlag) {
                    lastKey = 69;
                } else {
                    lastKey = 240;
                }
                bit = 16;
            } else {
                actionImage = loadImage(2974, 633);
                if (withFlag) {
                    lastKey = 62;
                } else {
                    lastKey = 58;
                }
                bit = 32;
            }
        } else if (gameType == 8) {
            if (fastMode) {
                if (!firstTurn) {
                    actionImage = loadImage(8923, 404);
                }
            } else if (variant == 1) {
                actionImage = loadImage(7605, 709);
                bit = 64;
                if (withFlag) {
                    lastKey = 68;
                } else {
                    lastKey = 296;
                }
            } else {
                actionImage = loadImage(8314, 609);
                bit = 128;
                if (withFlag) {
                    lastKey = 67;
                } else {
                    lastKey = 294;
                }
            }
        } else {
            switch (variant) {
                case 1:
                    actionImage = loadImage(5267, 508);
                    if (withFlag) {
                        lastKey = 66;
                    } else {
                        lastKey = 85;
                    }
                    bit = 1;
                    break;
                case 2:
                    actionImage = loadImage(4253, 598);
                    if (withFlag) {
                        lastKey = 63;
                    } else {
                        lastKey = 81;
                    }
                    bit = 4;
                    break;
                case 3:
                    actionImage = loadImage(4851, 416);
                    if (withFlag) {
                        lastKey = 64;
                    } else {
                        lastKey = 82;
                    }
                    bit = 8;
                    break;
                case 4:
                    actionImage = loadImage(5775, 602);
                    if (withFlag) {
                        lastKey = 65;
                    } else {
                        lastKey = 84;
                    }
                    bit = 2;
                    break;
                default:
                    break;
            }
        }
        if (withFlag) {
            lastKeyCode |= bit;
        }
        releaseBuffers();
    }

    private static final void setModeTimer() {
        switch (gameType) {
            case 6:
                lastKey = 125;
                return;
            case 7:
                lastKey = 124;
                return;
            case 8:
                lastKey = 126;
                return;
            default:
                lastKey = 233;
                return;
        }
    }

    /**
     * Each index takes five layout values and two labels, copied from entry source.
     */
    private static final Image createEntryImage(int index, int source) {
        boardLayout[index] = new int[5];
        for (int i = 0; i < 5; i++) {
            boardLayout[index][i] = detailValues[source * 5 + i];
        }
        labels[index << 1] = configNames[source << 1];
        labels[(index << 1) + 1] = configNames[(source << 1) + 1];
        return createFramedImage(tileImage, boardLayout[index][1], 13, 9, 7);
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
     * The 808-byte resource holds ten records interleaved as three bytes into byteBuffer1, then
     * one count byte. After those come count × 32 bytes of detail.
     */
    public static final void loadGameData() {
        openResource("/r");
        loadBuffer(0, 808);
        closeStream();
        byte runningSum = 0;
        byteBuffer2 = new byte[20];
        byteBuffer1 = new byte[30];
        int srcPos = 0;
        int phase = 0;
        int idx = 0;
        while (idx < 10) {
            if (phase == 0) {
                int dst = idx * 3;
                byteBuffer1[dst++] = saveData[srcPos++];
                byteBuffer1[dst++] = saveData[srcPos++];
                byteBuffer1[dst] = saveData[srcPos++];
                phase = 1;
                continue;
            }
            byteBuffer2[idx] = saveData[srcPos++];
            // byteBuffer2[10..19] holds each group's start, the sum of all earlier counts. For
            // example, counts 2, 3 give starts 0, 2.
            byteBuffer2[idx + 10] = runningSum;
            runningSum += byteBuffer2[idx];
            idx++;
            phase = 0;
        }
        int total;
        // Each entry owns 32 bytes, so the total is the sum of counts × 32.
        byteBuffer3 = new byte[total = runningSum << 5];
        int k = 0;
        while (total != k) {
            byteBuffer3[k++] = saveData[srcPos++];
        }
        releaseBuffers();
    }

    /**
     * A code has two layouts, selected by bit 0x1000. For example, 0x1345 gives group 3 (bits
     * 8–11) plus offset 1 (bits 6–7): byteBuffer2[13] + 1. The code 0x25 gives group 9 (bits 2–5)
     * plus offset 1 (bits 0–1): byteBuffer2[19] + 1.
     */
    public static final int getTileCost(int code) {
        if ((code & 0x1000) != 0) {
            return byteBuffer2[(code >> 8 & 0xf) + 10] + (code >> 6 & 3);
        }
        return byteBuffer2[(code >> 2 & 0xf) + 10] + (code & 3);
    }

    /**
     * Produces 33 values: a fixed three-value header, then ten triples from the entry's 32 byte
     * block. The first two values are scaled by 27/128 and 15/128 and rounded, so a byte of 100
     * gives (2700 + 64) >> 7 = 21. The third is a power of two.
     */
    private static final int[] buildCurveTable(int index) {
        int[] curve = new int[33];
        int tileCost = getTileCost(boardLayout[index][2]);
        int pos = 0;
        pos++;
        curve[0] = -25;
        pos++;
        curve[1] = 0;
        pos++;
        curve[2] = 1;
        int src = tileCost << 5;
        for (int step = 1; step < 11; step++) {
            curve[pos++] = byteBuffer3[src++] * 27 + 64 >> 7;
            curve[pos++] = byteBuffer3[src++] * 15 + 64 >> 7;
            curve[pos++] = 1 << byteBuffer3[src++];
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
        animTimes[base] = stringIndex;
        animTimes[base + 4] = measureTextWidth(strings[stringIndex]);
        animTimes[base + 5] = y + 1;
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
            animTimes[base + 1] = styleB;
            for (int line = 1; line < lineCount; line++) {
                animTimes[base + 4] += 6 + measureTextWidth(strings[stringIndex + line]);
            }
            // Text taller than the box starts at its top and will scroll. Shorter text is centred
            // vertically, and with expand set the box shrinks to the text plus 8 px.
            if (animTimes[base + 4] > maxWidth) {
                labelWidth = maxWidth;
                animTimes[base + 2] = animTimes[base + 5] + 1;
            } else {
                if (expand) {
                    labelWidth = animTimes[base + 4] + 8;
                } else {
                    labelWidth = maxWidth;
                }
                animTimes[base + 2] = animTimes[base + 5] + (labelWidth - animTimes[base + 4] >> 1);
            }
            animTimes[base + 3] = 0x10 | styleA;
        } else {
            animTimes[base + 1] = styleB;
            if (animTimes[base + 4] > maxWidth) {
                labelWidth = maxWidth;
                animTimes[base + 2] = animTimes[base + 5] + 1;
                animTimes[base + 3] = 17;
            } else {
                if (expand) {
                    labelWidth = animTimes[base + 4] + 8;
                } else {
                    labelWidth = maxWidth;
                }
                animTimes[base + 2] = y + (labelWidth >> 1);
                animTimes[base + 3] = 2 | styleA;
            }
        }
        animTimes[base + 6] = labelWidth - 1;
        // This gives 45 frames of pause before scrolling begins. The counter is shared by every
        // slot.
        delayCounter = 45;
    }

    private static final void updateScroll(int slot) {
        int base = slot * 7;
        // Only text taller than its box moves. It rises 1 px every other frame and, once its
        // bottom passes the box top, restarts from the box bottom.
        if (animTimes[base + 4] > animTimes[base + 6]) {
            if (delayCounter == 0) {
                int pos = animTimes[base + 2];
                if (frameCounter % 2 == 0) {
                    pos--;
                }
                if (pos + animTimes[base + 4] < animTimes[base + 5] + 1) {
                    pos = animTimes[base + 5] + animTimes[base + 6];
                }
                animTimes[base + 2] = pos;
                return;
            }
            delayCounter--;
        }
    }

    private static final void initCurveTables() {
        // The stage data must be loaded first, because the curve tables read boardLayout.
        loadStageData();
        curveLeft = buildCurveTable(0);
        curveRight = buildCurveTable(1);
        System.gc();
    }

    private static final void loadSelectedImage() {
        openResource("/k");
        if ((lastKeyCode & 1 << itemCount) != 0) {
            actionImage = loadImage(levelParams[itemCount][0], levelParams[itemCount][1]);
        } else {
            actionImage = loadImage(9327, 181);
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
            table[saveData[i] & 0xff] = (byte) i;
        }
    }

    public static final void setFont(BitmapFont font, byte[] charMap) {
        currentScene = font;
        charIndex = charMap;
        frameRate = font.frameHeight(0, 0);
    }

    public static final int getCharAdvance(char c) {
        return currentScene.frameWidth(0, charIndex[c]);
    }

    /**
     * Spaces and '|' count 4 px, and unknown characters use the glyph at charIndex[90]. Adjacent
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
                if ((index = charIndex[ch]) == -1) {
                    index = charIndex[90];
                }
                width += currentScene.frameWidth(0, index);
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
        Class owner = ((Object) GameController.instance).getClass();
        String path = new StringBuffer().append('/').append(String.valueOf(c)).toString();
        Class ownerClass = owner;
        Object placeholder1 = null;
        Object placeholder2 = null;
        DataInputStream stream = new DataInputStream(getResource(ownerClass, path));
        int i = 0;
        while (i < count) {
            try {
                result[i] = stream.readUTF();
                i++;
            } catch (Throwable ex) {
                return null;
            }
        }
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
     * lines at frameRate 8 give 2 × 11 − 3 = 19.
     */
    public static final int measureTextWidth(String s) {
        return countSegments(s, '|') * (frameRate + 3) - 3;
    }

    private static final void drawLayoutItem(int slot) {
        int base = slot * 7;
        drawWrappedText(strings[animTimes[base]], '|', animTimes[base + 1], animTimes[base + 2], animTimes[base + 3], slot);
    }

    public static final void drawWrappedText(String s, char separator, int x, int y, int flags, int slot) {
        int segments = countSegments(s, '|');
        int length = s.length();
        int pos = 0;
        if ((flags & 0x42) != 0) {
            // Flags 0x42 centre the block vertically on y, and 0x20 puts its bottom at y.
            y -= segments * frameRate + (segments - 1) * 3 >> 1;
        } else if ((flags & 0x20) != 0) {
            y -= segments * frameRate + (segments - 1) * 3;
        }
        // The vertical bits are cleared and 0x10 is forced, so each line is drawn top-anchored
        // after the block offset is applied.
        int newFlags = flags ^ flags & 0x32;
        int clipTop;
        int clipH;
        if (slot == -1) {
            clipTop = 0;
            clipH = 160;
        } else {
            int base = slot * 7;
            clipTop = animTimes[base + 5];
            clipH = animTimes[base + 6];
        }
        graphics.setClip(0, clipTop, 128, clipH);
        int next;
        for (; pos < length && y < clipTop + clipH; pos = next + 1, y += frameRate + 3) {
            if ((next = s.indexOf(124, pos)) == -1) {
                next = length;
            }
            // Lines wholly above the clip are skipped, and the loop stops once y passes the clip
            // bottom.
            if (y + frameRate >= clipTop) {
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
                if ((index = charIndex[chars[i] & 0xff]) == -1) {
                    index = charIndex[90];
                }
                widths[i][0] = index;
                widths[i][1] = currentScene.frameWidth(0, index);
                total += widths[i][1];
            } else {
                widths[i][0] = -1;
                widths[i][1] = 4;
                total += 4;
            }
        }
        int totalWidth = total - (length - 1);
        if ((flags & 0x42) != 0) {
            y -= frameRate >> 1;
        } else if ((flags & 0x20) != 0) {
            y -= frameRate;
        }
        if ((flags & 1) != 0) {
            x -= totalWidth >> 1;
        } else if ((flags & 8) != 0) {
            x -= totalWidth;
        }
        for (int i = 0; i < length; i++) {
            if (widths[i][0] != -1) {
                BitmapFont font = currentScene;
                int code = widths[i][0];
                BitmapFont fontRef = font;
                font.frame = code;
                // frameOffset is derived from frame, so it has to be recomputed whenever frame
                // changes.
                fontRef.frameOffset = fontRef.dataStart + fontRef.frame * (4 * fontRef.frameStride);
                currentScene.draw(x, y, 0, false);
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
        record[4] = direction;
        record[5] = (byte) flags[11];
        // The fields overlap unless flags[4] and flags[3] are 0 or 1 and flags[1] is below 4.
        record[6] = (byte) (flags[4] + (flags[3] << 1) + (flags[1] << 2) + (flags[0] << 4));
        record[7] = flags2;
        record[8] = (byte) saveFlags;
        record[9] = flagBits;
        record[10] = (byte) (cameraX >> 8);
        record[11] = (byte) cameraX;
        record[12] = (byte) (bestTime >> 8);
        record[13] = (byte) bestTime;
        record[14] = (byte) (dataLenC >> 8);
        record[15] = (byte) dataLenC;
        record[16] = (byte) (lastKeyCode >> 8);
        record[17] = (byte) lastKeyCode;
        record[18] = difficulty;
        return record;
    }

    private static final void saveSettings() {
        // The length must match the 19 bytes built by buildSaveRecord.
        saveRecord("cnf", buildSaveRecord(), 19);
    }

    /**
     * This builds five 5-byte records: an index, a 16-bit id, then a 16-bit value taken from
     * priceHigh or colorTable. loadPaletteData reads back this same layout.
     */
    private static final byte[] buildSettingsBlock(boolean useAlt) {
        byte[] block = new byte[25];
        openResource("/m");
        loadBuffer(1059, 821);
        closeStream();
        entryCount4 = saveData[cellValues[0]] & 0xff;
        int pos = cellValues[0] + 1;
        openResource("/o");
        loadSecondBuffer(0, 23010);
        closeStream();
        int[] ids = new int[5];
        int[] picks = new int[5];
        for (int i = 0; i < 5; i++) {
            picks[i] = MathUtil.nextRandom(0, entryCount4);
        }
        int k = 0;
        for (int rank = 0; rank < entryCount4; rank++) {
            for (int slot = 0; slot < 5; slot++) {
                if (picks[slot] == rank) {
                    // Java evaluates the left operand first, so the first byte read is the high
                    // byte.
                    ids[k++] = (saveData[pos++] & 0xff) << 8 | saveData[pos++] & 0xff;
                }
            }
        }
        releaseBuffers();
        int[] ids2 = ids;
        int off = 0;
        for (int j = 0; j < 5; j++) {
            block[off] = (byte) j;
            block[off + 1] = (byte) (ids2[j] >> 8);
            block[off + 2] = (byte) ids2[j];
            if (useAlt) {
                block[off + 3] = (byte) (priceHigh[j] >> 8);
                block[off + 4] = (byte) priceHigh[j];
            } else {
                block[off + 3] = (byte) (colorTable[j] >> 8);
                block[off + 4] = (byte) colorTable[j];
            }
            off += 5;
        }
        return block;
    }

    private static final void loadPaletteData(boolean useAlt) {
        byte[] raw;
        if (useAlt) {
            raw = loadRecord("fgc");
        } else {
            raw = loadRecord("fkc");
        }
        paletteData = new int[15];
        int idx = 0;
        for (int off = 0; off < 25; off += 5) {
            // The index byte is read signed, while the two 16-bit fields are read unsigned.
            paletteData[idx] = raw[off];
            paletteData[idx + 1] = ((raw[off + 1] & 0xff) << 8) + (raw[off + 2] & 0xff);
            paletteData[idx + 2] = ((raw[off + 3] & 0xff) << 8) + (raw[off + 4] & 0xff);
            idx += 3;
        }
    }
}
