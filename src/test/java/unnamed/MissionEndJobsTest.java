/*
 * Plays missions to their ends on a paused game. sinkAll places one enemy ahead, fires, and runs
 * frames until it sinks. typeOut runs frames until the current panel finishes typing and waits at
 * subState 3. From there the tests follow the panels by screenState: through the next briefing,
 * the victory after mission five, running out of fuel, and the name entry for a qualifying score.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.dralelio.mobile.Fly_SubmarineN60.Fly_SubmarineN60;
import com.nokia.mid.sound.Sound;

/** How a mission ends: complete, failed, and the game-over flow into the high score table. */
public class MissionEndJobsTest {

    /** Runs frames until the panel has typed its last line and waits for a key. */
    private static void typeOut(SubmarineCanvas game) {
        // 2000 frames bound the wait, so a panel that never finishes fails instead of hanging.
        for (int i = 0; i < 2000 && Phone.state(game, "subState") != 3; i++) {
            Phone.frame(game);
        }
        assertEquals("panel waits for a key", 3, Phone.state(game, "subState"));
    }

    private static void sinkAll(SubmarineCanvas game) {
        // With pausedGame(1) this is the only enemy, so sinking it ends the mission; 15 frames
        // after the shot are enough for the hit at 150 units.
        Phone.enemy(game, 0, 150, 0, 0);
        Phone.frame(game);
        Phone.press('5');
        Phone.frames(game, 15);
    }

    @Test
    public void lastEnemyCompletesTheMissionAndAKeyBriefsTheNext() {
        SubmarineCanvas game = Phone.pausedGame(1);
        sinkAll(game);
        assertEquals("mission complete", 5, Phone.state(game, "screenState"));
        assertEquals("任务 1", ((String[]) Phone.get(game, "labels"))[0]);
        // Label 12 of the mission-complete panel holds the bonus, 250.
        assertEquals("bonus", "250", ((String[]) Phone.get(game, "labels"))[12]);
        typeOut(game);
        assertEquals("report panel", 1, Phone.state(game, "screenState"));
        Phone.press('5');
        assertEquals(1, Phone.state(game, "levelIndex"));
        assertEquals("新的任务:", ((String[]) Phone.get(game, "labels"))[0]);
        for (int i = 0; i < 100 && Phone.state(game, "subState") != 9; i++) {
            Phone.frame(game);
        }
        Phone.press('5');
        for (int i = 0; i < 20 && Phone.state(game, "screenState") != 0; i++) {
            Phone.frame(game);
        }
        assertEquals("mission 2 plays", 0, Phone.state(game, "screenState"));
        // enemyCount shows that mission 2 loaded 9 enemies, replacing the single one left by
        // pausedGame.
        assertEquals("mission 2 has its own enemies", 4 + 5, game.enemyCount);
    }

    @Test
    public void afterMissionFiveTheResultsAndVictoryLeadToTheNameEntry() {
        SubmarineCanvas game = Phone.pausedGame(1);
        // levelIndex is zero-based, so 4 is mission five.
        Phone.set(game, "levelIndex", new Integer(4));
        sinkAll(game);
        assertEquals("victory banner", 6, Phone.state(game, "screenState"));
        typeOut(game);
        assertEquals("victory panel", 4, Phone.state(game, "screenState"));
        Phone.press('5');
        Phone.frames(game, 20);
        Phone.waitForScreen(TextBox.class);
        // 273 is the 23 from one shot and one hit, plus 250 more.
        assertEquals(273, ((Integer) Phone.get(Phone.midlet(), "score")).intValue());
    }

    @Test
    public void emptyFuelEndsTheGameIntoTheGameOverFlow() {
        SubmarineCanvas game = Phone.pausedGame(1);
        Phone.enemy(game, 0, 600, 600, 0);
        game.player.setFuel(0);
        // resumeGame hands the frames back to the game's own loop, so the game over is reached
        // without calling frame().
        game.resumeGame();
        final SubmarineCanvas running = game;
        Phone.waitFor("the game's own loop types out the game over panel", new Phone.Check() {
            public boolean ok() {
                return Phone.state(running, "screenState") == 3 && Phone.state(running, "subState") == 3;
            }
        });
        assertEquals(Sound.SOUND_PLAYING, game.sndIntro.getState());
        Phone.press('5');
        Phone.waitForHighScores();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(Fly_SubmarineN60.MenuScreen.class);
    }

    @Test
    public void qualifyingScoreAsksForANameAndSavesTheRow() {
        Fly_SubmarineN60 midlet = Phone.startToMenu();
        midlet.highScores.insert("Bob", 100);
        // 60 qualifies because the other rows are empty, and it lands below Bob's 100, at row 1.
        midlet.gameOver(60);
        Phone.waitForScreen(TextBox.class);
        TextBox box = (TextBox) Phone.current();
        assertEquals("last name", "Bob", box.getString());
        assertEquals(8, box.getMaxSize());
        box.setString("Ann");
        // Phone.command matches this label exactly.
        Phone.command("选择");
        Phone.waitForHighScores();
        assertEquals("Ann", midlet.highScores.getName(1));
        assertEquals(60, midlet.highScores.getScore(1));
        assertEquals("the new row is red", 1, midlet.highScores.cursor);
        // A new table on the hsl store shows that the row and the last name were saved.
        HighScoreTable saved = new HighScoreTable("hsl", 5);
        assertEquals("Ann", saved.getName(1));
        assertEquals("Ann", saved.getTitle());
    }
}
