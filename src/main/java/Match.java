import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The in-match engine: an 11-a-side match on the perspective pitch of TerrainRenderer, the penalty
// shoot-out and the free-kick challenge (game mode 3). World units are 1/16 pitch pixel: x along the
// pitch (the home side, the user's, attacks +x), z across it (+z is the far touchline), h the height.
public final class Match {
    // Offset and length in "/q" of the 4 recolourable team header images (team bits 20-21).
    static public final int[][] pitchBlocks = {{618, 450}, {1068, 450}, {1518, 450}, {1968, 450}};

    // Camera: screen position of the pitch centre (TerrainRenderer clamps and reads it).
    static public int viewX;
    static public int viewY;

    // Result: goals [0] user [1] opponent; score[0..1] live, [2..3] penalties (low byte goals, kicks << 8),
    // [4..5] sudden-death goals; phase 0/1 halves, 2 extra time, 3 over, 4 penalties, 5 sudden death.
    static public int[] goals = new int[2];
    static public int[] score = new int[6];
    static public int phase;
    static public int resultFlags;
    static public int[] statTable = new int[18];
    static public Slot[] goalScorers = new Slot[32];
    static public byte[] goalDetails = new byte[64];
    static public int[] scorerCounts = new int[2];

    // Free-kick challenge (record "fkcp"): level played or just passed, lives, points, kicker's squad slot,
    // result of the last kick (-1 none, 0 scored, 1 missed), consumed when the next kick is set up.
    static public int level;
    static public int levelCount = 10;
    static public int lives;
    static public int challengeScore;
    static public int challengeKicker;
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
    static public boolean matchPaused;
    static public Image helpIcons;

    static public Slot[] fieldPlayers;
    static public Object pairing;
    static public boolean running;
    static public boolean wasHidden;

    /**
     * In world units the pitch spans 12800 by 7680, the goal is 1024 wide and 320 high, the box
     * reaches 2080 out, and a keeper reaches 224.
     */
    static private final int HALF_LENGTH = 6400, HALF_WIDTH = 3840, GOAL_HALF_WIDTH = 512, BAR = 320, BOX = 2080, REACH = 224;
    /**
     * Player indices 0..10 are the user's side and 11..21 the opponent, keepers at 0 and 11;
     * holder, lastTouch and ctrl hold such indices, -1 for none. cool counts frames in which the
     * last toucher may not take the ball back, and -1 means the keeper has had his go at the
     * current shot.
     */
    static private boolean paused, loaded, knockOut, flight, wallPassed, shot;
    // mode: 0 open play, 1 challenge kick, 2 penalty, 3 over.
    static private int mode, bx, bz, bh, bvx, bvz, bvh, holder, lastTouch, cool, wait, stop, after, next;
    /**
     * fire counts frames since the fire key was pressed, 0 when up; stop counts frames until the
     * restart or the next set piece; kicks counts shoot-out kicks, the even ones the user's.
     */
    static private int ctrl, fire, aimZ, diveZ, kicker, keeper, walls, poss, tick, period, halfTicks, kicks;
    static private int restartSide, restartX, restartZ;
    static private boolean kickOff;
    /**
     * Pairs per side (user first): possession frames, shots, shots on target, corners, fouls,
     * cards; updateResult copies them into statTable.
     */
    static private final int[] counts = new int[12];
    /**
     * The draw order is kept from frame to frame, so the insertion sort in draw usually has little
     * to move.
     */
    static private final int[] order = new int[24];
    static private Slot referee;
    static private Image pitchImage;
    static private int sx, sy;

    static {
        // Help icons, 6x4 bands: arrows (move), a dot (fire: pass), a bar (hold fire: shoot).
        int[] bands = {0x4B3CD2, 0x31E78C, 0x03FFC0};
        int[] rgb = new int[72];
        // Each band packs a 6x4 icon in 24 bits, top bit first; the three bands stack into a 6x12
        // image, unset pixels transparent.
        for (int i = 0; i < 72; i++) rgb[i] = (bands[i / 24] >> (23 - i % 24) & 1) != 0 ? 0xFF202020 : 0;
        helpIcons = Image.createRGBImage(rgb, 6, 12, true);
        for (int i = 0; i < 24; i++) order[i] = i;
    }

    static public final void initState() {
        running = true;
        paused = false;
        wasHidden = false;
        loaded = false;
        mode = 0;
        next = 0;
        after = 0;
    }

    static public final void initHalfLength() {
        // Each step of setting 0 adds 1200 frames per half.
        halfTicks = (GameCanvas.gameSettings[0] + 1) * 1200;
    }

    // Clears the result; with all, also the challenge progress.
    static public final void reset(boolean all) {
        // Fresh arrays, not cleared ones: anything still holding the old arrays keeps the old
        // values.
        goals = new int[2];
        score = new int[6];
        statTable = new int[18];
        goalScorers = new Slot[32];
        goalDetails = new byte[64];
        scorerCounts = new int[2];
        for (int i = 0; i < 12; i++) counts[i] = 0;
        phase = 0;
        kicks = 0;
        resultFlags = 2;
        if (all) {
            level = lives = challengeScore = 0;
            pendingEvent = -1;
        }
        updateResult();
    }

    static public final void initPlayers() {
        fieldPlayers = new Slot[22];
        for (int i = 0; i < 22; i++) {
            fieldPlayers[i] = new Slot(i);
            // In game type 2 the opponent's eleven start off the pitch.
            fieldPlayers[i].offPitch = i > 10 && GameCanvas.gameType == 2;
        }
        pairing = fieldPlayers;
        GameCanvas.substitutionCount = 0;
        for (int k = 0; k < 32; k++) {
            Slot s = GameCanvas.slots[k];
            // Squad slots 0..15 are the user's and 16..31 the opponent's.
            s.side = k >> 4;
            s.fitness = 65535;
            // Only the unavailable start locked; a substitution later locks both players.
            s.locked = s.unavailable;
            s.partner = null;
            s.linkState = 0;
        }
    }

    static public final void initBall() {
        bx = bz = bh = bvx = bvz = bvh = 0;
        holder = lastTouch = -1;
    }

    static public final void initCamera() {
        viewX = 64;
        viewY = 80;
    }

    static public final void initTeams() {
        kitColors = new int[4];
    }

    static public final void initTactics() {
        knockOut = false;
        ctrl = 10;
    }

