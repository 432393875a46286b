import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] layoutTable;
    private static final int[] splashColor;
    public static final int[] progressBarColors;
    private static int timer;
    private static int loadingBarHeight;
    private static int loadingTipY;
    private static final String[] fileNames;
    private static final int[] indexTable;
    private static final int[] sizeTable;
    private static final int maxValue;
    private static short[] shortData;
    public static final int[] settings;
    private static short[][] shortTables;
    private static int tick;
    public static final int[] keyStates;
    private static MIDlet midlet;
    public static Graphics graphics;
    private static boolean showNotice;
    private static String linkUrl;
    private static boolean secondLinkEnabled;
    private static String secondLinkUrl;
    private static Image menuBackground;
    private static Image splashImage;
    private static Image splashFinalImage;
    private static Image titleImage;
    private static Image flagSheet;
    private static Image tabSheet;
    private static Image kitSheet;
    private static Image badgeSheet;
    private static Image frameSheet;
    private static Image buttonSheet;
    private static Image cardSheet;
    private static Image ballSheet;
    private static Image menuLogo;
    private static Image[] menuImages;
    private static Image[] menuAnimations;
    private static Image iconSheet;
    private static Image arrowSheet;
    private static Image optionImage;
    private static Image menuIcons;
    private static Image facesImage;
    private static Image menuCursor;
    private static Image menuArrows;
    public static Image pitchImage;
    private static Image extraImage;
    private static Image menuFrame;
    private static Image menuButtons;
    private static Image menuPanel;
    private static Image overlayImage;
    private static Image shadowImage;
    private static Image digitSheet;
    public static byte[] gameData;
    public static byte[] buffer;
    private static RecordStore recordStore;
    private static byte languageMode;
    private static byte saveVersion;
    private static final int[] positionColors;
    public static String[] strings;
    private static String[] menuStrings;
    private static String[] helpStrings;
    private static BitmapFont currentFont;
    public static BitmapFont largeFont;
    public static BitmapFont smallFont;
    private static BitmapFont boldFont;
    public static final byte[] largeFontMap;
    public static final byte[] smallFontMap;
    private static byte[] boldFontMap;
    public static int cardHeight;
    private static short[] menuItems;
    private static int menuTop;
    private static int selection;
    private static int menuCount;
    private static int menuX;
    private static int menuY;
    private static String loadingTip;
    public static int menuContext;
    private static int loadingTotal;
    private static int loadingStep;
    private static String[] menuLabels;
    private static int[] menuValues;
    public static int[][] teams;
    private static int homeKit;
    private static int awayKit;
    private static int listStart;
    private static int listEnd;
    private static boolean showFitness;
    private static int highlightColor;
    private static int markedIndex;
    public static int result;
    private static int[] formation;
    private static int menuAction;
    private static int textOffset;
    private static int textOffsetAlt;
    private static int splashFrame;
    private static long splashEndTime;
    private static int rowHeight;
    public static Player[] players;
    public static int frameCount;
    private static long currentTime;
    private static int redrawFlags;

    // Draws a position badge: coloured strip plus the position's short label.
    private static final void drawPosition(int position, int x, int y) {
        graphics.setColor(3359795);
        graphics.fillRect(x, y, 14, 11);
        graphics.setColor(positionColors[positionIndex(position)]);
        graphics.fillRect(x, y + 9, 14, 2);
        drawText(strings[1 == position ? 260
                : 2 == position ? 257
                : 4 == position ? 262 : 8 == position ? 259 : 16 == position ? 263 : 32 == position ? 261 : 128 == position ? 264 : 64 == position ? 258 : 0],
                x + 7, y + 5, 3);
    }

    // Moves the selection through the 16-player list, scrolling the visible window and wrapping around.
    private static final void scrollLineup() {
        if ((keyStates[4] & 0x201) != 0) {
            if (--selection < listStart) {
                // selection has already moved, so shifting the window by one keeps it at the new
                // top row.
                if (listStart > 0) {
                    listStart--;
                    listEnd--;
                    return;
                }
                listEnd = 16;
                listStart = 9;
                selection = listEnd - 1;
                return;
            }
        } else if ((keyStates[4] & 0x8002) != 0) {
            if (++selection >= listEnd) {
                if (listEnd < 16) {
                    listStart++;
                    listEnd++;
                    return;
                }
                listStart = 0;
                listEnd = 7;
                selection = 0;
                return;
            }
        } else if ((keyStates[4] & 0x280c) != 0) {
            showFitness = !showFitness;
        }
    }

    private static final void drawLineup(boolean inMatch) {
        if (redrawFlags != 0) {
            drawScreenFrame(12, 10, 16);
            drawTeamBanner(0, 14, 8, false, false);
            graphics.setColor(15658734);
            graphics.fillRect(1, 31, 80, 79);
            drawPanel(16, 78, 25, 111, 8);
            drawFrame(83, 34, 44, 30);
            if (inMatch && markedIndex != -1) {
                drawPlayerComparison(players[markedIndex], players[selection]);
            } else {
                drawPlayerComparison(null, players[selection]);
            }
            graphics.setColor(13421772);
            graphics.fillRect(92, 67, 25, 49);
            graphics.setColor(15658734);
            graphics.drawRect(92, 66, 24, 50);
            int y = 68;
            drawPosition(players[selection].position, 97, 68);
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
                    if ((flag = players[selection].altPositions & 1 << bit) != 0) {
                        y += 12;
                        drawPosition(flag, 97, y);
                        shown++;
                    }
                }
                bit++;
            }
        }
        int y = 32;
        for (int row = listStart; row < listEnd; row++) {
            if (redrawFlags != 0) {
                int iconBackground = 7829367;
                if ((row & 1) != 0) {
                    iconBackground = 4473924;
                }
                int nameBackground;
                if (selection != row) {
                    if (inMatch && markedIndex == row) {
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
                    Player partner;
                    // While a row is selected in a match, its partner is shown in the strip above
                    // the list.
                    if (inMatch && (partner = players[selection].partner) != null) {
                        graphics.setColor(15658734);
                        graphics.fillRect(0, 13, 68, 13);
                        drawPosition(partner.position, 1, 14);
                        if (selection < 11) {
                            graphics.setColor(10083720);
                        } else {
                            graphics.setColor(13421772);
                        }
                        graphics.fillRect(16, 14, 51, 11);
                        drawText(partner.name, 41, 19, 3);
                    }
                }
                graphics.setColor(iconBackground);
                graphics.fillRect(2, y, 11, 11);
                graphics.setClip(3, y + 1, 8, 8);
                // Faces sit side by side, 8 px apart, in one strip. Shifting the strip left by
                // face * 8 under the 8x8 clip shows one face, and the clip is then reset to the
                // full 128x160 screen.
                graphics.drawImage(facesImage, 3 - (players[row].face << 3), y + 1, 20);
                graphics.setClip(0, 0, 128, 160);
                if (showFitness) {
                    graphics.setColor(3355443);
                    graphics.fillRect(14, y, 14, 11);
                    graphics.setColor(12303291);
                    graphics.fillRect(14, y + 2, 14, 7);
                    if (players[row].fitness < 32768) {
                        graphics.setColor(13378082);
                    } else {
                        graphics.setColor(3381555);
                    }
                    // fitness is a fraction of 65536, and the multiply binds before the shift, so
                    // 32768 (half) fills 7 of the 14 px. Values below half are drawn red.
                    graphics.fillRect(14, y + 2, 14 * players[row].fitness >> 16, 7);
                    graphics.setColor(15658734);
                    graphics.drawRect(14, y + 2, 14, 7);
                } else if (row < 11) {
                    // formation holds 3 ints per starter, and the third one is that slot's
                    // position.
                    drawPosition(formation[row * 3 + 2], 14, y);
                } else {
                    drawPosition(players[row].position, 14, y);
                }
                graphics.setColor(nameBackground);
                graphics.fillRect(29, y, 51, 11);
                drawText(players[row].name, 32, y + 5, 6);
            }
            if (inMatch) {
                // Turns the player's card status into marker flags
                byte cards;
                int marker;
                // Card bits become a marker: bits 1 and 2 draw the first card (2 red, otherwise
                // yellow), bit 4 draws a second yellow card 2 px lower, bit 0 makes the first card
                // blink and bit 3 the second. For example, 21 is a blinking yellow card with a
                // steady second card behind it.
                if ((cards = players[row].cards) == 0) {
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
                // A blinking card is hidden whenever (frameCount & 6) == 0, which is 2 frames out
                // of every 8.
                if ((marker & 6) != 0 && ((marker & 1) == 0 || (frameCount & 6) != 0)) {
                    if ((marker & 2) != 0) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16768256);
                    }
                    // The subtraction binds before the shift, so the card is centred in the 11 px
                    // row; cardHeight 7 gives an offset of 2.
                    graphics.fillRect(72, y + (11 - cardHeight >> 1), 6, cardHeight);
                    graphics.setColor(0);
                    graphics.drawRect(72, y + (11 - cardHeight >> 1), 5, cardHeight - 1);
                }
                if ((marker & 0x10) != 0 && ((marker & 8) == 0 || (frameCount & 6) != 0)) {
                    graphics.setColor(16768256);
                    graphics.fillRect(70, y + (11 - cardHeight >> 1) + 2, 6, cardHeight);
                    graphics.setColor(0);
                    graphics.drawRect(70, y + (11 - cardHeight >> 1) + 2, 5, cardHeight - 1);
                }
            }
            y += 11;
        }
    }

    private static final void drawScore() {
        drawScreenFrame(12, 10, 16);
        drawTeamBanner(0, 14, 4, false, false);
        drawTeamBanner(1, 14, 8, false, false);
        drawText("-", 64, 18, 3);
        setFont(smallFont, smallFontMap);
        drawText(String.valueOf(Match.score[0]), 59, 18, 10);
        drawText(String.valueOf(Match.score[1]), 69, 18, 6);
        // Callers expect the large font to be active, so it is restored after drawing the score in
        // the small font.
        setFont(largeFont, largeFontMap);
    }

    private static final void drawInfoBar(String text, int y) {
        graphics.setColor(13421772);
        graphics.fillRect(0, y, 128, rowHeight);
        drawStripes(y, y + rowHeight, (byte) 0);
        // '|' in the text starts a new line, centred vertically in the bar.
        drawMultilineText(text, '|', 64, y + (rowHeight >> 1), 3, -1);
    }

    private static final int drawTableRow(int y, int rank, int flag, String name, String value, int leftColor, int rightColor) {
        graphics.setColor(leftColor);
        graphics.fillRect(0, y, 90, 15);
        graphics.setColor(rightColor);
        graphics.fillRect(90, y, 38, 15);
        drawText(new StringBuffer().append(rank).append(" .").toString(), 14, y + 7, 10);
        drawFlag(19, y + 3, flag, 0);
        drawText(name, 38, y + 7, 6);
        drawText(value, 109, y + 7, 3);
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
            drawBand(0, 128, 25, 76, 0, true);
            int home = Match.score[2] & 0xff;
            int away = Match.score[3] & 0xff;
            if (Match.phase == 5) {
                home += Match.score[4];
                away += Match.score[5];
            }
            String homeText = String.valueOf(home);
            String awayText = String.valueOf(away);
            drawText("-", 80, 31, 3);
            drawText(homeText, 75, 31, 10);
            drawText(awayText, 85, 31, 6);
            // The brackets are placed using the width of each number, so they hug the home score,
            // which is right-aligned, and the away score, which is left-aligned.
            drawText("( ", 75 - textWidth(homeText), 31, 10);
            drawText(new StringBuffer().append(" ) ").append(strings[254]).toString(), 85 + textWidth(awayText), 31, 6);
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
        closeResource();
    }

    private static final void updateSplash() {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 160);
        if (++splashFrame < 8) {
            // Fades the logo box from white to its colour
            int red = 255 - ((255 - splashColor[0]) * splashFrame >> 3);
            int green = 255 - ((255 - splashColor[1]) * splashFrame >> 3);
            int blue = 255 - ((255 - splashColor[2]) * splashFrame >> 3);
            graphics.setColor(red, green, blue);
            graphics.fillRect(27, 71, 82, 17);
            graphics.drawImage(splashImage, 27, 71, 20);
            return;
        }
        // Frame 8 only shows the final logo, so it is on screen before the heavy loading in frame
        // 9. That loading runs exactly once, because splashFrame only rises.
        graphics.drawImage(splashFinalImage, 27, 71, 20);
        if (splashFrame == 9) {
            openResource("/0");
            readInto(smallFontMap, 2569, 52);
            BitmapFont createdSmall = smallFont = new BitmapFont(1, Match.readBytes(2621, 208), null);
            Image image = Match.readImage(2829, 687);
            createdSmall.images[0] = image;
            BitmapFont small = smallFont;
            byte[] metrics = Match.readBytes(3516, 204);
            small.metrics[0] = metrics;
            smallFont.prepare(0);
            readInto(boldFontMap, 3720, 42);
            BitmapFont createdBold = boldFont = new BitmapFont(1, Match.readBytes(3762, 168), null);
            Image boldImage = Match.readImage(3930, 862);
            createdBold.images[0] = boldImage;
            BitmapFont bold = boldFont;
            byte[] boldMetrics = Match.readBytes(4792, 168);
            bold.metrics[0] = boldMetrics;
            boldFont.prepare(0);
            Resources.init();
            titleImage = loadImage(27049, 14787);
            closeResource();
            // Text is offset by half the small font's character height plus 2.
            textOffset = 2 + (smallFont.charHeight(0, 0) >> 1);
            textOffsetAlt = 2 + (smallFont.charHeight(0, 0) >> 1);
            openResource("/j");
            iconSheet = loadImage(0, 102);
            arrowSheet = loadImage(102, 153);
            digitSheet = loadImage(255, 138);
            cardSheet = loadImage(393, 112);
            ballSheet = loadImage(505, 127);
            kitSheet = loadImage(632, 104);
            badgeSheet = loadImage(736, 129);
            frameSheet = loadImage(865, 103);
            buttonSheet = loadImage(968, 116);
            flagSheet = loadImage(1084, 94);
            tabSheet = loadImage(1178, 117);
            Match.scoreboardImage = loadImage(1295, 151);
            closeResource();
        }
        // The splash ends only when the minimum display time has passed and the resources from
        // frame 9 have loaded, whichever comes later.
        if (currentTime >= splashEndTime && splashFrame >= 9) {
            // In language mode 1, the string table is chosen by settings[11]: setting 0 reads the
            // table named '1', and 356 strings are loaded.
            if (languageMode == 1) {
                strings = loadStrings((char) (49 + settings[11]), 356);
                setState(1);
                return;
            }
            setState(0);
            return;
        }
    }

    private static final void runTextScreen() {
        handleMenuInput();
        updateMenuSelection(false);
        // Any flag other than bit 0 repaints the full background, while the softkeys are redrawn
        // on every frame.
        if ((redrawFlags & ~1) != 0) {
            drawMenuBackground(16777215, 12303291);
        }
        drawCaption(27 + selection);
        drawSoftkeys((String[]) null);
        repaintScreen();
    }

    private static final void runHintScreen() {
        handleMenuInput();
        updateMenuSelection(true);
        if ((redrawFlags & ~1) != 0) {
            drawMenuBackground(16777215, 12303291);
            drawCaption(75);
            drawMultilineText(strings[74], '|', 64, 115, 17, -1);
        }
        drawSoftkeys((String[]) null);
        repaintScreen();
    }

    private static final void runMessageScreen() {
        handleMenuInput();
        updateMenuSelection(true);
        if ((redrawFlags & ~1) != 0) {
            drawMenuBackground(16777215, 12303291);
            drawCaption(284);
        }
        drawSoftkeys((String[]) null);
        repaintScreen();
    }

    private static final void runTitleScreen() {
        graphics.drawImage(titleImage, 64, 80, 3);
        if (showNotice) {
            drawText(strings[118], 5, 5, 20);
        }
        // The prompt blinks on a cycle of 18 frames, 9 shown and 9 hidden. Any key press moves to
        // state 5.
        if (frameCount % 18 < 9) {
            drawText(strings[266], 64, 124, 3);
        }
        if (keyStates[4] != 0) {
            setState(5);
        }
    }

    private static final void runMainMenu() {
        handleMenuInput();
        // Menu items 0 and 7 open an external link when one is configured
        if (linkUrl != null && menuAction == 0 && menuItems[selection] == 0) {
            try {
                midlet.platformRequest(linkUrl);
            } catch (Throwable ignored) {}
            setState(63);
        } else if (secondLinkEnabled && secondLinkUrl != null && menuAction == 0 && menuItems[selection] == 7) {
            try {
                midlet.platformRequest(secondLinkUrl);
            } catch (Throwable ignored) {}
            setState(63);
        } else {
            updateMenuSelection(true);
        }
        if ((redrawFlags & ~1) != 0) {
            drawMenuBackground(0, 6715272);
            drawMenu(230, textOffset);
            drawMenuCursor();
        }
        drawSoftkeys((String[]) null);
        repaintScreen();
    }

    // Runs one loading step per frame and draws the progress bar.
    private static final void runLoading() {
        new StringBuffer().append("sGameStateDisplayMenuLoadingExecute, step: ").append(loadingStep).toString();
        drawMenuBackground(0, 6715272);
        switch (loadingStep) {
            case 0:
                releaseMenuImages();
                break;
            // Dropping every menu reference before the match loads lets the collector reclaim that
            // memory first.
            case 1:
                menuLogo = null;
                menuIcons = null;
                menuArrows = null;
                menuBackground = null;
                menuFrame = null;
                menuButtons = null;
                menuCursor = null;
                menuPanel = null;
                menuImages = null;
                menuAnimations = null;
                menuItems = null;
                menuValues = null;
                menuLabels = null;
                menuStrings = null;
                helpStrings = null;
                releaseMenuData();
                break;
            case 2:
                Match.initState();
                break;
            case 3:
                Match.initPitch();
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
                Assets.load();
                break;
            // The "/v" resource opened here stays open through steps 12 and 13 and is closed at
            // the end of step 13, so these three steps must run in this order.
            case 11:
                openResource("/v");
                Match.loadAnimations();
                break;
            case 12:
                (Match.playerImages = new Image[3])[2] = Match.readImage(1622, 1810);
                readData(3432, 12);
                Match.playerImages[1] = Match.createImage(44, 0, 6);
                Match.playerImages[0] = Match.createImage(44, 6, 6);
                Match.playerFrames = Match.readBytes(3444, 2648);
                (Match.keeperImages = new Image[3])[2] = Match.readImage(6092, 113);
                readData(6205, 6);
                Match.keeperImages[1] = Match.createImage(44, 0, 3);
                Match.keeperImages[0] = Match.createImage(44, 3, 3);
                Match.keeperFrames = Match.readBytes(6211, 40);
                Match.kitImages = new Image[3];
                Match.kitFrames = new byte[3][];
                Match.kitImages[2] = Match.readImage(6251, 3610);
                Match.kitFrames[2] = Match.readBytes(9861, 1128);
                break;
            // Each kit is a 4-bit field of teams[n][4], and its low 3 bits pick one of 8 six-byte
            // colour pairs (48 bytes). Nibble 3 gives offset 18. If the away pair equals the home
            // pair, the away side takes its other kit field.
            case 13:
                {
                    // Picks both teams' kit colours; the away team switches kit on a clash
                    int homeOffset = (teams[0][4] >> (homeKit << 2) & 7) * 6;
                    int awayOffset;
                    if ((awayOffset = (teams[1][4] >> (awayKit << 2) & 7) * 6) == homeOffset) {
                        awayOffset = (teams[1][4] >> (1 - awayKit << 2) & 7) * 6;
                    }
                    readData(10989, 48);
                    Match.kitColors[0] = (buffer[homeOffset] & 0xff) << 16 | (buffer[homeOffset + 1] & 0xff) << 8 | buffer[homeOffset + 2] & 0xff;
                    Match.kitColors[1] = (buffer[homeOffset + 3] & 0xff) << 16 | (buffer[homeOffset + 4] & 0xff) << 8 | buffer[homeOffset + 5] & 0xff;
                    Match.kitColors[2] = (buffer[awayOffset] & 0xff) << 16 | (buffer[awayOffset + 1] & 0xff) << 8 | buffer[awayOffset + 2] & 0xff;
                    Match.kitColors[3] = (buffer[awayOffset + 3] & 0xff) << 16 | (buffer[awayOffset + 4] & 0xff) << 8 | buffer[awayOffset + 5] & 0xff;
                    closeResource();
                    break;
                }
            // The branches only order the three reads so that offsets never decrease. When both
            // sides use the same team and kit, the record is read once and copied.
            case 14:
                {
                    openResource("/n");
                    pitchImage = loadImage(2566, 1982);
                    Match.loadPitch();
                    closeResource();
                    openResource("/o");
                    // Two 33-byte team records, home first
                    byte[] records = new byte[66];
                    // A record sits at team base + 1 + kit * 33. The 45 bytes at base + 67 follow
                    // both kit records of the home team.
                    int homeRecord = teams[0][0] + 1 + homeKit * 33;
                    int awayRecord = teams[1][0] + 1 + awayKit * 33;
                    if (teams[0][0] == teams[1][0]) {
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
                        readData(teams[0][0] + 67, 45);
                    } else if (teams[0][0] > teams[1][0]) {
                        System.arraycopy(readBytes(awayRecord, 33), 0, records, 33, 33);
                        System.arraycopy(readBytes(homeRecord, 33), 0, records, 0, 33);
                        readData(teams[0][0] + 67, 45);
                    } else {
                        System.arraycopy(readBytes(homeRecord, 33), 0, records, 0, 33);
                        readData(teams[0][0] + 67, 45);
                        System.arraycopy(readBytes(awayRecord, 33), 0, records, 33, 33);
                    }
                    finishResource();
                    openResource("/q");
                    System.arraycopy(records, 0, MatchView.teamData, 0, 9);
                    System.arraycopy(records, 33, MatchView.teamData, 9, 9);
                    // Bits 20-21 of teams[0][3] select one of the four pitch blocks.
                    int pitchType = teams[0][3] >> 20 & 3;
                    loadImageData(Match.pitchBlocks[pitchType][0], Match.pitchBlocks[pitchType][1]);
                    System.arraycopy(buffer, 0, gameData, 44, 45);
                    Match.pitchOverlay = createImage(89);
                    buffer = records;
                    loadImageData(2424, 5696);
                    Match.kitImages[0] = Match.createImage(47, 0, 33);
                    Match.kitImages[1] = Match.createImage(47, 33, 33);
                    Match.kitFrames[0] = Match.readBytes(8120, 1476);
                    Match.kitFrames[1] = Match.kitFrames[0];
                    closeResource();
                    break;
                }
            case 15:
                loadFieldPlayers();
                break;
            case 16:
                new MatchView();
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
                setState(-1);
                break;
            default:
                break;
        }
        System.gc();
        loadingStep++;
        drawText(strings[228], 64, 75, 33);
        drawFrame(13, 85, 102, loadingBarHeight);
        int y = 86;
        int width = loadingStep << 2;
        for (int line = 0; line < progressBarColors.length; line++) {
            graphics.setColor(progressBarColors[line]);
            graphics.fillRect(14, y++, width, 1);
        }
        if (null != loadingTip) {
            drawMultilineText(loadingTip, '|', 64, loadingTipY, 17, -1);
        }
    }

    private static final void runOptionMenu() {
        handleMenuInput();
        if (menuAction == 0) {
            // Confirming leads back to state 27 when menuContext is above 5, and to state 38
            // otherwise. The preview below is drawn only in the lower contexts.
            if (menuContext > 5) {
                setState(27);
            } else {
                setState(38);
            }
        } else {
            updateMenuSelection(false);
        }
        if ((redrawFlags & ~1) != 0) {
            drawMenuBackground(0, 6715272);
            drawMenu(131, textOffset);
            drawMenuCursor();
            if (menuContext <= 5) {
                // The preview image is a vertical strip of 26 px cells, and settings[7] selects
                // which cell shows through the clip.
                graphics.setClip(42, 124, 44, 26);
                graphics.drawImage(optionImage, 42, 123 - settings[7] * 26, 20);
                graphics.setClip(0, 0, 128, 160);
                graphics.setColor(15658734);
                graphics.drawRect(41, 123, 45, 26);
            }
        }
        drawSoftkeys((String[]) null);
        repaintScreen();
    }

    private static final void runConfirmMenu() {
        handleMenuInput();
        updateMenuSelection(true);
        if ((redrawFlags & ~1) != 0) {
            drawMenuBackground(0, 6715272);
            drawMenu(61, textOffset);
            drawMenuCursor();
        }
        drawSoftkeys((String[]) null);
        repaintScreen();
    }
}
