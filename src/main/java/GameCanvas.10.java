import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Single canvas that drives a numbered state machine. Each paint runs the exit actions of the old
 * state, then the enter actions of the new one, then the update for the current state. It finally
 * schedules itself again through callSerially, so every paint is one frame of the game loop.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] auxTable;
    private static final int[] auxValues;
    private static int auxCount;
    private static int auxLimit;
    private static final String[] auxStrings;
    private static int[] entryPairs;
    private static final int[] auxTableLow;
    private static final int[] auxTableHigh;
    private static short[] itemInfo;
    public static final int[] settings;
    private static short[][] menus;
    private static int rawKeys;
    public static final int[] keys;
    private static MIDlet midlet;
    public static Graphics graphics;
    private static boolean restrictedMode;
    private static boolean altVariant;
    private static boolean menuVariant;
    private static Image introImageA;
    private static Image introImageB;
    private static Image introImage;
    private static Image loadingIcon;
    private static Image auxImage;
    private static Image[] imageSetA;
    private static Image[] imageSetB;
    private static Image iconImage;
    private static Image frameImage;
    private static Image optionsImage;
    private static Image panelBackImage;
    private static Image arrowImage;
    private static Image baseSprite;
    public static Image tintedSprite;
    public static Image secondSprite;
    private static Image resultImage;
    private static Image panelImage;
    private static Image overlayImage;
    private static Image footerImage;
    public static byte[] resourceData;
    private static RecordStore recordStore;
    private static int unlockFlags;
    private static byte startFlag;
    private static short savedCounter;
    private static byte savedModesMask;
    private static byte noticeShown;
    private static byte dataState;
    private static int cupRecordLength;
    private static int lgRecordLength;
    private static int mlRecordLength;
    private static String popupMessage;
    private static int[] sectionOffsets;
    private static int competitionType;
    private static final int[] stateTargets;
    private static int[] detailValues;
    public static String[] texts;
    private static String[] secondaryTexts;
    private static String[] defaultTexts;
    public static GameData gameData;
    private static int round;
    private static int roundCount;
    private static int savedDifficulty;
    private static int savedCompetitionType;
    private static int titleTextIndex;
    /**
     * Three ints per team: resource offset, the byte stored at that offset, and a 24-bit value
     * read 113 bytes further on.
     */
    private static int[] teamData;
    private static int teamCount;
    /**
     * In the knockout cup, each team has two shorts: an even slot counted up on wins and an odd
     * slot holding its last goals. Other modes use eight shorts per team through applyScore, so
     * 128 entries cover 16 teams.
     */
    private static short[] scoreTable;
    /**
     * ranking[k] holds the team index at place k; the side fed from Match.goals[0] is team 0.
     */
    private static byte[] ranking;
    private static byte[] fixtures;
    private static int fixtureCount;
    private static boolean groupStage;
    private static boolean eliminated;
    private static int auxTotal;
    private static int[] reserveTeams;
    private static boolean swapped;
    private static boolean finalReached;
    private static int[] extraRecords;
    private static short[] currentMenu;
    private static int layoutOffset;
    private static int selection;
    private static boolean transitionPending;
    private static long stateTimer;
    private static int previousState;
    public static int state;
    private static int nextState;
    private static int stateParam;
    private static String infoText;
    public static int gameMode;
    private static int auxOffset;
    private static int pendingChoice;
    private static int scrollOffset;
    private static String[] teamNames;
    private static int auxIndex;
    private static int firstChoice;
    private static int secondChoice;
    private static int nextStep;
    private static int queuedStep;
    public static int[][] matchSetup;
    private static int auxStart;
    private static int auxEnd;
    private static int auxStep;
    private static int auxWidth;
    private static int auxHeight;
    private static int auxX;
    private static int auxY;
    private static int auxDelay;
    private static int listStart;
    private static int listEnd;
    private static boolean editing;
    private static int highlightColor;
    private static int teamStyle;
    private static int exitChoice;
    private static int auxTimer;
    private static int auxPhase;
    private static int animCounter;
    private static long splashEndTime;
    private static int messageIndex;
    private static int boxWidth;
    private static boolean extendedMode;
    public static int auxPublicValue;
    public static int menuDirection;
    public static int backdropId;
    public static Actor[] actors;
    private static int[] statsBuffer;
    private static int auxMode;
    private static int savedLevel;
    private static int savedLives;
    private static int savedScore;
    private static int savedDifficultyLevel;
    public static int frameCount;
    private static int exitDelay;
    private static long currentTime;
    private static int auxValue;
    private static String[] pendingStrings;
    private int stringIndex = 0;
    private Image splashImage;
    private long splashStart;
    private static int loadPhase;
    private static byte[] splashText;

    public final void paint(Graphics g) {
        // Until loadPhase reaches 1, only the splash is drawn. This path returns without calling
        // callSerially, so the next frame has to be requested some other way.
        if (loadPhase < 1) {
            // prepare one pending string per frame while the splash is shown
            if (stringIndex < 20) {
                // pendingStrings needs at least 20 entries, because stringIndex walks 0 to 19 one
                // entry per frame.
                pendingStrings[stringIndex] = transformEntry(pendingStrings[stringIndex]);
                stringIndex++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            // 16777215 is 0xFFFFFF, white.
            g.setColor(16777215);
            if (splashImage != null) {
                g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, 3);
            }
            DrawEffect(g, new String(splashText), 2, 2);
            return;
        }
        graphics = g;
        frameCount++;
        // derive delayed and repeated key events from the raw key state
        keys[0] = rawKeys;
        keys[3] = ~keys[0];
        keys[4] &= keys[0];
        keys[9] &= keys[3];
        keys[5] = 0;
        keys[6] = 0;
        // keys[8] counts frames in which keys[4] is empty. When it reaches exactly 6, keys[5]
        // fires once with the last combination. keys[6] is set when the same combination as
        // keys[7] shows up again before 6 idle frames pass.
        if (keys[4] != 0) {
            if (keys[4] != keys[7]) {
                keys[7] = keys[4];
            } else if (keys[8] < 6) {
                keys[6] = keys[7];
            }
            keys[8] = 0;
        } else {
            keys[8]++;
            if (keys[8] == 6) {
                keys[5] = keys[7];
            }
        }
        int held;
        // keys[1] latches the held bits within mask 0x1ef0f. After release it stays set while
        // keys[2] counts down from 14, so it survives 14 more frames and is cleared on the 15th.
        if ((held = keys[0] & 0x1ef0f) != 0) {
            keys[1] = held;
            keys[2] = 14;
        } else if (keys[2] != 0) {
            keys[2]--;
        } else {
            keys[1] = 0;
        }
        // Transitions happen only here, at the start of a frame. Any code that writes nextState
        // takes effect on the next paint, not at once.
        if (nextState != state) {
            new StringBuffer().append("Exit state: ").append(state).toString();
            // show the loading icon for one frame before entering a heavy state
            if (!transitionPending && (0x10000000000L & 1L << nextState) != 0L) {
                // The flag makes the second pass through here skip the icon and perform the
                // transition. Clearing it on the next line re-arms the icon for the next switch
                // into 40.
                transitionPending = true;
                // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the icon hangs from x 127.
                graphics.drawImage(loadingIcon, 127, 1, 24);
                MainMidlet.display.callSerially(this);
                // state is left unchanged here, so the exit switch below runs on the next frame,
                // after the icon has been shown.
                return;
            }
            transitionPending = false;
            switch (state) {
                case 0:
                    // The character '1' + settings[11] selects the table; settings[11] = 0 gives
                    // '1', 1 gives '2'.
                    texts = loadTextTable((char) (49 + settings[11]), 356);
                    setTextSlot(68, 208);
                    setLayout(2);
                    setValueSlot(68, 0);
                    break;
                case 2:
                    // startFlag is set before saving so that the config record carries it; it is
                    // read back from config[4] in state 3.
                    startFlag = 1;
                    saveSettings();
                    break;
                case 3:
                    // Both references are dropped before releaseIntro and System.gc so the images
                    // can actually be reclaimed.
                    introImageA = null;
                    introImageB = null;
                    releaseIntro();
                    prepareAssets(true);
                    System.gc();
                    break;
                case 4:
                    introImage = null;
                    System.gc();
                    break;
                case 6:
                    infoText = null;
                    rawKeys = 0;
                    break;
                case 12:
                    saveSettings();
                    break;
                case 14:
                    // Leaving 14 for 60 pops one entry off the state stack. On return, state 14
                    // calls returnFromState60 because previousState is 60.
                    if (nextState == 60) {
                        popState();
                    }
                    break;
                case 18:
                case 19:
                    detailValues = null;
                    break;
                case 20:
                    detailValues = null;
                    break;
                case 24:
                case 48:
                    infoText = null;
                    // Coming back from state 5 skips clearing the match.
                    if (exitChoice == 0 && previousState != 5) {
                        clearMatch(true);
                        // In restricted mode the intended target is saved with pushState and state
                        // 22 is shown first. The same push-then-redirect pattern is used in state
                        // 49.
                        if (restrictedMode) {
                            pushState(nextState);
                            nextState = 22;
                        }
                    }
                    break;
                case 25:
                    saveSettings();
                    // optionsImage is loaded on entering 25 only when gameMode is 5 or below, so
                    // it is only released in that case.
                    if (gameMode <= 5) {
                        optionsImage = null;
                        System.gc();
                    }
                    break;
                case 26:
                    infoText = null;
                    if (exitChoice == 0) {
                        if (gameMode == 3) {
                            // Restores a saved "fkcp" game. Byte 4 is nextStep, bytes 5 to 6 are
                            // the big-endian home team offset, and byte 7 is the style. Level,
                            // lives, score and difficulty come from bytes 0 to 3 and 8, which were
                            // read on entering state 26, so that enter step must have run first.
                            if (currentMenu[selection] != 26) {
                                byte[] record;
                                nextStep = (record = readRecord("fkcp"))[4] & 0xff;
                                int homeTeam = ((record[5] & 0xff) << 8) + (record[6] & 0xff);
                                int style = record[7] & 0xff;
                                openResource("/m");
                                readResource(1059, 821);
                                int offset = sectionOffsets[7] + 1;
                                // The away team is a big-endian 16-bit value at sectionOffsets[7]
                                // + 1 of the "/m" data. For example, bytes 0x01 0x2C give 300.
                                int awayTeam = (resourceData[offset] & 0xff) << 8 | resourceData[offset + 1] & 0xff;
                                closeResource();
                                openResource("/o");
                                readResource(0, 23010);
                                // "/o" is read in full (23010 bytes) and parsed before any
                                // setupTeam call, because team data is looked up by offset into
                                // it.
                                parseOffsets();
                                setupTeam(0, homeTeam);
                                setupTeam(1, awayTeam);
                                closeResource();
                                prepareMatch();
                                tintedSprite = recolorImage(baseSprite, matchSetup[0][1], 13, 9, 7);
                                // Styles 11 and up are mapped: 11 becomes teamStyle 0 and anything
                                // higher becomes 10. The raw style still goes to applyStyle.
                                if (style >= 11) {
                                    if (style == 11) {
                                        teamStyle = 0;
                                    } else {
                                        teamStyle = 10;
                                    }
                                    applyStyle(teamStyle, style);
                                    Match.style = teamStyle;
                                } else {
                                    Match.style = style;
                                }
                                Match.level = savedLevel;
                                Match.lives = savedLives;
                                Match.score = savedScore;
                                settings[1] = savedDifficultyLevel;
                            }
                            break;
                        }
                        // Here item 26 discards saved progress instead of loading it and returns
                        // to state 5.
                        if (currentMenu[selection] == 26) {
                            resetProgress(false);
                            stateTimer = 0L;
                            pushState(5);
                            break;
                        }
                        int pos = 0;
                        byte[] record;
                        if (gameMode == 7) {
                            record = readRecord("cup");
                        } else if (gameMode == 6) {
                            record = readRecord("lg");
                        } else {
                            record = readRecord("ml");
                        }
                        // The record layout must match the writer in state 49. Byte 0 holds
                        // competitionType in the high nibble and difficulty in the low nibble, and
                        // byte 1 holds the round. The cup adds byte 2, where 15 means group stage.
                        // Then come two bytes per team, the mode-specific block, one count byte
                        // and four bytes per extra entry.
                        competitionType = (record[0] & 0xf0) >> 4;
                        int[] settingsRef = settings;
                        // pos tracks bytes consumed, so it is 2 after the header, or 3 for the
                        // cup.
                        pos++;
                        settingsRef[1] = record[0] & 0xf;
                        pos++;
                        round = record[1] & 0xff;
                        initCompetition();
                        if (gameMode == 7) {
                            pos++;
                            groupStage = record[2] == 15;
                        }
                        openResource("/o");
                        readResource(0, 23010);
                        parseOffsets();
                        teamNames = new String[teamCount];
                        // Each team entry is a 16-bit big-endian offset into the "/o" data; the
                        // other two teamData ints are derived from that data.
                        for (int team = 0; teamCount != team; team++) {
                            int teamOffset = (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;
                            teamData[team * 3] = teamOffset;
                            teamData[team * 3 + 1] = resourceData[teamOffset] & 0xff;
                            // Bytes at offset + 113 to 115 form a 24-bit value. For example, 0x12
                            // 0x34 0x56 gives 0x123456.
                            teamData[team * 3 + 2] = (resourceData[teamOffset + 113] & 0xff) << 16
                                    | (resourceData[teamOffset + 113 + 1] & 0xff) << 8
                                    | resourceData[teamOffset + 113 + 2] & 0xff;
                            teamNames[team] = readName(teamOffset);
                        }
                        setupTeam(0, teamData[0]);
                        closeResource();
                        if (gameMode == 7) {
                            if (!groupStage) {
                                for (int team = 0; teamCount != team; team++) {
                                    // The knockout cup stores one byte per team into the even
                                    // scoreTable slot. Values above 127 survive because they are
                                    // read back with & 0xff.
                                    scoreTable[team << 1] = (short) (record[pos++] & 0xff);
                                }
                            } else {
                                pos = readStandings(record, pos);
                            }
                        } else {
                            // Only the remaining mode (not 6 or 7) stores reserve team offsets and
                            // a swapped byte, where 15 means true.
                            if (gameMode != 6) {
                                for (int team = 0; teamCount != team; team++) {
                                    reserveTeams[team] = (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;
                                }
                                // swapped is only ever set to true here, never cleared, so it
                                // keeps any earlier value when the byte is not 15.
                                if (record[pos++] == 15) {
                                    swapped = true;
                                }
                            }
                            pos = readStandings(record, pos);
                        }
                        int extraCount;
                        // A zero count leaves extraRecords untouched. It relies on state 5 having
                        // set it to null.
                        if ((extraCount = record[pos++] & 0xff) != 0) {
                            extraRecords = new int[extraCount];
                            for (int entry = 0; extraCount != entry; entry++) {
                                // Four big-endian bytes per entry. For example, 00 00 01 02 gives
                                // 258.
                                extraRecords[entry] = (record[pos++] & 0xff) << 24 | (record[pos++] & 0xff) << 16
                                        | (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;
                            }
                        }
                        if (gameMode == 7 && groupStage) {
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
                        if (gameMode != 6 && gameMode != 8) {
                            break;
                        }
                        sortStandings(0, teamCount);
                    }
                    break;
                case 27:
                    if (exitChoice == 0 && competitionType == 1) {
                        nextStep = 0;
                    }
                    break;
                case 29:
                    closeResource();
                    break;
                case 30:
                case 31:
                    if (exitChoice == 0) {
                        // itemInfo holds three shorts per menu item; the first one is used as the
                        // message index.
                        messageIndex = itemInfo[currentMenu[selection] * 3];
                        int step;
                        switch (competitionType) {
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
                        nextStep = step;
                        round = 0;
                    }
                    break;
                case 32:
                    if (exitChoice == 0) {
                        stateTimer = 0L;
                        pushState(5);
                    }
                    resultImage = null;
                    System.gc();
                    break;
                case 33:
                    panelImage = null;
                    System.gc();
                    break;
                case 38:
                    if (exitChoice == 0) {
                        int target;
                        if (!restrictedMode) {
                            target = stateTargets[stateParam << 1];
                        } else if (!altVariant) {
                            target = 9;
                        } else {
                            target = 10;
                        }
                        // With no match set up yet, the target becomes nextStep at once; otherwise
                        // it is kept in queuedStep.
                        if (matchSetup[0] == null) {
                            nextStep = target;
                            break;
                        }
                        queuedStep = target;
                    }
                    break;
                case 41:
                    if (exitChoice == 0 && currentMenu[selection] == 66) {
                        Match.setPhase(3);
                    }
                    break;
                case 43:
                    detailValues = null;
                    break;
                case 44:
                    if (nextState == 60) {
                        popState();
                    }
                    break;
                case 45:
                    setMenuItemEnabled(52, false);
                    if (exitChoice == 1) {
                        Match.setPaused(true);
                        popState();
                    }
                    break;
                case 49:
                    {
                        short item;
                        // Items 58, 59 and 0 leave without recording a result.
                        if ((item = currentMenu[selection]) != 58 && item != 59 && item != 0) {
                            stateTimer = 0L;
                            if (restrictedMode) {
                                pushState(nextState);
                                nextState = 22;
                            }
                            if (gameMode > 5) {
                                if (gameMode == 7 && !groupStage) {
                                    scoreTable[1] = (short) Match.goals[0];
                                    // Fixture 0 is the played match and fixtures[1] is the
                                    // opponent, so its goals go into the opponent's odd slot.
                                    scoreTable[(fixtures[1] << 1) + 1] = (short) Match.goals[1];
                                    // Bit 0 of Match.resultFlags set means the opponent is
                                    // credited and the player is out.
                                    if ((Match.resultFlags & 1) == 0) {
                                        scoreTable[0]++;
                                    } else {
                                        scoreTable[fixtures[1] << 1]++;
                                        eliminated = true;
                                    }
                                    prepareFixtures();
                                    // Simulation starts at fixture 1 because fixture 0 was already
                                    // applied from the played match.
                                    for (int fixture = 1; fixtureCount != fixture; fixture++) {
                                        byte home = fixtures[fixture << 1];
                                        byte away = fixtures[(fixture << 1) + 1];
                                        int[] score = simulateMatch(home, away);
                                        scoreTable[(home << 1) + 1] = (short) score[0];
                                        scoreTable[(away << 1) + 1] = (short) score[1];
                                        // A drawn simulated match counts for the away side.
                                        if (score[0] > score[1]) {
                                            scoreTable[home << 1]++;
                                        } else {
                                            scoreTable[away << 1]++;
                                        }
                                        recordResult(score, home, away);
                                    }
                                    if (!eliminated) {
                                        round++;
                                    }
                                    nextFixtures();
                                    updateRanking(false);
                                } else {
                                    int step = 0;
                                    // Standings use eight shorts per team, which is why team
                                    // indexes are shifted by 3.
                                    applyScore(0, fixtures[1] << 3, (short) Match.goals[0], (short) Match.goals[1]);
                                    prepareFixtures();
                                    for (int fixture = 1; fixtureCount != fixture; fixture++) {
                                        byte home = fixtures[fixture << 1];
                                        byte away = fixtures[(fixture << 1) + 1];
                                        int[] score = simulateMatch(home, away);
                                        applyScore(home << 3, away << 3, (short) score[0], (short) score[1]);
                                        recordResult(score, home, away);
                                    }
                                    if (!groupStage) {
                                        sortStandings(0, teamCount);
                                    } else {
                                        int groups = teamCount >> 2;
                                        for (int group = 0; groups != group; group++) {
                                            int first = group << 2;
                                            int last = 0;
                                            sortStandings(first, first + 4);
                                        }
                                        // In the group stage, if the player is in neither of the
                                        // first two places when round is 2, the run ends.
                                        if (round == 2 && ranking[0] != 0 && ranking[1] != 0) {
                                            eliminated = true;
                                        }
                                    }
                                    if (!eliminated) {
                                        round++;
                                    }
                                    nextFixtures();
                                    updateRanking(false);
                                }
                                // On elimination the target becomes 52 and progress is reset.
                                // Either way the target is pushed and 55 is shown first.
                                if (eliminated) {
                                    nextState = 52;
                                    resetProgress(false);
                                }
                                pushState(nextState);
                                nextState = 55;
                                if (!eliminated) {
                                    int finished;
                                    // A competition finishes when round reaches roundCount. Mode 8
                                    // additionally needs swapped set and the player in first
                                    // place.
                                    if (round == roundCount && (gameMode != 8 || swapped && ranking[0] == 0)) {
                                        finished = 1;
                                        resetProgress(false);
                                        // Screen 50 is stacked before the target for every
                                        // finished cup, and for other modes only when the player
                                        // is first.
                                        if (gameMode == 7 || ranking[0] == 0) {
                                            pushState(nextState);
                                            nextState = 50;
                                        }
                                    } else {
                                        finished = 0;
                                        int extraCount;
                                        if (extraRecords == null) {
                                            extraCount = 0;
                                        } else {
                                            extraCount = extraRecords.length;
                                        }
                                        // Two header bytes, two bytes per team, one count byte,
                                        // and four bytes per extra entry. For example, a league of
                                        // 16 teams with no extras gives 2 + 32 + 1 = 35, plus 96
                                        // for standings, for 131 bytes.
                                        int baseLength = 2 + (teamCount << 1) + 1 + (extraCount << 2);
                                        int length;
                                        int modeBit;
                                        String recordName;
                                        if (gameMode == 7) {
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
                                        } else if (gameMode == 6) {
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
                                        // settings[1] is added without masking, so it must stay
                                        // within 0 to 15. For example, competitionType 2 and
                                        // difficulty 1 give 0x21.
                                        record[0] = (byte) (((competitionType & 0xf) << 4) + settings[1]);
                                        pos++;
                                        // Stored as one byte and read back with & 0xff, so the
                                        // round must stay within 0 to 255.
                                        record[1] = (byte) round;
                                        if (gameMode == 7) {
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
                                            record[pos++] = (byte) (teamData[team * 3] >> 8);
                                            record[pos++] = (byte) teamData[team * 3];
                                        }
                                        int end;
                                        if (gameMode == 7) {
                                            byte[] target = record;
                                            int next;
                                            if (groupStage) {
                                                next = writeStandings(target, pos);
                                            } else {
                                                for (int team = 0; teamCount != team; team++) {
                                                    target[pos++] = (byte) scoreTable[team << 1];
                                                }
                                                next = pos;
                                            }
                                            end = next;
                                            // The record length is kept so saveSettings can store
                                            // it in config bytes 10 to 15, where state 3 reads it
                                            // back.
                                            cupRecordLength = length;
                                        } else if (gameMode == 6) {
                                            end = writeStandings(record, pos);
                                            lgRecordLength = length;
                                        } else {
                                            byte[] target = record;
                                            for (int team = 0; teamCount != team; team++) {
                                                target[pos++] = (byte) (reserveTeams[team] >> 8);
                                                target[pos++] = (byte) reserveTeams[team];
                                            }
                                            if (swapped) {
                                                target[pos++] = 15;
                                            } else {
                                                target[pos++] = 0;
                                            }
                                            end = writeStandings(target, pos);
                                            mlRecordLength = length;
                                        }
                                        record[end++] = (byte) extraCount;
                                        for (int entry = 0; extraCount != entry; entry++) {
                                            record[end++] = (byte) (extraRecords[entry] >> 24);
                                            record[end++] = (byte) (extraRecords[entry] >> 16);
                                            record[end++] = (byte) (extraRecords[entry] >> 8);
                                            record[end++] = (byte) extraRecords[entry];
                                        }
                                        // savedModesMask has one bit per saved competition: 1 for
                                        // league, 2 for cup, 4 for the remaining mode.
                                        savedModesMask |= modeBit;
                                        writeRecord(recordName, record, length);
                                        // Saving after writeRecord keeps the stored length and
                                        // mask in step with the record just written.
                                        saveSettings();
                                    }
                                    int completed = finished;
                                    int previousFlags = unlockFlags;
                                    String unlockedText = "";
                                    if (completed != 0) {
                                        int won;
                                        if (gameMode != 7) {
                                            won = ranking[0] == 0 ? 1 : 0;
                                        } else if (competitionType != 3) {
                                            // A cup counts as won when the player's win count
                                            // reaches roundCount - 3, or roundCount when
                                            // competitionType is 3.
                                            won = scoreTable[0] == roundCount - 3 ? 1 : 0;
                                        } else {
                                            won = scoreTable[0] == roundCount ? 1 : 0;
                                        }
                                        if (won != 0) {
                                            // Unlock bit 1 is granted once, and only on difficulty
                                            // 2.
                                            if ((unlockFlags & 1) == 0 && settings[1] == 2) {
                                                unlockFlags |= 1;
                                                setValueSlot(13, 4);
                                                unlockedText = new StringBuffer().append(unlockedText).append(texts[6])
                                                        .append('|').toString();
                                            }
                                            messageIndex = 73;
                                        }
                                    } else if (round == roundCount && gameMode == 8) {
                                        // Unswapped, a place in the top two reaches the final with
                                        // message 73. Swapped, place 8 or 9 does, with message
                                        // 334.
                                        if (!swapped && (ranking[0] == 0 || ranking[1] == 0)) {
                                            finalReached = true;
                                            messageIndex = 73;
                                            pushState(nextState);
                                            nextState = 50;
                                        } else if (swapped && (ranking[9] == 0 || ranking[8] == 0)) {
                                            finalReached = true;
                                            messageIndex = 334;
                                            pushState(nextState);
                                            nextState = 50;
                                        }
                                    }
                                    // The popup appears only when this result changed unlockFlags.
                                    if (unlockFlags != previousFlags) {
                                        popupMessage = new StringBuffer().append(texts[4]).append('|')
                                                .append(unlockedText).toString();
                                    }
                                }
                                // The full match release happens only on the result path; other
                                // exits just finish and clear the match.
                                finishMatch();
                                clearMatch(false);
                                releaseMatch();
                                break;
                            }
                            finishMatch();
                            clearMatch(false);
                        }
                        break;
                    }
                case 50:
                    if (finalReached) {
                        finalReached = false;
                    }
                    resultImage = null;
                    popupMessage = null;
                    System.gc();
                    break;
                case 51:
                    popupMessage = null;
                    reloadGraphics();
                    break;
                case 52:
                    if (currentMenu[selection] == 64) {
                        stateTimer = 0L;
                        pushState(5);
                        // When swapped and the player is first, only the return to state 5
                        // happens.
                        if (swapped && 0 == ranking[0]) {
                            break;
                        }
                        int base;
                        if (swapped) {
                            base = 14;
                        } else {
                            base = 0;
                        }
                        byte first = ranking[base];
                        byte second = ranking[base + 1];
                        int exchange;
                        // exchange is 1 when the player holds place base or base + 1. In that case
                        // those two teams stay and every other team is swapped with its reserve.
                        // Otherwise only the teams in those two places are swapped.
                        if ((exchange = 0 != first && 0 != second ? 0 : 1) != 0) {
                            swapped = !swapped;
                        }
                        openResource("/o");
                        readResource(0, 23010);
                        parseOffsets();
                        int dataPos = 0;
                        for (int team = 0; team < teamCount; team++) {
                            int current = teamData[dataPos];
                            // dataPos must advance by exactly three per team in both branches to
                            // stay aligned with the teamData triples.
                            if ((exchange ^ (first != team && second != team ? 0 : 1)) != 0) {
                                int replacement = reserveTeams[team];
                                teamData[dataPos++] = replacement;
                                teamData[dataPos++] = resourceData[replacement] & 0xff;
                                teamData[dataPos++] = (resourceData[replacement + 113] & 0xff) << 16
                                        | (resourceData[replacement + 113 + 1] & 0xff) << 8
                                        | resourceData[replacement + 113 + 2] & 0xff;
                                teamNames[team] = readName(replacement);
                                reserveTeams[team] = current;
                            } else {
                                dataPos += 3;
                            }
                            // Standings start over, with team k at place k.
                            ranking[team] = (byte) team;
                        }
                        closeResource();
                        round = 0;
                        // 128 shorts give eight per team for 16 teams, matching the shift by 3
                        // used in applyScore.
                        scoreTable = new short[128];
                        extraRecords = null;
                    }
                    break;
                case 54:
                    if (exitChoice == 0) {
                        if (currentMenu[selection] == 75) {
                            // Item 75 only switches on extendedMode and leaves the notice flag
                            // unsaved.
                            extendedMode = true;
                            break;
                        }
                        // Once noticeShown is 1, state 5 fills slot 1 with 6 instead of 54 on
                        // later visits.
                        noticeShown = 1;
                        setValueSlot(1, 6);
                        setValueSlot(19, 6);
                        saveSettings();
                    }
                    break;
                case 59:
                    // The table is reloaded and saved only when settings[11] differs from
                    // stateParam.
                    if (stateParam != settings[11]) {
                        texts = loadTextTable((char) (49 + settings[11]), 356);
                        saveSettings();
                    }
                    break;
                case 60:
                    exitState60();
                    break;
                case 61:
                    // Clearing keys[4] stops a press made in state 61 from reaching the next
                    // state.
                    keys[4] = 0;
                    MainMidlet.stopSound();
                    break;
                case 64:
                    infoText = null;
                    break;
                case 65:
                    if (gameMode > 5) {
                        competitionType = 0;
                    }
                    break;
                case 66:
                    infoText = null;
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
                    if (currentMenu[selection] != 62 && currentMenu[selection] != 63) {
                        break;
                    }
                    stateTimer = 0L;
                    break;
                case 72:
                case 73:
                    closeResource();
                    statsBuffer = null;
                    break;
                case 74:
                    if (exitChoice == 0) {
                        clearMatch(true);
                        stateTimer = 0L;
                    }
                    break;
                case 75:
                    resultImage = null;
                    reloadGraphics();
                    break;
                default:
                    break;
            }
            // Enter actions for states 14, 44 and 24/48 read previousState, so it has to be set
            // before the switch below.
            previousState = state;
            new StringBuffer().append("Enter state: ").append(nextState).toString();
            // state is assigned before the enter actions so branches shared by several states can
            // test which one was entered.
            switch (state = nextState) {
                case 0:
                    texts = defaultTexts;
                    currentMenu = menus[0];
                    setTextSlot(68, 21);
                    setLayout(0);
                    setValueSlot(68, 2);
                    setSoftkeys(-1);
                    backdropId = 33;
                    menuDirection = -1;
                    break;
                case 1:
                    stateTimer = 0L;
                    currentMenu = menus[2];
                    setSoftkeys(-1);
                    menuDirection = -1;
                    break;
                case 2:
                    stateTimer = 0L;
                    currentMenu = menus[1];
                    setSoftkeys(-1);
                    menuDirection = -1;
                    break;
                case 3:
                    {
                        openResource("/0");
                        introImageA = loadImage(0, 188);
                        introImageB = loadImage(188, 368);
                        closeResource();
                        byte[] config;
                        // stored settings are discarded when they were saved by another version
                        if (midlet.getAppProperty("MIDlet-Version").hashCode() != (((config = readRecord("cnf"))[0] & 0xff) << 24)
                                + ((config[1] & 0xff) << 16) + ((config[2] & 0xff) << 8) + (config[3] & 0xff)) {
                            dataState = 0;
                            deleteRecord("fgc");
                            deleteRecord("fkc");
                            resetProgress(true);
                        } else {
                            startFlag = config[4];
                            settings[11] = config[5];
                            // Byte 6 packs bit 0 into settings[4], bit 1 into settings[3], bits
                            // 2–3 into settings[1] and bits 4–5 into settings[0]. For example,
                            // 0x25 gives 1, 0, 1 and 2.
                            settings[4] = config[6] & 1;
                            settings[3] = config[6] >> 1 & 1;
                            settings[1] = config[6] >> 2 & 3;
                            settings[0] = config[6] >> 4 & 3;
                            noticeShown = config[7];
                            unlockFlags = config[8] & 0xff;
                            savedModesMask = config[9];
                            // Three 16-bit big-endian record lengths follow, in the order cup,
                            // league, the remaining mode; bytes 16 to 17 hold savedCounter.
                            cupRecordLength = ((config[10] & 0xff) << 8) + (config[11] & 0xff);
                            lgRecordLength = ((config[12] & 0xff) << 8) + (config[13] & 0xff);
                            mlRecordLength = ((config[14] & 0xff) << 8) + (config[15] & 0xff);
                            savedCounter = (short) (((config[16] & 0xff) << 8) + (config[17] & 0xff));
                            dataState = (byte) config[18];
                            // Unlock effects on menus are applied only outside restricted mode.
                            if (!restrictedMode) {
                                if ((unlockFlags & 1) != 0) {
                                    setValueSlot(13, 4);
                                }
                                if ((unlockFlags & 2) != 0) {
                                    setMenuItemEnabled(77, false);
                                    setMenuItemEnabled(81, false);
                                }
                            }
                        }
                        reloadGraphics();
                        animCounter = -1;
                        // The splash lasts 1500 ms from currentTime at entry.
                        splashEndTime = currentTime + 1500L;
                        break;
                    }
                case 4:
                    MainMidlet.playSound(10);
                    break;
                case 5:
                    stateTimer = 0L;
                    // menuVariant and restrictedMode together select one of menus 3 to 6.
                    if (menuVariant) {
                        if (restrictedMode) {
                            currentMenu = menus[6];
                        } else {
                            currentMenu = menus[5];
                        }
                    } else if (restrictedMode) {
                        currentMenu = menus[4];
                    } else {
                        currentMenu = menus[3];
                    }
                    if (!restrictedMode && noticeShown == 0) {
                        setValueSlot(1, 54);
                    } else {
                        setValueSlot(1, 6);
                    }
                    setSoftkeys(56);
                    menuDirection = -1;
                    // Returning to the main menu drops all per-game state and images. The value -1
                    // in gameMode and competitionType means nothing is chosen, and states 12 and
                    // 24/48 test for that.
                    settings[7] = 0;
                    settings[5] = 0;
                    settings[6] = 0;
                    gameMode = -1;
                    competitionType = -1;
                    firstChoice = -1;
                    secondChoice = -1;
                    nextStep = -1;
                    queuedStep = -1;
                    tintedSprite = null;
                    secondSprite = null;
                    imageSetA = null;
                    imageSetB = null;
                    actors = null;
                    matchSetup[0] = null;
                    matchSetup[1] = null;
                    teamData = null;
                    scoreTable = null;
                    ranking = null;
                    reserveTeams = null;
                    extraRecords = null;
                    reloadGraphics();
                    break;
                case 6:
                    pendingChoice = -1;
                    // Only sounds numbered 10 and above are stopped here.
                    if (MainMidlet.currentSound() >= 10) {
                        MainMidlet.stopSound();
                    }
                    stateTimer = 0L;
                    pushState(61);
                    if (0 == gameMode) {
                        infoText = new StringBuffer().append(texts[94]).append(' ').append(texts[95 + settings[1]]).append('|')
                                .append(texts[120]).append(' ').append(texts[235 + settings[0]]).toString();
                        break;
                    }
                    infoText = null;
                    break;
                case 11:
                    if (gameMode == 2) {
                        currentMenu = menus[10];
                        extendedMode = false;
                    } else {
                        // The state sequence is pushed only on a fresh entry, when stateTimer is
                        // 0, so re-entering 11 mid-sequence does not push it twice. Mode 3 gets 67
                        // where other modes get a second 38, 39 and 40.
                        if (stateTimer == 0L) {
                            pushState(5);
                            pushState(66);
                            pushState(38);
                            pushState(39);
                            if (gameMode == 3) {
                                pushState(67);
                            } else {
                                pushState(38);
                                pushState(39);
                                pushState(40);
                            }
                            prepareMatch();
                        }
                        currentMenu = menus[11];
                    }
                    setSoftkeys(56);
                    backdropId = 244;
                    menuDirection = 1;
                    break;
                case 12:
                    if (gameMode == -1) {
                        currentMenu = menus[12];
                        setSoftkeys(56);
                    } else {
                        if (gameMode == 2) {
                            currentMenu = menus[21];
                        } else if (gameMode == 5) {
                            currentMenu = menus[22];
                        } else {
                            currentMenu = menus[20];
                        }
                        setSoftkeys(-1);
                    }
                    menuDirection = 1;
                    break;
                case 14:
                    if (previousState == 60) {
                        returnFromState60(false);
                    }
                    if (defaultTexts != null && secondaryTexts != null) {
                        currentMenu = menus[40];
                    } else {
                        currentMenu = menus[41];
                    }
                    setSoftkeys(56);
                    menuDirection = 1;
                    break;
                case 15:
                case 16:
                case 17:
                    if (state == 17) {
                        currentMenu = menus[43];
                        stateParam = 75;
                    } else if (state == 15) {
                        currentMenu = menus[42];
                        stateParam = 121;
                    } else {
                        currentMenu = menus[44];
                        stateParam = 204;
                    }
                    setSoftkeys(56);
                    menuDirection = 1;
                    break;
                case 18:
                case 19:
                    enterState18();
                    break;
                case 20:
                    {
                        detailValues = new int[14];
                        // entryPairs holds two values per selection, placed at x 34 and x 82.
                        int pairIndex = selection << 1;
                        placeEntry(0, entryPairs[pairIndex], 34, 30, 0, false);
                        placeEntry(1, entryPairs[pairIndex + 1], 82, 30, 0, false);
                        backdropId = -1;
                        menuDirection = 1;
                        break;
                    }
                case 21:
                    scrollOffset = 0;
                    selection = 0;
                    backdropId = -1;
                    menuDirection = 1;
                    selectEntry(0);
                    break;
                case 22:
                case 23:
                    enterState22();
                    break;
                case 24:
                case 48:
                    {
                        currentMenu = menus[13];
                        int textIndex;
                        if (state == 24) {
                            setValueSlot(11, 63);
                            messageIndex = 102;
                            if (gameMode == 3) {
                                textIndex = 22;
                            } else {
                                textIndex = 103;
                            }
                        } else {
                            setValueSlot(11, 5);
                            messageIndex = 230;
                            if (gameMode == 3) {
                                textIndex = 27;
                            } else {
                                textIndex = 272;
                            }
                        }
                        if (gameMode == 3) {
                            infoText = texts[textIndex];
                        } else if (gameMode != -1 && (gameMode != 2 || extendedMode) && gameMode != 5 && !restrictedMode) {
                            if (gameMode != 0 && gameMode != 1 && !extendedMode) {
                                infoText = texts[textIndex].replace('*', ' ');
                            } else {
                                // These branches need a '*' in the text, since indexOf or
                                // lastIndexOf returning -1 would make substring throw.
                                infoText = texts[textIndex].substring(0, texts[textIndex].lastIndexOf(42)).replace('*', ' ');
                            }
                        } else {
                            infoText = texts[textIndex].substring(0, texts[textIndex].indexOf(42));
                        }
                        boxWidth = textWidth(infoText) + 8;
                        setSoftkeys(-1);
                        // + binds tighter than >>, so this adds (boxWidth + 8) / 2. For example, a
                        // box width of 100 adds 54.
                        layoutOffset += boxWidth + 8 >> 1;
                        menuDirection = 1;
                        break;
                    }
                case 25:
                    if (gameMode > 5) {
                        currentMenu = menus[8];
                    } else {
                        currentMenu = menus[7];
                        openResource("/k");
                        optionsImage = loadImage(0, 2184);
                        closeResource();
                    }
                    setSoftkeys(56);
                    menuDirection = 1;
                    backdropId = 244;
                    break;
                case 26:
                    currentMenu = menus[30];
                    if (gameMode == 3) {
                        messageIndex = 14;
                        setTextSlot(26, 39);
                        setValueSlot(26, 38);
                        setValueSlot(27, 6);
                        byte[] record;
                        savedLevel = (record = readRecord("fkcp"))[0] & 0xff;
                        savedLives = record[1] & 0xff;
                        savedScore = ((record[2] & 0xff) << 8) + (record[3] & 0xff);
                        savedDifficultyLevel = record[8] & 0xff;
                        infoText = new StringBuffer().append(texts[12]).append(' ').append(savedLevel + 1).append(" - ")
                                .append(texts[34]).append(' ').append(savedLives).append('|').append(texts[30]).append(' ')
                                .append(savedScore).append(" - ").append(texts[16]).append(' ')
                                .append(texts[17 + savedDifficultyLevel]).toString();
                    } else {
                        prepareRecords();
                        byte[] record;
                        if (gameMode == 7) {
                            record = readRecord("cup");
                        } else if (gameMode == 6) {
                            record = readRecord("lg");
                        } else {
                            record = readRecord("ml");
                        }
                        // The preview reads into savedCompetitionType and savedDifficulty so the
                        // active competitionType and settings[1] stay unchanged until the game is
                        // actually loaded on exit.
                        savedCompetitionType = (byte) ((record[0] & 0xf0) >> 4);
                        savedDifficulty = record[0] & 0xf;
                        round = record[1] & 0xff;
                        if (gameMode == 7) {
                            groupStage = record[2] == 15;
                            switch (savedCompetitionType) {
                                case 1:
                                    titleTextIndex = 85;
                                    break;
                                case 2:
                                    titleTextIndex = 81;
                                    break;
                                case 3:
                                    titleTextIndex = 82;
                                    break;
                                default:
                                    titleTextIndex = 84;
                                    break;
                            }
                        } else if (savedCompetitionType == 1) {
                            if (gameMode == 6) {
                                titleTextIndex = 240;
                            } else {
                                titleTextIndex = 296;
                            }
                        } else if (gameMode == 6) {
                            titleTextIndex = 54;
                        } else {
                            titleTextIndex = 294;
                        }
                        if (gameMode == 7) {
                            setTextSlot(26, 242);
                            if (groupStage) {
                                setValueSlot(27, 35);
                            } else {
                                setValueSlot(27, 33);
                            }
                        } else if (gameMode == 8 && round == 15) {
                            setTextSlot(26, 243);
                            setValueSlot(27, 52);
                        } else {
                            setTextSlot(26, 243);
                            setValueSlot(27, 34);
                        }
                        // matchSetup[0] is cleared so that state 38 routes through nextStep rather
                        // than queuedStep.
                        matchSetup[0] = null;
                        infoText = new StringBuffer().append(texts[titleTextIndex]).append(" - ").append(texts[89]).append(' ')
                                .append(String.valueOf(round + 1)).append('|').append(texts[94]).append(' ')
                                .append(texts[95 + savedDifficulty]).toString();
                    }
                    setSoftkeys(56);
                    selection = 1;
                    backdropId = 244;
                    menuDirection = 1;
                    break;
                case 27:
                    round = 0;
                    competitionType = -1;
                    prepareRecords();
                    nextStep = -1;
                    if (gameMode != 7) {
                        currentMenu = menus[32];
                    } else {
                        currentMenu = menus[31];
                    }
                    setSoftkeys(56);
                    menuDirection = 1;
                    break;
                case 28:
                    prepareRecords();
                    currentMenu = menus[35];
                    setSoftkeys(56);
                    menuDirection = 1;
                    break;
                case 29:
                    backdropId = -1;
                    menuDirection = 1;
                    openResource("/o");
                    readResource(0, 23010);
                    parseOffsets();
                    openResource("/p");
                    // Both "/o" and "/p" stay open, each parsed after its read; exit from 29
                    // closes them.
                    readResourceAlt(0, 30956);
                    parseOffsets();
                    break;
                case 30:
                case 31:
                    nextStep = -1;
                    if (state == 31) {
                        currentMenu = menus[34];
                    } else {
                        currentMenu = menus[33];
                    }
                    setSoftkeys(56);
                    menuDirection = 1;
                    stateParam = 0;
                    break;
                case 32:
                    enterState32();
                    break;
                case 33:
                    backdropId = 244;
                    menuDirection = 1;
                    openResource("/k");
                    panelImage = loadImage(6377, 870);
                    closeResource();
                    reloadGraphics();
                    break;
                case 34:
                    listStart = 0;
                    stateParam = 3;
                    // Three rows are listed, from listStart 0 to listEnd 3.
                    listEnd = listStart + stateParam;
                    menuDirection = 1;
                    if (gameMode == 8 && round == 15 && fixtureCount == 0) {
                        backdropId = -1;
                        break;
                    }
                    backdropId = 244;
                    break;
                case 35:
                    selection = 0;
                    listStart = 0;
                    backdropId = 244;
                    menuDirection = 1;
                    break;
                case 36:
                    enterState36();
                    break;
                case 38:
                    enterState38();
                    break;
                case 39:
                    enterState39();
                    break;
                case 40:
                    enterState40();
                    break;
                case 41:
                    enterState41();
                    break;
                case 42:
                    selection = 0;
                    backdropId = -1;
                    menuDirection = 1;
                    listStart = 0;
                    listEnd = 7;
                    teamStyle = -1;
                    // 14483473 is 0xDD0011 as RGB.
                    highlightColor = 14483473;
                    editing = false;
                    break;
                case 43:
                    enterState43();
                    break;
                case 44:
                    if (previousState == 60) {
                        returnFromState60(true);
                    }
                    currentMenu = menus[23];
                    setSoftkeys(56);
                    menuDirection = 1;
                    break;
                case 45:
                    enterState45();
                    break;
                case 46:
                    enterState46();
                    break;
                case 47:
                    enterState47();
                    break;
                case 49:
                    enterState49();
                    break;
                case 50:
                    enterState50();
                    break;
                case 51:
                    enterState51();
                    break;
                case 52:
                    enterState52();
                    break;
                case 54:
                    enterState54();
                    break;
                case 55:
                    animCounter = 27;
                    break;
                case 56:
                    enterState56();
                    break;
                case 57:
                    enterState57();
                    break;
                case 58:
                    enterState58();
                    break;
                case 59:
                    enterState59();
                    break;
                case 60:
                    enterState60();
                    break;
                case 61:
                    enterState61();
                    break;
                case 62:
                    exitDelay = 18;
                    break;
                case 63:
                    saveSettings();
                    break;
                case 64:
                    enterState64();
                    break;
                case 65:
                    setOptionFlag(23, (byte) 1);
                    setOptionFlag(24, (byte) 2);
                    setOptionFlag(25, (byte) 4);
                    currentMenu = menus[29];
                    setSoftkeys(56);
                    menuDirection = 1;
                    break;
                case 66:
                    enterState66();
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
                    boxWidth = textWidth(texts[92]) + 8;
                    backdropId = 244;
                    menuDirection = 1;
                    break;
                default:
                    break;
            }
            exitChoice = -1;
        }
        switch (state) {
            case 0:
                updateState0();
                break;
            case 1:
                updateState1();
                break;
            case 2:
                updateState2();
                break;
            case 3:
                updateState3();
                break;
            case 4:
                updateState4();
                break;
            case 5:
                updateState5();
                break;
            case 6:
                updateState6();
                break;
            case 11:
                updateState11();
                break;
            case 12:
                updateState12();
                break;
            case 14:
                updateState14();
                break;
            case 15:
            case 16:
            case 17:
                updateState15();
                break;
            case 18:
            case 19:
                updateState18();
                break;
            case 20:
                updateState20();
                break;
            case 21:
                updateState21();
                break;
            case 22:
            case 23:
                updateState22();
                break;
            case 24:
            case 48:
                updateState24();
                break;
            case 25:
                updateState25();
                break;
            case 26:
                updateState26();
                break;
            case 27:
                updateState27();
                break;
            case 28:
                updateState28();
                break;
            case 29:
                updateState29();
                break;
            case 30:
            case 31:
                updateState30();
                break;
            case 32:
                updateState32();
                break;
            case 33:
                updateState33();
                break;
            case 34:
                updateState34();
                break;
            case 35:
                updateState35();
                break;
            case 36:
                updateState36();
                break;
            case 38:
                updateState38();
                break;
            case 39:
                updateState39();
                break;
            case 40:
                updateState40();
                break;
            case 41:
                updateState41();
                break;
            case 42:
                updateState42();
                break;
            case 43:
                updateState43();
                break;
            case 44:
                updateState44();
                break;
            case 45:
                updateState45();
                break;
            case 46:
                updateState46();
                break;
            case 47:
                updateState47();
                break;
            case 49:
                updateState49();
                break;
            case 50:
                updateState50();
                break;
            case 51:
                updateState51();
                break;
            case 52:
                updateState52();
                break;
            case 54:
                updateState54();
                break;
            case 55:
                updateState55();
                break;
            case 56:
                updateState56();
                break;
            case 57:
                updateState57();
                break;
            case 58:
                updateState58();
                break;
            case 59:
                updateState59();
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
                finishExit(-1);
                break;
            case 63:
                // Settings were already saved on entering 63, so the MIDlet can end here.
                midlet.notifyDestroyed();
                break;
            case 64:
                updateState64();
                break;
            case 65:
                updateState65();
                break;
            case 66:
                updateState66();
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
        endFrame();
        // Each frame requests the next one, so any update that returns early still keeps the loop
        // running.
        MainMidlet.display.callSerially(this);
    }
}
