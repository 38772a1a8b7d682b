/*
 * Runs a submarine game on a 176×208 full-screen canvas. It draws a sky strip that scrolls with
 * the player's heading, an animated sea strip, ships, boats, torpedoes and a HUD over them. An
 * inner Animator thread calls updateGame and then repaint about every 25 ms. Game state and
 * drawing therefore share all these fields, and nothing here synchronizes them. updateGame, paint
 * and keyPressed all branch on two state bytes: screenState selects play, end, the scrolling
 * messages, the game-over panel and the victory panel, while subState steps the panel through
 * slide, grow, type, wait, shrink and slide away. startGame must run first, since it creates the
 * Animator and loads level 0.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import com.dralelio.mobile.Fly_SubmarineN60.Fly_SubmarineN60;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SubmarineCanvas extends FullCanvas {

    private boolean paused = false;
    public Submarine player;
    /**
     * One shared generator, seeded in the constructor. loadLevel hands it to every ship and boat
     * through their rng field, so all random draws come from this single sequence.
     */
    public static Random random = new Random();
    private Image hudImage;
    private Image[] shipImages;
    private Image ammoIcon;
    private Image attackedIcon;
    private Image torpedoImage;
    private Image targetLeftImage;
    private Image targetRightImage;
    private Image seaBoxImage;
    private Image skyImage;
    private Image seaImage;
    private Image burnImage;
    private Image fireImage;
    private Image digitsImage;
    private Image smallDigitsImage;
    private Image bgTile;
    /**
     * Vertical shake in pixels, added to the sky, sea and overlay tiles and passed to every
     * projectToScreen call. paint keeps it at 0 unless the player is diving or boosting.
     */
    private int waveOffset = 0;
    /**
     * waveTick counts paints, waveRow picks one of three 59-pixel sea frames, and waveSpeed is how
     * many extra paints to wait before the frame advances (0 while cruising, 1 otherwise).
     */
    private byte waveTick = 0;
    private byte waveRow = 0;
    private byte waveSpeed = 0;
    private Creature[] enemyShips;
    private Bomb[] boats;
    private Volley[] torpedoes;
    /**
     * Frames left before another torpedo may be launched. fireTorpedo sets it from levelConfig
     * column 8 (10 in every row), and updateGame lowers it by one each update; paint shows the
     * ammo icon while it is above zero.
     */
    private int reloadCooldown = 0;
    /**
     * Scale in thousandths between degrees and screen pixels. computeBearing turns 10 degrees into
     * 10*2466/1000 = 24 px, and the constructor runs the inverse, 75*1000/2466 = 30.
     */
    public int scaleFactor = 2466;
    public long elapsedBase;
    public int enemyCount = 1;
    /**
     * 0 play, 1 mission panel, 2 ended, 3 game-over panel, 4 victory panel, 5 mission-complete
     * scroll, 6 victory scroll, as set and tested in updateGame, paint and keyPressed.
     */
    private byte screenState;
    private Fly_SubmarineN60 midlet;
    private Animator animate;
    private boolean reportScore = false;
    private int totalScore;
    private int score;
    /**
     * hitFlash and pulse are stepped each update through advanceWrap. hitFlash, for example, runs
     * 0,1,2,-2,-1, and paint uses its positive steps to blink the target arrow.
     */
    private int hitFlash = 0;
    private int pulse = 0;
    private int timer;
    /**
     * In this class only levelTable[0][2] is read, by the constructor to build hitThresholds. The
     * other tables are public for the game objects that take this canvas.
     */
    public int[][][] levelTable;
    public int[][] damageTable;
    public int[][] hitTable;
    /**
     * raiseAlert raises alertLevel and updateGame lowers it by one per update. alertDecay cycles
     * -3..3 through advanceWrap and gates the attacked icon and the alarm sound.
     */
    public int alertLevel = 0;
    private int alertDecay = 2;
    /**
     * Per-paint shake step in thousandths of a pixel: 3000 moves waveOffset by 3. paint flips its
     * sign once the offset passes ±5.
     */
    private int shakeSpeed = 3000;
    private byte subState;
    /**
     * Not read or written anywhere else in this class.
     */
    private long[][] trailBuffer = new long[20][8];
    public static final int[] startPos = {75, 17};
    private Image holderTile;
    private Image holderCorner;
    private Image panelBorderV;
    private Image panelBorderH;
    private Image panelCorner;
    private int panelHeight = 20;
    private int panelTop = -20;
    private String[] labels;
    private Image[] labelImages;
    private int[][] labelClip;
    private int[] labelColors;
    private int[][] labelOffsets;
    private int labelCount;
    /**
     * Rows per stat index: row 0 sums points, row 1 counts events, and row 2 holds the points per
     * event. The indices are 0 ship sunk (+25), 1 hit taken (0), 2 torpedo fired (-2), 3 mission
     * bonus (+250) and 4 boat hit (-5). recordStat applies row 2.
     */
    private int[][] missionStats = {
        {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {25, 0, -2, 250, -5}
    };
    /**
     * Game-long copy of rows 0 and 1 of missionStats. startGame clears it, while loadLevel clears
     * only the mission rows.
     */
    private int[][] totalStats = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
    /**
     * Typewriter cursor for the panel text. infoLine is the label being typed and charIndex is how
     * many of its characters show; -1 in either means nothing is typed yet.
     */
    private int infoLine = -1;
    private int charIndex = -1;
    private int typeTimer = 0;
    private Font font;
    private int aimX;
    private int aimY;
    private int prevAimX = -1;
    private int prevAimY = -1;
    private int targetFlash = 0;
    /**
     * Pixel offsets of the briefing marker inside the map image. The panel origin plus 2 on x, and
     * plus 4 + 15 on y, turns them into screen points.
     */
    private int[][] markerPositions = {
        {15, 15}, {105, 85}, {65, 80}, {135, 40}, {75, 115}, {12, 100}, {90, 25}
    };
    private int markerCount = 7;
    private Image mapImage;
    private boolean firstMission = true;
    private Image scoreImage;
    /**
     * Squared distance limits, ascending. classifyDistance returns the first band a squared
     * distance fits, and the constructor fills the array.
     */
    private long[] hitThresholds;
    public boolean running = false;
    private Image gameOverImage;
    private Image victoryImage;
    private int sunkCount = 0;
    private int pendingCount = 0;
    private int levelIndex = 0;
    private boolean titleMode = false;
    private boolean overlayActive = false;
    /**
     * targetIndex is an index into enemyShips, while targetCursor is a position in sortTable.
     * sortTable is rebuilt every update, so the cursor marks a rank by distance, not a fixed ship.
     */
    private int targetIndex = -1;
    private int targetCursor = -1;
    private boolean targetLost = false;
    public boolean targetVisible = true;
    /**
     * State of the message ticker that showInfo fills. paint shows the ticker instead of the
     * mission clock while infoTimer is above zero, and updateGame counts infoTimer down once per
     * update.
     */
    private int infoTimer = 0;
    private String infoText;
    private boolean infoLoop = false;
    private int infoTextWidth = 1;
    private boolean infoScrolling = false;
    private int infoScrollX = 0;
    /**
     * Rows of [object index, kind, squared distance]. Kind 0 is a ship, 1 is a boat and -1 is
     * unused. The 30 rows cover the largest level: 12 ships + 5×2 escorts + 5 boats = 27.
     */
    private long[][] sortTable;
    private int sortCount = 0;
    /**
     * missionStartTime is moved forward by the length of each pause, so the mission clock,
     * computed as currentTime - missionStartTime, does not run while paused.
     */
    private long missionStartTime = System.currentTimeMillis();
    private long currentTime = System.currentTimeMillis();
    private long lastWarnSec = 0L;
    private long lastFrameTime = System.currentTimeMillis();
    /**
     * Mission length in seconds. updateGame ends the game once this much wall time has passed, and
     * drawTimer shows what is left.
     */
    public long missionSeconds = 180L;
    /**
     * headingX/headingY are the tip of the 12-pixel heading needle that starts at (152,173).
     * sonarX/sonarY are the player's dot on the round map. The three bar lengths run from 0 to 57
     * pixels.
     */
    private int headingX = 152;
    private int headingY = 161;
    private int sonarX;
    private int sonarY;
    private int fuelBarLen;
    private int ammoBarLen;
    private int hullBarLen;
    private int scrollOffset;
    /**
     * alertDecay from the previous update. updateGame compares the two so the alarm plays only
     * when alertDecay turns positive again.
     */
    private int lastAlert = 0;
    public Sound sndStart;
    public Sound sndBomb;
    public Sound sndLaunch;
    public Sound sndExplode;
    public Sound sndShell;
    public Sound sndAlarm;
    public Sound sndIntro;
    public Sound sndStart2;
    public Sound sndBonus;
    public Sound sndLose;
    public boolean soundBusy = false;
    /**
     * Columns used here: 0 enemy count, 1–3 and 6–7 ship configuration (1 and 2 halved for
     * escorts), 4 ammo cap, 5 spawn spread (capped at 700), 8 reload frames, 9 fuel cap, 10
     * escorts per boat.
     */
    private int[][] levelConfig = {
        {1, 30, 100, 2, 50, 700, 1, 100, 10, 5000, 1, 64, 10},
        {4, 70, 150, 3, 50, 700, 200, 520, 10, 5000, 1, 124, 90},
        {6, 70, 100, 4, 50, 600, 300, 520, 10, 5000, 2, 50, 114},
        {8, 70, 100, 4, 50, 500, 500, 520, 10, 5000, 2, 110, 36},
        {10, 70, 100, 4, 50, 500, 500, 520, 10, 5000, 2, 64, 90},
        {12, 70, 100, 4, 50, 500, 500, 520, 10, 5000, 2, 100, 10},
        {12, 70, 100, 4, 50, 300, 500, 520, 10, 5000, 2, 10, 80}
    };
    private int levelBonus = 0;

    /**
     * Loads all resources through jbInit and then builds hitThresholds. Any exception is printed
     * and swallowed, which leaves later fields unset.
     */
    public SubmarineCanvas(Fly_SubmarineN60 g) {
        try {
            midlet = g;
            this.jbInit();
            hitThresholds = new long[10];
            for (int i = 0; i < 10; i++) {
                hitThresholds[i] = 45000000 / (405 * (10 - i) / 10) / 1000;
                hitThresholds[i] = hitThresholds[i] * hitThresholds[i];
            }
            // size-based thresholds replace the rough ones above
            for (int i = 0; i < 10; i++) {
                // Converts each size in levelTable[0][2] to degrees with scaleFactor, in integer
                // math. i=0 gives 75*1000/2466 = 30 and i=9 gives 7000/2466 = 2. The guard keeps
                // the divisor below from being zero.
                int angle = levelTable[0][2][i] * 1000 / scaleFactor;
                if (angle == 0) {
                    angle = 1;
                }
                // Smaller angles give larger distances, so the thresholds rise with i. The result
                // is squared to match the squared distances passed to classifyDistance.
                int dist = Creature.getFrameLimit() * 360 * 1000 / (angle * 3142);
                hitThresholds[i] = dist * dist;
            }
            random.setSeed(System.currentTimeMillis());
            elapsedBase = 141L;
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class Animator extends Thread {
        private boolean stopped = true;
        private boolean paused = true;
        private long lastTime;

        /**
         * The loop checks the flag only at its top and right after updateGame, so a frame in
         * progress still finishes its update.
         */
        public void halt() {
            stopped = true;
        }

        /**
         * Records when the pause began; resumeLoop uses it to shift the mission clock.
         */
        public void pauseLoop() {
            paused = true;
            lastFrameTime = System.currentTimeMillis();
        }

        /**
         * Pushes missionStartTime forward by the pause length. For example, a 10 s pause moves it
         * 10000 ms later, so the remaining time shown is unchanged. A second resume without a
         * pause does nothing.
         */
        public void resumeLoop() {
            if (paused) {
                paused = false;
                missionStartTime += System.currentTimeMillis() - lastFrameTime;
            }
        }

        /**
         * Each pass runs updateGame, then asks for a repaint and sleeps 25 ms. While paused it
         * polls every 200 ms instead. running is set true here and false when the loop ends.
         */
        public void run() {
            running = true;
            stopped = false;
            paused = false;
            lastTime = System.currentTimeMillis();
            while (!stopped) {
                if (!paused) {
                    updateGame();
                    // endGame can halt the loop from inside updateGame; this check then skips the
                    // repaint and the sleep.
                    if (!stopped) {
                        repaint();
                        Thread.currentThread().yield();
                        try {
                            // An interrupt returns at once, so the lines after the loop do not run
                            // for that exit.
                            Thread.currentThread().sleep(25);
                        } catch (Exception e) {
                            return;
                        }
                    }
                } else {
                    try {
                        Thread.sleep(200L);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
            // Reached only after halt; when reportScore is set, the final total score is handed to
            // the midlet.
            running = false;
            if (reportScore) {
                midlet.gameOver(totalScore);
            }
        }
    }

    /**
     * Two hex characters make one byte, so "4A" becomes 74 and "FF" becomes (byte) -1. A pair that
     * fails to parse becomes 0, and a trailing odd character is dropped.
     */
    public static final byte[] hexToBytes(String hex) {
        byte[] binary = new byte[hex.length() / 2];
        for (int pos = 0; pos < binary.length; pos++) {
            String b = hex.substring(pos * 2, pos * 2 + 2);
            int first;
            try {
                first = Integer.parseInt(b, 16);
            } catch (Exception e) {
                first = 0;
            }
            binary[pos] = (byte) first;
        }
        return binary;
    }

    /**
     * Builds the tables, loads every image and sets up the object pools: 24 ships, 10 torpedoes
     * and 5 boats, reused for every level. A missing image throws out to the constructor's catch.
     */
    private void jbInit() throws Exception {
        this.levelTable = new int[][][]{
            {
                {
                    36, 33, 29, 27, 21,
                    17, 14, 10, 7, 3
                },
                {
                    0, 21, 41, 57, 72,
                    83, 93, 102, 108, 111
                },
                {
                    75, 67, 60, 58, 44,
                    36, 29, 22, 15, 7
                },
                {
                    20, 19, 15, 12, 10,
                    9, 8, 6, 3, 3
                }
            }, {
                {
                    8, 7, 7, 6, 5,
                    4, 3, 3, 3, 3
                },
                {
                    0, 21, 41, 57, 72,
                    83, 93, 102, 108, 111
                },
                {
                    17, 15, 14, 12, 9,
                    8, 7, 6, 5, 5
                },
                {
                    20, 19, 15, 12, 10,
                    9, 8, 6, 3, 3
                }
            }
        };
        this.damageTable = new int[][]{
            {
                8, 7, 5, 4, 2,
                2, 1, 0, 0, 0
            },
            {
                0, 7, 13, 19, 24,
                27, 29, 31, 32, 33
            },
            {
                17, 13, 11, 7, 7,
                5, 3, 3, 1, 1
            },
            {
                7, 6, 6, 5, 3,
                2, 2, 1, 1, 1
            }
        };
        this.hitTable = new int[][]{
            {
                8, 7, 7, 6, 5,
                4, 3, 3, 3, 3
            },
            {
                0, 21, 41, 57, 72,
                83, 93, 102, 108, 111
            },
            {
                17, 15, 14, 12, 9,
                8, 7, 6, 5, 5
            },
            {
                21, 20, 16, 15, 11,
                10, 9, 6, 3, 3
            }
        };
        // Only slots 0 and 1 are loaded below. drawEnemy picks the image by the ship's direction
        // value.
        this.shipImages = new Image[4];
        // The parallel label arrays all have 30 slots; showResults and showMissionReport fill 18
        // of them.
        this.sortTable = new long[30][3];
        this.labels = new String[30];
        this.labelColors = new int[30];
        this.labelImages = new Image[30];
        this.labelClip = new int[30][4];
        this.labelOffsets = new int[30][2];

        skyImage = Image.createImage("/images/sky.png");
        seaImage = Image.createImage("/images/sea.png");
        hudImage = Image.createImage("/images/screen.png");
        shipImages[0] = Image.createImage("/images/ship_s0.png");
        shipImages[1] = Image.createImage("/images/ship_f0.png");
        burnImage = Image.createImage("/images/burn.png");
        fireImage = Image.createImage("/images/burn2.png");
        bgTile = Image.createImage("/images/bg.png");
        digitsImage = Image.createImage("/images/digits.png");
        smallDigitsImage = Image.createImage("/images/smdigits.png");
        ammoIcon = Image.createImage("/images/ammo.png");
        attackedIcon = Image.createImage("/images/attacked.png");
        torpedoImage = Image.createImage("/images/torpedo.png");
        targetLeftImage = Image.createImage("/images/target_left.png");
        targetRightImage = Image.createImage("/images/target_right.png");
        seaBoxImage = Image.createImage("/images/seabox.png");
        holderTile = Image.createImage("/images/holder.png");
        holderCorner = Image.createImage("/images/holderCorner.png");
        panelBorderV = Image.createImage("/images/panelborderV.png");
        panelBorderH = Image.createImage("/images/panelborderH.png");
        panelCorner = Image.createImage("/images/panelCorner.png");

        System.out.println("jbInit  step 009");

        scoreImage = Image.createImage("/images/score_img.png");
        mapImage = Image.createImage("/images/map.png");
        gameOverImage = Image.createImage("/images/gameover.png");
        victoryImage = Image.createImage("/images/victory.png");
        // Each game object is built with this canvas, so it can reach the public fields and
        // methods here.
        player = new Submarine(this);
        enemyShips = new Creature[24];
        for (int i = 0; i < enemyShips.length; i++) {
            enemyShips[i] = new Creature(this);
        }
        torpedoes = new Volley[10];
        for (int e = 0; e < 10; e++) {
            torpedoes[e] = new Volley(this);
        }
        boats = new Bomb[5];
        for (int e = 0; e < 5; e++) {
            boats[e] = new Bomb(this);
        }
        // Each sound is built from a hex string decoded by hexToBytes. The constructor's second
        // argument is 1 for all of them.
        sndStart = new Sound(hexToBytes("024A3A48D0C804001718CAE4605A06A05A04E05A0A22C000"), 1);
        sndBomb = new Sound(hexToBytes("024A3A48DCC80400131ECAE460460460590460590000"), 1);
        sndLaunch = new Sound(hexToBytes("024A3A44E404000B1ECAE468458000"), 1);
        sndExplode = new Sound(hexToBytes("024A3A4DD1C9CC0400131ECAEA2342CC2302342CC000"), 1);
        sndShell = new Sound(hexToBytes("024A3A49CD880400111ECAEA23049C81160000"), 1);
        sndAlarm = new Sound(hexToBytes("024A3A6185D1D1858DAD959004000B14CAEA22C000"), 1);
        sndIntro = new Sound(hexToBytes("024A3A49C0C40400311ECAE5505685605685605685506286205E85E05E85E056856056856052852056855000"), 1);
        sndStart2 = new Sound(hexToBytes("024A3A48D0C804001718CAE4605A06A05A04E05A0A22C000"), 1);
        sndBonus = new Sound(hexToBytes("024A3A4D8591900400111ECAE5A06A0A2302D000"), 1);
        sndLose = new Sound(hexToBytes("024A3A51899595C00400091CCAE6E000"), 1);
        System.gc();
    }

    /**
     * Takes the first torpedo slot that is not armed and returns its number, or -1 when all 10 are
     * in flight. A launch plays a sound, starts the reload cooldown and records stat 2, which
     * costs 2 points.
     */
    private byte fireTorpedo(int x, int y, int heading, int range) {
        for (byte slot = 0; slot < 10; slot++) {
            if (!torpedoes[slot].isArmed()) {
                torpedoes[slot].fire(x, y, heading, range);
                midlet.playSound(sndLaunch);
                reloadCooldown = levelConfig[levelIndex][8];
                recordStat(2);
                return slot;
            }
        }
        return -1;
    }

    /**
     * Counts up to max and then jumps to -max, giving a cycle of 2*max+1 values. With max 3:
     * 0,1,2,3,-3,-2,-1,0,… Callers test for positive values, so the value is on for max steps of
     * each cycle.
     */
    private int advanceWrap(int value, int max) {
        if (value > max - 1) {
            return -max;
        }
        return value + 1;
    }

    /**
     * Applies one event of kind i: it adds that kind's points to the mission and game scores and
     * bumps both the point sum and the event count in the mission and game tables. Firing a
     * torpedo (i=2) lowers both scores by 2.
     */
    private void recordStat(int i) {
        score += missionStats[2][i];
        missionStats[0][i] = missionStats[0][i] + missionStats[2][i];
        missionStats[1][i] = missionStats[1][i] + 1;
        totalScore += missionStats[2][i];
        totalStats[0][i] = totalStats[0][i] + missionStats[2][i];
        totalStats[1][i] = totalStats[1][i] + 1;
    }

    /**
     * The message shows damage as 100 minus integrity, so integrity 70 shows "30%". Stat 1 adds no
     * points and only counts the hit.
     */
    public void announceHit() {
        midlet.playSound(sndShell);
        recordStat(1);
        showInfo(new StringBuffer().append("我舰中弹！: ").append((100 - player.integrity)).append("% ").toString(), 100, false);
    }

    /**
     * Ammo rises by 20 and fuel by 400, each capped at the level's limit; hull is repaired too.
     * Always returns true.
     */
    public boolean collectFuel() {
        // Ammo 40 with a cap of 50 becomes 50, not 60. Fuel 4800 with a cap of 5000 becomes 5000.
        int ammo = player.ammo;
        if ((ammo + 20) > levelConfig[levelIndex][4]) {
            player.setAmmo((levelConfig[levelIndex][4]));
        } else {
            player.setAmmo((ammo + 20));
        }
        int fuel = player.fuel;
        fuel = (fuel + 400);
        if (fuel > levelConfig[levelIndex][9]) {
            fuel = levelConfig[levelIndex][9];
        }
        player.setFuel(fuel);
        player.repair();
        showInfo("燃料和弹药得到补给", 100, false);
        midlet.playSound(sndBonus);
        return true;
    }

    /**
     * Starts a mission: it resets the player, fills fuel to the level cap, clears the mission
     * stats and the target, and places ships, boats and escorts. Ammo is kept from the previous
     * mission.
     */
    public void loadLevel(int level) {
        int i, ti, spawn, rx, ry, px, py;
        player.reset();
        player.setFuel(levelConfig[level][9]);
        targetIndex = -1;
        targetCursor = -1;
        for (i = 0; i < missionStats[0].length; i++) {
            missionStats[0][i] = 0;
            missionStats[1][i] = 0;
        }
        score = 0;
        enemyCount = levelConfig[level][0];
        // Spread ti is capped at 700, and spawn = 900 - ti pushes every coordinate away from 0.
        // Each axis therefore lands with magnitude between 900 - ti and 899. With ti=700, a raw
        // -350 becomes -550.
        if (levelConfig[level][5] > 700) {
            ti = 700;
        } else {
            ti = levelConfig[level][5];
        }
        spawn = 900 - ti;
        for (i = 0; i < enemyCount; i++) {
            // nextInt() % ti keeps the sign of nextInt, so the raw value lies in (-ti, ti). A raw
            // 0 is placed on the positive side.
            rx = random.nextInt() % ti;
            if (rx < 0) {
                px = rx - spawn;
            } else {
                px = rx + spawn;
            }
            ry = random.nextInt() % ti;
            if (ry < 0) {
                py = ry - spawn;
            } else {
                py = ry + spawn;
            }
            // Free ships take columns 1, 2, 3, 6 and 7 of the level row unchanged. The trailing
            // arguments differ from those given to escorts below.
            enemyShips[i].configure(px, py, levelConfig[level][3], levelConfig[level][1], levelConfig[level][2], levelConfig[level][6], levelConfig[level][7], 0, 0, 0, 900, 0);
            enemyShips[i].rng = random;
        }
        sunkCount = 0;
        // Boats are scattered by the same rule as the ships; setTarget stores the point, which is
        // later read back as targetX/targetY.
        for (i = 0; i < 5; i++) {
            rx = random.nextInt() % ti;
            if (rx < 0) {
                px = rx - spawn;
            } else {
                px = rx + spawn;
            }
            ry = random.nextInt() % ti;
            if (ry < 0) {
                py = ry - spawn;
            } else {
                py = ry + spawn;
            }
            boats[i].setTarget(px, py);
            boats[i].rng = random;
        }
        // Each of the 5 boats gets levelConfig column 10 escorts. Each escort is placed 10 to 99
        // units from its boat's point on each axis, with halved columns 1 and 2.
        for (i = 0; i < 5; i++) {
            for (int count = 0; count < levelConfig[level][10]; count++) {
                rx = random.nextInt() % 90;
                if (rx < 0) {
                    px = rx - 10;
                } else {
                    px = rx + 10;
                }
                ry = random.nextInt() % 90;
                if (ry < 0) {
                    py = ry - 10;
                } else {
                    py = ry + 10;
                }
                px = boats[i].targetX + px;
                py = boats[i].targetY + py;
                // enemyCount grows past the base count as escorts are added. The base count plus
                // five times the escorts must fit the 24-slot pool; the largest row needs 12 + 10
                // = 22.
                enemyShips[enemyCount].configure(px, py, levelConfig[level][3], levelConfig[level][1] / 2, levelConfig[level][2] / 2, levelConfig[level][6], levelConfig[level][7], boats[i].targetX, boats[i].targetY, 10, 100, 1);
                enemyShips[enemyCount].rng = random;
                enemyCount++;
            }
        }
        // Resets all clocks so the mission timer and the low-time warning restart from now.
        missionStartTime = System.currentTimeMillis();
        currentTime = System.currentTimeMillis();
        lastFrameTime = System.currentTimeMillis();
        lastWarnSec = currentTime;
        sortCount = 0;
        // Marks every row as neither ship nor boat until sortObjects first runs, so stale rows are
        // skipped by the loops that test kind.
        for (i = 0; i < 30; i++) {
            sortTable[i][1] = -1;
        }
    }

    /**
     * Returns the first ship, from position index on, that is not destroyed and lies strictly
     * within len of (x,y) measured to its targetX/targetY. A positive range is used as is, -2 uses
     * the ship's getOffset(90), and any other value gives 0, which never matches. -1 means no ship
     * matched.
     */
    public int findEnemyNear(int x, int y, int range, int index) {
        long len;
        for (int i = index; i < enemyCount; i++) {
            if (!enemyShips[i].isDestroyed()) {
                long dx = enemyShips[i].targetX - x;
                long dy = enemyShips[i].targetY - y;
                if (range > 0) {
                    len = range;
                } else {
                    switch (range) {
                        case -2:
                            len = enemyShips[i].getOffset(90);
                            break;
                        default:
                            len = 0;
                    }
                }
                // Squares are compared in long to avoid the square root and int overflow.
                if ((dx * dx + dy * dy) < (len * len)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Walks sortTable nearest first and returns the sort position, not the object index, of the
     * first live ship or boat that passes both tests. hitTarget expects that sort position.
     */
    public int findTargetInRange(int x, int y, int tx, int ty, int t, int angle, int index) {
        long dx;
        long dy;
        long r;
        long ox;
        for (int i = index; i < sortCount; i++) {
            Target target;
            if (sortTable[i][1] == 0) {
                target = enemyShips[(int) sortTable[i][0]];
            } else {
                target = boats[(int) sortTable[i][0]];
            }
            if (!target.isDestroyed()) {
                dx = (target.targetX - x);
                dy = (target.targetY - y);
                // r is the target's extent toward the approach angle, taken from getOffset with
                // the relative angle after Trig.wrap.
                r = target.getOffset(Trig.wrap(angle - target.heading));
                ox = (r + t);
                // The target must lie in the ring from t to r + t around (x,y). Its point must
                // also be within r of (tx,ty).
                if ((ox * ox) >= (dx * dx + dy * dy) && (t * t) <= (dx * dx + dy * dy)) {
                    dx = (target.targetX - tx);
                    dy = (target.targetY - ty);
                    if (dx < 0) {
                        dx = -dx;
                    }
                    if (dy < 0) {
                        dy = -dy;
                    }
                    if (r * r >= dx * dx + dy * dy) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * True when the two circles overlap: the distance is below range plus the player's hit radius.
     * For example, range 10 and radius 5 give a limit of 15.
     */
    public boolean isPlayerNear(int x, int y, int range) {
        int dx = player.posX - x;
        int dy = player.posY - y;
        return (dx * dx + dy * dy) < ((range + player.getHitRadius()) * (range + player.getHitRadius()));
    }

    /**
     * Uses a fixed 30-unit radius. The result is returned through arr[0], which is null when
     * nothing is found.
     */
    public boolean findEnemyAt(int x, int y, Creature[] arr) {
        int i = findEnemyNear(x, y, 30, 0);
        if (i > -1) {
            arr[0] = enemyShips[i];
            return true;
        }
        arr[0] = null;
        return false;
    }

    /**
     * With ascending thresholds, a distance below hitThresholds[0] gives 0 and one above all ten
     * gives 10.
     */
    public int classifyDistance(long d) {
        int hit = 0;
        for (hit = 0; hit < 10; hit++) {
            if (d <= hitThresholds[hit]) {
                return hit;
            }
        }
        return 10;
    }

    /**
     * Fills arr with six values: horizontal and vertical pixel offsets, distance band, the two
     * folded angles, and squared distance. Band -1 marks a point that should not be drawn.
     */
    public void computeBearing(int x, int y, long arr[]) {
        int d = 9;
        int r = Trig.atan2(x, y);
        // Squared distance in int arithmetic. It is compared with 25*25 and with the squared
        // thresholds.
        long dist = (x * x) + (y * y);
        int p = Trig.angleOf(d, dist);
        // Both angles are wrapped into -179..179 and then mirrored past ±90. For example, r = 120
        // becomes 60 and r = -150 becomes -30.
        r = r % 360;
        p = p % 360;
        if (r > 179) {
            r -= 360;
        }
        if (r < -179) {
            r += 360;
        }
        if (r > 89) {
            r = 180 - r;
        }
        if (r < -89) {
            r = -180 - r;
        }
        if (p > 179) {
            p -= 360;
        }
        if (p < -179) {
            p += 360;
        }
        if (p > 89) {
            p = 180 - p;
        }
        if (p < -89) {
            p = -180 - p;
        }
        // Degrees to pixels through scaleFactor: r = 20 gives 49.
        arr[0] = (r * scaleFactor) / 1000;
        arr[1] = (p * scaleFactor) / 1000;
        arr[2] = classifyDistance(dist);
        arr[3] = r;
        arr[4] = p;
        arr[5] = dist;
        // Hidden when behind (y ≤ 0), closer than 25 units, or more than 33 degrees to either
        // side.
        if (y <= 0 || dist < (25 * 25) || r > 33 || r < -33) {
            arr[2] = -1;
        }
    }

    /**
     * Draws the remaining mission time as m:ss inside the 50×12 box at (10,9), turning red at 20 s
     * or less.
     */
    public void drawTimer(Graphics g) {
        g.setClip(10, 9, 50, 12);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        // For example, 180 s minus 65 s elapsed gives 115, which is shown as "1:55". 7 s left
        // shows "0:07".
        int diff = (int) (missionSeconds - ((currentTime - missionStartTime) / 1000));
        if (diff <= 20) {
            g.setColor(0xFF0000);
        }
        int m = diff / 60;
        int s = diff - (m * 60);
        if (s < 10) {
            g.drawString(new StringBuffer().append(m).append(":0").append(s).toString(), 36, 9, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString(new StringBuffer().append(m).append(":").append(s).toString(), 36, 9, Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Text wider than 50 px starts at scroll -50, just right of the box, and moves 5 px per paint.
     * Once it has moved its own width plus 50 it starts over from -50. Narrower text stays still.
     */
    public void drawScrollText(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0x00FF00);
        g.setClip(10, 9, 50, 12);
        g.drawString(infoText, 10 - infoScrollX, 9, Graphics.TOP | Graphics.LEFT);
        if (infoScrolling) {
            infoScrollX += 5;
            if (infoScrollX >= infoTextWidth + 50) {
                infoScrollX = -50;
            }
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * x comes from scrollOffset, so the text slides as the mission-complete timer counts down.
     */
    public void drawMissionComplete(Graphics g, int x) {
        g.setClip(10, 9, 50, 12);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        g.drawString("任务完成！", x, 9, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }

    public void drawVictory(Graphics g, int x) {
        g.setClip(10, 9, 50, 12);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        g.drawString("胜利！", x, 9, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Left-pads with zeros to d digits: 42 with d=5 gives "00042". Longer numbers are drawn in
     * full.
     */
    public void drawNumber(Graphics g, int x, int y, int a, int d) {
        String str = String.valueOf(a);
        for (int pos = str.length(); pos < d; pos++) {
            str = new StringBuffer().append("0").append(str).toString();
        }
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws dig digits of |a| from a vertical glyph strip. Each glyph is 7×11 pixels large or 4×5
     * small. The clip is set to the digit row and the strip is shifted up by glyph index times
     * glyph height, so only the wanted glyph shows.
     */
    public void drawDigits(Graphics g, int x, int y, int a, int dig, boolean sm, boolean neg) {
        int m = a;
        if (a < 0) {
            m = -m;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int pos = 7 * dig;
        // When neg is set, digits move right by 6 px (large) or 3 px (small) to leave room for a
        // minus sign, even for positive values.
        int neg_off = neg ? (sm ? 3 : 6) : 0;
        // Keeps the drawing inside the caller's clip.
        int x2 = x + pos > cx + cw ? cx + cw : x + pos;
        int x1 = x < cx ? cx : x;
        for (pos = dig - 1; pos > -1; pos--) {
            // Takes the digits from the right: 305 with dig=3 puts 5 at position 2, 0 at 1 and 3
            // at 0. Higher digits beyond dig are dropped.
            int index = m - (m / 10) * 10;
            m = m / 10;
            if (!sm) {
                g.setClip(x1, y, x2 - x1 + 1 + neg_off, 11);
                g.drawImage(digitsImage, x + (pos) * 7 + neg_off, y - index * 11, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(x1, y, x2 - x1 + 1 + neg_off, 5);
                g.drawImage(smallDigitsImage, x + pos * 4 + neg_off, y - index * 5, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (neg && a < 0) {
            // the minus sign is the eleventh glyph in the digit strip
            int index = 10;
            if (!sm) {
                g.setClip(x1, y, x2 - x1 + 1 + neg_off, 11);
                g.drawImage(digitsImage, x, y - index * 11, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(x1, y, x2 - x1 + 1 + neg_off, 5);
                g.drawImage(smallDigitsImage, x, y - index * 5, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Restores the caller's clip, which every setClip above replaced.
        g.setClip(cx, cy, cw, ch);
    }

    public void raiseAlert() {
        alertLevel++;
    }

    public void decayAlert() {
        if (alertLevel > 0) {
            alertLevel--;
        }
    }

    /**
     * Draws the boat sprite through its own clip window and adds the flame image while its
     * countdown runs.
     */
    public void drawBoat(Graphics g, Bomb bomb) {
        g.setClip(bomb.clipX, bomb.clipY, bomb.clipWidth, bomb.clipHeight);
        g.drawImage(seaBoxImage, bomb.imageX, bomb.imageY, Graphics.TOP | Graphics.LEFT);
        if (bomb.countdown > 0) {
            g.setClip(bomb.flameClipX,
                    bomb.flameClipY,
                    bomb.flameClipWidth,
                    bomb.flameClipHeight);
            g.drawImage(fireImage, bomb.flameX, bomb.flameY, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Ships with direction 0 are drawn as three clipped pieces from the same image, parts A, C and
     * the main rectangle. Other directions are one clipped blit. Bit 0x2000 of mirror selects the
     * DirectGraphics draw with 8192, its horizontal-flip flag.
     */
    public void drawEnemy(Graphics g, int index) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        if (enemyShips[index].direction == 0) {
            g.setClip(enemyShips[index].partAX,
                    enemyShips[index].partAY,
                    enemyShips[index].partAW,
                    enemyShips[index].partAH);
            g.clipRect(enemyShips[index].partAX,
                    enemyShips[index].partAY,
                    enemyShips[index].partAW,
                    enemyShips[index].partAH);
            if ((enemyShips[index].mirror & 0x2000) == 0) {
                g.drawImage(shipImages[enemyShips[index].direction],
                        enemyShips[index].partBX,
                        enemyShips[index].partBY,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                dg.drawImage(shipImages[enemyShips[index].direction],
                        enemyShips[index].partBX,
                        enemyShips[index].partBY,
                        Graphics.TOP | Graphics.LEFT,
                        8192);
            }
            g.setClip(enemyShips[index].partCX, enemyShips[index].partCY, enemyShips[index].partCW, enemyShips[index].partCH);
            g.clipRect(enemyShips[index].partCX, enemyShips[index].partCY, enemyShips[index].partCW, enemyShips[index].partCH);

            if ((enemyShips[index].mirror & 0x2000) == 0) {
                g.drawImage(shipImages[enemyShips[index].direction], enemyShips[index].partDX, enemyShips[index].partDY, Graphics.TOP | Graphics.LEFT);
            } else {
                dg.drawImage(shipImages[enemyShips[index].direction], enemyShips[index].partDX, enemyShips[index].partDY, Graphics.TOP | Graphics.LEFT, 8192);
            }

            g.setClip(enemyShips[index].clipX,
                    enemyShips[index].clipY,
                    enemyShips[index].clipWidth,
                    enemyShips[index].clipHeight);
            g.clipRect(enemyShips[index].clipX,
                    enemyShips[index].clipY,
                    enemyShips[index].clipWidth,
                    enemyShips[index].clipHeight);
            if ((enemyShips[index].mirror & 0x2000) == 0) {
                g.drawImage(shipImages[enemyShips[index].direction], enemyShips[index].imageX, enemyShips[index].imageY, Graphics.TOP | Graphics.LEFT);
            } else {
                dg.drawImage(shipImages[enemyShips[index].direction], enemyShips[index].imageX, enemyShips[index].imageY, Graphics.TOP | Graphics.LEFT, 8192);
            }
        } else {
            g.setClip(enemyShips[index].clipX, enemyShips[index].clipY, enemyShips[index].clipWidth, enemyShips[index].clipHeight);
            g.drawImage(shipImages[enemyShips[index].direction], enemyShips[index].imageX, enemyShips[index].imageY, Graphics.TOP | Graphics.LEFT);
        }
        // A burning ship gets the burn image when it faces direction 0 and the fire image for
        // other directions.
        if (enemyShips[index].countdown > 0) {
            g.setClip(enemyShips[index].flameClipX, enemyShips[index].flameClipY, enemyShips[index].flameClipWidth, enemyShips[index].flameClipHeight);
            if (enemyShips[index].direction == 0) {
                g.drawImage(burnImage, enemyShips[index].flameX, enemyShips[index].flameY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(fireImage, enemyShips[index].flameX, enemyShips[index].flameY, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, 176, 208);

        // Selected target: a radius-20 ring with four 8 px ticks and its distance above.
        if (index == targetIndex) {
            g.setColor(0xFFFF00);
            int x = enemyShips[index].screenX;
            int y = enemyShips[index].screenY;
            int rad = 20;
            g.drawArc(x - rad, y - rad, rad * 2, rad * 2, 0, 360);
            g.drawLine(x - rad, y, x - rad + 8, y);
            g.drawLine(x, y - rad, x, y - rad + 8);
            g.drawLine(x + rad - 8, y, x + rad, y);
            g.drawLine(x, y + rad - 8, x, y + rad);
            drawDigits(g, x - 13, y - (rad + 12), enemyShips[index].distance, 4, false, false);
        }
    }

    /**
     * Prepares this frame's screen positions. It projects torpedoes and ship guns, then ships and
     * boats from far to near, and recomputes the needle, the map dot, the bars and the scroll
     * offset. Every call takes waveOffset, so sprites shake with the background.
     */
    public void updateHud() {
        long result[] = new long[7];
        for (byte i = 0; i < 10; i++) {
            torpedoes[i].projectToScreen(waveOffset, result);
        }
        for (int i = 0; i < enemyCount; i++) {
            enemyShips[i].gun.projectToScreen(waveOffset, result);
        }
        // Reset every update, then set again only when the selected ship reports hidden.
        targetVisible = false;
        for (int t = sortCount - 1; t >= 0; t--) {
            if (sortTable[t][1] == 0) {
                int index = (int) sortTable[t][0];
                if (index != 0) {
                    enemyShips[index].active = false;
                } else {
                    enemyShips[index].active = true;
                }
                enemyShips[index].updateAim(waveOffset, result, index == targetIndex);
                if (index == targetIndex && enemyShips[index].hidden) {
                    targetVisible = true;
                }
            }
            if (sortTable[t][1] == 1) {
                int index = (int) sortTable[t][0];
                boats[index].aimBomb(waveOffset, result);
            }
        }

        // Trig.sin and Trig.cos results are divided by 1000, so the needle tip sits 12 pixels from
        // (152,173).
        headingX = (152 + ((Trig.sin(player.heading) * 12) / 1000));
        headingY = (173 - ((Trig.cos(player.heading) * 12) / 1000));

        // Heading is turned by 180 and wrapped into 0..359 before the position is projected. The
        // result is scaled by 20/1000 around the map center at (30,177).
        int h = player.heading + 180;
        if (h > 359) {
            h -= 360;
        }
        if (h < 0) {
            h += 360;
        }

        int pos[] = new int[2];
        Trig.project(player.posX, player.posY, h, pos);
        sonarX = (30 + (pos[0] * 20) / 1000);
        sonarY = (177 - (pos[1] * 20) / 1000);
        // Bars are 57 px at full value. For example, fuel 2500 of 5000 gives 28 px and integrity
        // 50 gives 28 px.
        fuelBarLen = (player.fuel * (57) / levelConfig[levelIndex][9]);
        ammoBarLen = (player.ammo * (57) / levelConfig[levelIndex][4]);
        hullBarLen = (player.integrity * (57) / (100));
        // timer counts down, so t falls from 19 to 0 and the message moves left from x = -40 +
        // 19*105/20 = 59 to -40.
        int t = timer % 20;
        scrollOffset = -40 + (t * (92 + 13) / 20);
    }

    /**
     * Panel states are drawn over a still title background and the method returns early. Play
     * draws layers back to front: sky, sea, torpedoes, objects far to near, target arrow, overlay
     * tiles, HUD, map marks, messages, bars and digits. Each try block is caught separately, so
     * one failing layer does not stop the rest.
     */
    public void paint(Graphics g) {
        try {
            if ((this.screenState == 1 || this.screenState == 3 || this.screenState == 4) && (this.subState == 3 || this.subState == 2 || this.subState == 4 || this.subState == 5 || this.subState == 6 || this.subState == 7 || this.subState == 8 || this.subState == 9)) {
                drawTitle(g);
                drawPanel(g, panelTop, panelHeight);
                g.setClip(0, 0, getWidth(), getHeight());
                // The map view shows the previous marker. While targetFlash is positive it also
                // shows the new marker and a dotted line joining the two.
                if (subState == 9) {
                    g.setClip(panelX(), panelY(), 152, 180);
                    g.drawImage(mapImage, panelX() + 0, panelY() + 4 + 15, Graphics.LEFT | Graphics.TOP);

                    if (prevAimX > 0) {
                        g.setColor(0xFF0000);
                        g.setStrokeStyle(Graphics.SOLID);
                        g.fillArc(prevAimX - 3, prevAimY - 3, 6, 6, 0, 360);
                    }
                    if (targetFlash > 0) {
                        g.setClip(0, 0, getWidth(), getHeight());
                        g.setColor(0xFF0000);
                        g.setStrokeStyle(Graphics.SOLID);
                        g.fillArc(aimX - 3, aimY - 3, 6, 6, 0, 360);
                        if (prevAimX > 0) {
                            g.setColor(0xFF0000);
                            g.setStrokeStyle(Graphics.DOTTED);
                            g.drawLine(aimX, aimY, prevAimX, prevAimY);
                            g.setStrokeStyle(Graphics.SOLID);
                        }
                    }
                } else if ((subState == 2 || subState == 3) && (screenState == 3 || screenState == 4)) {
                    g.setClip(panelX(), panelY(), 152, 180);
                    if (screenState == 3) {
                        g.drawImage(gameOverImage, panelX(), panelY(), Graphics.LEFT | Graphics.TOP);
                    } else if (screenState == 4) {
                        g.drawImage(victoryImage, panelX(), panelY(), Graphics.LEFT | Graphics.TOP);
                    }
                }
                if (subState == 3 || subState == 2 || subState == 8 || subState == 9) {
                    g.setFont(font);
                    drawInfoText(g, panelTop, panelHeight);
                }
                return;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("excption canvas.paint : ").append(e.getMessage()).toString());
        }
        // Not set anywhere else in this class, so it stays false unless other code sets it.
        if (titleMode) {
            drawTitle(g);
            return;
        }
        try {
            g.setClip(0, 0, 176, 208);
            // Shake trace with a step of 3: 0, 3, 6, then the sign flips, 3, 0, -3, -6, and it
            // flips again.
            if (player.isDiving() || player.isBoosting()) {
                waveOffset = (waveOffset * 1000 + shakeSpeed) / 1000;
                if (waveOffset > 5 || waveOffset < -5) {
                    shakeSpeed = -shakeSpeed;
                }
            } else {
                waveOffset = 0;
            }
            // The sky scrolls 148 px for each 60 degrees of heading. Heading 0 gives -74, which
            // wraps to 74; heading 90 gives 0.
            int img = ((148 * player.heading) / 60 - 74) % 148;
            if (img < 0) {
                img += 148;
            }
            // The image is drawn twice through two clips so that the strip wraps around the
            // 148-pixel window.
            g.setClip(16, 40 + waveOffset, 148 - img, 51);
            g.drawImage(skyImage, 16 - img, 40 + waveOffset, Graphics.TOP | Graphics.LEFT);
            g.setClip(164 - img, 40 + waveOffset, img, 51);
            g.drawImage(skyImage, 164 - img, 40 + waveOffset, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            System.out.println("Block = 1");
        }
        try {
            if (player.isCruising()) {
                waveSpeed = 0;
            } else {
                waveSpeed = 1;
            }
            waveTick++;
            if (waveTick > waveSpeed) {
                waveTick = 0;
                waveRow++;
                if (waveRow >= 3) {
                    waveRow = 0;
                }
            }
            // waveRow 0, 1 and 2 shift the image up by 0, 59 and 118 px, showing one stacked frame
            // at a time.
            int img = 91 - (waveRow * 59);
            g.setClip(16, 91 + waveOffset, 148, 59);
            g.drawImage(seaImage, 16, img + waveOffset, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 208);
            for (byte i = 0; i < 10; i++) {
                if (torpedoes[i].armed && torpedoes[i].updated && torpedoes[i].distanceIndex > -1) {
                    g.setClip(torpedoes[i].clipX, torpedoes[i].clipY, torpedoes[i].clipWidth, torpedoes[i].clipHeight);
                    g.drawImage(torpedoImage, torpedoes[i].imageX, torpedoes[i].imageY, Graphics.TOP | Graphics.LEFT);
                }
                // counting is set for every torpedo after the draw pass, whether or not it was
                // drawn.
                torpedoes[i].counting = true;
            }
            for (int i = 0; i < enemyCount; i++) {
                if (enemyShips[i].gun.armed && enemyShips[i].gun.updated && enemyShips[i].gun.distanceIndex > -1) {
                    g.setClip(enemyShips[i].gun.clipX, enemyShips[i].gun.clipY, enemyShips[i].gun.clipWidth, enemyShips[i].gun.clipHeight);
                    g.drawImage(torpedoImage, enemyShips[i].gun.imageX, enemyShips[i].gun.imageY, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 176, 208);
                }
                enemyShips[i].gun.counting = true;
            }
            // The table is sorted nearest first, so walking it backwards draws far objects first
            // and nearer ones over them.
            for (int i = sortCount - 1; i >= 0; i--) {
                if (sortTable[i][1] == 0) {
                    int index = (int) sortTable[i][0];
                    if (!enemyShips[index].isDestroyed() && enemyShips[index].distanceIndex > -1) {
                        drawEnemy(g, index);
                    }
                }
                if (sortTable[i][1] == 1) {
                    int index = (int) sortTable[i][0];
                    if (!boats[index].isDestroyed() && boats[index].distanceIndex > -1) {
                        drawBoat(g, boats[index]);
                    }
                }
            }
            g.setClip(0, 0, 176, 208);
            // The arrow points left when the target's posX is negative and right otherwise. It
            // shows only on positive hitFlash steps, 2 of every 5 updates.
            if (targetIndex >= 0 && targetVisible && hitFlash > 0) {
                if (enemyShips[targetIndex].posX < 0) {
                    g.drawImage(targetLeftImage, 78, 55, Graphics.RIGHT | Graphics.TOP);
                } else {
                    g.drawImage(targetRightImage, 98, 55, Graphics.LEFT | Graphics.TOP);
                }
            }
            // 14×8 tiles of 12 px cover a 168×96 area from (16,40), following the shake.
            if (player.isDiving() || player.isBoosting()) {
                int colsWater = 14;
                int rowsWater = 8;
                for (int cx1 = 0; cx1 < colsWater; cx1++) {
                    for (int cy1 = 0; cy1 < rowsWater; cy1++) {
                        g.drawImage(bgTile, cx1 * 12 + 16, cy1 * 12 + 40 + waveOffset, Graphics.LEFT | Graphics.TOP);
                    }
                }
                overlayActive = true;
            } else {
                overlayActive = false;
            }
            g.drawImage(hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x00FF00);
            // Negative scores show as 0.
            drawNumber(g, 92, 9, clampNonNegative(totalScore), 5);
            g.setColor(0xFFFF00);
            g.drawLine(152, 173, headingX, headingY);
            g.setColor(0xFFFF00);
            g.drawLine(29, 177, 31, 177);
            g.drawLine(30, 176, 30, 178);
            g.setColor(0x00FF00);
            // This clip bounds the map marks drawn in the next block.
            g.setClip(10, 157, 40, 40);
        } catch (Exception e) {
            System.out.println("Block = 2");
        }
        try {
            // Map crosses: orange for burning ships, green for the selected target, cyan for the
            // rest, plus a red cross for each armed gun.
            for (int i = 0; i < enemyCount; i++) {
                if (!enemyShips[i].isDestroyed()) {
                    if (enemyShips[i].countdown > 0) {
                        g.setColor(0xFF8844);
                    } else if (i == targetIndex) {
                        g.setColor(0x00FF00);
                    } else {
                        g.setColor(0xFFFF);
                    }
                    g.drawLine(enemyShips[i].drawX, enemyShips[i].drawY - 1, enemyShips[i].drawX, enemyShips[i].drawY + 1);
                    g.drawLine(enemyShips[i].drawX - 1, enemyShips[i].drawY, enemyShips[i].drawX + 1, enemyShips[i].drawY);
                    if (enemyShips[i].gun.armed) {
                        g.setColor(255, 0, 0);
                        g.drawLine(enemyShips[i].gun.drawX, enemyShips[i].gun.drawY - 1, enemyShips[i].gun.drawX, enemyShips[i].gun.drawY + 1);
                        g.drawLine(enemyShips[i].gun.drawX - 1, enemyShips[i].gun.drawY, enemyShips[i].gun.drawX + 1, enemyShips[i].gun.drawY);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Block = 3");
        }
        try {
            g.setColor(0xFFFFFF);
            g.drawLine(sonarX, sonarY - 1, sonarX, sonarY + 1);
            g.drawLine(sonarX + 1, sonarY, sonarX - 1, sonarY);
            for (int i = 0; i < 10; i++) {
                if (torpedoes[i].armed) {
                    g.setColor(0, 255, 0);
                    g.drawLine(torpedoes[i].drawX, torpedoes[i].drawY, torpedoes[i].drawX, torpedoes[i].drawY);
                }
            }
            for (int i = 0; i < 5; i++) {
                if (!boats[i].isDestroyed()) {
                    g.setColor(0xFF9600);
                    g.drawLine(boats[i].drawX, boats[i].drawY, boats[i].drawX, boats[i].drawY);
                }
            }

            g.setClip(0, 0, 176, 208);
            // Both scroll messages use scrollOffset from updateHud.
            if (screenState == 5) {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                drawMissionComplete(g, scrollOffset);
            }
            if (screenState == 6) {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                drawVictory(g, scrollOffset);
            }
            if (player.repairing) {
                g.setColor(0x00FF00);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("准备...", 35, 35, Graphics.TOP | Graphics.LEFT);
            }
            // During play the clock shows unless a ticker message is still counting down.
            if (screenState == 0) {
                if (infoTimer == 0) {
                    drawTimer(g);
                } else {
                    drawScrollText(g);
                }
            }
            // Each bar draws a full red 57-px track first, then the green part over it.
            g.setColor(0xFF0000);
            g.fillRect(67, 161, 57, 3);
            g.setColor(0x00FF00);
            g.fillRect(67, 161, fuelBarLen, 3);
            g.setColor(0xFF0000);
            g.fillRect(67, 176, 57, 3);
            g.setColor(0x00FF00);
            g.fillRect(67, 176, ammoBarLen, 3);
            g.setColor(0xFF0000);
            g.fillRect(67, 191, 57, 3);
            g.setColor(0x00FF00);
            g.fillRect(67, 191, hullBarLen, 3);
            drawDigits(g, 147, 178, player.heading, 3, true, false);
            if (reloadCooldown > 0) {
                g.drawImage(ammoIcon, 84, 181, Graphics.LEFT | Graphics.TOP);
            }
            // Blinks while alerted, showing on the positive steps of alertDecay, 3 of every 7
            // updates.
            if (alertLevel > 0 && alertDecay > 0) {
                g.drawImage(attackedIcon, 145, 8, Graphics.LEFT | Graphics.TOP);
            }
            g.setClip(0, 0, 176, 208);
            // Player coordinates are shown with three digits and a minus sign when negative.
            drawDigits(g, 32, 52, player.posX, 3, false, true);
            g.setClip(0, 0, 176, 208);
            drawDigits(g, 32, 65, player.posY, 3, false, true);
            g.setClip(0, 0, 176, 208);

        } catch (Exception e) {
            System.out.println("Block = 4");
        }
    }

    public void resumeGame() {
        animate.resumeLoop();
    }

    public void pauseGame() {
        animate.pauseLoop();
    }

    /**
     * false also halts the game loop.
     */
    public void setRunning(boolean running) {
        this.running = running;
        if (!running) {
            animate.halt();
        }
    }

    /**
     * Left edge of the panel interior, just inside the left border; it must match the left value
     * in drawPanel.
     */
    private int panelX() {
        return (12 - 1 + panelBorderV.getWidth());
    }

    private int panelY() {
        return (10);
    }

    /**
     * In panel states any key advances the panel. A key on the map view starts closing the panel.
     * A key on a finished report starts the next briefing, and on a game-over or victory report it
     * closes the panel. During play, keys steer, fire, change target or open the menu.
     */
    public void keyPressed(int key) {
        if (screenState == 2) {
            showGameOver();
            return;
        }
        if (screenState == 1 || screenState == 3 || screenState == 4) {
            if (subState == 9) {
                subState = 7;
            }
            // Runs the same briefing setup as the first-mission branch in updateGame, but first
            // moves to the next level.
            if (subState == 3) {
                if (screenState == 3 || screenState == 4) {
                    subState = 7;
                    return;
                }
                labelCount = -1;
                infoLine = -1;
                charIndex = -1;
                subState = 8;

                advanceLevel();
                setInfoLine(0, "新的任务:", 30, 3, 65280, null, 0, 0, 0, 0);
                prevAimX = aimX;
                prevAimY = aimY;
                int pick;

                // pick a marker different from the previous one
                do {
                    pick = random.nextInt() % markerCount;
                    if (pick < 0) {
                        pick = -pick;
                    }
                    aimX = ((panelX() + 2) + markerPositions[pick][0]);
                    aimY = ((panelY() + 4) + 15 + markerPositions[pick][1]);
                } while (aimX == prevAimX && aimY == prevAimY);

                labelCount = 1;
                infoLine = 0;
                charIndex = 0;
                return;
            }
            return;
        }
        // -6 and -7 are the device soft keys. They pause the loop before the menu opens, so
        // resumeGame must be called to continue.
        if (key == -6 || key == -7) {
            animate.pauseLoop();
            midlet.openInGameMenu();
        }
        // Modes 1–4 are left, right, up and down. Up and down are ignored while the player is
        // repairing.
        if ((getGameAction(key) == LEFT) || (key == KEY_NUM4)) {
            player.mode = 1;
        }
        if ((getGameAction(key) == RIGHT) || (key == KEY_NUM6)) {
            player.mode = 2;
        }
        if ((getGameAction(key) == UP) || (key == KEY_NUM2)) {
            if (!(player.repairing)) {
                player.mode = 3;
            }
        }
        if ((getGameAction(key) == DOWN) || (key == KEY_NUM8)) {
            if (!(player.repairing)) {
                player.mode = 4;
            }
        }
        if ((getGameAction(key) == FIRE) || (key == KEY_NUM5)) {
            // A launch needs a positive hit radius, a finished reload and ammo. The launch then
            // lowers ammo by one.
            if (player.getHitRadius() > 0 && reloadCooldown <= 0 && player.ammo > 0) {
                fireTorpedo(player.posX, player.posY, player.heading, 0);
                player.setAmmo((player.ammo - 1));
            }
        }
        if (key == KEY_STAR) {
            resetTarget();
        }
        if (key == KEY_POUND) {
            selectNextTarget();
        }
    }

    /**
     * Releasing any key stops steering unless the player is tracking.
     */
    public void keyReleased(int key) {
        if (!player.isTracking()) {
            player.mode = 0;
        }
    }

    /**
     * Resets scores, stats, markers and level, then loads level 0 and starts a new loop thread.
     * State 1 with subState 4 means play begins only after the briefing panel has opened and
     * closed.
     */
    public void startGame() {
        soundBusy = false;

        paused = false;

        // A Java thread cannot be started twice, so any old Animator is halted and a new one is
        // created.
        if (animate != null) {
            animate.halt();
            animate = null;
            System.gc();
            System.out.println("animate != null");
        } else {
            System.out.println("animate == null");
        }

        animate = new Animator();

        firstMission = true;
        screenState = 1;
        subState = 4;
        score = 0;
        totalScore = 0;
        for (int i = 0; i < missionStats[0].length; i++) {
            missionStats[0][i] = 0;
            missionStats[1][i] = 0;
            totalStats[0][i] = 0;
            totalStats[1][i] = 0;
        }
        aimX = -1;
        aimY = -1;
        prevAimX = -1;
        prevAimY = -1;
        levelIndex = 0;
        // A new game starts with 50 ammo; loadLevel does not reset it between missions.
        player.setAmmo(50);
        loadLevel(levelIndex);
        System.gc();
        missionStartTime = System.currentTimeMillis();
        currentTime = System.currentTimeMillis();
        lastFrameTime = System.currentTimeMillis();
        // One update before the thread starts, which advances the panel slide by one step.
        updateGame();
        System.out.println("animate.start()!!!");
        animate.start();
        midlet.playSound(sndStart);
        System.gc();
    }

    /**
     * Same background as paint, with waveOffset forced to 0 and no ships or overlay. Panel screens
     * are drawn over it.
     */
    public void drawTitle(Graphics g) {
        try {
            g.setClip(0, 0, 176, 208);
            waveOffset = 0;
            int img = ((148 * player.heading) / 60 - 74) % 148;
            if (img < 0) {
                img += 148;
            }
            g.setClip(16, 40 + waveOffset, 148 - img, 51);
            g.drawImage(skyImage, 16 - img, 40 + waveOffset, Graphics.TOP | Graphics.LEFT);
            g.setClip(164 - img, 40 + waveOffset, img, 51);
            g.drawImage(skyImage, 164 - img, 40 + waveOffset, Graphics.TOP | Graphics.LEFT);

            if (player.isCruising()) {
                waveSpeed = 0;
            } else {
                waveSpeed = 1;
            }
            waveTick++;
            if (waveTick > waveSpeed) {
                waveTick = 0;
                waveRow++;
                if (waveRow >= 3) {
                    waveRow = 0;
                }
            }
            img = 91 - (waveRow * 59);
            g.setClip(16, 91 + waveOffset, 148, 59);
            g.drawImage(seaImage, 16, img + waveOffset, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 208);
            g.drawImage(hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x00FF00);
            drawNumber(g, 92, 9, clampNonNegative(totalScore), 5);
            g.setColor(0xFFFF00);
            g.drawLine(152, 173, headingX, headingY);
            g.setColor(0xFFFF00);
            g.drawLine(29, 177, 31, 177);
            g.drawLine(30, 176, 30, 178);
            g.setColor(0x00FF00);
            g.setClip(10, 157, 40, 40);
            g.setColor(0xFFFFFF);
            g.drawLine(sonarX, sonarY - 1, sonarX, sonarY + 1);
            g.drawLine(sonarX + 1, sonarY, sonarX - 1, sonarY);
        } catch (Exception e) {
            System.out.println("Block = 2");
        }
    }

    /**
     * Fills one slot of the parallel label arrays. row and y are offsets from the panel's left
     * edge and from its top plus 5. cx and cy are the source offset in the image, and cw and ch
     * the size of the image part shown.
     */
    private void setInfoLine(int index, String text, int row, int y, int color, Image img, int cx, int cy, int cw, int ch) {
        labels[index] = text;
        labelColors[index] = color;
        labelImages[index] = img;
        labelOffsets[index][0] = row;
        labelOffsets[index][1] = y;
        labelClip[index][0] = cx;
        labelClip[index][1] = cy;
        labelClip[index][2] = cw;
        labelClip[index][3] = ch;
    }

    /**
     * Draws a 152-pixel-wide black panel of the given height, centered on centerY. A holder strip
     * runs from centerY up to the top of the screen. Vertical borders are tiled from the bottom
     * up, and the right border is flipped. The four corners use DirectGraphics rotations of 0,
     * 270, 180 and 90.
     */
    public void drawPanel(Graphics g, int centerY, int height) {
        // With centerY 100 and height 180, top is 10, which matches panelY.
        int top = centerY - height / 2;
        int left = (12 - 1 + panelBorderV.getWidth());
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(holderCorner, 0, centerY, Graphics.TOP | Graphics.LEFT);
        for (int y = centerY; y > -1; y -= holderTile.getHeight()) {
            g.drawImage(holderTile, 0, y, Graphics.BOTTOM | Graphics.LEFT);
        }

        g.setClip(12 - 1, top, panelBorderV.getWidth() * 2 + 152, height);
        g.clipRect(12 - 1, top, panelBorderV.getWidth() * 2 + 152, height);

        for (int y = top + height - 1; y >= top; y -= panelBorderV.getHeight()) {
            g.drawImage(panelBorderV, left, y, Graphics.BOTTOM | Graphics.RIGHT);
            dg.drawImage(panelBorderV, left + 152, y, Graphics.BOTTOM | Graphics.LEFT, 8192);
        }

        g.setClip(0, 0, getWidth(), getHeight());
        g.clipRect(0, 0, getWidth(), getHeight());
        dg.drawImage(panelCorner, left, top, Graphics.BOTTOM | Graphics.RIGHT, 0);
        dg.drawImage(panelCorner, left + 152, top - 1, Graphics.BOTTOM | Graphics.LEFT, 270);
        dg.drawImage(panelCorner, left + 152, top + height - 1, Graphics.TOP | Graphics.LEFT, 180);
        dg.drawImage(panelCorner, left, top + height - 1, Graphics.TOP | Graphics.RIGHT, 90);

        int x = left;

        g.setClip(left, top - panelBorderH.getHeight(), 152, height + panelBorderH.getHeight() * 2);

        while (x < left + 152) {
            g.drawImage(panelBorderH, x, top, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(panelBorderH, x, top + height, Graphics.TOP | Graphics.LEFT);
            x += panelBorderH.getWidth();
        }

        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);

        g.fillRect(left, top, 152, height);
    }

    /**
     * Draws one label in its color. charCount -1 shows the whole text, and any other value shows
     * its first charCount characters. A label with an image also shows a clipped part of that
     * image: the map is placed at the label's x offset, and other images sit at the left edge.
     */
    private void drawInfoLine(Graphics g, int centerY, int height, int lineIndex, int charCount) {
        try {
            int top = centerY - height / 2;
            int left = (12 - 1 + panelBorderV.getWidth());
            g.setClip(0, 0, getWidth(), getHeight());
            String text;
            if (charCount < 0) {
                text = labels[lineIndex];
            } else {
                text = labels[lineIndex].substring(0, charCount);
            }
            g.setColor(labelColors[lineIndex]);
            g.drawString(text, (left) + labelOffsets[lineIndex][0], (top) + 5 + labelOffsets[lineIndex][1], Graphics.TOP | Graphics.LEFT);
            if (labelImages[lineIndex] != null) {
                if (labelImages[lineIndex] == mapImage) {
                    g.setClip((left) + 2 + labelOffsets[lineIndex][0], top + 5 + labelOffsets[lineIndex][1], labelClip[lineIndex][2], labelClip[lineIndex][3]);
                    g.drawImage(labelImages[lineIndex], (left) + 2 + labelOffsets[lineIndex][0] - labelClip[lineIndex][0], (top) + 5 + labelOffsets[lineIndex][1] - labelClip[lineIndex][1], Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip((left) + 2, top + 5 + labelOffsets[lineIndex][1], labelClip[lineIndex][2], labelClip[lineIndex][3]);
                    g.drawImage(labelImages[lineIndex], (left) + 2 - labelClip[lineIndex][0], (top) + 5 + labelOffsets[lineIndex][1] - labelClip[lineIndex][1], Graphics.TOP | Graphics.LEFT);
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawInfoStr exception: ").append(e.getMessage()).toString());
        }
    }

    /**
     * Lines before infoLine are drawn whole, and line infoLine is drawn up to charIndex, which
     * gives the typing effect.
     */
    private void drawInfoText(Graphics g, int centerY, int height) {
        try {
            for (int i = 0; i < infoLine; i++) {
                drawInfoLine(g, centerY, height, i, -1);
            }
            if (infoLine <= -1 || charIndex <= -1) {
                return;
            }
            drawInfoLine(g, centerY, height, infoLine, charIndex);
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawInfoText exception: ").append(e.getMessage()).toString());
        }
    }

    public void onIdle() {
    }

    /**
     * i is a sort position, as returned by findTargetInRange. Only a target whose countdown is 0
     * reacts, so a burning target hit again scores nothing. A ship gives +25 and a message with
     * the ships left, and a boat costs 5 points.
     */
    public void hitTarget(int i) {
        Target target;
        if (sortTable[i][1] == 0) {
            target = enemyShips[(int) sortTable[i][0]];
        } else {
            target = boats[(int) sortTable[i][0]];
        }
        if (target.countdown == 0) {
            target.startCountdown();
            midlet.playSound(sndExplode);
            if (sortTable[i][1] == 0) {
                recordStat(0);
                sunkCount++;
                int left = enemyCount - sunkCount;
                if (left > 0) {
                    String message;
                    if (left == 1) {
                        message = "最后一艘敌舰！";
                    } else {
                        message = new StringBuffer().append(left).append(" ").append("艘敌舰剩余").toString();
                    }
                    showInfo(message, 50, false);
                }
            } else {
                recordStat(4);
            }
            // Sinking the selected ship makes updateGame pick a new target on its next pass.
            if (sortTable[i][1] == 0 && sortTable[i][0] == targetIndex) {
                targetLost = true;
            }
        }
    }

    /**
     * Builds the 18-line game summary from totalStats. shifted moves the first three rows down,
     * from 18/36/54 to 44/58/72.
     */
    private void showResults(boolean shifted) {
        int ly = 18;
        if (shifted) {
            ly = 44;
        }
        setInfoLine(0, "", 50, 0, 0xFF00, null, -2, -5, 152, 180);
        setInfoLine(1, new StringBuffer().append(" x ").append(totalStats[1][0]).toString(), 40, ly, 0xFF00, shipImages[0], 20, 83, 38, 10);
        setInfoLine(2, " = ", 90, ly, 0xFF00, null, 0, 0, 0, 0);
        // Right-aligns numbers at x = 140: a value 60 px wide starts at 80.
        setInfoLine(3, new StringBuffer().append("").append(totalStats[0][0]).toString(), 140 - font.stringWidth(new StringBuffer().append("").append(totalStats[0][0]).toString()), ly, 0xFF00, null, 0, 0, 0, 0);
        ly = 36;
        if (shifted) {
            ly = 58;
        }
        setInfoLine(4, new StringBuffer().append(" x ").append(totalStats[1][2]).toString(), 40, ly, 0xFF0000, scoreImage, 0, 0, 30, 12);
        setInfoLine(5, " = ", 90, ly, 0xFF0000, null, 0, 0, 0, 0);
        setInfoLine(6, new StringBuffer().append("").append(totalStats[0][2]).toString(), 140 - font.stringWidth(new StringBuffer().append("").append(totalStats[0][2]).toString()), ly, 0xFF0000, null, 0, 0, 0, 0);
        ly = 54;
        if (shifted) {
            ly = 72;
        }
        setInfoLine(7, new StringBuffer().append(" x ").append(totalStats[1][4]).toString(), 40, ly, 0xFF0000, scoreImage, 0, 31, 30, 18);
        setInfoLine(8, " = ", 90, ly, 0xFF0000, null, 0, 0, 0, 0);
        setInfoLine(9, new StringBuffer().append("").append(totalStats[0][4]).toString(), 140 - font.stringWidth(new StringBuffer().append("").append(totalStats[0][4]).toString()), ly, 0xFF0000, null, 0, 0, 0, 0);
        setInfoLine(10, "任务奖励", 5, 92, 0xFF00, null, 0, 0, 30, 16);
        setInfoLine(11, "", 90, 90, 0xFF00, null, 0, 0, 0, 0);
        setInfoLine(12, new StringBuffer().append("").append(totalStats[0][3]).toString(), 140 - font.stringWidth(new StringBuffer().append("").append(totalStats[0][3]).toString()), 92, 0xFF00, null, 0, 0, 0, 0);
        setInfoLine(13, "游戏得分", 5, 108, 0xFF00, null, 0, 0, 30, 16);
        setInfoLine(14, new StringBuffer().append("").append(clampNonNegative(totalScore)).toString(), 140 - font.stringWidth(new StringBuffer().append("").append(clampNonNegative(totalScore)).toString()), 108, 65280, null, 0, 0, 0, 0);
        setInfoLine(15, "你有", 40, 126, 0xFF00, null, 0, 0, 30, 16);
        setInfoLine(16, new StringBuffer().append("").append(player.integrity).toString(), 90 - font.stringWidth(new StringBuffer().append("").append(player.integrity).toString()), 144, 0xFF00, scoreImage, 0, 50, 30, 15);
        setInfoLine(17, new StringBuffer().append("").append(player.ammo).toString(), 90 - font.stringWidth(new StringBuffer().append("").append(player.ammo).toString()), 162, 65280, scoreImage, 0, 0, 30, 12);
        labelCount = 17 + 1;
        infoLine = 0;
        charIndex = 0;
    }

    public int clampNonNegative(int i) {
        if (i > 0) {
            return i;
        }
        return 0;
    }

    /**
     * Sets screen 6, so the victory text scrolls for 80 updates before the victory panel opens.
     */
    public void showVictory() {
        showResults(true);
        timer = 80;
        paused = true;
        subState = 4;
        screenState = 6;
        timer = 80;
    }

    /**
     * The mission bonus is recorded first, so its 250 points are in every total shown below. When
     * levelIndex is 4 the game-over summary is shown as a victory instead.
     */
    public void showMissionReport() {
        recordStat(3);
        typeTimer = 0;
        if (levelIndex == 4) {
            showVictory();
            return;
        }
        screenState = 5;
        setInfoLine(0, new StringBuffer().append("任务 ").append((levelIndex + 1)).toString(), 50, 0, 65280, null, 0, 0, 0, 0);
        setInfoLine(1, new StringBuffer().append(" x ").append(missionStats[1][0]).toString(), 40, 18, 65280, shipImages[0], 20, 83, 38, 10);
        setInfoLine(2, " = ", 90, 18, 65280, null, 0, 0, 0, 0);
        setInfoLine(3, new StringBuffer().append("").append(missionStats[0][0]).toString(), 140 - font.stringWidth(new StringBuffer().append("").append(missionStats[0][0]).toString()), 18, 0xFF00, null, 0, 0, 0, 0);
        setInfoLine(4, new StringBuffer().append(" x ").append(missionStats[1][2]).toString(), 40, 36, 0xFF0000, scoreImage, 0, 0, 30, 12);
        setInfoLine(5, " = ", 90, 36, 0xFF0000, null, 0, 0, 0, 0);
        setInfoLine(6, new StringBuffer().append("").append(missionStats[0][2]).toString(), 140 - font.stringWidth(new StringBuffer().append("").append(missionStats[0][2]).toString()), 36, 0xFF0000, null, 0, 0, 0, 0);
        setInfoLine(7, new StringBuffer().append(" x ").append(missionStats[1][4]).toString(), 40, 54, 0xFF0000, scoreImage, 0, 31, 30, 18);
        setInfoLine(8, " = ", 90, 54, 0xFF0000, null, 0, 0, 0, 0);
        setInfoLine(9, new StringBuffer().append("").append(missionStats[0][4]).toString(), 140 - font.stringWidth(new StringBuffer().append("").append(missionStats[0][4]).toString()), 54, 0xFF0000, null, 0, 0, 0, 0);
        setInfoLine(10, "任务奖励", 5, 90, 0xFF00, null, 0, 0, 30, 16);
        setInfoLine(11, "", 90, 90, 65280, null, 0, 0, 0, 0);
        setInfoLine(12, new StringBuffer().append("").append(missionStats[0][3]).toString(), 140 - font.stringWidth(new StringBuffer().append("").append(missionStats[0][3]).toString()), 90, 0xFF00, null, 0, 0, 0, 0);
        setInfoLine(13, "任务得分", 5, 108, 0xFF00, null, 0, 0, 30, 16);
        setInfoLine(14, new StringBuffer().append("").append(clampNonNegative(score)).toString(), 140 - font.stringWidth(new StringBuffer().append("").append(clampNonNegative(score)).toString()), 108, 65280, null, 0, 0, 0, 0);
        setInfoLine(15, "你有", 40, 126, 65280, null, 0, 0, 30, 16);
        setInfoLine(16, new StringBuffer().append("").append(player.integrity).toString(), 90 - font.stringWidth(new StringBuffer().append("").append(player.integrity).toString()), 144, 0xFF00, scoreImage, 0, 50, 30, 15);
        setInfoLine(17, new StringBuffer().append("").append(player.ammo).toString(), 90 - font.stringWidth(new StringBuffer().append("").append(player.ammo).toString()), 162, 65280, scoreImage, 0, 0, 30, 12);
        labelCount = 17 + 1;
        infoLine = 0;
        charIndex = 0;
        timer = 80;
    }

    /**
     * Stops at 4, so levelConfig rows 5 and 6 are not reached through this method.
     */
    public void advanceLevel() {
        if (levelIndex < 4) {
            levelIndex++;
        }
    }

    /**
     * Brings this canvas to the front if needed and opens the game-over panel with the game
     * summary.
     */
    public void showGameOver() {
        if (!isShown()) {
            Display.getDisplay(midlet).setCurrent(this);
        }
        showResults(false);
        screenState = 3;
        subState = 4;
        midlet.playSound(sndIntro); // 播放音乐
    }

    /**
     * reportScore is set before the loop is halted, so when the Animator exits it passes the total
     * score on through the midlet.
     */
    public void endGame(boolean reportScore) {
        Display.getDisplay(midlet).setCurrent(this);
        this.reportScore = reportScore;
        // In state 2 the next key press calls showGameOver.
        screenState = 2;
        animate.halt();
        repaint();
    }

    public void resetTarget() {
        targetIndex = -1;
        targetCursor = -1;
        selectNextTarget();
    }

    /**
     * Walks sortTable cyclically, starting after targetCursor. It picks the first ship that is
     * neither burning nor destroyed and skips boats. With no cursor, t starts at sortCount, so the
     * first step wraps to 0 and the nearest ship is tried first. Both fields become -1 when no
     * ship qualifies.
     */
    public void selectNextTarget() {
        if (enemyCount > sunkCount) {
            int t = targetCursor;
            if (t < 0) {
                t = sortCount;
            }
            for (int i = 0; i < sortCount; i++) {
                t++;
                if (t >= sortCount) {
                    t = 0;
                }
                if (sortTable[t][1] == 0 && !enemyShips[(int) sortTable[t][0]].isCountingDown() && !enemyShips[(int) sortTable[t][0]].isDestroyed()) {
                    targetIndex = (int) sortTable[t][0];
                    targetCursor = t;
                    return;
                }
            }
            targetIndex = -1;
            targetCursor = -1;
            return;
        }
        targetIndex = -1;
        targetCursor = -1;
    }

    /**
     * duration is counted in updates: 100 lasts about 100 frames. Width is measured with the same
     * font drawScrollText uses.
     */
    public void showInfo(String text, int duration, boolean loop) {
        infoTimer = duration;
        infoText = text;
        infoLoop = loop;
        infoTextWidth = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(text);
        infoScrolling = infoTextWidth > 50;
        if (infoScrolling) {
            infoScrollX = -50;
        } else {
            infoScrollX = 0;
        }
    }

    /**
     * Rebuilds sortTable from every ship and the 5 boats, then bubble-sorts it by squared distance
     * from the origin, nearest first. Destroyed objects are kept in the table.
     */
    public void sortObjects() {
        try {
            sortCount = 0;
            for (int i = 0; i < enemyCount; i++) {
                sortTable[sortCount][0] = i;
                sortTable[sortCount][1] = 0;
                int x = enemyShips[i].posX;
                int y = enemyShips[i].posY;
                sortTable[sortCount][2] = (x * x + y * y);
                sortCount++;
            }
            for (int i = 0; i < 5; i++) {
                sortTable[sortCount][0] = i;
                sortTable[sortCount][1] = 1;
                int x = boats[i].posX;
                int y = boats[i].posY;
                sortTable[sortCount][2] = (x * x + y * y);
                sortCount++;
            }
            long temp[] = new long[3];
            // Each outer pass bubbles the largest remaining row to the end; sortCount passes
            // always finish the sort.
            for (int outer = 0; outer < sortCount; outer++) {
                for (int i = 0; i < sortCount - 1; i++) {
                    if (sortTable[i][2] > sortTable[i + 1][2]) {
                        for (int c = 0; c < 3; c++) {
                            temp[c] = sortTable[i][c];
                        }
                        for (int c = 0; c < 3; c++) {
                            sortTable[i][c] = sortTable[i + 1][c];
                        }
                        for (int c = 0; c < 3; c++) {
                            sortTable[i + 1][c] = temp[c];
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception in sortObjects: ");
            System.out.println(e);
        }
    }

    /**
     * Play and scroll states (0, 5 and 6) update the game objects. Panel states (1, 3 and 4) step
     * the typing and the panel animation instead. Always returns true, and exceptions are only
     * printed.
     */
    private boolean updateGame() {
        try {
            if (this.screenState != 1 && this.screenState != 3 && this.screenState != 4) {
                if (this.screenState == 0) {
                    this.currentTime = System.currentTimeMillis();
                    // Running out of fuel, hull or time ends the game at once.
                    if (this.player.fuel <= 0 || this.player.integrity <= 0 || (this.currentTime - this.missionStartTime) >= this.missionSeconds * 1000) {
                        this.showGameOver();
                        return true;
                    }
                    int remaining = (int) (this.missionSeconds - (this.currentTime - this.missionStartTime) / 1000);
                    // lastWarnSec starts as a millisecond time, so the first warning plays as soon
                    // as 20 s or less remain. After that it plays every 3 s: at 20, 17, 14 and so
                    // on.
                    if (remaining <= 20 && this.lastWarnSec - (long) remaining > 2) {
                        this.lastWarnSec = (long) remaining;
                        this.midlet.playLoseSound();
                    }
                }
                boolean anyArmed = false;
                int i;
                for (i = 0; i < 10; ++i) {
                    anyArmed = anyArmed || this.torpedoes[i].isArmed();
                }
                // Everything moves first. The sort and target choice run after that, and torpedoes
                // update last, after the fresh sort.
                this.player.update();
                this.decayAlert();
                for (i = 0; i < this.enemyCount; ++i) {
                    this.enemyShips[i].update();
                    this.enemyShips[i].gun.update();
                }
                for (i = 0; i < this.boats.length; ++i) {
                    this.boats[i].update();
                }
                this.sortObjects();
                if (this.targetCursor < 0) {
                    this.resetTarget();
                }
                if (this.targetLost) {
                    this.resetTarget();
                    this.targetLost = false;
                }
                for (i = 0; i < 10; ++i) {
                    this.torpedoes[i].update();
                }
                if (this.reloadCooldown > 0) {
                    --this.reloadCooldown;
                }
                // Fires once, since showMissionReport leaves state 0.
                if (this.screenState == 0 && this.sunkCount >= this.enemyCount) {
                    this.showMissionReport();
                }
                // After 80 updates the mission scroll opens the mission panel (state 1) and the
                // victory scroll opens the victory panel (state 4).
                if (this.screenState == 5 || this.screenState == 6) {
                    --this.timer;
                    if (this.timer <= 0) {
                        if (this.screenState == 5) {
                            this.screenState = 1;
                            this.subState = 4;
                        } else {
                            this.screenState = 4;
                            this.subState = 4;
                        }
                    }
                }
                this.hitFlash = this.advanceWrap(this.hitFlash, 2);
                this.alertDecay = this.advanceWrap(this.alertDecay, 3);
                this.pulse = this.advanceWrap(this.pulse, 1);
                if (this.infoTimer > 0) {
                    --this.infoTimer;
                }
                // The alarm plays only when alertDecay turns positive after a non-positive step,
                // at most once per 7-step cycle while alerted.
                if (this.alertLevel > 0 && this.alertDecay > 0 && this.lastAlert <= 0) {
                    this.midlet.playSound(this.sndAlarm);
                }
                this.lastAlert = this.alertDecay;
                this.updateHud();
                return true;
            }
            // typeTimer is above 0 after every increment, so one character appears per update.
            // When a line ends, typing moves to the next line. After the last line, report typing
            // (2) becomes wait-for-key (3) and briefing typing (8) becomes the map view (9).
            if (this.subState == 3 || this.subState == 2 || this.subState == 8 || this.subState == 9) {
                ++this.typeTimer;
                if (this.typeTimer > 0 && this.infoLine > -1 && this.charIndex > -1) {
                    this.typeTimer = 0;

                    if (this.charIndex > this.labels[this.infoLine].length() - 1) {
                        if (this.infoLine < this.labelCount - 1) {
                            this.charIndex = 0;
                            ++this.infoLine;
                        } else if (this.subState == 2) {
                            this.subState = 3;
                        } else if (this.subState == 8) {
                            this.subState = 9;
                        }
                    } else {
                        ++this.charIndex;
                    }
                }
            }
            // The panel drops 20 px per update from -20 and stops at 100 (from 80 it jumps to
            // 100). subState 6 then runs in the same update.
            if (this.subState == 4) {
                if (this.panelTop + 20 >= 100) {
                    this.subState = 6;
                    this.panelTop = 100;
                } else {
                    this.panelTop += 20;
                }
            }
            // The panel then grows 20 px per update from 20 up to 180. The first opening of a game
            // goes straight to the mission briefing; later openings type the report.
            if (this.subState == 6) {
                if (this.panelHeight + 20 >= 180) {
                    if (this.firstMission) {
                        this.firstMission = false;
                        this.panelHeight = 180;
                        this.labelCount = -1;
                        this.infoLine = -1;
                        this.charIndex = -1;
                        this.subState = 8;
                        this.setInfoLine(0, "新的任务:", 30, 3, 65280, null, 0, 0, 0, 0);
                        this.prevAimX = this.aimX;
                        this.prevAimY = this.aimY;
                        // As in keyPressed, a negative remainder is negated so the pick falls in
                        // 0..6.
                        int pick = random.nextInt() % this.markerCount;
                        if (pick < 0) {
                            pick = -pick;
                        }
                        this.aimX = this.panelX() + 2 + this.markerPositions[pick][0];
                        this.aimY = this.panelY() + 4 + 15 + this.markerPositions[pick][1];
                        this.labelCount = 0 + 1;
                        this.infoLine = 0;
                        this.charIndex = 0;
                    } else {
                        this.subState = 2;
                        this.panelHeight = 180;
                        return true;
                    }
                } else {
                    this.panelHeight += 20;
                }
            }
            // Closing reverses the opening: the panel shrinks to 20 px, then slides back up to
            // -20.
            if (this.subState == 7) {
                if (this.panelHeight - 20 <= 20) {
                    this.subState = 5;
                    this.panelHeight = 20;
                } else {
                    this.panelHeight -= 20;
                }
            }
            if (this.subState == 5) {
                // The level is loaded only once the panel is fully hidden.
                if (this.panelTop - 20 <= -20) {
                    this.panelTop = -20;
                    // The level is loaded only once the panel is fully hidden. Game-over states go
                    // to endGame; otherwise play starts in screenState 0.
                    this.loadLevel(this.levelIndex);
                    if (this.screenState == 3 || this.screenState == 4) {
                        this.endGame(true);
                    } else {
                        this.screenState = 0;
                    }
                } else {
                    this.panelTop -= 20;
                }
            }
            // While the map shows, targetFlash cycles -5..5, so the new marker is shown on 5 of
            // every 11 updates.
            if (this.subState == 9) {
                this.targetFlash = this.advanceWrap(this.targetFlash, 5);
            }
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception Canvas.handle(): ").append(
                    e.getMessage()).toString());
        }
        return true;
    }

    /**
     * The platform calls this when the canvas is shown and hideNotify when it is hidden, so the
     * mission clock stops while the canvas is off screen.
     */
    public void showNotify() {
        resumeGame();
    }

    public void hideNotify() {
        pauseGame();
    }
}
