/*
 * Runs the real MIDlet in MicroEmulator's headless launcher at 176 by 208 and drives it as a user
 * would. Key presses go through the emulator's display access, and each is followed by a short
 * sleep so the MIDlet's threads can handle it. waitFor polls a Check until it holds or a time
 * limit passes. Private fields and methods are reached by reflection, which is how the tests read
 * state and how frame() steps a paused game by hand. start() boots the emulator once and later
 * restarts the MIDlet inside it, so record stores persist between tests.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import com.dralelio.mobile.Fly_SubmarineN60.Fly_SubmarineN60;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless launcher, as the phone starts it, and
 * presses keys on whatever screen it shows.
 */
public final class Phone {

    /**
     * Key codes as the emulated device sends them; digits, '*' and '#' are passed as their
     * characters.
     */
    public static final int UP = -1, DOWN = -2, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Headless.main boots the emulator only once per JVM; later starts go through initMIDlet.
     */
    private static boolean booted;

    private Phone() {
    }

    /** Starts the MIDlet, or starts it anew in the same phone, so record stores are kept. */
    public static synchronized Fly_SubmarineN60 start() {
        Fly_SubmarineN60 old = midlet();
        // Stops the old game's loop so that it does not run beside the new MIDlet.
        if (old != null && get(old, "game") != null) {
            ((SubmarineCanvas) get(old, "game")).setRunning(false);
        }
        if (!booted) {
            booted = true;
            Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "176", "208",
                "com.dralelio.mobile.Fly_SubmarineN60.Fly_SubmarineN60"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        Fly_SubmarineN60 m = midlet();
        // A missing or unchanged current MIDlet means the start failed.
        if (m == null || m == old) {
            throw new AssertionError("the MIDlet did not start");
        }
        return m;
    }

    /** Starts the MIDlet with no saved high scores or settings, up to the main menu. */
    public static Fly_SubmarineN60 startToMenu() {
        // Deleting these stores first means no high scores or settings carry over from an earlier
        // test.
        String[] stores = {"hsl", "setup"};
        for (int i = 0; i < stores.length; i++) {
            try {
                RecordStore.deleteRecordStore(stores[i]);
            } catch (Exception none) {
                // nothing saved yet
            }
        }
        return restartToMenu();
    }

    /** Starts the MIDlet again, keeping its record stores, and skips the logos with key presses. */
    public static Fly_SubmarineN60 restartToMenu() {
        Fly_SubmarineN60 m = start();
        // Three logo screens come up in turn, and '5' skips each one.
        for (int i = 0; i < 3; i++) {
            waitFor("logo " + i, new Check() {
                public boolean ok() {
                    return current() instanceof Fly_SubmarineN60.LogoScreen;
                }
            });
            press('5');
        }
        waitFor("main menu", new Check() {
            public boolean ok() {
                return current() instanceof Fly_SubmarineN60.MenuScreen;
            }
        });
        return m;
    }

    /** From the main menu: starts a game and closes the first briefing; returns the game. */
    public static SubmarineCanvas startGame() {
        final Fly_SubmarineN60 m = startToMenu();
        press(SOFT_LEFT);
        final SubmarineCanvas[] game = new SubmarineCanvas[1];
        waitFor("briefing", new Check() {
            public boolean ok() {
                game[0] = (SubmarineCanvas) get(m, "game");
                // subState 9 is where the first briefing waits for its key.
                return game[0] != null && current() == game[0] && ((Number) get(game[0], "subState")).intValue() == 9;
            }
        });
        press('5');
        waitFor("mission 1", new Check() {
            public boolean ok() {
                return ((Number) get(game[0], "screenState")).intValue() == 0;
            }
        });
        return game[0];
    }

    /**
     * A started game with its loop paused, so that each frame() is one step of it. Every enemy
     * but the first count is cleared away, and the supply boats are moved far off.
     */
    public static SubmarineCanvas pausedGame(int count) {
        SubmarineCanvas game = startGame();
        // pauseGame stops the loop, and the sleep gives its thread time to stop before the test
        // steps frames itself.
        game.pauseGame();
        sleep(150);
        // Only the first count enemies stay in play.
        game.enemyCount = count;
        Bomb[] boats = (Bomb[]) get(game, "boats");
        for (int i = 0; i < boats.length; i++) {
            // Each boat gets its own spot near (-880, -880), 20 units apart and far from the sub.
            boats[i].setTarget(-880, -880 + 20 * i);
        }
        return game;
    }

    /** Places enemy i at (x, y), standing still, firing at the sub within range. */
    public static Creature enemy(SubmarineCanvas game, int i, int x, int y, int range) {
        Creature c = ((Creature[]) get(game, "enemyShips"))[i];
        c.configure(x, y, 0, 30, 100, range, 520, 0, 0, 0, 900, 0);
        // A fireCooldown of 0 lets the enemy fire on the first frame that its range allows.
        c.fireCooldown = 0;
        return c;
    }

    private static Image screen;

    /** One step of the game loop and one paint of the game screen, as the phone runs them. */
    public static void frame(SubmarineCanvas game) {
        // updateGame is private, so it is called by reflection. The paint goes to one off-screen
        // image, made on first use and kept for pixel().
        call(game, SubmarineCanvas.class, "updateGame");
        if (screen == null) {
            screen = Image.createImage(176, 208);
        }
        game.paint(screen.getGraphics());
    }

    public static void frames(SubmarineCanvas game, int n) {
        for (int i = 0; i < n; i++) {
            frame(game);
        }
    }

    /** The colour of a pixel of the last frame painted. */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha so that colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    public static int state(Object game, String name) {
        return ((Number) get(game, name)).intValue();
    }

    public static void waitForScreen(final Class type) {
        waitFor(type.getName(), new Check() {
            public boolean ok() {
                return type.isInstance(current());
            }
        });
    }

    public static void waitForHighScores() {
        waitFor("high scores", new Check() {
            public boolean ok() {
                // The high score screen is matched by class name, since it is not referenced by
                // type here.
                return current() != null && current().getClass().getName().endsWith("HighScoreCanvas");
            }
        });
    }

    public static Fly_SubmarineN60 midlet() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m instanceof Fly_SubmarineN60 ? (Fly_SubmarineN60) m : null;
    }

