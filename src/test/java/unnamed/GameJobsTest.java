/*
 * Plays a mission with key presses and single frames. Phone.pausedGame stops the game's own loop,
 * so each Phone.frame is one update and one paint, and enemies are placed by hand. The tests read
 * the canvas's private fields to check the opening briefing, steering, firing, targeting, enemy
 * fire and resupply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** The jobs of a running mission: each played through the keys and the game's own loop. */
public class GameJobsTest {

    @Test
    public void newGameShowsTheBriefingThenStartsMissionOne() {
        Phone.startToMenu();
        Phone.press(Phone.SOFT_LEFT);
        // A one-cell array lets the anonymous Check hand the canvas back to the test.
        final SubmarineCanvas[] game = new SubmarineCanvas[1];
        Phone.waitFor("game screen", new Phone.Check() {
            public boolean ok() {
                game[0] = (SubmarineCanvas) Phone.get(Phone.midlet(), "game");
                return game[0] != null && Phone.current() == game[0];
            }
        });
        assertEquals(Sound.SOUND_PLAYING, game[0].sndStart.getState());
        Phone.waitFor("briefing typed", new Phone.Check() {
            public boolean ok() {
                // The briefing is typed out over time, and the test waits for subState 9 before
                // pressing the key that closes it.
                return Phone.state(game[0], "subState") == 9;
            }
        });
        assertEquals("新的任务:", ((String[]) Phone.get(game[0], "labels"))[0]);
        assertTrue("marker on the map", Phone.state(game[0], "aimX") > 0);
        assertEquals(1, Phone.state(game[0], "screenState"));
        // '5' closes the briefing; screenState 0 is the mission being played.
        Phone.press('5');
        Phone.waitFor("mission 1", new Phone.Check() {
            public boolean ok() {
                return Phone.state(game[0], "screenState") == 0;
            }
        });
        assertEquals(0, Phone.state(game[0], "levelIndex"));
        assertEquals(5000, game[0].player.fuel);
    }

    @Test
    public void steeringTurnsTheViewAndMovesAhead() {
        SubmarineCanvas game = Phone.pausedGame(1);
        Creature ahead = Phone.enemy(game, 0, 300, 0, 0);
        Phone.frame(game);
        assertTrue("straight ahead is in view", ahead.distanceIndex > -1);
        // A ship at (300, 0) lies straight ahead for heading 0 and is drawn at column 87.
        assertEquals(87, ahead.screenX);

        Phone.hold('4');
        Phone.frames(game, 5);
        Phone.release('4');
        // Five frames of '4' take the heading from 0 to 345, which is 3 degrees per frame, wrapped
        // below zero.
        assertEquals(345, game.player.heading);
        assertTrue("a left turn moves the ship to the right of the view", ahead.screenX > 87);
        assertTrue("needle turns left", ((Integer) Phone.get(game, "headingX")).intValue() < 152);

        Phone.hold('6');
        Phone.frames(game, 5);
        Phone.release('6');
        // Five frames of '6' turn the heading back through the same 15 degrees.
        assertEquals(0, game.player.heading);

        int fuel = game.player.fuel;
        Phone.hold('2');
        Phone.frames(game, 10);
        Phone.release('2');
        // Ten frames ahead along heading 0 move the sub 120 units along +x, 12 per frame, and burn
        // 1 fuel per frame.
        assertEquals(120, game.player.posX);
        assertEquals(0, game.player.posY);
        assertEquals(fuel - 10, game.player.fuel);
        assertTrue("nearer ships draw lower", ahead.screenY > 91);
        assertEquals("radar blip ahead of the centre", 30, ahead.drawX);
        assertTrue(ahead.drawY < 177);
    }

    @Test
    public void torpedoHitsTheShipAheadAndScores() {
        SubmarineCanvas game = Phone.pausedGame(3);
        Creature ahead = Phone.enemy(game, 0, 200, 0, 0);
        Phone.enemy(game, 1, -600, 300, 0);
        Phone.enemy(game, 2, -600, -300, 0);
        Phone.frame(game);

        // The first shot arms one torpedo, spends one of the 50 rounds and charges 2 points.
        Phone.press('5');
        assertTrue(((Torpedo[]) Phone.get(game, "torpedoes"))[0].isArmed());
        assertEquals(49, game.player.ammo);
        assertEquals(-2, Phone.get(game, "totalScore"));
        assertEquals(Sound.SOUND_PLAYING, game.sndLaunch.getState());
        // A second press straight after fires nothing while the tube reloads.
        Phone.press('5');
        assertEquals("reloading", 49, game.player.ammo);

        Phone.frames(game, 20);
        assertTrue(ahead.isCountingDown());
        // The hit turns -2 into 23, so it is worth 25 points.
        assertEquals(23, Phone.get(game, "totalScore"));
        assertEquals("2 艘敌舰剩余", Phone.get(game, "infoText"));
        Phone.frames(game, 20);
        assertTrue(ahead.isDestroyed());
    }