    // Loading step 10 calls this: the formations ("/r", kept by GameCanvas) give the kick-off places.
    static public final void load() {
        setHomePositions();
    }

    static public final void loadAnimations() {
    }

    // "/n" holds the pitch plan after the flags: the radar.
    static public final void loadPitch() {
        pitchImage = GameCanvas.pitchRadarImage;
    }

    static public final void initReferee() {
        referee = new Slot(0);
        referee.setup(0);
        referee.z = 1600;
    }

    static public final void initGoals() {
    }

    static public final void initCrowd() {
    }

    static public final void initTimer() {
        tick = 0;
    }

    static public final void startHalf(int half) {
        phase = half;
        tick = 0;
        // Extra time is one period of 2/3 of a half; with halfTicks 1200 it lasts 800 frames,
        // which minute() spreads over minutes 91..120.
        period = half == 2 ? halfTicks * 2 / 3 : halfTicks;
        if (GameCanvas.gameType == 3) {
            setUpChallenge();
            return;
        }
        // The user's side kicks off halves 0 and 2, the opponent half 1.
        restartAt(half & 1, 0, 0);
        kickOff = true;
        restart();
        if (half < 2) GameCanvas.setTitleMode(null, 3);
    }

    static public final void initHud() {
        loaded = true;
        camera(1);
    }

    static public final void initControls() {
        fire = 0;
        GameCanvas.clearHeldKeyLatch();
    }

    static public final void setPhase(int value) {
        if (value == 3) {
            reset(false);
            // Phase 3 set from outside records a 0-3 result on a cleared result.
            score[1] = 3;
        }
        phase = value;
        updateResult();
    }

    static public final void setPaused(boolean value) {
        paused = value;
    }

    static public final void shutdown() {
        release(true);
    }

    // Entering state 61: carries out the substitutions linked in the lineup, takes a changed formation,
    // and after a challenge screen sets up the next kick. cup: a level match goes to extra time.
    static public final void resume(boolean cup) {
        knockOut = cup;
        Slot[] s = GameCanvas.slots;
        for (int i = 0; i < 11; i++) {
            Slot p = s[i];
            // Both players of a carried-out swap are locked, so neither can be changed again this
            // match.
            if (p.linkState == 2 && p.partner != null && !p.locked) {
                p.locked = p.partner.locked = true;
                GameCanvas.swapSlots(i, p.partner.index);
            }
        }
        setHomePositions();
        if (mode == 1 && pendingEvent != -1) setUpChallenge();
    }

    // One frame of state 61; returns the state to go to (0: stay).
    static public final int update() {
        int[] keys = GameCanvas.keyState;
        // Those keys or a return from hiding leave for state 60, drawing the pitch once without
        // easing.
        if (wasHidden || (keys[4] & 0x60) != 0) {
            wasHidden = false;
            draw(0);
            return 60;
        }
        next = 0;
        if (paused) {
            // A pause lasts until any key shows in keys[4].
            paused = keys[4] == 0;
        } else if (mode == 0) {
            play(keys);
        } else if (mode < 3) {
            setPiece(keys);
        }
        matchPaused = paused;
        // The camera closes a quarter of the distance to its target each frame.
        draw(4);
        GameCanvas.animateBar(0, true);
        return next;
    }

    static public final void render() {
        draw(0);
    }

    static public final void drawPlayfield() {
        draw(0);
    }

    // The help pages' inline ball and player.
    static public final void drawHelpBall(int x, int y) {
        Graphics g = GameCanvas.graphics;
        g.setColor(0xFFFFFF);
        g.fillArc(x, y, 6, 6, 0, 360);
        g.setColor(0);
        g.drawArc(x, y, 6, 6, 0, 360);
    }

    static public final void drawHelpPlayer(int x, int y, int frame) {
        Graphics g = GameCanvas.graphics;
        g.setColor(0xE8B888);
        g.fillRect(x + 2, y, 2, 2);
        g.setColor(0xCC0000);
        g.fillRect(x + 1, y + 2, 4, 3);
        g.setColor(0x202020);
        g.fillRect(x + 1 - frame, y + 5, 1, 3);
        g.fillRect(x + 4 + frame, y + 5, 1, 3);
    }

    // Before the result screens (and the team menus in a match): brings the result up to date.
    static public final void prepare() {
        if (fieldPlayers != null) updateResult();
    }

    static public final void unload() {
        release(true);
    }