    public static Displayable current() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m == null ? null : Display.getDisplay(m).getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /** Presses and releases a key as the device sends it, and waits until it is handled. */
    public static void press(int keyCode) {
        hold(keyCode);
        release(keyCode);
    }

    public static void hold(int keyCode) {
        display().keyPressed(keyCode);
        settle();
    }

    public static void release(int keyCode) {
        display().keyReleased(keyCode);
        settle();
    }

    /** Chooses the command labelled label on the current screen. */
    public static void command(String label) {
        Displayable d = current();
        // The screen's commands are read by reflection. The first one whose label matches is sent
        // as if chosen, and if none matches the test fails.
        Vector commands = (Vector) call(d, Displayable.class, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private static void settle() {
        // A fixed 60 ms gives the emulator time to deliver the key before the test goes on.
        sleep(60);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public interface Check {
        boolean ok();
    }

    public static void waitFor(String what, Check check) {
        // The default limit is 5 s.
        waitFor(what, check, 5000);
    }

    public static void waitFor(String what, Check check, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Polls every 20 ms. On timeout the message names what was awaited and the screen then
        // showing.
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen: " + current());
            }
            sleep(20);
        }
    }

    /** Reads a field of the program's own objects, private ones included. */
    public static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class c, String name) {
        // Walks up the superclasses, so fields declared in a parent class are found too.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    public static Object call(Object o, Class c, String name) {
        try {
            // Looks the no-argument method up on class c rather than on o's own class, so a
            // private method of a parent class can be reached. Any failure is rethrown as a
            // RuntimeException.
            Method m = c.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