    @Test
    public void starAndHashPickTargetsNearestFirstWithRingOrArrow() {
        SubmarineCanvas game = Phone.pausedGame(3);
        Creature near = Phone.enemy(game, 0, 150, 60, 0);
        Phone.enemy(game, 1, 400, 0, 0);
        Phone.enemy(game, 2, -500, 0, 0);
        Phone.frame(game);

        // Starting from 0, '#' steps through the targets in order of distance, (150, 60) then
        // (400, 0) then (-500, 0), and then wraps; '*' steps back.
        Phone.press('#');
        assertEquals(1, Phone.state(game, "targetIndex"));
        Phone.press('#');
        assertEquals(2, Phone.state(game, "targetIndex"));
        Phone.press('#');
        assertEquals(0, Phone.state(game, "targetIndex"));
        Phone.press('#');
        Phone.press('*');
        assertEquals(0, Phone.state(game, "targetIndex"));

        Phone.frames(game, 17);
        // sqrt(150^2 + 60^2) is about 161.6, so the range must be within 2 of 161.
        assertTrue("range about 161, was " + near.distance, Math.abs(near.distance - 161) <= 2);
        assertEquals("ring around the sprite", 0xFFFF00, Phone.pixel(near.screenX - 20, near.screenY));

        // Two presses select the ship at (-500, 0), behind the sub, which is marked by a side
        // arrow instead of a ring.
        Phone.press('#');
        Phone.press('#');
        boolean arrow = false;
        for (int i = 0; i < 5; i++) {
            Phone.frame(game);
            arrow |= Phone.pixel(100, 60) == 0xFFFF00 || Phone.pixel(75, 60) == 0xFFFF00;
        }
        assertTrue("side arrow for a target behind", arrow);
    }

    @Test
    public void enemyShotForcesADiveAndCostsHullFuelAndRounds() {
        SubmarineCanvas game = Phone.pausedGame(1);
        // A range of 500 lets a gunner 120 units away fire in the first frame.
        Creature gunner = Phone.enemy(game, 0, 120, 0, 500);
        Phone.frame(game);
        assertTrue("fired within range", gunner.gun.isArmed());
        assertTrue("alert", game.alertLevel > 0);
        int fuel = game.player.fuel;
        // The loop is bounded, so a shot that never lands fails the assertion instead of hanging
        // the test.
        for (int i = 0; i < 20 && !game.player.isDiving(); i++) {
            Phone.frame(game);
        }
        assertTrue(game.player.isDiving());
        assertFalse(gunner.gun.isArmed());
        // One hit costs 5 integrity, 200 fuel and 2 rounds.
        assertEquals(95, game.player.integrity);
        assertEquals(fuel - 200, game.player.fuel);
        assertEquals(48, game.player.ammo);
        assertEquals("我舰中弹！: 5% ", Phone.get(game, "infoText"));
    }

    @Test
    public void supplyBoatRefuelsRearmsAndRepairs() {
        SubmarineCanvas game = Phone.pausedGame(1);
        Phone.enemy(game, 0, -600, 600, 0);
        game.player.setFuel(1000);
        game.player.setAmmo(10);
        game.player.damage(20);
        ((Bomb[]) Phone.get(game, "boats"))[0].setTarget(20, 0);
        // The first boat now sits at (20, 0), near the sub, so one frame is enough for the pickup.
        // The far enemy with range 0 keeps the mission open without firing.
        Phone.frame(game);
        // The boat adds 400 fuel and 20 rounds and is used up.
        assertEquals(1400, game.player.fuel);
        assertEquals(30, game.player.ammo);
        assertEquals(90, game.player.integrity);
        assertTrue(((Bomb[]) Phone.get(game, "boats"))[0].isDestroyed());
    }
}