    static public final void release(boolean all) {
        running = false;
        paused = false;
        loaded = false;
        pendingEvent = -1;
        fieldPlayers = null;
        pairing = null;
        referee = null;
        pitchImage = null;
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

    // ---------------------------------------------------------------- play

    static private Slot squad(int i) {
        // Pitch indices 0..10 map to squad slots 0..10 and 11..21 to 16..26.
        return GameCanvas.slots[i < 11 ? i : i + 5];
    }

    static private boolean active(int i) {
        return !fieldPlayers[i].offPitch && (squad(i).cards & 16) == 0;
    }

    static private int rnd(int n) {
        return MathUtil.nextRandom(1, n);
    }

    static private int dist(Slot a, int x, int z) {
        return MathUtil.approxLength(a.x - x, a.z - z);
    }

    static private void setHomePositions() {
        if (GameCanvas.formationPositions == null) GameCanvas.loadFormations();
        for (int i = 0; i < 22; i++) {
            Slot a = fieldPlayers[i];
            int s = i / 11, d = 1 - 2 * s, e = (GameCanvas.getFormationIndex(GameCanvas.matchTeamData[s][2]) << 5) + (i % 11) * 3 - 3;
            // The keepers stand 320 inside their own goal line; the formation bytes are scaled by
            // 32 and the x values shifted by 2500, both mirrored for the opponent.
            a.homeX = i % 11 == 0 ? -d * (HALF_LENGTH - 320) : d * (GameCanvas.formationPositions[e] * 32 - 2500);
            a.homeZ = i % 11 == 0 ? 0 : d * GameCanvas.formationPositions[e + 1] * 32;
        }
    }

    static private int minute() {
        // Example: phase 1, tick 600 of a 1200-frame period gives minute 68. The cap is 45 or 90
        // in the halves and 120 in extra time.
        int m = phase == 2 ? 91 + tick * 30 / period : phase * 45 + 1 + tick * 45 / period;
        return MathUtil.min(m, period < halfTicks ? 120 : MathUtil.min(phase, 1) * 45 + 45);
    }

    static private void play(int[] keys) {
        // Time can end only in open play, so a pending restart is always taken first; tick still
        // advances during a stop.
        if (++tick >= period && stop == 0) {
            endPeriod();
            return;
        }
        if (poss >= 0) counts[poss]++;
        if (stop > 0) {
            if (--stop == 0 && holder < 0) {
                restart();
            }
        } else {
            input(keys);
        }
        int[] near = {-1, -1};
        int[] best = {99999, 99999};
        for (int i = 0; i < 22; i++) {
            int d;
            // Keepers never count as the nearest player.
            if (i % 11 != 0 && active(i) && (d = dist(fieldPlayers[i], bx, bz)) < best[i / 11]) {
                best[i / 11] = d;
                near[i / 11] = i;
            }
        }
        // Control moves to the nearest teammate when the current player is gone, or, every 8
        // frames with the ball loose and play running, when another is more than 480 units closer.
        if (ctrl < 0 || !active(ctrl) || stop == 0 && (tick & 7) == 0 && holder < 0 && near[0] >= 0
            && best[0] + 480 < dist(fieldPlayers[ctrl], bx, bz)) {
            ctrl = near[0];
        }
        // With the user's player nearest, no computer teammate chases.
        if (ctrl == near[0]) near[0] = -1;
        for (int i = 0; i < 22; i++) {
            if (active(i) && i != ctrl) think(i, near[i / 11] == i);
        }
        Slot r = referee;
        // The referee trails 960 behind the ball and 1280 towards the far touchline, clamped to
        // the pitch.
        move(r, MathUtil.max(-HALF_LENGTH, MathUtil.min(HALF_LENGTH, bx - 960)), MathUtil.min(HALF_WIDTH, bz + 1280), 30);
        if (stop == 0) updateBall();
    }

    static private void input(int[] keys) {
        if (ctrl < 0) return;
        Slot a = fieldPlayers[ctrl];
        int k = keys[0], mx = dirX(k), mz = dirZ(k);
        int sp = speed(ctrl);
        // 181/256 is about 1/sqrt(2), so diagonal running is not faster. Example: speed 32 becomes
        // 22.
        if (mx != 0 && mz != 0) sp = sp * 181 >> 8;
        // The user's player may run 320 units past the lines.
        a.x = MathUtil.max(-HALF_LENGTH - 320, MathUtil.min(HALF_LENGTH + 320, a.x + mx * sp));
        a.z = MathUtil.max(-HALF_WIDTH - 320, MathUtil.min(HALF_WIDTH + 320, a.z + mz * sp));
        a.anim = mx != 0 || mz != 0 ? a.anim + 1 : 0;
        if (mx != 0 || mz != 0) {
            a.dx = mx << 4;
            a.dz = mz << 4;
            tire(ctrl);
        }
        if ((keys[4] & 0x80) != 0) {
            // '0': the teammate nearest the ball.
            int best = 99999;
            for (int i = 1; i < 11; i++) {
                int d;
                if (i != ctrl && active(i) && (d = dist(fieldPlayers[i], bx, bz)) < best) {
                    best = d;
                    ctrl = i;
                }
            }
        }
        if ((keys[4] & 0x1010) != 0) {
            fire = 1;
            // A tackle by the user needs an opponent on the ball within 320 units.
            if (holder > 10 && dist(a, bx, bz) < 320) {
                tackle(ctrl, 60);
            }
        } else if (fire > 0 && (keys[9] & 0x1010) == 0) {
            fire++;
        } else if (fire > 0) {
            if (holder == ctrl) {
                // The latched direction aims: a tap passes that way, a hold shoots.
                int fx = dirX(keys[1]), fz = dirZ(keys[1]);
                if (fire < 6) {
                    // With no direction latched the pass goes along the facing.
                    pass(ctrl, fx == 0 && fz == 0 ? a.dx : fx << 4, fx == 0 && fz == 0 ? a.dz : fz << 4);
                } else {
                    shoot(ctrl, MathUtil.min(fire, 24), fz);
                }
            }
            fire = 0;
        }
    }

    static private int dirX(int k) {
        // Gives -1, 0 or 1; keys from both groups cancel to 0.
        return ((k & 0x12408) != 0 ? 1 : 0) - ((k & 0x4904) != 0 ? 1 : 0);
    }

    static private int dirZ(int k) {
        return ((k & 0x701) != 0 ? 1 : 0) - ((k & 0x1C002) != 0 ? 1 : 0);
    }

    static private int speed(int i) {
        Slot s = squad(i);
        int sp = 28 + s.attributes[4] + (i > 10 ? GameCanvas.gameSettings[1] * 3 - 3 : 0);
        // The factor (196608 + fitness) >> 18 runs from 3/4 at fitness 0 to about 1 at 65535.
        // Example: base 40 gives 39 fresh and 30 exhausted.
        return sp * (196608 + s.fitness) >> 18;
    }

    static private void tire(int i) {
        Slot s = squad(i);
        // With halfTicks 1200 each frame of running costs 17; fitness never drops below 0.
        s.fitness = MathUtil.max(0, s.fitness - 20000 / halfTicks - 1);
    }

    // Moves a towards (x, z) at sp; true when it moved.
    static private boolean move(Slot a, int x, int z, int sp) {
        int ddx = x - a.x, ddz = z - a.z, len = MathUtil.approxLength(ddx, ddz);
        // Within 24 units counts as arrived and stops the run animation.
        if (len < 24) {
            a.anim = 0;
            return false;
        }
        if (len > sp) {
            ddx = ddx * sp / len;
            ddz = ddz * sp / len;
        }
        a.x += ddx;
        a.z += ddz;
        // Facing has length 16 at full speed, shorter on the last short step; the max avoids
        // dividing by 0.
        a.dx = ddx * 16 / MathUtil.max(sp, 1);
        a.dz = ddz * 16 / MathUtil.max(sp, 1);
        a.anim++;
        return true;
    }

    // One computer-run player: keeper, ball carrier, chaser or keeping the team's shape.
    static private void think(int i, boolean chase) {
        Slot a = fieldPlayers[i];
        int s = i / 11, d = 1 - 2 * s, sp = speed(i), tx, tz;
        if (stop > 0) {
            // During a stop the holder stays put; at kick-off everyone goes home, otherwise they
            // shift with the ball.
            tx = holder == i ? a.x : kickOff ? a.homeX : a.homeX + bx / 2;
            tz = holder == i ? a.z : kickOff ? a.homeZ : a.homeZ * 3 / 4 + bz / 4;
        } else if (holder == i) {
            // A new holder waits (15 frames after a restart, 25 after a save) before deciding.
            if (--wait < 0) {
                int near = 99999;
                for (int j = 11 - 11 * s; j < 22 - 11 * s; j++) {
                    if (active(j)) near = MathUtil.min(near, dist(fieldPlayers[j], a.x, a.z));
                }
                // A keeper always passes forward; an outfield carrier passes when an opponent is
                // within 400 and a roll under 8 plus attribute 1 comes up, or on a rare random
                // roll.
                if (i % 11 == 0 || near < 400 && rnd(100) < 8 + squad(i).attributes[1] || rnd(300) == 0) {
                    pass(i, d << 4, 0);
                } else if (MathUtil.abs(d * HALF_LENGTH - a.x) + MathUtil.abs(a.z) / 2 < 3200 && rnd(100) < 5) {
                    shoot(i, 4 + rnd(12), 0);
                }
            }
            // The carrier runs 800 ahead at 7/8 speed, drifting 1/8 of the way back to the centre
            // line; a keeper on the ball stays put.
            tx = i % 11 == 0 ? a.x : a.x + d * 800;
            tz = a.z - a.z / 8;
            sp = sp * 7 / 8;
        } else if (i % 11 == 0) {
            // The keeper stands 240 in front of his line at a third of the ball's z, kept between
            // the posts, and goes for a loose ball low and close to his goal.
            tx = -d * (HALF_LENGTH - 240);
            tz = MathUtil.max(-GOAL_HALF_WIDTH, MathUtil.min(GOAL_HALF_WIDTH, bz / 3));
            if (holder < 0 && MathUtil.abs(bx - tx) < BOX / 2 && MathUtil.abs(bz) < BOX && bh < BAR) {
                tx = bx;
                tz = bz;
            }
        } else if (chase && (holder < 0 || holder / 11 != s)) {
            // The chaser aims where the ball will be in 4 frames.
            tx = bx + bvx * 4;
            tz = bz + bvz * 4;
            if (holder >= 0 && dist(a, bx, bz) < 200 && rnd(100) < (s == 1 ? 2 + GameCanvas.gameSettings[1] * 2 : 3)) {
                tackle(i, 75);
            }
        } else {
            // Shape: home plus half the ball's x, pushed 1200 forward while the team has the ball,
            // and never within 320 of an end line.
            tx = MathUtil.max(320 - HALF_LENGTH, MathUtil.min(HALF_LENGTH - 320, a.homeX + bx / 2 + (poss == s ? d * 1200 : 0)));
            tz = a.homeZ * 3 / 4 + bz / 4;
            sp = sp * 3 / 4;
        }
        // Walking at speed 20 or under costs no fitness.
        if (move(a, tx, tz, sp) && sp > 20) tire(i);
    }

    static private void tackle(int t, int chance) {
        if (rnd(100) < chance) {
            holder = t;
            lastTouch = t;
            poss = t / 11;
            shot = false;
            if (t < 11) {
                ctrl = t;
            }
        } else if (rnd(100) < 40) {
            // A foul: a free kick where it happened, and perhaps a card.
            counts[8 + t / 11]++;
            int r = rnd(100);
            if (r < 30) {
                Slot s = squad(t);
                counts[10 + t / 11]++;
                // Bit 16 takes the player out of play and locks him: a roll under 3, or bit 1 or 8
                // already set, gives it; otherwise bit 8 when bit 2 is set, else bit 1.
                if (r < 3 || (s.cards & 9) != 0) {
                    s.cards |= 16;
                    s.locked = true;
                } else {
                    s.cards |= (s.cards & 2) != 0 ? 8 : 1;
                }
            }
            GameController.playSound(2, false);
            // The free kick goes to the other side, on the spot of the foul.
            restartAt(1 - t / 11, bx, bz);
        }
    }

    static private void pass(int i, int fx, int fz) {
        Slot a = fieldPlayers[i];
        int s = i / 11, best = -99999, to = -1;
        // Keepers are never chosen as receivers.
        for (int j = 11 * s + 1; j < 11 * s + 11; j++) {
            if (j != i && active(j)) {
                Slot b = fieldPlayers[j];
                int ddx = b.x - a.x, ddz = b.z - a.z, len = MathUtil.approxLength(ddx, ddz) + 1;
                // The score favours mates along the direction (dot product over length), costs len
                // / 64 for distance, and adds a random part; only mates closer than 4800 qualify.
                int v = (ddx * fx + ddz * fz) * 8 / len - len / 64 + rnd(24);
                if (v > best && len < 4800) {
                    best = v;
                    to = j;
                }
            }
        }
        if (to < 0) {
            // No receiver: the ball goes 64 direction lengths ahead, 1024 units for a length of
            // 16.
            kick(i, bx + fx * 64, bz + fz * 64, 120, 0);
            return;
        }
        Slot b = fieldPlayers[to];
        int len = dist(a, b.x, b.z);
        // Pass speed len / 14 + 30 kept within 70..200; example 2800 units gives 200. Passes over
        // 3200 are lifted.
        kick(i, b.x, b.z, MathUtil.max(70, MathUtil.min(200, len / 14 + 30)), len > 3200 ? 40 : 0);
    }

    // A shot at the goal i attacks; aim -1/0/1 picks the near post, any or the far post.
    static private void shoot(int i, int power, int aim) {
        Slot s = squad(i);
        // Spread per side falls with attribute 2; example attribute 10 gives 72 units.
        int n = (16 - s.attributes[2]) * 12;
        counts[2 + i / 11]++;
        GameController.playSound(1, false);
        int z = aim == 0 ? rnd(GOAL_HALF_WIDTH) - GOAL_HALF_WIDTH / 2 : aim * GOAL_HALF_WIDTH * 2 / 3;
        // The target lies on the goal line of the goal attacked: +x for the user's side, -x for
        // the opponent.
        kick(i, (1 - 2 * (i / 11)) * HALF_LENGTH, z + rnd(2 * n) - n, 200 + s.attributes[2] * 4 + power * 3, 8 + rnd(24) + power * 2);
        shot = true;
    }

    static private void kick(int i, int x, int z, int v, int lift) {
        // The + 1 keeps the division defined when the target is the ball's own spot.
        int ddx = x - bx, ddz = z - bz, len = MathUtil.approxLength(ddx, ddz) + 1;
        bvx = ddx * v / len;
        bvz = ddz * v / len;
        bvh = lift;
        holder = -1;
        lastTouch = i;
        // For 8 frames the kicker cannot touch the ball again; shot is cleared here and set again
        // by shoot afterwards.
        cool = 8;
        shot = false;
    }

    static private void updateBall() {
        if (holder >= 0) {
            Slot a = fieldPlayers[holder];
            // The ball sits 5 facing lengths (80 units at full length) ahead of the carrier.
            bx = a.x + a.dx * 5;
            bz = a.z + a.dz * 5;
            bh = 0;
            poss = holder / 11;
            if (MathUtil.abs(bx) <= HALF_LENGTH && MathUtil.abs(bz) <= HALF_WIDTH) return;
            // A carrier over a line loses the ball so the out-of-play checks below run.
            holder = -1;
        }
        fly();
        if (cool > 0) cool--;
        // Starting at tick % 22 rotates who gets first touch when several are in reach.
        int n = tick % 22;
        for (int k = 0; k < 22 && holder < 0; k++, n = (n + 1) % 22) {
            Slot a = fieldPlayers[n];
            if (!active(n) || cool > 0 && n == lastTouch || dist(a, bx, bz) >= (n % 11 == 0 ? REACH : 144) || bh >= (n % 11 == 0 ? BAR + 64 : 160)) {
                continue;
            }
            int v = MathUtil.approxLength(bvx, bvz);
            if (n % 11 == 0 && shot && v > 100) {
                // A keeper has one go at each shot.
                if (cool < 0) continue;
                // A keeper's attempt at a shot counts as a shot on target for the shooter's side.
                counts[4 + lastTouch / 11]++;
                // Harder shots (speed over 100) are saved less often; the opponent's keeper
                // improves with difficulty, the user's keeper has a fixed 8.
                if (rnd(100) >= 55 + squad(n).attributes[5] * 2 + (n > 10 ? GameCanvas.gameSettings[1] * 8 : 8) - (v - 100) / 5) {
                    // cool stays -1 (it only counts down from above 0) until the next kick sets 8,
                    // so this keeper cannot try again.
                    cool = -1;
                    continue;
                }
                wait = 25;
            }
            holder = n;
            lastTouch = n;
            poss = n / 11;
            bvx = bvz = bvh = 0;
            shot = false;
            // A catch by the user's side moves control there, except to the user's keeper.
            if (n < 11 && n != 0) ctrl = n;
        }
        if (MathUtil.abs(bx) > HALF_LENGTH) {
            // s is the side attacking that end.
            int s = bx > 0 ? 0 : 1;
            if (MathUtil.abs(bz) < GOAL_HALF_WIDTH && bh < BAR) {
                scoreGoal(s);
                restartAt(1 - s, 0, 0);
                kickOff = true;
                stop = 60;
            } else if (lastTouch >= 0 && lastTouch / 11 != s) {
                counts[6 + s]++;
                restartAt(s, bx > 0 ? HALF_LENGTH : -HALF_LENGTH, bz > 0 ? HALF_WIDTH : -HALF_WIDTH);
            } else {
                restartAt(1 - s, bx > 0 ? HALF_LENGTH - 960 : 960 - HALF_LENGTH, 0);
            }
        } else if (MathUtil.abs(bz) > HALF_WIDTH) {
            // A throw-in goes to the side that did not touch last, to the user if nobody did.
            restartAt(lastTouch < 0 ? 0 : 1 - lastTouch / 11, bx, bz > 0 ? HALF_WIDTH : -HALF_WIDTH);
        }
    }

    static private void fly() {
        bx += bvx;
        bz += bvz;
        if (bh > 0 || bvh > 0) {
            bh += bvh;
            // Gravity 12 per frame; landing faster than 40 bounces back at 2/5, otherwise the ball
            // stays on the ground.
            bvh -= 12;
            if (bh <= 0) {
                bh = 0;
                bvh = bvh < -40 ? -bvh * 2 / 5 : 0;
            }
        } else {
            // Friction acts only on the ground, 1/16 of the speed per frame.
            bvx = bvx * 15 / 16;
            bvz = bvz * 15 / 16;
        }
    }

    static private void scoreGoal(int s) {
        // A goal from a shot the keeper never tried for also counts as on target.
        if (shot && cool >= 0) counts[4 + s]++;
        score[s]++;
        int n = scorerCounts[0] + scorerCounts[1];
        // Only the first 32 goals are listed, as (minute, side) pairs; later goals change only the
        // score.
        if (n < 32) {
            goalScorers[n] = squad(lastTouch >= 0 ? lastTouch : 11 * s + 10);
            goalDetails[n << 1] = (byte) minute();
            goalDetails[(n << 1) + 1] = (byte) s;
            scorerCounts[s]++;
        }
        updateResult();
        GameController.playSound(0, false);
        GameCanvas.setTitleMode(GameCanvas.strings[327], 0);
    }

    static private void restartAt(int side, int x, int z) {
        restartSide = side;
        restartX = x;
        restartZ = z;
        kickOff = false;
        // The restart comes 30 frames later; callers wanting a kick-off set kickOff after this
        // call.
        stop = 30;
        holder = -1;
        bvx = bvz = bvh = 0;
    }

    // The ball goes to its spot and to the nearest player of the side that restarts (the keeper for a
    // goal kick, the centre forward at a kick-off, everyone at his place).
    static private void restart() {
        int s = restartSide, taker = 11 * s + 10, best = 99999;
        bx = restartX;
        bz = restartZ;
        bh = 0;
        if (kickOff) {
            for (int i = 0; i < 22; i++) {
                fieldPlayers[i].x = fieldPlayers[i].homeX;
                fieldPlayers[i].z = fieldPlayers[i].homeZ;
            }
        } else if (bz == 0 && MathUtil.abs(bx) == HALF_LENGTH - 960) {
            taker = 11 * s;
        } else {
            for (int i = 11 * s + 1; i < 11 * s + 11; i++) {
                int d;
                if (active(i) && (d = dist(fieldPlayers[i], bx, bz)) < best) {
                    best = d;
                    taker = i;
                }
            }
        }
        while (!active(taker)) taker--;
        Slot a = fieldPlayers[taker];
        a.dx = 16 - 32 * s;
        a.dz = 0;
        // The taker faces the opponent's goal, 80 units behind the ball.
        a.x = bx - a.dx * 5;
        a.z = bz;
        holder = lastTouch = taker;
        shot = false;
        poss = s;
        wait = 15;
        kickOff = false;
        if (s == 0 && taker != 0) ctrl = taker;
    }

    static private void endPeriod() {
        GameController.playSound(2, false);
        stop = 0;
        if (phase == 0) {
            GameCanvas.breakTitleIndex = 186;
            GameCanvas.breakItemTextIndex = 187;
            startHalf(1);
            next = 45;
        } else if (phase < 3 && knockOut && score[0] == score[1]) {
            GameCanvas.breakTitleIndex = GameCanvas.breakItemTextIndex = phase == 1 ? 328 : 329;
            GameCanvas.setTitleMode(GameCanvas.strings[GameCanvas.breakTitleIndex], 0);
            if (phase == 1) {
                startHalf(2);
            } else {
                phase = 4;
                setUpPenalty();
            }
            next = 45;
        } else {
            finish();
        }
    }

    static private void finish() {
        if (phase < 3) phase = 3;
        mode = 3;
        updateResult();
        next = 46;
    }

    static private void updateResult() {
        goals[0] = score[0];
        goals[1] = score[1];
        int d = score[0] - score[1];
        // A level result after penalties goes by shoot-out goals (low byte) plus sudden-death
        // goals.
        if (d == 0 && phase > 3) d = (score[2] & 255) + score[4] - (score[3] & 255) - score[5];
        // 0 the user won, 1 lost, 2 level.
        resultFlags = d < 0 ? 1 : d == 0 ? 2 : 0;
        for (int k = 0; k < 6; k++) {
            statTable[3 * k] = counts[2 * k];
            statTable[3 * k + 1] = counts[2 * k + 1];
            statTable[3 * k + 2] = 321 + k;
        }
    }

    // ---------------------------------------------------------------- set pieces: penalties, challenge

    static private void setUpPenalty() {
        int s = kicks & 1;
        // Sides alternate, the user on even kicks; takers run from index 10 down to 1 and round
        // again. Example: kicks 5 gives index 19.
        kicker = 11 * s + 10 - (kicks >> 1) % 10;
        while ((squad(kicker).cards & 16) != 0) kicker = kicker % 11 == 1 ? kicker + 9 : kicker - 1;
        keeper = 11 - 11 * s;
        walls = 0;
        // Every shoot-out kick is taken 1344 units from the +x goal.
        kickFrom(HALF_LENGTH - 1344, 0, 2);
    }

    static private void setUpChallenge() {
        // Only a scored last kick moves on a level, never past levelCount - 1.
        if (pendingEvent == 0 && level < levelCount - 1) level++;
        pendingEvent = -1;
        kicker = MathUtil.min(challengeKicker, 10);
        keeper = 11;
        // Level 0 is 2560 from the goal line, level 9 is 4576; z cycles left, centre, right,
        // spreading wider, level 9 at -1504.
        walls = 2 + level / 3;
        int x = HALF_LENGTH - 2560 - level * 224, z = (level % 3 - 1) * (640 + level * 96);
        kickFrom(x, z, 1);
        // The wall stands 70 units from the ball on the line to the goal centre.
        int len = MathUtil.approxLength(HALF_LENGTH - x, z);
        for (int k = 0; k < walls; k++) {
            Slot w = fieldPlayers[12 + k];
            w.offPitch = false;
            w.x = x + 1120 * (HALF_LENGTH - x) / len;
            // Wall men (indices 12 on) stand 160 apart across the line, centred; three stand at
            // -160, 0 and 160.
            w.z = z - 1120 * z / len + (2 * k - walls + 1) * 80;
            w.dx = -16;
        }
    }

    static private void kickFrom(int x, int z, int m) {
        mode = m;
        // Everyone but kicker and keeper leaves the pitch; a challenge puts its wall back
        // afterwards.
        for (int i = 0; i < 22; i++) fieldPlayers[i].offPitch = i != kicker && i != keeper;
        bx = x;
        bz = z;
        bh = bvx = bvz = bvh = 0;
        holder = -1;
        flight = wallPassed = false;
        fire = wait = aimZ = 0;
        Slot a = fieldPlayers[kicker], k = fieldPlayers[keeper];
        a.x = x - 160;
        a.z = z;
        a.dx = 16;
        a.dz = 0;
        k.x = HALF_LENGTH - 32;
        k.z = 0;
        k.dx = -16;
        referee.x = x - 800;
        referee.z = HALF_WIDTH;
        stop = 0;
        camera(1);
    }

    static private void setPiece(int[] keys) {
        if (stop > 0) {
            if (--stop == 0) {
                if (after != 0) {
                    next = after;
                    // After 46 the match is over, so no more kicks are set up.
                    mode = after == 46 ? 3 : mode;
                    after = 0;
                } else if (mode == 1) {
                    setUpChallenge();
                } else if (mode == 2) {
                    setUpPenalty();
                }
            }
            return;
        }
        Slot a = fieldPlayers[kicker], k = fieldPlayers[keeper];
        if (!flight) {
            wait++;
            if (kicker > 10) {
                if (wait == 30) {
                    // The computer kicker waits 30 frames, then picks a post or the centre and a
                    // power of its own.
                    aimZ = (rnd(3) - 1) * GOAL_HALF_WIDTH * 2 / 3;
                    fire = 4 + rnd(6);
                    strike(keys);
                }
                return;
            }
            // The aim moves 16 a frame and may go 160 past either post, so a kick can miss.
            aimZ = MathUtil.max(-GOAL_HALF_WIDTH - 160, MathUtil.min(GOAL_HALF_WIDTH + 160, aimZ + dirZ(keys[0]) * 16));
            if ((keys[4] & 0x1010) != 0) {
                fire = 1;
            } else if (fire > 0 && (keys[9] & 0x1010) == 0) {
                fire = MathUtil.min(fire + 1, 20);
            } else if (fire > 0 || wait > 200) {
                strike(keys);
            }
            return;
        }
        fly();
        move(k, HALF_LENGTH - 32, diveZ, 48);
        int blocked = 0;
        // The wall is checked once, as the ball crosses its x; a man within 96 across and a ball
        // under 208 high blocks it.
        if (!wallPassed && walls > 0 && bx >= fieldPlayers[12].x) {
            wallPassed = true;
            for (int w = 12; w < 12 + walls; w++) {
                if (MathUtil.abs(fieldPlayers[w].z - bz) < 96 && bh < 208) blocked = 1;
            }
        }
        // The kick ends at the goal line, at the wall or when the ball has stopped rolling.
        if (bx >= HALF_LENGTH || blocked != 0 || MathUtil.approxLength(bvx, bvz) < 8 && bh == 0) {
            boolean in = blocked == 0 && bx >= HALF_LENGTH && MathUtil.abs(bz) < GOAL_HALF_WIDTH && bh < BAR
                && (MathUtil.abs(bz - k.z) >= REACH || bh >= BAR + 64);
            if (bx >= HALF_LENGTH && !in) {
                // A kick reaching the line without scoring rebounds at a quarter speed.
                bvx = -bvx / 4;
            } else if (in) {
                bvx = bvz = bvh = 0;
            }
            flight = false;
            stop = 40;
            kicked(in);
        }
    }

    static private void strike(int[] keys) {
        Slot s = squad(kicker);
        int n = (20 - s.attributes[2]) * 5;
        // Spread falls with attribute 2 (example 10 gives 50 a side); lift is 6 per unit of fire.
        kick(kicker, HALF_LENGTH, aimZ + rnd(2 * n) - n, 170 + s.attributes[2] * 4, fire * 6);
        GameController.playSound(1, false);
        flight = true;
        fire = 0;
        if (keeper < 11) {
            // The user's keeper dives where the user holds at the moment of the kick; the computer
            // keeper reads the aim more often with difficulty and level.
            diveZ = dirZ(keys[0]) * GOAL_HALF_WIDTH * 2 / 3;
        } else {
            diveZ = rnd(100) < 30 + GameCanvas.gameSettings[1] * 10 + (mode == 1 ? level * 4 : 0) ? aimZ : (rnd(3) - 1) * GOAL_HALF_WIDTH * 2 / 3;
        }
    }

    static private void kicked(boolean in) {
        if (in) {
            GameController.playSound(0, false);
            GameCanvas.setTitleMode(GameCanvas.strings[327], 0);
        }
        if (mode == 1) {
            if (in) {
                challengeScore += 100 * (level + 1);
                // A goal adds 100 times the level number, played from 1, and a life up to 3; a
                // miss costs one and the last life ends the challenge (state 69).
                lives = MathUtil.min(lives + 1, 3);
                pendingEvent = 0;
                after = 68;
            } else {
                pendingEvent = 1;
                after = --lives > 0 ? 0 : 69;
            }
            return;
        }
        int s = kicks & 1, g = in ? 1 : 0;
        if (phase == 4) {
            // Each shoot-out kick adds 256 and each goal 1; example 3 kicks with 2 goals gives
            // 770.
            score[2 + s] += 256 + g;
        } else {
            score[4 + s] += g;
        }
        kicks++;
        int gh = (score[2] & 255) + score[4], ga = (score[3] & 255) + score[5], kh = score[2] >> 8, ka = score[3] >> 8;
        // Over the five kicks the shoot-out ends when one side cannot catch up with its kicks
        // left; in sudden death it ends after a pair with different goals.
        if (phase == 4 ? gh + 5 - kh < ga || ga + 5 - ka < gh : (kicks & 1) == 0 && gh != ga) {
            updateResult();
            after = 46;
        } else if (phase == 4 && ka == 5) {
            phase = 5;
        }
    }

    // ---------------------------------------------------------------- drawing

    // World point (x, z, height h) to the screen (sx, sy), as TerrainRenderer maps the ground.
    static private void project(int x, int z, int h) {
        // d is half of z; dv is the scale divisor at that depth, used for x and height alike, so
        // both shrink towards the far touchline.
        int d = z >> 1, dv = ((d * 208 << 8) + 616579072) / 311683;
        sx = (x << 7) / dv + viewX;
        sy = -181409 * d / (2408512 + 208 * d) + viewY - (h << 7) / dv;
    }

    // Follows the ball (by 1/ease of the way, none for 0) and keeps the view on the ground.
    static private void camera(int ease) {
        if (ease > 0) {
            int ox = viewX, oy = viewY;
            // With the view at 0 the projection gives the raw position, which is eased towards
            // screen point (64, 88).
            viewX = viewY = 0;
            // A set piece shows the ball and as much of the way to the goal as fits.
            project(mode == 0 || flight ? bx : MathUtil.min((bx + HALF_LENGTH) / 2, bx + 480), MathUtil.max(-HALF_WIDTH - 800, MathUtil.min(HALF_WIDTH + 800, bz)), 0);
            viewX = ox + (64 - sx - ox) / ease;
            viewY = oy + (88 - sy - oy) / ease;
        }
        viewY = MathUtil.max(-53, MathUtil.min(151, viewY));
        int d = viewY * 37633 * 64 / (181409 - viewY * 208);
        // The horizontal bound follows viewY through the same scale divisor as project.
        int edge = 974848 / (((d * 208 << 8) + 616579072) / 311683);
        viewX = MathUtil.max(128 - edge, MathUtil.min(edge, viewX));
        TerrainRenderer.clampView();
    }

    static private void line(int x0, int z0, int h0, int x1, int z1, int h1) {
        project(x0, z0, h0);
        int ax = sx, ay = sy;
        project(x1, z1, h1);
        GameCanvas.graphics.drawLine(ax, ay, sx, sy);
    }

    static private void sprite(Image img, byte[] f, int frame, int x, int z, int h, boolean mirror) {
        // Frame bytes: x, y, width, height in img; the sprite stands centred on its point, and
        // zero-width or off-screen frames are skipped.
        int o = frame << 2, w = f[o + 2] & 255, fh = f[o + 3] & 255;
        project(x, z, h);
        if (w != 0 && sx > -w && sx < 128 + w && sy > 0 && sy < 160 + fh) {
            GameCanvas.graphics.drawRegion(img, f[o] & 255, f[o + 1] & 255, w, fh, mirror ? 2 : 0, sx - (w >> 1), sy - fh, 20);
        }
    }

    static private void draw(int ease) {
        Graphics g = GameCanvas.graphics;
        // The clip is reset to the full 128x160 screen before anything is drawn.
        g.setClip(0, 0, 128, 160);
        if (!loaded) {
            g.setColor(0x1E5A28);
            g.fillRect(0, 0, 128, 160);
            return;
        }
        camera(ease);
        TerrainRenderer.render();
        g.setColor(0xFFFFFF);
        line(-HALF_LENGTH, -HALF_WIDTH, 0, HALF_LENGTH, -HALF_WIDTH, 0);
        line(-HALF_LENGTH, HALF_WIDTH, 0, HALF_LENGTH, HALF_WIDTH, 0);
        line(0, -HALF_WIDTH, 0, 0, HALF_WIDTH, 0);
        for (int s = -1; s <= 1; s += 2) {
            // Per end: goal line, box, posts, bar and the net sloping to 384 behind the line.
            int x = s * HALF_LENGTH, b = s * (HALF_LENGTH - BOX), n = x + s * 384;
            line(x, -HALF_WIDTH, 0, x, HALF_WIDTH, 0);
            line(x, -BOX, 0, b, -BOX, 0);
            line(b, -BOX, 0, b, BOX, 0);
            line(b, BOX, 0, x, BOX, 0);
            line(x, -GOAL_HALF_WIDTH, 0, x, -GOAL_HALF_WIDTH, BAR);
            line(x, GOAL_HALF_WIDTH, 0, x, GOAL_HALF_WIDTH, BAR);
            line(x, -GOAL_HALF_WIDTH, BAR, x, GOAL_HALF_WIDTH, BAR);
            line(x, -GOAL_HALF_WIDTH, BAR, n, -GOAL_HALF_WIDTH, 0);
            line(x, GOAL_HALF_WIDTH, BAR, n, GOAL_HALF_WIDTH, 0);
            line(n, -GOAL_HALF_WIDTH, 0, n, GOAL_HALF_WIDTH, 0);
        }
        for (int a = 0; a < 256; a += 16) {
            // The centre circle as 16 chords of radius 1120, angle steps of 16.
            line(MathUtil.cos(a) * 1120 >> 8, MathUtil.sin(a) * 1120 >> 8, 0, MathUtil.cos(a + 16) * 1120 >> 8, MathUtil.sin(a + 16) * 1120 >> 8, 0);
        }
        // Far to near: the 22 players, the referee (22) and the ball (23).
        for (int i = 0; i < 24; i++) {
            int o = order[i], z = depth(o), j = i;
            // Sorted by falling z, so the far side is drawn first and the near side covers it.
            while (j > 0 && depth(order[j - 1]) < z) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = o;
        }
        for (int i = 0; i < 24; i++) {
            int o = order[i];
            if (o == 23) {
                project(bx, bz, 0);
                g.setColor(0x184818);
                // A shadow on the ground, then the ball at its height.
                g.fillArc(sx - 3, sy - 1, 6, 3, 0, 360);
                project(bx, bz, bh);
                g.setColor(0xFFFFFF);
                g.fillArc(sx - 2, sy - 4, 5, 5, 0, 360);
                continue;
            }
            Slot a = o == 22 ? referee : fieldPlayers[o];
            // Frame 0 stands; frames 1 and 2 alternate every 4 steps.
            int f = a.anim == 0 ? 0 : 1 + (a.anim >> 2 & 1), s = o / 11;
            if (o == 22) {
                sprite(kitImages[2], kitFrames[2], f, a.x, a.z, 0, a.dx < 0);
            } else if (!active(o)) {
                continue;
            } else if (o % 11 == 0) {
                sprite(playerImages[s], playerFrames, f, a.x, a.z, 0, a.dx < 0);
            } else {
                sprite(kitImages[s], kitFrames[s], f, a.x, a.z, 0, a.dx < 0);
            }
            // The marker over the user's player, 288 units up.
            if (o == ctrl && mode == 0) sprite(keeperImages[0], keeperFrames, 0, a.x, a.z, 288, false);
        }
        if ((mode == 1 || mode == 2 && kicker < 11) && !flight && stop == 0) {
            // The aim: a line from the ball towards the aimed point of the goal, and the power.
            int len = MathUtil.approxLength(HALF_LENGTH - bx, aimZ - bz);
            g.setColor(0xFFD800);
            line(bx, bz, 0, bx + 640 * (HALF_LENGTH - bx) / len, bz + 640 * (aimZ - bz) / len, 0);
            g.fillRect(4, 150, fire * 3, 4);
        }
        hud(g);
    }

    static private int depth(int o) {
        return o == 23 ? bz : o == 22 ? referee.z : fieldPlayers[o].z;
    }

    static private void hud(Graphics g) {
        g.drawImage(scoreboardImage, 16, 1, 20);
        g.drawImage(scoreboardImage, 86, 1, 20);
        g.drawImage(GameCanvas.homeFlagImage, 2, 3, 20);
        g.drawImage(GameCanvas.awayFlagImage, 58, 3, 20);
        GameCanvas.setFont(GameCanvas.smallFont, GameCanvas.smallCharMap);
        String a, b;
        if (GameCanvas.gameType == 3) {
            a = (level + 1) + "/" + levelCount;
            b = String.valueOf(challengeScore);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < lives; i++) {
                g.fillArc(18 + 6 * i, 15, 5, 5, 0, 360);
            }
        } else {
            a = score[0] + "-" + score[1];
            // In a shoot-out the second box shows shoot-out goals instead of the minute.
            b = phase > 3 ? ((score[2] & 255) + score[4]) + "-" + ((score[3] & 255) + score[5]) : minute() + "'";
        }
        GameCanvas.drawStringAligned(a, 36, 7, 3);
        GameCanvas.drawStringAligned(b, 106, 7, 3);
        GameCanvas.setFont(GameCanvas.defaultFont, GameCanvas.defaultCharMap);
        if (paused) GameCanvas.drawStringAligned(GameCanvas.strings[266], 64, 80, 3);
        if (mode == 0) {
            // The radar at the bottom left: the players in their shirt colour, the ball in white.
            g.drawImage(pitchImage, 0, 120, 20);
            for (int i = 0; i < 23; i++) {
                if (i < 22 && !active(i)) continue;
                Slot p = i < 22 ? fieldPlayers[i] : null;
                g.setColor(p == null ? 0xFFFFFF : kitColors[i / 11 * 2]);
                // The radar maps the pitch to 62x38 pixels around (31, 139), with +z upwards.
                g.fillRect(31 + (p == null ? bx : p.x) * 31 / HALF_LENGTH, 139 - (p == null ? bz : p.z) * 19 / HALF_WIDTH, 2, 2);
            }
        }
    }
}
