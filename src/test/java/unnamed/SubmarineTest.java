/*
 * Tests the player sub of a paused game by setting its fields and calling update directly: mode 2
 * turns, mode 3 moves ahead, and integrity picks the turn rate, speed and fuel burn. They also
 * cover penalties and repairs, the wrap at the map's edge, and the bounce after ramming an enemy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The sub's own rules, on the sub of a running game with its loop paused. */
public class SubmarineTest {

    /** One update in mode; returns {heading turned right, distance moved ahead, fuel burned}. */
    private static int[] step(Submarine sub, int mode) {
        // Heading 0 moves along +x, so the change in posX is the full distance ahead; the figures
        // cover both updates, and normalize makes a right turn of 3 read as 3.
        int heading = sub.heading;
        int x = sub.posX;
        int fuel = sub.fuel;
        sub.mode = mode;
        sub.update();
        sub.mode = 0;
        sub.update();
        return new int[]{Trig.normalize(sub.heading - heading), sub.posX - x, fuel - sub.fuel};
    }

    @Test
    public void integrityBandsSetSpeedTurnRateAndFuelBurn() {
        Submarine sub = Phone.pausedGame(0).player;
        // Each row is {integrity, turn, distance, fuel} per step; 60 gives 3, 10 and 3, while 10
        // and 0 share 2, 8 and 10.
        int[][] bands = {{100, 3, 12, 1}, {60, 3, 10, 3}, {40, 3, 8, 5}, {10, 2, 8, 10}, {0, 2, 8, 10}};
        for (int i = 0; i < bands.length; i++) {
            sub.setIntegrity(bands[i][0]);
            sub.heading = 0;
            assertEquals("turn at " + bands[i][0], bands[i][1], step(sub, 2)[0]);
            sub.heading = 0;
            int[] moved = step(sub, 3);
            assertEquals("speed at " + bands[i][0], bands[i][2], moved[1]);
            assertEquals("fuel at " + bands[i][0], bands[i][3], moved[2]);
        }
    }

    @Test
    public void penaltiesFloorFuelAndRoundsAtZero() {
        SubmarineCanvas game = Phone.pausedGame(0);
        Submarine sub = game.player;
        sub.setFuel(150);
        sub.setAmmo(1);
        // Fuel 150 floors at 0 instead of going negative, ammo 1 drops to 0, and integrity loses
        // 5, down to 95.
        sub.applyPenalty();
        assertEquals(0, sub.fuel);
        assertEquals(0, sub.ammo);
        assertEquals(95, sub.integrity);
        sub.repair();
        // Two repairs stop at the cap of 100.
        sub.repair();
        assertEquals(100, sub.integrity);
        sub.setIntegrity(20);
        sub.repair();
        sub.heading = 0;
        assertEquals("repaired into the next band", 3, step(sub, 2)[0]);
    }

    @Test
    public void theMapWrapsAtNineHundred() {
        Submarine sub = Phone.pausedGame(0).player;
        sub.posX = 895;
        step(sub, 3);
        // At 12 per update, 895 passes 900 and lands on exactly -900, with the overshoot dropped;
        // heading 180 mirrors this at the other edge.
        assertEquals(-900, sub.posX);
        sub.heading = 180;
        step(sub, 3);
        assertEquals(900, sub.posX);
        sub.heading = 0;
        sub.posX = 880;
        sub.mode = 3;
        // Mode stays 3, so the positions run 880, 892, then 904 becomes -900, then -888 and -876.
        for (int i = 0; i < 4; i++) {
            sub.update();
        }
        assertEquals("cruising on past the edge", -876, sub.posX);
    }

    @Test
    public void rammingBouncesOffInDetachModeAndEndsIt() {
        SubmarineCanvas game = Phone.pausedGame(1);
        Phone.enemy(game, 0, 30, 0, 0);
        Phone.frame(game);
        Submarine sub = game.player;
        sub.mode = 3;
        sub.update();
        // The enemy 30 ahead is rammed on the first update, which sets mode 6, turns the boost on
        // and drops integrity to 95.
        assertEquals(6, sub.mode);
        assertTrue(sub.isBoosting());
        assertEquals(95, sub.integrity);
        assertEquals("我舰中弹！: 5% ", Phone.get(game, "infoText"));
        // Mode 6 lasts exactly eleven updates, each a short step along a curve, and the overlap
        // brings no second penalty.
        for (int i = 0; i < 11; i++) {
            assertEquals(6, sub.mode);
            int x = sub.posX, y = sub.posY;
            sub.update();
            int step = Math.abs(sub.posX - x) + Math.abs(sub.posY - y);
            assertTrue("moves along the curve, with no jump: " + step, step > 0 && step < 25);
        }
        assertEquals("eleven updates", 0, sub.mode);
        assertFalse(sub.isTracking());
        assertTrue("curved away", sub.heading != 0);
        assertEquals("one collision, one penalty", 95, sub.integrity);
    }
}
