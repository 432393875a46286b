import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] gridData;
    private static final int[] configValues;
    private static int counter;
    private static int[] previewPairs;
    private static final int[] primaryOptionPairs;
    private static final int[] secondaryOptionPairs;
    private static final int limitValue;
    private static short[] shortBuffer;
    public static final int[] settings;
    public static final int[] keyStates;
    public static Graphics graphics;
    private static boolean activeFlag;
    private static boolean pendingFlag;
    private static Image spareImage;
    private static Image overlayImage;
    private static Image iconSheet;
    public static Image firstIcon;
    public static Image secondIcon;
    private static Image bannerImage;
    private static Image centerImage;
    private static Image stageImage;
    public static byte[] resourceData;
    public static byte[] textData;
    private static RecordStore recordStore;
    private static short storedValue;
    private static int[] sectionOffsets;
    private static int level;
    private static int[] resultValues;
    public static String[] texts;
    public static Animation mainAnimation;
    private static Animation backAnimation;
    public static final byte[] mainAnimationFrames;
    private static byte[] backAnimationFrames;
    private static int currentRound;
    private static int totalRounds;
    private static int[] playerData;
    private static int playerCount;
    private static short[] scores;
    private static byte[] groupOrder;
    private static byte[] matchPairs;
    private static int matchCount;
    private static boolean groupStage;
    private static boolean eliminated;
    private static int bracketDepth;
    private static int[] opponentIds;
    private static boolean firstGroup;
    private static int[] rankingEntries;
    public static int introTimer;
    private static int optionCount;
    private static short[] menuItems;
    private static int menuIndex;
    private static long matchStartTime;
    public static int currentScreen;
    private static int nextScreen;
    private static int screenParam;
    private static String customMessage;
    public static int gameMode;
    private static int savedIndex;
    private static int savedScreen;
    private static String[] playerNames;
    private static int playerSlot;
    private static int homePlayer;
    private static int awayPlayer;
    private static int pendingAction;
    private static int actionDelay;
    public static int[][] profiles;
    private static String[] nameList;
    private static int frameCount;
    private static int tickCount;
    private static int holdTime;
    private static int repeatDelay;
    private static int offsetX;
    private static int offsetY;
    private static int scrollX;
    private static int scrollY;
    private static int scrollIndex;
    private static int scrollEnd;
    private static int menuState;
    private static int pressedAction;
    private static int titleStyle;
    private static int altTitleStyle;
    private static int titleTextIndex;
    private static int messageHeight;
    public static int leftSoftKey;
    public static int rightSoftKey;
    private static int redrawFlags;

    private static final void paintMessageScreen() {
        updateInput();
        handleTextScroll(true);
        // Any flag other than bit 0 repaints the background and title; bit 0 alone leaves them and
        // only refreshes the message box and soft keys.
        if ((redrawFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(titleTextIndex, titleStyle);
        }
        if (redrawFlags != 0) {
            String message;
            if (menuItems[menuIndex] == 27) {
                message = customMessage;
            } else if (gameMode == 3) {
                message = texts[36];
            } else {
                message = texts[241];
            }
            // The box starts at y 90 and grows with the wrapped text plus 8 pixels, so the
            // separators at 87 and 90 + height frame it and the text starts 4 pixels inside.
            messageHeight = getTextHeight(message) + 8;
            graphics.setColor(7829367);
            graphics.fillRect(0, 90, 128, messageHeight);
            drawWrappedText(message, '|', 64, 94, 17, -1);
            drawSeparator(87);
            drawSeparator(90 + messageHeight);
        }
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    private static final void paintTitledScreen() {
        updateInput();
        handleTextScroll(true);
        if ((redrawFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(titleTextIndex, titleStyle);
        }
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    private static final void paintBannerScreen() {
        updateInput();
        handleTextScroll(true);
        if (redrawFlags != 0) {
            drawBackground(0, 6715272);
            // The banner opens by 4 columns per frame while item 34 is selected and closes by 8
            // otherwise, so the value can pass 38 (up to 40) or drop below 0; the checks below
            // treat 38 or more as fully open and 0 or less as hidden.
            if (menuItems[menuIndex] == 34) {
                if (screenParam < 38) {
                    screenParam += 4;
                }
            } else if (screenParam > 0) {
                screenParam -= 8;
            }
            if (screenParam >= 38) {
                graphics.drawImage(bannerImage, 64, 134, 33);
            } else if (screenParam > 0) {
                // banner opens column by column from the centre
                int left = 128 - screenParam >> 1;
                // Each of the screenParam screen columns samples source column column * 38 /
                // screenParam, squeezing the 38-pixel banner; with screenParam 19, screen column
                // 10 shows source column 20.
                int column = screenParam;
                while (column-- > 0) {
                    // Anchor 36 is BOTTOM | LEFT, so every 1-pixel slice rests on y 134 like the
                    // full banner's BOTTOM | HCENTER anchor above.
                    graphics.drawRegion(bannerImage, column * 38 / screenParam, 0, 1, 38, 0, left + column, 134, 36);
                }
            }
            if (currentScreen != 31 && currentScreen != 30) {
                drawTitle(276, titleStyle);
            } else {
                drawTitle(274, titleStyle);
            }
        }
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    /**
     * Slot 0 of playerData and playerNames is the human player from profiles[0]; every other slot
     * gets three ints (id, a record byte, a 24-bit record value) and a name.
     */
    private static final void setupOpponents() {
        rightSoftKey = 282;
        leftSoftKey = 1;
        prepareResources(false);
        showLoading(texts[titleTextIndex], 2);
        loadProfiles();
        playerData[0] = profiles[0][0];
        playerData[1] = profiles[0][1];
        playerData[2] = profiles[0][3];
        (playerNames = new String[playerCount])[0] = nameList[1];
        openResource("/m");
        readResource(1059, 821);
        closeResource();
        int section;
        // Levels 2 and 3 read section 6, level 4 section 8, all others section 0; each section
        // starts with a count byte followed by 16-bit ids.
        if (level != 2 && level != 3) {
            if (level == 4) {
                section = 8;
            } else {
                section = 0;
            }
        } else {
            section = 6;
        }
        int pos = sectionOffsets[section] + 1;
        int candidateCount;
        int[] candidates;
        if (settings[8] == 0) {
            candidates = new int[candidateCount = resourceData[sectionOffsets[section]] & 0xff];
            for (int j = 0; j < candidateCount; j++) {
                // Java evaluates the two pos++ left to right, so the first byte is the high byte
                // of the big-endian id.
                candidates[j] = (resourceData[pos++] & 0xff) << 8 | resourceData[pos++] & 0xff;
            }
            // Picked ids are marked -1, so the section must hold at least 2 * playerCount - 1 ids
            // other than the player's own for this loop and the one below to finish.
            if (gameMode == 8) {
                int slot = playerCount;
                while (slot-- > 0) {
                    int pick;
                    int id;
                    do {
                        pick = MathUtil.nextRandom(0, candidateCount);
                    } while ((id = candidates[pick]) == -1 || id == playerData[0]);
                    opponentIds[slot] = id;
                    candidates[pick] = -1;
                }
            }
        } else {
            int available = resourceData[sectionOffsets[section]] & 0xff;
            int needed;
            if (gameMode == 8) {
                needed = playerCount << 1;
            } else {
                needed = playerCount;
            }
            candidates = new int[candidateCount = playerCount - 1];
            // A long enough list outside section 6 is stepped over whole (2 bytes per id), and ids
            // are read from the bytes after it.
            if (available > needed && section != 6) {
                pos += available << 1;
            }
            // With gameMode 8, needed is 2 * playerCount: the first playerCount ids fill
            // opponentIds and the remaining playerCount - 1 fill candidates; otherwise playerCount
            // - 1 ids fill candidates, so candidateCount always matches the filled length.
            for (int j = 0; j < needed - 1; j++) {
                int id;
                // skip the human player's own entry
                while ((id = (resourceData[pos++] & 0xff) << 8 | resourceData[pos++] & 0xff) == playerData[0]) {}
                if (gameMode != 8) {
                    candidates[j] = id;
                } else if (j < playerCount) {
                    opponentIds[j] = id;
                } else {
                    candidates[j - playerCount] = id;
                }
            }
        }
        openResource("/o");
        // Ids read above are used directly as byte offsets into this block.
        readResource(0, 23010);
        closeResource();
        int slot = playerCount;
        // Slots are filled from the last down to 1, leaving slot 0 to the human; each pick is
        // marked -1 so no opponent repeats.
        while (slot-- > 1) {
            int pick;
            int id;
            do {
                pick = MathUtil.nextRandom(0, candidateCount);
            } while ((id = candidates[pick]) == -1 || id == playerData[0]);
            playerData[slot * 3] = id;
            playerData[slot * 3 + 1] = resourceData[id] & 0xff;
            // Three big-endian bytes starting 113 past the id; bytes 0x01 0x02 0x03 give 66051.
            playerData[slot * 3 + 2] = (resourceData[id + 113] & 0xff) << 16 | (resourceData[id + 113 + 1] & 0xff) << 8
                    | resourceData[id + 113 + 2] & 0xff;
            playerNames[slot] = readName(id);
            candidates[pick] = -1;
        }
        releaseResourceData();
    }

    private static final void paintIntroScreen() {
        // Once the intro timer has run out, the screen acts as if action 0 was pressed and moves
        // on without input.
        if (introTimer <= 0) {
            pressedAction = 0;
        } else {
            updateInput();
        }
        if (pressedAction == 1) {
            setScreen(-1);
        } else if (pressedAction == 0) {
            if (gameMode != 7) {
                setScreen(34);
            } else if (groupStage) {
                setScreen(35);
            } else {
                setScreen(33);
            }
        }
        if (redrawFlags != 0) {
            drawBackground(0, 6715272);
        }
        drawBand(0, 80, 6);
        graphics.drawImage(centerImage, 64, 80, 3);
        drawAnimation(backAnimation, backAnimationFrames);
        drawFrameLine(80, false);
        drawAnimation(mainAnimation, mainAnimationFrames);
        flushScreen();
    }

    private static final void paintBracketScreen() {
        updateInput();
        if (pressedAction == 1) {
            setScreen(-1);
        } else if (pressedAction == 0) {
            // The ranking screen is next only while rankings exist, rounds remain and the player
            // is still in.
            if (rankingEntries != null && currentRound < totalRounds && !eliminated) {
                setScreen(28);
            } else {
                setScreen(36);
            }
        }
        if (redrawFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(83, altTitleStyle);
            // Each bracket level adds 10 pixels of width and halves the added height; depth 3
            // gives width 96 and height 15 + 48 + 24 + 12 = 99, centred at x 16.
            int width = bracketDepth * 10 + 66;
            int height = 15;
            for (int step = 0; step < bracketDepth; step++) {
                height += 48 >> step;
            }
            int left;
            drawPanelBorder(left = 128 - width >> 1, 14, width, height);
            graphics.setColor(2236962);
            graphics.fillRect(left, 14, width, height);
            int middle = 14 + (height >> 1);
            graphics.setColor(6710886);
            graphics.fillRect(48, middle, 32, 1);
            drawBracketSide(48, middle, 0, 0, bracketDepth, false);
            drawBracketSide(80, middle, 0, 0, bracketDepth, true);
            int trophyY = 14 + (height - 34 >> 1);
            // stageImage is a column of 34-pixel frames; clipping to one frame and shifting the
            // image up by frame * 34 shows only the frame chosen by the level.
            graphics.setClip(48, trophyY, 31, 34);
            Graphics target = graphics;
            Image image = stageImage;
            int frame;
            switch (level) {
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
            target.drawImage(image, 64, trophyY - frame * 34, 17);
            // The full 128 x 160 clip is restored so later drawing is not cut to the trophy box.
            graphics.setClip(0, 0, 128, 160);
        }
        flushScreen();
    }

    private static final void paintPlayerListScreen() {
        updateInput();
        if (pressedAction == 1) {
            setScreen(-1);
            awayPlayer = -1;
            secondIcon = null;
        } else if (pressedAction == 0) {
            // The ranking screen follows only if the leading entry has non-zero points (bits 23
            // and up).
            if (rankingEntries != null && (rankingEntries[0] & ~0x7fffff) >>> 23 != 0 && currentRound < totalRounds) {
                setScreen(28);
            } else if (gameMode != 8 || currentRound != 15 || matchCount != 0) {
                setScreen(36);
            }
        } else if ((keyStates[4] & 0x201) != 0 && scrollIndex > 0) {
            // scrollEnd always stays scrollIndex plus the visible row count held in screenParam.
            scrollEnd = --scrollIndex + screenParam;
        } else if ((keyStates[4] & 0x8002) != 0 && scrollEnd < playerCount) {
            scrollEnd = ++scrollIndex + screenParam;
        }
        if ((redrawFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(219, titleStyle);
            int listY;
            int barY;
            int barHeight;
            if (gameMode == 8) {
                String label = new StringBuffer().append(texts[99]).append(' ').toString();
                String heading;
                if (firstGroup) {
                    heading = new StringBuffer().append(label).append(String.valueOf(1)).toString();
                } else {
                    heading = new StringBuffer().append(label).append(String.valueOf(2)).toString();
                }
                drawHeaderBar(1, 0, 23, 112, 0, false);
                drawText(heading, 64, 29, 3);
                listY = 36;
                barY = 19;
                barHeight = 111;
            } else {
                listY = 23;
                barY = 16;
                barHeight = 98;
            }
            drawPlayerList(screenParam, listY);
            drawScrollBar(playerCount, 121, barY, barHeight, 1);
        }
        flushScreen();
    }

    private static final void paintGroupScreen() {
        // Groups hold four players each, so scrollIndex moves in steps of 4 and wraps at both
        // ends.
        int groupCount = playerCount >> 2;
        updateInput();
        if (pressedAction == 1) {
            setScreen(-1);
            awayPlayer = -1;
            secondIcon = null;
        } else if (pressedAction == 0) {
            if (currentRound != 3) {
                if (rankingEntries != null && currentRound < totalRounds && !eliminated) {
                    setScreen(28);
                } else {
                    setScreen(36);
                }
            } else {
                if (!eliminated) {
                    regroup: {
                        int offset;
                        // Regrouping runs only when groupOrder[0] is 0 or groupOrder[1] is 0;
                        // otherwise the lists stay as they are, but the scores are still reset and
                        // the next stage starts.
                        if (groupOrder[0] == 0) {
                            offset = 0;
                        } else {
                            if (groupOrder[1] != 0) {
                                break regroup;
                            }
                            offset = 1;
                        }
                        settings[6] = 0;
                        // keep the two best of every group of eight for the knockout stage
                        int newCount;
                        int[] order = new int[newCount = playerCount >> 1];
                        int next = 0;
                        // playerCount must be a multiple of 8; with offset 0 and 16 players, order
                        // becomes g[0], g[5], g[8], g[13] in the first half and g[1], g[4], g[9],
                        // g[12] in the second.
                        for (int group = 0; group < playerCount; group += 8) {
                            order[next] = groupOrder[group + offset];
                            order[next + 1] = groupOrder[group + 5 - offset];
                            order[next + (newCount >> 1)] = groupOrder[group + 1 - offset];
                            order[next + (newCount >> 1) + 1] = groupOrder[group + 4 + offset];
                            next += 2;
                        }
                        String[] names = new String[newCount];
                        int[] data = new int[newCount * 3];
                        int out = 0;
                        // Old player indices are invalid after this, which is why names, data and
                        // scores are all rebuilt together.
                        for (int j = 0; j < newCount; j++) {
                            int player = order[j];
                            names[j] = playerNames[player];
                            int base = player * 3;
                            data[out++] = playerData[base];
                            data[out++] = playerData[base + 1];
                            data[out++] = playerData[base + 2];
                        }
                        playerNames = names;
                        playerData = data;
                        playerCount = newCount;
                        // Knockout scores keep two shorts per player.
                        scores = new short[newCount << 1];
                        groupStage = false;
                    }
                    resetScores(true);
                    matchStartTime = 0L;
                    switchState(5);
                    nextScreen = 33;
                    return;
                }
                setScreen(36);
            }
        } else if ((keyStates[4] & 0x804) != 0) {
            if ((scrollIndex -= 4) < 0) {
                scrollIndex = 4 * (groupCount - 1);
            }
        } else if ((keyStates[4] & 0x2008) != 0 && (scrollIndex += 4) > 4 * (groupCount - 1)) {
            scrollIndex = 0;
        }
        if ((redrawFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(83, titleStyle);
            drawHeaderBar(1, 0, 12, 112, 0, false);
            // 65 is 'A', so the group letter follows the group index scrollIndex / 4.
            char groupLetter = (char) (65 + (scrollIndex >> 2));
            drawText(new StringBuffer().append(texts[140]).append(' ').append(groupLetter).toString(), 64, 18, 3);
            drawIndicator(0, 26, 94, 15);
            drawPlayerList(4, 25);
        }
        flushScreen();
    }

    private static final void paintNoticeScreen() {
        updateInput();
        handleTextScroll(true);
        if ((redrawFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(titleTextIndex, titleStyle);
        }
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    private static final void paintRankingScreen() {
        updateInput();
        if (pressedAction == 1) {
            setScreen(-1);
        }
        if (redrawFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(273, titleStyle);
            int rowY = 39;
            drawSeparator(36);
            int rows;
            // At most five rows are drawn, and the loop stops early at the first entry with zero
            // points.
            if (rankingEntries.length > 5) {
                rows = 5;
            } else {
                rows = rankingEntries.length;
            }
            int entry;
            // an entry packs the points above bit 23, the record offset and a text slot below
            for (int rank = 0; rank < rows && ((entry = rankingEntries[rank]) & ~0x7fffff) >>> 23 != 0; rank++) {
                int recordOffset;
                // Bits 4 to 19 hold the record offset and bits 0 to 3 a text slot; offset 200 with
                // slot 3 reads the 16-bit value at 200 + 116 + 6 = 322.
                int slot = (recordOffset = (entry & 0xffff0) >> 4) + 116 + ((entry & 0xf) << 1);
                int textOffset = ((resourceData[slot] & 0xff) << 8 | resourceData[slot + 1] & 0xff) + 5;
                try {
                    // The length is taken 2 bytes larger so the stream also covers the prefix that
                    // readUTF consumes before the modified UTF-8 bytes.
                    int length = ((textData[textOffset] & 0xff) << 8 | textData[textOffset + 1] & 0xff) + 2;
                    String label = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(textData, textOffset, length)));
                    rowY = drawRankRow(rowY, rank + 1, resourceData[recordOffset] & 0xff, label,
                            Integer.toString((entry & ~0x7fffff) >>> 23), 13421772, 7829367);
                } catch (Throwable e) {}
            }
            drawSeparator(rowY - 1);
        }
        flushScreen();
    }

    private static final void prepareMatches() {
        if (currentRound != totalRounds && !eliminated) {
            rightSoftKey = 244;
        } else {
            rightSoftKey = -1;
        }
        // A zero start time means no match is running; the left soft key is then hidden and the
        // pairings are kept.
        if (matchStartTime != 0L) {
            if (currentRound != totalRounds) {
                if (gameMode == 7) {
                    int groupSize;
                    if (groupStage) {
                        matchCount = playerCount >> 1;
                        groupSize = -1;
                    } else {
                        int remaining = totalRounds - currentRound - 1;
                        int size;
                        if (level == 3) {
                            // Shifts bind looser than +/-: level 3 gives blocks of 2^(round + 1),
                            // others 2^(round - 2), so round 3 outside level 3 uses blocks of 2.
                            size = 1 << currentRound + 1;
                        } else {
                            size = 1 << currentRound - 3 + 1;
                        }
                        // 2^(rounds left after this one) matches; the byte cast keeps the value
                        // only while it is below 128.
                        matchCount = (byte) (1 << remaining);
                        groupSize = size;
                    }
                    int blockSize = groupSize;
                    matchPairs = new byte[matchCount << 1];
                    if (!groupStage) {
                        // pair up the players still in the knockout, block by block
                        int pairLength;
                        byte[] pairs = new byte[pairLength = matchCount << 1];
                        int stage;
                        if (level != 3) {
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
                                if (!eliminated && scores[player << 1] == stage || eliminated && scores[player << 1] >= stage) {
                                    pairs[filled] = (byte) player;
                                    filled++;
                                }
                            }
                            blockStart += blockSize;
                        }
                        matchPairs = pairs;
                    } else {
                        int count;
                        int groups = (count = matchCount) >> 1;
                        byte[] pairs = new byte[count << 1];
                        // Group 0's four entries come from createPairings(2), and each later group
                        // reuses them shifted by 4 per group, so an entry 3 becomes 7 in group 1.
                        System.arraycopy(createPairings(2), 0, pairs, 0, 4);
                        for (int group = 1; groups != group; group++) {
                            for (int j = 0; 4 != j; j++) {
                                pairs[(group << 2) + j] = (byte) (pairs[j] + (group << 2));
                            }
                        }
                        matchPairs = pairs;
                    }
                } else {
                    if (gameMode == 6) {
                        matchCount = 16;
                    } else {
                        matchCount = 8;
                    }
                    matchPairs = new byte[matchCount << 1];
                    matchPairs = createPairings(matchCount);
                }
            }
            leftSoftKey = 1;
        } else {
            leftSoftKey = -1;
        }
        // The list restarts at the top with five visible rows.
        scrollIndex = 0;
        scrollEnd = 5;
    }

    private static final void paintMatchListScreen() {
        updateInput();
        if (pressedAction == 1) {
            setScreen(-1);
        } else {
            if (pressedAction == 0) {
                // Confirm with no match running returns to the stage screen and starts play
                // through state 5.
                if (matchStartTime == 0L) {
                    if (gameMode != 7) {
                        setScreen(34);
                    } else if (groupStage) {
                        setScreen(35);
                    } else {
                        setScreen(33);
                    }
                    matchStartTime = 0L;
                    switchState(5);
                    return;
                }
                // The first pair is always the one played, and it gets its own row colour below.
                homePlayer = matchPairs[0];
                awayPlayer = matchPairs[1];
                if (firstIcon == null) {
                    firstIcon = createIcon(iconSheet, profiles[0][1], 13, 9, 7);
                }
                openResource("/o");
                readResource(0, 23010);
                closeResource();
                // The away player's record goes into profiles[1] before its icon is built from it.
                loadPlayerProfile(1, playerData[awayPlayer * 3]);
                releaseResourceData();
                secondIcon = createIcon(iconSheet, profiles[1][1], 13, 9, 7);
                setScreen(40);
                return;
            }
            if ((keyStates[4] & 0x201) != 0 && scrollIndex > 0) {
                scrollEnd = --scrollIndex + 5;
            } else if ((keyStates[4] & 0x8002) != 0 && scrollEnd < matchCount) {
                scrollEnd = ++scrollIndex + 5;
            }
        }
        if ((redrawFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(232, titleStyle);
            drawScrollBar(matchCount, 121, 15, 105, 1);
            int rows;
            if (matchCount > 5) {
                rows = 5;
            } else {
                rows = matchCount;
            }
            int rowY = 25;
            drawSeparator(22);
            for (int row = 0; row < rows; row++) {
                int match = row + scrollIndex;
                byte home = matchPairs[match << 1];
                byte away = matchPairs[(match << 1) + 1];
                if ((match & 1) != 0) {
                    graphics.setColor(7829367);
                } else if (match == 0) {
                    graphics.setColor(10083822);
                } else {
                    graphics.setColor(13421772);
                }
                graphics.fillRect(0, rowY, 128, 15);
                drawIcon(10, rowY + 3, playerData[home * 3 + 1], 0);
                drawText(playerNames[home], 27, rowY + 7, 6);
                drawIcon(105, rowY + 3, playerData[away * 3 + 1], 0);
                drawText(playerNames[away], 101, rowY + 7, 10);
                drawText("-", 64, rowY + 7, 3);
                if (matchStartTime == 0L || currentRound == totalRounds || eliminated) {
                    int homeIndex;
                    int awayIndex;
                    // Knockout scores hold two shorts per player, with the goal count second;
                    // other modes use eight per player, the last one being the goals.
                    if (gameMode == 7 && !groupStage) {
                        homeIndex = (home << 1) + 1;
                        awayIndex = (away << 1) + 1;
                    } else {
                        homeIndex = (home << 3) + 7;
                        awayIndex = (away << 3) + 7;
                    }
                    drawText(String.valueOf(scores[homeIndex]), 57, rowY + 7, 10);
                    drawText(String.valueOf(scores[awayIndex]), 71, rowY + 7, 6);
                }
                rowY += 15;
            }
            drawSeparator(rowY);
        }
        flushScreen();
    }

    private static final void paintStartScreen() {
        updateInput();
        if (pressedAction == 0) {
            if (gameMode == 3) {
                GameState.stepIndex = 0;
                GameState.round = 1;
                GameState.progress = 0;
            }
            setScreen(6);
        } else {
            handleTextScroll(false);
        }
        if ((redrawFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(131, titleStyle);
        }
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    private static final void paintInstructionsScreen() {
        updateInput();
        handleTextScroll(true);
        if ((redrawFlags & ~1) != 0) {
            if (gameMode == -1) {
                drawBackground(0, 6715272);
                drawTitle(251, titleStyle);
                drawBodyText();
            } else {
                GameState.render();
                drawOverlayTitle(251);
            }
        }
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    private static final void paintTextScreen() {
        updateInput();
        handleTextScroll(true);
        if ((redrawFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(screenParam, titleStyle);
            drawBodyText();
        }
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    private static final void paintOptionSelectScreen() {
        updateInput();
        if (pressedAction == 1) {
            setScreen(-1);
        } else if ((keyStates[4] & 0x280c) != 0) {
            if ((keyStates[4] & 0x2008) != 0) {
                menuIndex = (menuIndex + 1) % optionCount;
            } else if (--menuIndex < 0) {
                menuIndex = optionCount - 1;
            }
            // previewPairs holds two preview ids per option, one per preview row.
            int pairIndex = menuIndex << 1;
            setPreview(0, previewPairs[pairIndex], 34, 30, 0, false);
            setPreview(1, previewPairs[pairIndex + 1], 82, 30, 0, false);
        } else {
            animatePreview(0);
            animatePreview(1);
        }
        if (redrawFlags != 0) {
            drawBackground(0, 6715272);
            drawHeaderBar(1, 0, 6, 118, 0, false);
            drawText(texts[163 + menuIndex], 64, 12, 3);
            drawIndicator(menuIndex, 7, 113, 9);
            drawHeaderBar(0, 0, 19, 103, 0, false);
            drawText(texts[77], 3, 25, 6);
            drawArrows(34, 64, (byte) 1);
            drawHeaderBar(0, 0, 67, 103, 0, false);
            drawText(texts[76], 3, 73, 6);
            drawArrows(82, 112, (byte) 1);
        }
        // Both preview strips are cleared and redrawn every frame, whatever the flags say, because
        // the previews animate.
        graphics.setColor(13421772);
        graphics.fillRect(0, 34, 128, 30);
        drawPreview(0);
        graphics.setColor(13421772);
        graphics.fillRect(0, 82, 128, 30);
        drawPreview(1);
        flushScreen();
    }

    private static final void paintConfirmScreen() {
        updateInput();
        handleTextScroll(true);
        if ((redrawFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(142, titleStyle);
            drawBodyText();
        }
        drawSoftKeys((String[]) null);
        flushScreen();
    }

    private static final void initOptionScreen() {
        resultValues = new int[7];
        if (currentScreen == 19) {
            // Each option pair holds a preview id and then the value kept in screenParam and
            // passed to setPreview; screen 19 reads the primary table.
            screenParam = primaryOptionPairs[(menuIndex << 1) + 1];
            setPreview(0, primaryOptionPairs[menuIndex << 1], 25, 82, screenParam, true);
            titleTextIndex = 200;
        } else {
            screenParam = secondaryOptionPairs[(menuIndex << 1) + 1];
            setPreview(0, secondaryOptionPairs[menuIndex << 1], 25, 82, screenParam, true);
            titleTextIndex = 122;
        }
        rightSoftKey = -1;
        leftSoftKey = 1;
    }
}
