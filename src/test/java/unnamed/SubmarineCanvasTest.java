/*
 * Each test builds a game with Phone.pausedGame, fills as many enemy slots as the number it passes
 * with Phone.enemy, steps it by hand with Phone.frame or Phone.frames, and reads private fields by
 * name through Phone.get and Phone.state. Two helpers turn raw output into the figures the asserts
 * compare.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** The rules of the game screen that the jobs rest on, one paused game each. */
public class SubmarineCanvasTest {

    /**
     * Returns slot 2 of computeBearing's six-slot output, the distance bucket; -1 there means the
     * point at (x, y) is not shown.
     */
    private static long bucket(SubmarineCanvas game, int x, int y) {
        long[] out = new long[6];
        game.computeBearing(x, y, out);
        return out[2];
    }

    /** The sortTable row of enemy i, or of boat i. */
    private static int row(SubmarineCanvas game, int kind, int i) {
        long[][] rows = (long[][]) Phone.get(game, "sortTable");
        for (int r = 0; r < Phone.state(game, "sortCount"); r++) {
            // Only the first sortCount rows are live; column 1 holds the kind and column 0 the
            // index, and a pair that is not listed throws.
            if (rows[r][1] == kind && rows[r][0] == i) {
                return r;
            }
        }
        throw new AssertionError("no row");
    }

    @Test
    public void bearingHidesWhatIsBehindTooNearOrTooWideAndBucketsByDistance() {
        SubmarineCanvas game = Phone.pausedGame(0);
        // Points behind (negative y), too near (y 20) and too far to the side (300 across at 400
        // ahead) all give -1.
        assertEquals(-1, bucket(game, 0, -300));
        assertEquals(-1, bucket(game, 0, 20));
        assertEquals(-1, bucket(game, 300, 400));
        assertEquals(0, bucket(game, 0, 100));
        // Buckets rise with distance ahead, starting from 0 at 100.
        assertTrue(bucket(game, 0, 800) > bucket(game, 0, 400));
        assertTrue(bucket(game, 0, 400) > 0);
        assertTrue(bucket(game, 100, 200) > -1);
        long[] out = new long[6];
        game.computeBearing(-100, 400, out);
        assertTrue("left of centre", out[0] < 0);
    }

    @Test
    public void aHitCountsOnceWhileTheShipSinksAndBoatsCostFive() {
        SubmarineCanvas game = Phone.pausedGame(2);
        Creature first = Phone.enemy(game, 0, 300, 0, 0);
        Phone.enemy(game, 1, -300, 0, 0);
        Phone.frame(game);
        // The second hit lands on a ship that is already sinking, so the score stays at 25 and
        // sunkCount stays at 1.
        game.hitTarget(row(game, 0, 0));
        game.hitTarget(row(game, 0, 0));
        assertEquals(25, Phone.get(game, "totalScore"));
        assertEquals(1, Phone.state(game, "sunkCount"));
        assertEquals(Sound.SOUND_PLAYING, game.sndExplode.getState());
        assertEquals("最后一艘敌舰！", Phone.get(game, "infoText"));
        // After 25 frames the first ship is gone, but screenState stays 0 while enemy 1 is still
        // afloat.
        Phone.frames(game, 25);
        assertTrue(first.isDestroyed());
        assertEquals("no report while one is afloat", 0, Phone.state(game, "screenState"));
        // Hitting boat 2 takes 5 off the score, so 25 becomes 20.
        game.hitTarget(row(game, 1, 2));
        assertEquals(20, Phone.get(game, "totalScore"));
    }

    @Test
    public void nextTargetSkipsSunkAndSinkingShips() {
        SubmarineCanvas game = Phone.pausedGame(3);
        Phone.enemy(game, 0, 100, 0, 0);
        Phone.enemy(game, 1, 200, 0, 0).startCountdown();
        Phone.enemy(game, 2, 300, 0, 0);
        Phone.frame(game);
        game.resetTarget();
        assertEquals(0, Phone.state(game, "targetIndex"));
        // Enemy 1 was put into countdown, so from target 0 the next pick jumps to 2.
        game.selectNextTarget();
        assertEquals(2, Phone.state(game, "targetIndex"));
        ((Creature[]) Phone.get(game, "enemyShips"))[0].setState((byte) 100);
        // With enemy 0 at state 100 and enemy 1 still counting down, the search wraps round and
        // lands on 2 again.
        game.selectNextTarget();
        assertEquals(2, Phone.state(game, "targetIndex"));
    }

    @Test
    public void fuelHullAndTheClockEachEndTheMission() {
        SubmarineCanvas game = Phone.pausedGame(1);
        Phone.enemy(game, 0, 600, 600, 0);
        // Started 165 s ago, 15 s remain on the 180 s clock, which is inside the 20 s warning.
        Phone.set(game, "missionStartTime", new Long(System.currentTimeMillis() - 165000));
        Phone.frame(game);
        assertEquals("warning under 20 s", Sound.SOUND_PLAYING, game.sndLose.getState());
        assertEquals(0, Phone.state(game, "screenState"));
        Phone.set(game, "missionStartTime", new Long(System.currentTimeMillis() - 180000));
        Phone.frame(game);
        assertEquals("time is up", 3, Phone.state(game, "screenState"));

        game = Phone.pausedGame(1);
        Phone.enemy(game, 0, 600, 600, 0);
        game.player.setIntegrity(0);
        Phone.frame(game);
        assertEquals("hull gone", 3, Phone.state(game, "screenState"));

        game = Phone.pausedGame(1);
        Phone.enemy(game, 0, 600, 600, 0);
        game.player.setFuel(0);
        Phone.frame(game);
        assertEquals("fuel gone", 3, Phone.state(game, "screenState"));
    }

    @Test
    public void theLevelStopsAtMissionFive() {
        SubmarineCanvas game = Phone.pausedGame(0);
        for (int i = 0; i < 6; i++) {
            game.advanceLevel();
        }
        // Six advances from index 0 stop at 4.
        assertEquals(4, Phone.state(game, "levelIndex"));
    }
}
