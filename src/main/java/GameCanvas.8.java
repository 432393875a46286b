import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] constantGrid;
    private static final int[] constantTable;
    private static int stateValue;
    private static final int[] eventCodes;
    private static final int[] codeTable;
    private static final int[] counters;
    private static final int itemCount2;
    private static short[] shortData;
    public static final int[] sharedTable;
    private static short[][] animFrames;
    public static final int[] keyState;
    private static MIDlet midlet;
    public static Graphics graphics;
    private static boolean paused;
    private static String demoUrl;
    private static boolean paused2;
    private static boolean optionFlag;
    private static Image bgImage;
    private static Image spareImage;
    private static Image[] iconImages;
    private static Image[] buttonIcons;
    private static Image cursorImage3;
    private static Image overlayImage;
    public static Image boardImage;
    public static Image activeIcon;
    public static byte[] boardBytes;
    private static byte flags2;
    private static final int[] keyMap;
    private static int[] animTimes;
    public static String[] strings;
    private static String[] labels14;
    private static String[] defaultLabels;
    public static GameLogic logic;
    private static int entryCount3;
    private static short[] activeRow;
    private static int centerX;
    private static int selectedIndex;
    private static long idleTimer;
    private static int comboCount;
    public static int bestScore;
    private static int keysCollected;
    private static String titleText;
    public static int gameType;
    private static int itemCount;
    private static String[] configNames;
    private static int[] detailValues;
    private static int pageEntryCount;
    private static int cachedLevelA;
    private static int cachedLevelB;
    private static int pendingLevel;
    private static int pendingSlot;
    public static int[][] boardLayout;
    private static int leftEdge;
    private static int fadeLevel;
    private static int firstColumnX;
    private static int bottomEdge;
    private static int columnWidth;
    private static int entryCount4;
    private static int cellPadding;
    private static int arrowPhase;
    private static int firstVisible;
    private static int lastVisible;
    private static int holdCounter;
    private static int pendingAction;
    private static int bottomY;
    private static int savedIndex;
    private static int savedOffset;
    private static int titleIndex;
    private static int labelWidth;
    public static int nextState;
    public static int cursorEnabled;
    public static Slot[] slots;
    private static int animStep;
    private static int animDelay;
    private static int blinkTimer;
    private static int scrollStep;
    private static int scrollDelay;
    public static int frameCounter;
    private static int lastFrame;
    private static int repaintFlags;

    private static final void drawMainMenu() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
        } else if ((keyState[4] & 0x280C) != 0) {
            if ((keyState[4] & 0x2008) != 0) {
                selectedIndex = (selectedIndex + 1) % entryCount3;
            } else if (--selectedIndex < 0) {
                selectedIndex = entryCount3 - 1;
            }
            if (bestScore == 19) {
                // The table holds pairs: the even entry is the text item id, the odd entry is its
                // line count. Selection 2 reads entries 4 and 5.
                keysCollected = eventCodes[(selectedIndex << 1) + 1];
                layoutTextItem(0, eventCodes[selectedIndex << 1], 25, 82, keysCollected, true);
            } else {
                keysCollected = codeTable[(selectedIndex << 1) + 1];
                layoutTextItem(0, codeTable[selectedIndex << 1], 25, 82, keysCollected, true);
            }
        } else {
            updateScroll(0);
        }
        if (repaintFlags != 0) {
            drawGradientBackground(0, 6715272);
            drawButtonFrame(1, 0, 5, 113, 0, false);
            drawStringAligned(strings[titleIndex + selectedIndex], 64, 11, 3);
            drawSelector(selectedIndex, 14, 106, 8);
        }

        graphics.setColor(13421772);
        graphics.fillRect(0, 25, 128, labelWidth);
        if (keysCollected > 1) {
            int n = animTimes[0];
            int i = animTimes[2];
            for (int k = 0; k < keysCollected; k++) {
                int j = animTimes[1];
                // Some lines start with an inline icon and are shifted right
                switch (n + k) {
                    case 193:
                    case 194:
                    case 195:
                        // For strings 193 to 195 a 6x4 clip shows band k of helpIcons, moving 4
                        // pixels up per line. Text on icon lines starts at x 13.
                        graphics.setClip(0, animTimes[5], 128, animTimes[6]);
                        graphics.clipRect(j, i, 6, 4);
                        graphics.drawImage(GameState.helpIcons, j, i - (k << 2), 20);
                        j = 13;
                        break;
                    case 198:
                        graphics.setClip(0, animTimes[5], 128, animTimes[6]);
                        GameState.drawHelpIcon(j + 2, i + 2);
                        j = 13;
                        break;
                    case 199:
                        graphics.setClip(0, animTimes[5], 128, animTimes[6]);
                        GameState.drawHelpSprite(j + 2, i + 2, 0);
                        j = 13;
                        break;
                    default:
                        break;
                }
                drawWrappedText(strings[n + k], '|', j, i, animTimes[3], 0);
                // The measured value is used as the line height here, plus 6 pixels of spacing.
                i += 6 + measureTextWidth(strings[n + k]);
            }
        } else {
            drawLayoutItem(0);
        }
        drawSeparator(25, 25 + labelWidth, (byte) 1);
        drawActionButtons();
    }

    private static final void drawOptionsMenu2() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
        } else if ((keyState[4] & 0x804) != 0) {
            // Three pages, selected by itemCount, with scrolling inside them. Moving back from the
            // top of page 0 goes to page 2. Moving back from the top of page 1 goes to page 0
            // scrolled to its end. Moving forward past page 2 wraps to page 0.
            switch (itemCount) {
                case 0:
                    if (firstVisible == 0) {
                        itemCount = 2;
                        break;
                    }
                    retreatWindow(firstVisible);
                    break;
                case 1:
                    if (firstVisible == 0) {
                        itemCount = 0;
                        retreatWindow(itemCount2);
                        break;
                    }
                    firstVisible--;
                    break;
                default:
                    itemCount = 1;
                    firstVisible = 13;
                    firstVisible = 13;
                    break;
            }
        } else if ((keyState[4] & 0x2008) != 0) {
            switch (itemCount) {
                case 0:
                    if (lastVisible >= itemCount2) {
                        itemCount = 1;
                        firstVisible = 0;
                        break;
                    }
                    advanceWindow(lastVisible);
                    break;
                case 1:
                    if (firstVisible >= 13) {
                        itemCount = 2;
                        break;
                    }
                    firstVisible++;
                    break;
                default:
                    itemCount = 0;
                    advanceWindow(0);
                    break;
            }
        } else if (pendingAction == 1) {
            setScreenState(-1);
        }
        if (repaintFlags != 0) {
            drawGradientBackground(0, 6715272);
            drawLabeledPanel(0, bottomY);
            drawButtonFrame(1, 0, 18, 112, 0, false);
            drawSelector(0, 12, 108, 21);
            graphics.setColor(13421772);
            int i = 34;

            switch (itemCount) {
                case 0:
                    drawStringAligned(strings[204], 64, 24, 3);
                    for (int m = firstVisible; m < lastVisible; m++) {
                        String str = "";
                        String s;
                        // Row 0 shows MIDlet-Name. Entry 336 adds the version, and the build when
                        // that property is set.
                        if (m != 0) {
                            int n = counters[m << 1];
                            if (n == 336) {
                                s = new StringBuffer().append(str).append(strings[n]).append(' ')
                                        .append(midlet.getAppProperty("MIDlet-Version")).toString();
                                String str2 = midlet.getAppProperty("MIDlet-Build");
                                if (str2 != null) {
                                    s = new StringBuffer().append(s).append(" - ").append(strings[7])
                                            .append(' ').append(str2).toString();
                                }
                            } else {
                                s = defaultLabels[n];
                            }
                        } else {
                            s = midlet.getAppProperty("MIDlet-Name");
                        }
                        labelWidth = measureTextWidth(s) + 8;
                        graphics.fillRect(0, i, 128, labelWidth);
                        drawWrappedText(s, '|', 4, i + (labelWidth >> 1), 6, -1);
                        i += labelWidth;
                    }
                    break;

                case 1:
                    drawStringAligned(strings[80], 64, 24, 3);
                    // Only one heading and its text line are drawn. Even j picks a heading, odd j
                    // picks the text under it, and k lets only the first even j through. With
                    // firstVisible 3, j=6 draws strings[345], j=7 draws labels14[3], and j=8 stops
                    // the loop. The scroll limit of 13 keeps j>>1 below 14, inside the 28-step
                    // loop.
                    for (int k = 1, j = firstVisible << 1; j < 28; j++) {
                        String s;
                        if ((j & 0x1) != 0) {
                            s = labels14[j >> 1];
                        } else {
                            if (k-- <= 0) {
                                break;
                            }
                            s = strings[342 + (j >> 1)];
                        }
                        labelWidth = measureTextWidth(s) + 6;
                        if ((j & 0x1) != 0) {
                            graphics.fillRect(0, i, 128, labelWidth + 6);
                            drawWrappedText(s, '|', 64, i + (labelWidth >> 1), 3, -1);
                            i += labelWidth + 6;
                            continue;
                        }
                        graphics.fillRect(0, i, 128, labelWidth);
                        drawWrappedText(s, '|', 4, i + (labelWidth >> 1), 6, -1);
                        i += labelWidth;
                    }
                    break;

                default:
                    drawStringAligned(strings[80], 64, 24, 3);
                    labelWidth = measureTextWidth(strings[90]) + 24;
                    graphics.fillRect(0, 34, 128, labelWidth);
                    drawWrappedText(strings[90], '|', 64, 34 + (labelWidth >> 1), 3, -1);
                    i = 34 + labelWidth;
                    break;
            }
            drawSeparator(34, i, (byte) 1);
        }
        drawActionButtons();
    }

    private static final void initTitle() {
        entryCount3 = 0;
        animTimes = new int[7];
        int n;
        if (bestScore == 23) {
            n = 136;
            cursorEnabled = -1;
            nextState = 1;
        } else if ((idleTimer & 0x7FL) == comboCount) {
            n = 134;
            cursorEnabled = -1;
            nextState = 1;
        } else {
            cursorEnabled = 244;
            if (demoUrl == null) {
                n = 134;
                nextState = -1;
            } else {
                n = 132;
                if (comboCount == 24) {
                    nextState = 102;
                } else {
                    nextState = 282;
                }
            }
        }
        layoutTextItem(0, n, 41, 70, 0, true);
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
        if (repaintFlags != 0) {
            drawGradientBackground(0, 6715272);
            if (bestScore == 23) {
                drawLabeledPanel(135, bottomY);
            } else {
                drawLabeledPanel(133, bottomY);
            }
            graphics.setColor(13421772);
            graphics.fillRect(0, 41, 128, labelWidth);
            drawLayoutItem(0);
            drawSeparator(41, 41 + labelWidth, (byte) 1);
        }
        drawActionButtons();
    }

    private static final void drawInfoScreen() {
        dispatchSoftKeys();
        updateCursor(true);
        // The mask ignores bit 0. A repaint flagged only in bit 0 skips the background and title
        // but still redraws the list below.
        if ((repaintFlags & 0xFFFFFFFE) != 0) {
            if (comboCount != 60) {
                drawGradientBackground(0, 6715272);
                drawLabeledPanel(titleIndex, bottomY);
                drawTitledBar(titleText, centerX - labelWidth - 5);
            } else {
                GameState.drawPlayfield();
                drawFooterPanel(titleIndex);
                drawTitledBar(titleText, centerX - labelWidth - 5);
            }
        }
        drawItemList((String[]) null);
        drawActionButtons();
    }

    private static final void initSlotLayout() {
        if (gameType > 5) {
            // bottomEdge is a bit mask of the slots shown, tested as 1 << bit. 62 sets bits 1 to
            // 5, so 5 slots and bit 0 skipped. 63 sets bits 0 to 5, so 6 slots. The bit count must
            // equal fadeLevel.
            columnWidth = 3;
            fadeLevel = 5;
            bottomEdge = 62;
            firstColumnX = 21;
        } else {
            columnWidth = 3;
            fadeLevel = 6;
            bottomEdge = 63;
            firstColumnX = 21;
        }

        // Number of grid rows, rounded up: 6 slots in rows of 3 give 2 rows, and 5 slots also give
        // 2.
        leftEdge = fadeLevel / columnWidth;
        if (fadeLevel % columnWidth != 0) leftEdge++;

        nextState = 1;
        cursorEnabled = 244;
        keysCollected = 0;
        selectedIndex = 0;

        // With idleTimer at 0, both layouts and the level caches are cleared and states are pushed
        // in order: 5 first, then the one for this game type.
        if (idleTimer == 0L) {
            boardLayout[0] = null;
            boardLayout[1] = null;
            pendingSlot = -1;
            pendingLevel = -1;
            cachedLevelA = -1;
            cachedLevelB = -1;
            System.gc();

            pushState(5);

            if (gameType == 1) {
                pushState(25);
            } else if (gameType == 5 || gameType == 4 || gameType == 3) {
                pushState(66);
            }
        } else if (pendingLevel != -1) {
            int level;
            if (pendingSlot != -1) {
                level = pendingSlot;
                pendingSlot = -1;
            } else if (boardLayout[0] == null) {
                level = pendingLevel;
                pendingLevel = -1;
            } else {
                level = -1;
            }
            if (!paused && level > -1) {
                // Move the selection to the slot whose key matches the level
                for (int bit = 0; level != keyMap[bit << 1]; bit++) {
                    if ((bottomEdge & 1 << bit) != 0) {
                        keysCollected = bit;
                        selectedIndex++;
                    }
                }
            }
        }
        if (pendingLevel != -1) {
            titleIndex = 277;
            return;
        }
        if (gameType == 6) {
            titleIndex = 276;
            return;
        }
        titleIndex = 278;
    }

    private static final void drawSlotGrid() {
        dispatchSoftKeys();

        if (pendingAction == 1) {
            setScreenState(-1);
        } else if (pendingAction == 0) {
            setScreenState(39);
        } else if (!paused) {
            updateScrollOffset(fadeLevel, columnWidth, leftEdge, true);
        }

        if (repaintFlags != 0) {
            drawGradientBackground(0, 6715272);
            drawLabeledPanel(titleIndex, bottomY);
            if (boardLayout[0] != null) {
                drawHeaderBar(11, 10, 16);
                drawStatCell(0, 13, 4, false, false);
            }
            int m = leftEdge * 30;
            graphics.setColor(13421772);
            graphics.fillRect(0, 48, 128, m);
            drawSeparator(48, m + 48, (byte) 3);
            int n = firstColumnX;
            int i = 51;
            int j = 0;
            int k = 0;
            // j walks the mask bits and k counts only the slots actually drawn. The loop ends only
            // after fadeLevel set bits have been found.
            while (k < fadeLevel) {
                if ((bottomEdge & 1 << j) != 0) {
                    if (selectedIndex == k) {
                        // keysCollected is reset here to the selected slot's bit, so the label
                        // below uses keyMap[bit*2+1], the odd entry of each pair.
                        keysCollected = j;
                        graphics.setColor(15658734);
                        graphics.drawRect(n - 3, i - 3, 27, 29);
                        graphics.setColor(13369361);
                        graphics.drawRect(n - 2, i - 2, 25, 27);
                    }

                    int b = j;
                    int i1 = i;
                    int i2 = n;

                    graphics.setColor(6715238);
                    graphics.drawRect(i2 - 1, i1 - 1, 23, 25);

                    graphics.setClip(i2, i1, 22, 24);

                    // The image is a vertical strip of 24-pixel frames. The 22x24 clip plus the
                    // upward offset shows frame b. The anchor 20 is TOP|LEFT.
                    graphics.drawImage(cursorImage3, i2, i1 - b * 24, 20);

                    // When paused, every slot except bit 0 is covered by bgImage tiles at 10-pixel
                    // steps, three draws for a 24-pixel cell.
                    if (paused && b != 0) {
                        int i3 = i1;
                        do {
                            graphics.drawImage(bgImage, i2, i3, 20);
                            i3 += 10;
                        } while (i3 < i1 + 24);
                    }

                    graphics.setClip(0, 0, 128, 160);

                    k++;

                    if (k % columnWidth != 0) {
                        n += 32;
                    } else {
                        n = firstColumnX;
                        // A short last row starts half a column pitch further right. With 5 slots
                        // in rows of 3, the second row starts at x 37 instead of 21.
                        if (fadeLevel - k < columnWidth) n += 16;
                        i += 30;
                    }
                }

                j++;
            }
            drawButtonFrame(1, 0, 32, 112, 0, false);

            drawSelector(selectedIndex, 20, 100, 35);
            int n3 = keyMap[(keysCollected << 1) + 1];
            drawStringAligned(strings[n3], 64, 38, 3);
        }
        drawActionButtons();
    }

    private static final void initPageState() {
        cursorEnabled = 244;
        nextState = 1;
        // Restores the previous pick when returning from a later screen. Game type 2 also undoes
        // the first pick, since both picks use the same index there.
        if (cachedLevelB != -1) {
            if (gameType == 2) {
                selectedIndex = cachedLevelA;
                cachedLevelA = -1;
                boardLayout[0] = null;
                boardImage = null;
            } else {
                selectedIndex = cachedLevelB;
            }
            cachedLevelB = -1;
            boardLayout[1] = null;
            activeIcon = null;
        } else if (cachedLevelA != -1 && pendingSlot == -1) {
            selectedIndex = cachedLevelA;
            cachedLevelA = -1;
            boardLayout[0] = null;
            boardImage = null;
        } else {
            selectedIndex = 0;
        }
        if (cachedLevelA == -1) {
            titleIndex = 278;
            loadMessages(pendingLevel);
        } else {
            titleIndex = 277;
            loadMessages(pendingSlot);
        }
        // Rows of 8 entries, rounded up: 17 entries give 3 rows.
        leftEdge = pageEntryCount / 8;
        if (pageEntryCount % 8 != 0) leftEdge++;

        // While paused the list counts as a single row, so the window always starts at 0.
        int i = (!paused) ? leftEdge : 1;
        if (i > 2) {
            // Shows a two-row window of 16 entries starting at the selected entry's row, pinned to
            // the last two rows near the end. With 30 entries (4 rows) and selection 27: 27/8<<3 =
            // 24, and 24+16 > 30, so the window starts at 16. lastVisible is then clamped from 32
            // to 30.
            if ((firstVisible = selectedIndex / 8 << 3) + 16 > pageEntryCount) firstVisible = (i - 2) << 3;
        } else {
            firstVisible = 0;
        }
        if ((lastVisible = firstVisible + 16) > pageEntryCount) lastVisible = pageEntryCount;
    }

    private static final void drawPageList() {
        dispatchSoftKeys();
        if (pendingAction == 1) {
            setScreenState(-1);
        } else {
            if (pendingAction == 0) {
                // The first confirm fills cachedLevelA and boardImage. A confirm made after
                // boardLayout[0] is set fills cachedLevelB and activeIcon instead.
                if (boardLayout[0] == null) {
                    cachedLevelA = selectedIndex;
                    boardImage = createEntryImage(0, cachedLevelA);
                    if (gameType > 5) {
                        setScreenState(32);
                    } else if (gameType == 2) {
                        cachedLevelB = cachedLevelA;
                        activeIcon = createEntryImage(1, cachedLevelB);
                        setScreenState(11);
                    } else if (gameType == 3 || gameType == 4) {
                        loadMessages(7);
                        cachedLevelB = 0;
                        activeIcon = createEntryImage(1, cachedLevelB);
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
                    cachedLevelB = selectedIndex;
                    activeIcon = createEntryImage(1, cachedLevelB);
                    setScreenState(40);
                }
                // Returns before drawing, so a frame that changes screens does not paint this one.
                // detailValues is dropped first.
                detailValues = null;
                return;
            }
            if (!paused) {
                updateScrollOffset(pageEntryCount, 8, leftEdge, false);
            } else if (!paused2) {
                updateScrollOffset(8, 8, 1, false);
            } else {
                updateScrollOffset(2, 8, 1, false);
            }
        }

        if (repaintFlags != 0) {
            drawGradientBackground(0, 6715272);
            drawLabeledPanel(titleIndex, bottomY);
            drawHeaderBar(11, 10, 16);
            drawInsetPanel(26, 28, 75, 34);

            drawRing();

            if (boardLayout[0] == null) {
                drawStatCell(0, 13, 4, true, true);
            } else {
                drawStatCell(0, 13, 4, false, true);
                drawStatCell(1, 13, 8, true, true);
            }

            drawButtonFrame(1, 0, 66, 112, 0, false);

            drawStringAligned(configNames[selectedIndex << 1], 64, 72, 3);

            drawSelector(selectedIndex, 14, 106, 69);
            int n;
            // Visible list height is 13 pixels per row, capped at two rows (26).
            if (leftEdge > 2) {
                n = 26;
            } else {
                n = 13 * leftEdge;
            }
            drawSeparator(82, n + 82, (byte) 0);
            graphics.setColor(13421772);
            graphics.fillRect(0, 82, 128, n);

            int i = 0;
            while (i + firstVisible < pageEntryCount && i + firstVisible < lastVisible) {
                int m = i;
                int j1 = i + firstVisible;
                int j = 1 + 16 * (m % 8);
                int i1 = 84 + 13 * (m / 8);
                // The triple frame marks the entry stored in cachedLevelA, only while pendingLevel
                // equals pendingSlot.
                if (cachedLevelA == j1 && pendingLevel == pendingSlot) {
                    graphics.setColor(15658734);
                    graphics.drawRect(j - 3, i1 - 3, 18, 14);
                    graphics.setColor(13369361);
                    graphics.drawRect(j - 2, i1 - 2, 16, 12);
                    graphics.setColor(6684672);
                    graphics.drawRect(j - 1, i1 - 1, 14, 10);
                }
                if (selectedIndex == j1) {
                    graphics.setColor(6710835);
                    graphics.drawRect(j - 2, i1 - 2, 16, 12);
                }
                // detailValues holds 5 ints per entry. The second one is drawn in the cell.
                drawSelectionBox(j, i1, detailValues[j1 * 5 + 1], 0);
                if (paused) {
                    // The covered cells match the scroll limits used while paused: entries past 8,
                    // or past 2 when paused2 is set.
                    if ((!paused2 && m >= 8) || (paused2 && m >= 2)) {
                        graphics.setClip(j + 1, i1 + 1, 11, 7);
                        graphics.drawImage(bgImage, j + 1, i1 + 1, 20);
                        graphics.setClip(0, 0, 128, 160);
                    }
                }
                i++;
            }
            drawScrollArrows(pageEntryCount, 120, 68, n + 82 + 4, 4);
        }
        drawActionButtons();
    }

    private static final void loadImages2() {
        if (slots == null) {
            arrowPhase = 1;
            entryCount4 = 0;
            cellPadding = 1;
        }
        if (iconImages == null) {
            openResource("/o");

            iconImages = new Image[4];
            buttonIcons = new Image[4];
            // Two 66-byte records: boardLayout[0]'s at offset 0, boardLayout[1]'s at offset 66.
            // Both layout rows must be non-null here. Record numbers are the stored values plus 1.
            boardBytes = new byte[132];

            int i = boardLayout[0][0] + 1;
            int j = boardLayout[1][0] + 1;

            // Both branches read the lower-numbered record first. When both rows name the same
            // record it is read once and copied into the first half.
            if (i >= j) {
                System.arraycopy(readBytes(j, 66), 0, boardBytes, 66, 66);
                if (j == i) {
                    System.arraycopy(boardBytes, 66, boardBytes, 0, 66);
                } else {
                    System.arraycopy(readBytes(i, 66), 0, boardBytes, 0, 66);
                }
            } else {
                System.arraycopy(readBytes(i, 66), 0, boardBytes, 0, 66);
                System.arraycopy(readBytes(j, 66), 0, boardBytes, 66, 66);
            }
            closeStream();
            openResource("/q");

            loadBuffer(0, 424);

            iconImages[0] = copyImage(56, 0, 33);
            iconImages[1] = copyImage(56, 33, 33);
            buttonIcons[0] = copyImage(56, 66, 33);
            buttonIcons[1] = copyImage(56, 99, 33);

            loadBuffer(424, 194);

            iconImages[2] = copyImage(50, 0, 27);
            iconImages[3] = copyImage(50, 33, 27);
            buttonIcons[2] = copyImage(50, 66, 27);
            buttonIcons[3] = copyImage(50, 99, 27);

            releaseBuffers();
            System.gc();
        }

        nextState = 1;
        cursorEnabled = 244;
    }

    private static final void drawPicker() {
        dispatchSoftKeys();

        // Leaving releases all picker images and slots. Game types above 5 also drop the second
        // board.
        if (pendingAction == 1) {
            iconImages = null;
            buttonIcons = null;
            slots = null;
            System.gc();

            if (gameType > 5) {
                boardLayout[1] = null;
                activeIcon = null;
                cachedLevelB = -1;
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
                arrowPhase--;
            } else if ((keyState[4] & 0x804) != 0) {
                arrowPhase++;
            }
            // Two counters come from one phase value, stepping through a four-step cycle where one
            // press changes only one of them. Phases 0, 1, 2, 3 give (0,0), (0,1), (1,1), (1,0).
            // Negative phases keep the cycle because >> keeps the sign and &1 still takes one bit:
            // phase -1 gives (1,0), the same as phase 3.
            entryCount4 = arrowPhase >> 1 & 0x1;
            cellPadding = (arrowPhase + 1 >> 1 & 0x1);
        }

        // The preview animation advances every other frame through 6 frames of 18 pixels.
        if (frameCounter % 2 == 0) {
            keysCollected = ++keysCollected % 6;
        }

        if (repaintFlags != 0) {
            drawGradientBackground(0, 6715272);

            drawLabeledPanel(279, bottomY);
            drawHeaderBar(11, 10, 16);
            drawInsetPanel(26, 28, 75, 34);

            drawRing();

            drawStatCell(0, 13, 4, false, true);
            drawStatCell(1, 13, 8, false, true);

            drawButtonFrame(1, 0, 66, 112, 0, false);

            drawStringAligned(strings[335], 64, 72, 3);

            drawSelector(selectedIndex, 11, 109, 69);

            graphics.setColor(13421772);
            graphics.fillRect(0, 82, 128, 31);
            drawSeparator(82, 113, (byte) 3);
        }

        // These draws sit outside the repaint check because the preview animates every frame.
        // Anchors: 24 is TOP|RIGHT, 20 is TOP|LEFT, 17 is TOP|HCENTER.
        drawStringAligned(strings[298 + entryCount4], 32, 85, 24);
        drawStringAligned(strings[298 + cellPadding], 96, 85, 20);

        graphics.drawImage(iconImages[2 + entryCount4], 26, 95, 17);
        // Transform 2 is Sprite.TRANS_MIRROR, so the right icon is the left-style icon flipped
        // horizontally.
        graphics.drawRegion(buttonIcons[2 + cellPadding], 0, 0, 11, 16, 2, 102, 95, 17);

        graphics.setColor(11184759);
        graphics.fillRect(38, 84, 24, 25);
        graphics.fillRect(66, 84, 24, 25);
        graphics.setColor(8947797);
        graphics.drawRect(38, 84, 24, 25);
        graphics.drawRect(66, 84, 24, 25);
        graphics.setClip(45, 87, 10, 18);
        graphics.drawImage(iconImages[entryCount4], 45, 87 - keysCollected * 18, 20);
        graphics.setClip(73, 87, 10, 18);
        graphics.drawImage(buttonIcons[cellPadding], 73, 87 - keysCollected * 18, 20);
        graphics.setClip(0, 0, 128, 160);
        drawActionButtons();
    }

    private static final void initMenuState() {
        if (idleTimer == 0L) {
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
            initCurveTables();
        }
        if (paused || flags2 != 0 || gameType == 4) {
            setItemLevel(19, 6);
        } else {
            setItemLevel(19, 54);
        }
        // activeRow is the same array as animFrames[9], so writing activeRow[0] changes that
        // shared row.
        activeRow = animFrames[9];

        boolean bool = false;
        // For game types above 5, at least 7 of the first 11 slots must be unpaused. slots needs
        // at least 11 entries.
        if (gameType > 5) {
            int i = 0;
            for (int j = 11; j-- > 0;) {
                if (!(slots[j]).paused) i++;
            }
            if (i >= 7) bool = true;
        } else {
            bool = true;
        }
        if (bool) {
            activeRow[0] = 19;
        } else {
            activeRow[0] = 66;
        }
        rebuildItemList(56);
        nextState = 1;
    }

    private static final void drawExitScreen() {
        dispatchSoftKeys();

        // For game type 4, the 0x40 key bit drops both boards and all caches, then leaves without
        // drawing this frame.
        if (gameType == 4 && (keyState[4] & 0x40) != 0) {
            slots = null;
            cachedLevelA = -1;
            cachedLevelB = -1;
            boardLayout[1] = null;
            boardLayout[0] = null;
            activeIcon = null;
            boardImage = null;
            setScreenState(-1);
            System.gc();
            return;
        }
        updateCursor(true);

        if ((repaintFlags & 0xFFFFFFFE) != 0) {
            drawGradientBackground(0, 6715272);
            drawLabeledPanel(234, bottomY);

            drawPopup();
        }

        drawItemList((String[]) null);
        drawActionButtons();
    }
}
