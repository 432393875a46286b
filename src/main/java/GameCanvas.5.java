import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Per axis: string index, chart direction vectors scaled by 64 and label offsets for the chart
     * at (64,48) in columns 1..4, and for the chart at (105,52) in columns 5..8.
     */
    private static final int[][] frameIndices;

    private static final int[] levelOffsets;

    private static final int[] codeTable;

    private static final int counters[];

    private static final int itemCount2;

    // Three shorts per menu entry: label index, value string offset (or -1), flag bits.
    private static short shortBuffer[];

    public static final int[] flags;

    /**
     * Entry 4 is a bitmask of the keys pressed this frame.
     */
    public static final int keyState[];

    public static Graphics graphics;

    private static boolean paused;

    public static Image logoImage;

    private static Image barImage,

    buttonUpImage, buttonDownImage, bulletImage, explosionImage, cursorImage2, background, backImage, arrowImage,
            barImage2,

            bannerImage3,

            bgImage2, cursorImage3, tileImage;

    public static Image boardImage, activeIcon;

    private static Image bufferImage,

    downArrowImage;

    private static byte flagBits;

    public static String strings[];

    public static BitmapFont audioEngine;

    public static BitmapFont gameScene;

    private static BitmapFont bannerSprite;

    public static final byte byteMapA[];

    public static final byte byteMapB[];

    private static byte byteMapC[];

    public static int frameRate;

    public static int menuWidth;

    public static String caption;

    private static int mode, entryCount3;

    private static boolean isGameOver;

    private static short[] activeRow;

    private static byte[] enemyStates;

    private static int centerX, selectedIndex;

    private static String[] configNames;

    private static int[] detailValues;

    public static int[][] boardLayout;

    private static String labels[];

    private static int firstVisible, lastVisible, highlightColor, labelWidth;

    public static int cursorEnabled;

    public static Slot[] slots;

    public static int frameCounter;

    /**
     * Plays the banner transition, advancing one step per call as menuWidth counts down to 0. Mode
     * 3 has a 36-step lead before its banner starts.
     */
    public static final void animateBar(int v, boolean b) {
        int n = 0;
        if (0 == menuWidth)
            return;
        if (mode == 3)
            n = 36;
        if (menuWidth - n <= 36) {
            int n2 = 36;
            switch (mode) {
                case 1:
                    n2 = 17;
                    break;
                case 3:
                    n2 = 26;
                    break;
                default:
                    n2 = 17;
                    break;

            }
            // Over the first four steps the band grows, and over the last four it shrinks. For
            // example, in mode 1 at menuWidth 34 the height is 2*17/4 = 8.
            if (menuWidth - n >= 32)
                n2 = (36 - menuWidth + n) * n2 / 4;
            else if (4 >= menuWidth)
                n2 = menuWidth * n2 / 4;
            int n3;
            int n4 = (n3 = 80 - (n2 >> 1)) + n2;
            for (int i = n3; i < n4; ++i)
                graphics.drawImage(GameCanvas.logoImage, i & 0x1, i, 20);
            if (4 < menuWidth && menuWidth - n < 32) {
                // The edge stripes slide in over five steps, 128/5 px at a time, stay at full
                // width, and slide out again over menuWidth 9 down to 5.
                if (menuWidth - n >= 27)
                    n2 = (32 - menuWidth + n << 7) / 5;
                else if (9 < menuWidth)
                    n2 = 128;
                else
                    n2 = (menuWidth - 4 << 7) / 5;
                graphics.setColor(13421772);
                graphics.fillRect(128 - n2, n3 - 1, n2, 1);
                graphics.fillRect(128 - n2 + 2, n3 - 3, n2, 1);
                graphics.fillRect(0, n4, n2, 1);
                graphics.fillRect(0, n4 + 2, n2 - 2, 1);
                graphics.setColor(13369361);
                graphics.fillRect(128 - n2 + 1, n3 - 2, n2, 1);
                graphics.fillRect(0, n4 + 1, n2 - 1, 1);
                // The mode's content is drawn only while the stripes are at full width.
                if (9 < menuWidth && menuWidth - n < 27) {
                    switch (mode) {
                        case 1:
                            graphics.drawImage(GameScreen.promptImage, 64, 80, 3);
                            break;
                        case 3:
                            v = n3 + (frameRate | 1);
                            n = n4 - 1 - frameRate;
                            graphics.drawImage(GameCanvas.boardImage, 15, v, 3);
                            graphics.drawImage(GameCanvas.activeIcon, 113, n, 3);
                            GameCanvas.drawStringAligned(labels[0], 30, v, 6);
                            GameCanvas.drawStringAligned(labels[2], 98, n, 10);
                            break;
                        default:
                            GameCanvas.setFont(GameCanvas.bannerSprite, byteMapC);
                            GameCanvas.drawStringAligned(caption, 64, 80, 3);
                            GameCanvas.setFont(GameCanvas.audioEngine, byteMapA);
                            break;
                    }
                }
            }
        }
        // When b is set and GameScreen.finished is true, the countdown holds.
        if (!b || !GameScreen.finished)
            --menuWidth;
    }

    /**
     * Sets a visible window [firstVisible, lastVisible) that starts at item v and ends before the
     * first later item whose second field in counters is larger than item v's. If no item is
     * larger, the window runs to itemCount2.
     */
    private static final void advanceWindow(int v) {
        int cnt;
        firstVisible = v;
        cnt = counters[(firstVisible << 1) + 1];
        for (int i = firstVisible; i < itemCount2; ++i) {
            if (counters[(i << 1) + 1] > cnt) {
                lastVisible = i;
                return;
            }
        }
        lastVisible = itemCount2;
        return;
    }

    private static final void retreatWindow(int v) {
        int cnt;
        lastVisible = v;
        // Needs v of at least 1: the start value is read from the second field of item v-1, so v
        // of 0 would index -1 and throw.
        cnt = counters[(lastVisible << 1) - 1];
        // Walks back from the item before v while items share at least the start value;
        // firstVisible becomes one past the first item whose second field is smaller, or 0 if none
        // is.
        for (int i = lastVisible; i-- > 0;) {
            if (counters[(i << 1) + 1] < cnt) {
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
    private static final void updateScrollOffset(int numItems, int cols, int page, boolean b) {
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
                    // cell does not exist, a two-row grid without b steps up one more row;
                    // otherwise the selection clamps to the last item.
                    if ((selectedIndex += cols * (page - 1)) >= numItems)
                        if (!b && page <= 2)
                            selectedIndex -= cols;
                        else
                            selectedIndex = numItems - 1;
                    if (page > 2)
                        firstVisible = (page - 2) * cols;
                }
            } else if ((selectedIndex += cols) < numItems) {
                if (selectedIndex >= lastVisible)
                    firstVisible += cols;
            } else if ((!b && page <= 2) || selectedIndex >= page * cols) {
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
     * Draws a 13 px strip with 9 px end caps on both sides. Each side has an n2 wide dark fill
     * between a cap and its rotated copy, mirrored about the centre (119 = 128 - 9).
     */
    private static final void drawHeaderBar(int v, int n, int n2) {
        graphics.setColor(13421772);
        graphics.fillRect(0, v, 128, 13);
        graphics.setColor(7829367);
        graphics.fillRect(0, v, 128, 1);
        graphics.fillRect(0, v + 13 - 1, 128, 1);
        graphics.setColor(2236962);
        graphics.drawImage(GameCanvas.barImage, n, v, 20);
        graphics.fillRect(n + 9, v + 2, n2, 9);
        graphics.drawRegion(GameCanvas.barImage, 0, 0, 9, 13, 3, n + 9 + n2, v, 20);
        graphics.drawRegion(GameCanvas.barImage, 0, 0, 9, 13, 2, 119 - n, v, 20);
        graphics.fillRect(119 - n - n2, v + 2, n2, 9);
        graphics.drawRegion(GameCanvas.barImage, 0, 0, 9, 13, 1, 110 - n - n2, v, 20);
    }

    private static final void drawDivider(int v) {
        graphics.setColor(10031377);
        graphics.fillRect(0, v, 128, 3);
        graphics.setColor(15658734);
        graphics.fillRect(0, v + 1, 128, 1);
    }

    /**
     * Draws a 12 px high button bar. Style 1 is the selected colours, style 2 the locked colours,
     * and anything else the plain ones. With b, the bar is right-aligned so that it ends at x =
     * v2.
     */
    private static final void drawButtonFrame(int v, int v2, int v3, int v4, int v5, boolean b) {
        Image image;
        Image image2;
        int n = 16777215;
        int n2 = 2236962;
        int n3 = 11184810;
        int n4 = 13421772;
        int n5 = 7829367;
        switch (v) {
            case 1:
                image = GameCanvas.cursorImage2;
                image2 = GameCanvas.background;
                n2 = 15658734;
                n3 = 10031377;
                n4 = 13369361;
                n = 15597568;
                n5 = 6684672;
                break;
            case 2:
                image = GameCanvas.bulletImage;
                image2 = GameCanvas.explosionImage;
                n2 = 1118481;
                n3 = 4473924;
                n4 = 5592405;
                n = 6710886;
                n5 = 3355443;
                break;
            default:
                image = GameCanvas.buttonUpImage;
                image2 = GameCanvas.buttonDownImage;
                break;
        }
        // From here on, v holds the total width, which is the body width plus the slide offset v5.
        v = v4 + v5;
        int n6 = 0;
        int n7 = v2;
        if (b) {
            n6 = v5;
            n7 -= v;
        }
        graphics.setColor(n2);
        graphics.fillRect(n7, v3, v, 1);
        graphics.setColor(n3);
        graphics.fillRect(n7, v3 + 1, v, 8);
        graphics.setColor(n4);
        graphics.fillRect(n7, v3 + 3, v, 5);
        graphics.setColor(n);
        graphics.fillRect(n7, v3 + 4, v, 2);
        graphics.setColor(n3);
        graphics.fillRect(v2 - n6, v3 + 5, v5, 1);
        graphics.setColor(n5);
        graphics.fillRect(v2 - n6, v3 + 6, v5, 5);
        graphics.fillRect(n7, v3 + 9, v, 2);
        graphics.setColor(n2);
        graphics.fillRect(n7, v3 + 11, v, 1);
        if (!b) {
            graphics.drawImage(image, n7 + v5, v3, 20);
            graphics.drawImage(image2, n7 + v, v3, 20);
        } else {
            // The end caps are mirrored for the right-aligned form.
            graphics.drawRegion(image, 0, 0, 11, 12, 2, v2 - 11 - v5, v3, 20);
            graphics.drawRegion(image2, 0, 0, 10, 12, 2, n7 - 10, v3, 20);
        }
    }

    private static final void drawScrollArrows(int v, int v2, int n, int n2, int n3) {
        // The up arrow is the same image flipped vertically. Each arrow shows only when rows are
        // hidden on its side.
        if (GameCanvas.firstVisible > 0)
            graphics.drawRegion(GameCanvas.arrowImage, 0, 0, 7, 5, 1, v2, n, 0x10 | n3);
        if (GameCanvas.lastVisible < v)
            graphics.drawImage(GameCanvas.arrowImage, v2, n2, 0x10 | n3);
    }

    private static final void drawSelector(int n, int n2, int n3, int n4) {
        int n5 = 0;
        if (n == GameCanvas.selectedIndex)
            n5 = 1;
        graphics.setClip(n2, n4, 8, 6);
        // barImage2 holds two 8 px frames, and the second is used for the selected row. The clip
        // keeps only one frame visible.
        graphics.drawImage(GameCanvas.barImage2, n2 - (n5 << 3), n4, 20);
        // The clip is reset to the full 128x160 screen before the mirrored arrow is drawn.
        graphics.setClip(0, 0, 128, 160);
        graphics.drawRegion(GameCanvas.barImage2, n5 << 3, 0, 8, 6, 2, n3, n4, 20);
    }

    /**
     * The top and bottom 25 rows blend from edge colour v2 toward centre colour v. For example,
     * row 12 is (12*256)/25 = 122/256 of the way.
     */
    private static final void drawGradientBackground(int v, int v2) {
        int n = v2 >> 16 & 0xFF;
        final int n2 = v2 >> 8 & 0xFF;
        final int n3 = v2 & 0xFF;
        final int n4 = (v >> 16 & 0xFF) - n;
        final int n5 = (v >> 8 & 0xFF) - n2;
        final int n6 = (v & 0xFF) - n3;
        for (int n7 = 0; n7 < 25; ++n7) {
            final int n8 = (n7 << 8) / 25;
            final int n9 = (n8 * n4 >> 8) + n;
            final int n10 = (n8 * n5 >> 8) + n2;
            final int n11 = (n8 * n6 >> 8) + n3;
            graphics.setColor(n9, n10, n11);
            graphics.fillRect(0, n7, 128, 1);
            graphics.fillRect(0, 159 - n7, 128, 1);
        }
        graphics.setColor(v);
        // 25 + 110 + 25 rows fill the 160 px height.
        graphics.fillRect(0, 25, 128, 110);
    }

    private static final void drawLabeledPanel(int v, int n) {
        GameCanvas.setFont(GameCanvas.gameScene, byteMapB);
        GameCanvas.drawStringAligned(strings[v], 64, n, 3);
        GameCanvas.setFont(GameCanvas.audioEngine, byteMapA);
    }

    private static final void drawFooterPanel(int v) {
        int n = GameCanvas.centerX - 13;
        // Leaves room above the rows for the label width plus 10 px when a label is shown.
        if (GameCanvas.labelWidth != 0)
            n -= GameCanvas.labelWidth + 8 + 2;
        else
            n -= 6;
        drawHeaderBar(n, 4, 0);
        GameCanvas.setFont(GameCanvas.gameScene, byteMapB);
        GameCanvas.drawStringAligned(strings[v], 64, n + 6, 3);
        GameCanvas.setFont(GameCanvas.audioEngine, byteMapA);
    }

    private static final void setCurrentMode(int v) {
        // Index 206 is the flag short of entry 68 (68*3 + 2). Only its two low bits are replaced,
        // so v must be 0..3 or it spills into the other flags.
        shortBuffer[206] = (short) (shortBuffer[206] & ~0x3 | v);
    }

    private static final void setItemLevel(int v, int v2) {
        v *= 3;
        // The level occupies bits 4..10 (mask 0x7F0), so v2 must be 0..127. A larger value would
        // spill into the flags index in bits 11..14.
        shortBuffer[v + 2] = (short) (shortBuffer[v + 2] & ~0x7F0 | v2 << 4);
    }

    private static final void setItemIndex(int v, int v2) {
        shortBuffer[v *= 3] = (short) v2;
    }

    private static final void setItemLocked(int v, boolean b) {
        v = v * 3 + 2;
        if (b)
            shortBuffer[v] = (short) (shortBuffer[v] | 0x8000);
        else
            shortBuffer[v] = (short) (shortBuffer[v] & ~0x8000);
    }

    private static final void setItemState(int v, byte b) {
        if ((flagBits & b) == 0)
            setItemLevel(v, 25);
        else
            setItemLevel(v, 26);
    }

    private static final void rebuildItemList(int v) {
        // A row starting with -1 is a compact form {-1, count, entry}. It is expanded into count
        // copies of the same entry, and drawItemList then adds the row number to the label index
        // so each copy shows the next string.
        if (activeRow[0] == -1) {
            isGameOver = true;
            entryCount3 = activeRow[1];
            int n = activeRow[2];
            activeRow = new short[entryCount3];
            for (int i = 0; i < entryCount3; ++i) {
                activeRow[i] = (short) n;
            }
        } else {
            isGameOver = false;
            entryCount3 = activeRow.length;
        }
        enemyStates = new byte[entryCount3];
        selectedIndex = 0;
        // If the entry under the cursor is locked, the cursor moves on to the next row, so leading
        // locked rows are skipped. A row without a value that gets the cursor starts fully slid
        // out at offset 10.
        for (int i = 0; i < entryCount3; ++i) {
            final int n2 = activeRow[i] * 3;
            if (GameCanvas.selectedIndex == i) {
                if ((shortBuffer[n2 + 2] & 0x8000) != 0)
                    ++GameCanvas.selectedIndex;
                else if ((shortBuffer[n2 + 2] & 1) == 0) {
                    enemyStates[i] = 10;
                    continue;
                }
            }
            enemyStates[i] = 0;
        }
        // Every row was locked, so there is nothing to select.
        if (GameCanvas.selectedIndex >= entryCount3)
            GameCanvas.cursorEnabled = -1;
        GameCanvas.firstVisible = 0;
        int n3;
        // No more than four rows are shown at once. The rest are reached by scrolling.
        if (entryCount3 > 4) {
            GameCanvas.lastVisible = GameCanvas.firstVisible + 4;
            n3 = 4;
        } else {
            GameCanvas.lastVisible = entryCount3;
            n3 = entryCount3;
        }
        if (v == -1) {
            // Centres the rows, 12 px each, on the 160 px screen. For example, 4 rows gives (160 -
            // 48) >> 1 = 56.
            GameCanvas.centerX = 160 - n3 * 12 >> 1;
        } else {
            GameCanvas.centerX = v;
        }
    }

    private static final void drawPopup() {
        if (GameCanvas.paused) {
            GameCanvas.drawButtonFrame(0, 128, 37, 90, 0, true);
            GameCanvas.drawStringAligned(GameCanvas.strings[118], 125, 43, 10);
        }
    }

    private static final void drawItemList(final String[] array) {
        final String[] strings = GameCanvas.strings;
        int centerX = GameCanvas.centerX;
        for (int i = GameCanvas.firstVisible; i < GameCanvas.lastVisible; ++i) {
            final int n = activeRow[i] * 3;
            int v = enemyStates[i];
            int n2 = 0;
            int v2;
            // Rows with a value (bit 0) span the full 128 px and never slide. Rows without one are
            // 103 px wide and slide out by up to 10 px when selected.
            if ((shortBuffer[n + 2] & 0x1) != 0) {
                n2 = 0;
                v2 = 128;
            } else {
                n2 = 10;
                v2 = 103;
            }
            int n3 = 0;
            if ((shortBuffer[n + 2] & 0x8000) != 0) {
                n3 = 2;
            } else if (i == GameCanvas.selectedIndex) {
                // Eases the slide toward n2 by 150/256 of the remaining gap on each frame.
                // Starting from 0 toward 10, that gives 5, then 7, then 8.
                if (v < n2)
                    v += (n2 - v) * 150 >> 8;
                n3 = 1;
            } else {
                if (v > 0)
                    v -= 3;
                n3 = 0;
            }
            drawButtonFrame(n3, 0, centerX, v2, v, false);
            int n4 = shortBuffer[n];
            if (GameCanvas.isGameOver) {
                n4 += i;
            }
            drawStringAligned(strings[n4], v + 3, centerX + 6, 6);
            if ((shortBuffer[n + 2] & 0x1) != 0) {
                drawSelector(i, 56, 120, centerX + 3);
                Object o = null;
                // Bits 11..14 select the flags entry. The mask is needed because a locked entry
                // has bit 15 set, which makes the short negative, and the shift then fills with
                // sign bits.
                final int n5 = shortBuffer[n + 2] >> 11 & 0xF;
                // A value offset of -1 means the flags entry is printed as a number. Otherwise it
                // is added to the offset to pick a string.
                if (shortBuffer[n + 1] != -1) {
                    o = strings[shortBuffer[n + 1] + flags[n5]];
                } else {
                    o = String.valueOf(flags[n5]);
                }
                drawStringAligned((String) o, 92, centerX + 6, 3);
            }
            enemyStates[i] = (byte) v;
            centerX += 12;
        }
        if (entryCount3 > 4)
            drawScrollArrows(entryCount3, 120, GameCanvas.centerX - 5, centerX, 4);
    }

    private static final void drawSeparator(int v, int n, byte b) {
        graphics.setColor(15658734);
        graphics.fillRect(0, v - 3, 128, 1);
        graphics.fillRect(0, n + 2, 128, 1);
        graphics.setColor(10031377);
        graphics.fillRect(0, v - 2, 128, 2);
        graphics.fillRect(0, n, 128, 2);
        if ((b & 0x1) != 0)
            graphics.drawImage(GameCanvas.backImage, 0, n + 3, 36);
        if ((b & 0x2) != 0)
            graphics.drawRegion(GameCanvas.backImage, 0, 0, 9, 9, 3, 119, v - 3, 20);
    }

    private static final void drawSelectionBox(int v, int v2, int n, int n2) {
        graphics.setColor(n2);
        graphics.drawRect(v, v2, 12, 8);
        graphics.setClip(v + 1, v2 + 1, 11, 7);
        // tileImage is a vertical strip of 7 px rows, and n selects the row shown in the box.
        graphics.drawImage(GameCanvas.tileImage, v + 1, v2 + 1 - n * 7, 20);
        graphics.setClip(0, 0, 128, 160);
    }

    private static final void drawStatCell(int v, int n, int n2, boolean b, boolean b2) {
        int n3 = 109;
        int n4 = 107;
        int n5 = 2285055;
        String s;
        int n6;
        // n2 is also the text anchor, and LEFT (4) moves the cell to the left side and draws it in
        // the other colour.
        if (n2 == 4) {
            n3 = 6;
            n4 = 21;
            n5 = 13369361;
        }
        if (b) {
            drawSelectionBox(n3, n, GameCanvas.detailValues[GameCanvas.selectedIndex * 5 + 1], 7829367);
            s = GameCanvas.configNames[(GameCanvas.selectedIndex << 1) + 1];
            n6 = GameCanvas.detailValues[GameCanvas.selectedIndex * 5 + 3];
        } else {
            Image activeIcon = GameCanvas.boardImage;
            if (v != 0)
                activeIcon = GameCanvas.activeIcon;
            graphics.drawImage(activeIcon, n3, n, 20);
            s = GameCanvas.labels[(v << 1) + 1];
            n6 = GameCanvas.boardLayout[v][3];
        }
        drawStringAligned(s, n4, n + 4, 0x2 | n2);
        if (b2) {
            int y = n6;
            graphics.setColor(n5);
            // Each of the five stats is a 4-bit nibble of n6, drawn at radius 19 + 3*value, which
            // is 19..64 px. frameIndices[i][1..2] are direction vectors scaled by 64. The start is
            // vertex 4, so the fifth line closes the pentagon.
            int n7 = 19 + 3 * (y >> 16 & 0xF);
            int n8 = 64 + (n7 * GameCanvas.frameIndices[4][1] >> 6);
            int n9 = 48 + (n7 * GameCanvas.frameIndices[4][2] >> 6);
            for (v = 0; v < 5; ++v) {
                n7 = 19 + 3 * (y >> (v << 2) & 0xF);
                n2 = 64 + (n7 * GameCanvas.frameIndices[v][1] >> 6);
                n = 48 + (n7 * GameCanvas.frameIndices[v][2] >> 6);
                graphics.drawLine(n8, n9, n2, n);
                n8 = n2;
                n9 = n;
            }
        }
    }

    private static final void drawInsetPanel(int v, int v2, int n, int n2) {
        graphics.setColor(2236962);
        graphics.fillRect(v, v2, n, n2);
        graphics.setColor(15658734);
        graphics.drawRect(v - 2, v2 - 3, n + 3, n2 + 5);
        graphics.setColor(13369361);
        graphics.drawRect(v - 1, v2 - 2, n + 1, n2 + 3);
        graphics.fillRect(v - 1, v2 - 1, n + 1, 1);
        graphics.fillRect(v - 1, v2 + n2, n + 1, 1);
    }

    private static final void drawRing() {
        graphics.drawImage(GameCanvas.bannerImage3, 64, 48, 3);
        for (int i = 0; i < 5; ++i) {
            drawStringAligned(strings[GameCanvas.frameIndices[i][0]], 64 + GameCanvas.frameIndices[i][1]
                    + GameCanvas.frameIndices[i][3], 48 + GameCanvas.frameIndices[i][2] + GameCanvas.frameIndices[i][4], 0x21);
        }
    }

    private static final void drawCardPair(final Slot slot, final Slot slot2) {
        // When b holds, axis 2 shows string 50 and plots values[5] instead of values[2].
        final boolean b = (slot != null && (slot.kind == 0 || ((slot2 == null || slot2 == slot) && slot.kind >= 11 && slot.state == 1)))
                || (slot2 != null && (slot2.kind == 0 || (slot == null && slot2.kind >= 11 && slot2.state == 1)));
        graphics.drawImage(GameCanvas.bgImage2, 105, 52, 3);
        for (int i = 0; i < 5; ++i) {
            int n = frameIndices[i][0];
            if (i == 2 && b) {
                n = 50;
            }
            drawStringAligned(strings[n], 105 + frameIndices[i][5] + frameIndices[i][7],
                    52 + frameIndices[i][6] + frameIndices[i][8], 0x21);
        }
        Slot slot3 = slot;
        int highlightColor = 14483473;
        // Draws slot in the fixed colour and then slot2 in highlightColor. A slot2 equal to slot
        // is drawn only once, and null slots are skipped.
        while (true) {
            graphics.setColor(highlightColor);
            if (slot3 != null) {
                int n = 19 + 3 * slot3.values[4];
                int n2 = 105 + (n * frameIndices[4][5] >> 6);
                int n3 = 52 + (n * frameIndices[4][6] >> 6);
                for (int j = 0; j < 5; ++j) {
                    int n4;
                    if (j == 2 && b) {
                        n4 = slot3.values[5];
                    } else {
                        n4 = slot3.values[j];
                    }
                    n = 19 + 3 * n4;
                    int n5 = 105 + (n * frameIndices[j][5] >> 6);
                    int n6 = 52 + (n * frameIndices[j][6] >> 6);
                    graphics.drawLine(n2, n3, n5, n6);
                    n2 = n5;
                    n3 = n6;
                }
            }
            if (slot3 == slot2)
                return;
            slot3 = slot2;
            highlightColor = GameCanvas.highlightColor;
        }
    }

    private static final void drawStatGraph(final int[] array, final int n, int n2, int n3, final boolean b) {
        // The four quarter copies of a 28x16 region, each mirrored or rotated, frame the graph
        // around (n, 46).
        graphics.drawRegion(GameCanvas.bufferImage, 0, 0, 28, 16, 0, n + 1, 46, 40);
        graphics.drawRegion(GameCanvas.bufferImage, 0, 0, 28, 16, 2, n, 46, 36);
        graphics.drawRegion(GameCanvas.bufferImage, 0, 0, 28, 16, 1, n + 1, 45, 24);
        graphics.drawRegion(GameCanvas.bufferImage, 0, 0, 28, 16, 3, n, 45, 20);
        int slotBase;
        if (!b) {
            slotBase = 0;
        } else {
            slotBase = 16;
        }
        int i = 0;
        int k = 0;
        // array holds triples (x offset, y offset, key mask) for 11 markers, so it needs at least
        // 33 entries. With b, x offsets are mirrored and slots 16..26 are used instead of 0..10.
        while (i < 11) {
            int n6 = n - 2;
            if (b) {
                n6 -= array[k++];
            } else {
                n6 += array[k++];
            }
            final int n7 = 43 - array[k++];
            int frame;
            if ((frameCounter & 4) == 0 && (0 & 1 << i) != 0) {
                frame = 4;
            } else {
                frame = keyMaskToSlot(array[k]);
            }
            ++k;
            graphics.setClip(n6, n7, 5, 5);
            // downArrowImage is a strip of 5 px frames, and the clip shows only the chosen frame.
            graphics.drawImage(GameCanvas.downArrowImage, n6 - frame * 5, n7, 20);
            if (GameCanvas.slots[slotBase + i].marked) {
                graphics.setColor(0);
                graphics.drawLine(n6, n7, n6 + 5, n7 + 5);
            }
            ++i;
        }
        graphics.setClip(0, 0, 128, 160);
    }
}
