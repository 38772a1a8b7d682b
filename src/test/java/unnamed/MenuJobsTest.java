/*
 * Drives the main menu and the in-game menu with key presses and follows each screen they open and
 * back. waitForMenu tells the two menus apart by their mode field: 0 is the main menu and 1 the
 * in-game menu. Some tests restart the MIDlet to check what its record stores keep. Others call
 * pauseApp and startApp directly to check that the game loop and the mission clock stop and
 * resume.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.dralelio.mobile.Fly_SubmarineN60.Fly_SubmarineN60;
import com.nokia.mid.sound.Sound;

/** The menus, the screens they open, and the host pausing the program. */
public class MenuJobsTest {

    private static void waitForMenu(final int mode) {
        Phone.waitFor("menu " + mode, new Phone.Check() {
            public boolean ok() {
                Displayable d = Phone.current();
                // Both the type and the mode must match, because the same MenuScreen class serves
                // both menus.
                return d instanceof Fly_SubmarineN60.MenuScreen && Phone.state(d, "mode") == mode;
            }
        });
    }

    private static Fly_SubmarineN60.MenuScreen menu() {
        return (Fly_SubmarineN60.MenuScreen) Phone.current();
    }

    @Test
    public void mainMenuWrapsOpensItsScreensAndExits() {
        Phone.startToMenu();
        Phone.press(Phone.UP);
        // Up from item 0 wraps to item 4, so the main menu has five items.
        assertEquals("up from Start wraps to About", 4, menu().selected);
        Phone.press(Phone.DOWN);
        assertEquals(0, menu().selected);
        // '8' moves down like the arrow key, to item 1, and '5' opens it.
        Phone.press('8');
        Phone.press('5');
        Phone.waitForHighScores();
        Phone.press(Phone.SOFT_RIGHT);
        waitForMenu(0);
        assertEquals("back on High scores", 1, menu().selected);
        Phone.press(Phone.DOWN);
        // Item 2 is opened with the left soft key, which selects like '5'.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(Fly_SubmarineN60.OptionsScreen.class);
        Phone.press(Phone.SOFT_RIGHT);
        waitForMenu(0);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Two more downs reach item 4, whose text screen is checked below.
        Phone.press('5');
        Phone.waitForScreen(Fly_SubmarineN60.TextScreen.class);
        assertTrue(((Fly_SubmarineN60.TextScreen) Phone.current()).lines[0].startsWith("示例"));
        Phone.press(Phone.SOFT_RIGHT);
        waitForMenu(0);
        // The right soft key on the main menu ends the program.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the program ends", new Phone.Check() {
            public boolean ok() {
                return Phone.midlet() == null;
            }
        });
    }

    @Test
    public void highScoresAreKeptAcrossStarts() {
        Fly_SubmarineN60 first = Phone.startToMenu();
        // The insert writes to the store, so the restarted MIDlet reads Kim back as both the top
        // row and the remembered player name.
        first.highScores.insert("Kim", 420);
        Fly_SubmarineN60 second = Phone.restartToMenu();
        assertEquals("Kim", second.highScores.getName(0));
        assertEquals(420, second.highScores.getScore(0));
        assertEquals("Kim", second.playerName);
        Phone.press(Phone.DOWN);
        Phone.press('5');
        Phone.waitForHighScores();
        Phone.press(Phone.SOFT_RIGHT);
        waitForMenu(0);
    }

    @Test
    public void soundSettingIsSavedAndSilencesTheNextStart() {
        Fly_SubmarineN60 first = Phone.startToMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press('5');
        Phone.waitForScreen(Fly_SubmarineN60.OptionsScreen.class);
        // '5' on the options screen turns sound off and saves the setting.
        Phone.press('5');
        assertFalse(first.isSoundOn());
        Phone.press(Phone.SOFT_RIGHT);
        waitForMenu(0);

        Fly_SubmarineN60 second = Phone.restartToMenu();
        assertFalse("restored", second.isSoundOn());
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(SubmarineCanvas.class);
        assertTrue("no effect plays", ((SubmarineCanvas) Phone.current()).sndStart.getState() != Sound.SOUND_PLAYING);
    }

    @Test
    public void helpWrapsScrollsAndGoesBackToTheMenuItCameFrom() {
        Phone.startToMenu();
        // Up twice from item 0 goes to 4 and then to 3, the help item.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press('5');
        Phone.waitForScreen(Fly_SubmarineN60.TextScreen.class);
        Fly_SubmarineN60.TextScreen help = (Fly_SubmarineN60.TextScreen) Phone.current();
        assertTrue("wrapped into many lines", help.lines.length > 6);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, Phone.state(help, "scrollPos"));
        Phone.press(Phone.UP);
        assertEquals(1, Phone.state(help, "scrollPos"));
        Phone.press(Phone.SOFT_RIGHT);
        waitForMenu(0);
        assertEquals("back on Help", 3, menu().selected);

        // startGame restarts the MIDlet. In a game the right soft key opens the in-game menu, and
        // help opened from there returns to that menu, not the main one.
        Phone.startGame();
        Phone.press(Phone.SOFT_RIGHT);
        waitForMenu(1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press('5');
        Phone.waitForScreen(Fly_SubmarineN60.TextScreen.class);
        Phone.press(Phone.SOFT_RIGHT);
        waitForMenu(1);
    }

    @Test
    public void inGameMenuPausesContinuesAndExits() {
        final SubmarineCanvas game = Phone.startGame();
        Phone.press(Phone.SOFT_LEFT);
        waitForMenu(1);
        long clock = ((Long) Phone.get(game, "missionStartTime")).longValue();
        long frozen = ((Long) Phone.get(game, "currentTime")).longValue();
        Phone.sleep(600);
        assertEquals("loop paused", frozen, ((Long) Phone.get(game, "currentTime")).longValue());
        Phone.press('5');
        Phone.waitForScreen(SubmarineCanvas.class);
        Phone.sleep(100);
        // Continuing moves missionStartTime forward by at least the 600 ms paused, so the mission
        // clock leaves out the pause.
        long credited = ((Long) Phone.get(game, "missionStartTime")).longValue() - clock;
        assertTrue("paused time credited to the clock: " + credited, credited >= 600);
        assertTrue("runs again", ((Long) Phone.get(game, "currentTime")).longValue() > frozen);

        Phone.press(Phone.SOFT_RIGHT);
        waitForMenu(1);
        // Item 3 of the in-game menu exits, which also stops the game's loop.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press('5');
        Phone.waitFor("the program ends", new Phone.Check() {
            public boolean ok() {
                return Phone.midlet() == null && !game.running;
            }
        });
    }

    @Test
    public void endGameFromTheInGameMenuShowsResultsThenTheGameOverFlow() {
        final SubmarineCanvas game = Phone.startGame();
        Phone.press(Phone.SOFT_LEFT);
        waitForMenu(1);
        // Item 1 ends the game. The canvas comes back with its results panel, screenState 3, which
        // may take up to 10 s to type out before '5' leads to the high scores.
        Phone.press(Phone.DOWN);
        Phone.press('5');
        Phone.waitForScreen(SubmarineCanvas.class);
        assertEquals("results panel", 3, Phone.state(game, "screenState"));
        Phone.waitFor("results typed", new Phone.Check() {
            public boolean ok() {
                return Phone.state(game, "subState") == 3;
            }
        }, 10000);
        Phone.press('5');
        Phone.waitForHighScores();
        assertFalse(game.running);
    }

    @Test
    public void hostPauseStopsTheLoopAndTheClockUntilStartApp() throws Exception {
        final SubmarineCanvas game = Phone.startGame();
        Fly_SubmarineN60 midlet = Phone.midlet();
        // pauseApp is called as the host would call it. The 300 ms sleep lets the loop stop before
        // the clock fields are sampled.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        Phone.sleep(300);
        long clock = ((Long) Phone.get(game, "missionStartTime")).longValue();
        long frozen = ((Long) Phone.get(game, "currentTime")).longValue();
        Phone.sleep(500);
        assertEquals("loop stopped", frozen, ((Long) Phone.get(game, "currentTime")).longValue());
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Phone.sleep(100);
        assertTrue("clock credited", ((Long) Phone.get(game, "missionStartTime")).longValue() - clock >= 500);
        assertTrue("loop runs", ((Long) Phone.get(game, "currentTime")).longValue() > frozen);
        // Resuming a game goes straight back to it instead of replaying the logos.
        assertTrue("the game, not the logos", Phone.current() == game);
    }

    @Test
    public void hostPauseAtTheMainMenuKeepsOneMenuAnimation() throws Exception {
        Fly_SubmarineN60 midlet = Phone.startToMenu();
        Thread animation = (Thread) Phone.get(menu(), "thread");
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        // At the main menu, resuming replays the three logos, each skipped with '5'. Afterwards
        // the menu must run either its old animation thread or a new one, with the old one ended.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        for (int i = 0; i < 3; i++) {
            Phone.waitForScreen(Fly_SubmarineN60.LogoScreen.class);
            Phone.press('5');
        }
        waitForMenu(0);
        assertTrue("one animation thread", Phone.get(menu(), "thread") == animation || !animation.isAlive());
    }
}
