package com.dralelio.mobile.Fly_SubmarineN60;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.SubmarineCanvas;
import unnamed.HighScoreTable;
import unnamed.TextWrapper;

/**
 * The main MIDlet class.
 */
public class Fly_SubmarineN60 extends MIDlet implements CommandListener {

    /** Hold the MIDlet singleton. */
    private static Fly_SubmarineN60 instance;
    /** Menu screen index for return from other screens. */
    private int lastMenuIndex;
    /** Options screen. */
    private OptionsScreen options;
    /** Screen for display text. */
    private TextScreen textScreen;
    /** Main menu panel image. */
    private Image panelImage;
    /** Background tile image. */
    private Image bgTile;
    /** Background image for bottom. */
    private Image bgBottom;
    /** Button menu image. */
    private Image buttonImage;
    /** Options gauge image. */
    private Image gaugeImage;
    /** Gauge arrow image. */
    private Image gaugeArrow;
    /** The main menu. */
    private MenuScreen menu;
    /** Game screen. */
    private SubmarineCanvas game;

    /**
     * The game tries to save these settings in the default record store.
     * Format:<br>
     * soundOn[0] - sound
     */
    private boolean[] soundOn = new boolean[]{true};
    /** Table of high scores. */
    public HighScoreTable highScores = null;
    /** Player's last Name. */
    public String playerName;
    private int score;
    /** Occurs when game has ended. */
    private boolean gameOver;
    /** Flag that indicates whether the game is active. */
    private boolean gameActive;

    private Sound beep;

    /** Message screen for display when loading. */
    private FullCanvas waitingScreen = new FullCanvas() {

        public void paint(Graphics g) {
            drawBackground(g, this);
            g.setColor(0x000077);
            // The text is centred horizontally, with its bottom edge at half the screen height.
            g.drawString("请等待...", getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    };

    /**
     * Creates a new instance of the class and sets the instance to this
     * instance.
     */
    public Fly_SubmarineN60() {

        // Set first, because the static exit() and the inner screens reach the MIDlet through this
        // field.
        instance = this;

        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        // Restore settings from record store
        try {
            // The "setup" store holds one record with a single boolean, the sound flag. If the
            // store is empty or can't be read, sound stays on.
            rs = RecordStore.openRecordStore("setup", true);
            //Read data from the RecordStore.
            if (rs.getNumRecords() > 0) {
                // This format must match what OptionsScreen writes: one writeBoolean in record 1.
                byte[] data = rs.getRecord(1);
                // Now create a new ByteArrayInputStream, then read it.
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);

                soundOn[0] = dis.readBoolean();
                dis.close();
                bais.close();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Error RS Setup");
        }

        try {
            beep = new Sound(440, 200);

            // Load images.
            panelImage = Image.createImage("/images/menu_panel.png");
            bgTile = Image.createImage("/images/menu_bg0.png");
            bgBottom = Image.createImage("/images/menu_bg1.png");
            buttonImage = Image.createImage("/images/menu_button.png");
            gaugeImage = Image.createImage("/images/barom.png");
            gaugeArrow = Image.createImage("/images/barom_arr.png");
        } catch (Exception e) {
        }

        //Prepare high scores table
        highScores = new HighScoreTable("hsl", 5);
        //Take the default player name from the scores table
        playerName = highScores.getTitle();

        menu = new MenuScreen();
    }

    /**
     * Start the midlet.
     */
    public void startApp() {

        // startApp is called both at launch and on resume. An active game is resumed, and
        // otherwise the logo sequence starts.
        if (gameActive) {
            game.resumeGame();
        } else {
            showLogo();
        }

    }

    /** 
     * 停止所有的背景音效。
     */
    public void stopSounds() {
        // Stop all sounds.
        try {
            // An exception from any sound skips the checks on the rest of them. It is swallowed so
            // that starting a new sound still goes ahead.
            if (game.sndStart.getState() == Sound.SOUND_PLAYING) {
                game.sndStart.stop();
            }
            if (game.sndBomb.getState() == Sound.SOUND_PLAYING) {
                game.sndBomb.stop();
            }
            if (game.sndLaunch.getState() == Sound.SOUND_PLAYING) {
                game.sndLaunch.stop();
            }
            if (game.sndExplode.getState() == Sound.SOUND_PLAYING) {
                game.sndExplode.stop();
            }
            if (game.sndAlarm.getState() == Sound.SOUND_PLAYING) {
                game.sndAlarm.stop();
            }
            if (game.sndIntro.getState() == Sound.SOUND_PLAYING) {
                game.sndIntro.stop();
            }
            if (game.sndBonus.getState() == Sound.SOUND_PLAYING) {
                game.sndBonus.stop();
            }
            if (game.sndLose.getState() == Sound.SOUND_PLAYING) {
                game.sndLose.stop();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Play a sound. If there any sound playing stops them.
     * @param sound The sound to play.
     */
    public void playSound(Sound sound) {
        // game.soundBusy guards this method against re-entry. A call made while another is still
        // stopping or starting sounds returns at once. The flag is always cleared again at the
        // end, whether or not sound is on.
        if (game.soundBusy) {
            return;
        }
        game.soundBusy = true;
        if (isSoundOn()) {
            // Any sound already playing is stopped before the new one starts. Only one effect
            // plays at a time.
            stopSounds();
            game.onIdle();
            try {
                sound.play(1);
            } catch (Exception ignore) {
            }
        }
        game.soundBusy = false;
    }

    public void playLoseSound() {
        playSound(game.sndLose);
    }

    /**
     * Handle MIDP events.
     * @param cmd The command.
     * @param disp The displayable the command came from.
     */
    public void commandAction(Command cmd, Displayable disp) {
		// 这儿只是针对这两个命令的处理
        if (cmd.getCommandType() == Command.EXIT) {
            exit();
        } else if (cmd.getCommandType() == Command.BACK) {
            System.out.println("call showMenuScree from Fly_Submarine60.commandAction()");
            showMenu();
        }
    }

    public boolean isSoundOn() {
        return soundOn[0];
    }

    /** 显示logo界面。 */
    public void showLogo() {
        LogoScreen logoScreen = new LogoScreen();
        Display.getDisplay(this).setCurrent(logoScreen);
        logoScreen.start();
        logoScreen = null;
    }

    /** 开始新游戏。 */
    public void startNewGame() {
        // This runs on its own thread so the waiting screen can show while the game canvas is
        // built. The canvas is created only once and reused by later games.
        new Thread() {

            public void run() {
                showWaiting();
                if (game == null) {
                    game = new SubmarineCanvas(instance);
                }
                // Set before startGame(), so that a pause or showMenu() during startup treats the
                // game as active.
                gameActive = true;
                game.startGame();
                Display.getDisplay(instance).setCurrent(game);
            }
        }.start();
    }

    /**
     * Show the high score screen. Can be called directly from menu.
     */
    public void showHighScores() {

        class HighScoreCanvas extends FullCanvas {

            private boolean active = true;

            public void activate() {
                active = true;
            }

            public void deactivate() {
                active = false;
            }

            public void keyPressed(int keyCode) {
                // Only the right soft key (-7) leaves this screen.
                if (keyCode == -7) {
                    System.out.println("call showMenuScree from CanvasHighScore.keyPressed()");
                    showMenu();
                } else {
                    return;
                }
            }

            public void paint(Graphics g) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0xffffff);
                g.fillRect(0, 0, getWidth(), getHeight());

                g.setColor(0x000077);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));

                // Draw background image.
                g.drawImage(panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                // The <= adds one tile to cover a partial tile at the right edge. For example,
                // width 176 with 40 px tiles draws i = 0..4, which is 200 px.
                for (int i = 0; i <= getWidth() / bgTile.getWidth(); i++) {
                    g.drawImage(bgTile, i * bgTile.getWidth(), panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }

                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString("—-最高战绩—-", getWidth() / 2, 50, Graphics.HCENTER | Graphics.TOP);

                g.setColor(0xff0000);
                // The score line and the red row are shown only after a game. The cursor row marks
                // the table entry for that score.
                if (score > 0) {
                    g.drawString("得分： " + score, getWidth() / 2, 50 + 15, Graphics.TOP | Graphics.HCENTER);
                }

                for (int i = 0; i < highScores.rowsPerPage; i++) {
                    g.setColor(0x000077);
                    if (score > 0 && highScores.cursor == i) {
                        g.setColor(0xff0000);
                    }
                    // Rows start 85 px from the top, 16 px apart. For example, row 2 is at y 117.
                    g.drawString(highScores.getName(i) + " " + highScores.getScore(i), getWidth() / 2, 50 + 35 + 16 * i, Graphics.TOP | Graphics.HCENTER);
                }

                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

                g.setColor(0x000088);
                // The button is anchored at the bottom right corner, and the label is centred 32
                // px in from the right edge, over it.
                g.drawImage(buttonImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString("返回", getWidth() - 32, getHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);

            }

        }
        HighScoreCanvas canvasHighScore = new HighScoreCanvas();
        if (gameOver) {
            canvasHighScore.deactivate();
        } else {
            canvasHighScore.activate();
        }

        Display.getDisplay(this).setCurrent(canvasHighScore);
        canvasHighScore = null;

    }

    /** Show the waiting screen. */
    public void showWaiting() {
        Display.getDisplay(this).setCurrent(waitingScreen);
    }

    /**
     * Pause the MIDlet.
     */
    public void pauseApp() {
        // Only an active game is paused, because game may still be null before the first game.
        if (gameActive) {
            game.pauseGame();
        }
        notifyPaused();
    }

    /**
     * Returns to the game screen and resumes the game.
     */
    public void showGame() {
        Display.getDisplay(instance).setCurrent(game);
        game.resumeGame();
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Tries to destroy the MIDlet. If this fails, regardless of the reason,
     * it exits otherwise with extreme prejudice.
     */
    public static void exit() {
        try {
            instance.destroyApp(true);
        } catch (Exception noCare) {
        }
        // notifyDestroyed ends the MIDlet even if destroyApp threw an exception.
        instance.notifyDestroyed();
        instance = null;
    }

    public void openInGameMenu() {
        showInGameMenu();
    }

    /**
     * Ends the game and shows the name entry or the high score screen.
     * @param score The final score.
     */
    public void gameOver(int score) {
        // Cleared first, so that leaving the high score or name screens goes to the main menu and
        // not the in-game menu.
        gameActive = false;
        System.out.println("midlet.gameOver(score)...");
        this.score = score;
        // Set the game state as over
        gameOver = true;
        // Check if the players score qualifies for the high score table.
        if (highScores.qualifies(score)) {
            System.out.println("Before setRecord()...");
            // If it does set a new record and show the name entry screen.
            showNameEntry();
        } else {
            // If it doesn't show the high scores screen.
            System.out.println("Before setHighScoreScreen()...");
            showHighScores();
        }
    }

    /**
     * Shows a name entry screen to enter the players name.
     */
    public void showNameEntry() {
        gameActive = false;
        // Prefilled with the table's default name, at most 8 characters.
        TextBox nameBox = new TextBox("输入姓名：", highScores.getTitle(), 8, TextField.ANY);
        final Command selectCommand = new Command("选择", Command.OK, 1);
        final TextBox fnameBox = nameBox;
        nameBox.addCommand(selectCommand);
        nameBox.setCommandListener(new CommandListener() {

            public void commandAction(Command command, Displayable displayable) {
                if (command == selectCommand) {
                    // The insert runs off the command thread behind the waiting screen. The 250 ms
                    // sleep keeps that screen visible briefly before the table updates.
                    new Thread() {

                        public void run() {
                            showWaiting();
                            playerName = fnameBox.getString();
                            try {
                                // Milliseconds to wait
                                Thread.currentThread().sleep(250);
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                            // score is the value stored by gameOver(int), not the local argument.
                            highScores.insert(playerName, score);
                            showHighScores();
                        }
                    }.start();
                }
            }
        });
        Display.getDisplay(this).setCurrent(nameBox);
        nameBox = null;
    }

    /**
     * Main and in-game menu with an animated selection arrow.
     */
    public class MenuScreen extends FullCanvas implements Runnable {

        /** Frame index in frame sequence. */
        private int frame;
        /** Frame sequence for control panel animation. */
        private final byte frameStart = 3;
        private final byte frameEnd = 4;
        private final byte[] frameSeq = new byte[]{0, 1, 2, 3, 2, 1};
        private boolean stopRequested;
        /** Holds main menu items. */
        private String[][] items = new String[][]{
            {"开始", "高分榜", "选项", "帮助", "关于"},
            {"继续游戏", "结束游戏", "帮助", "退出"}
        };
        /** Soft key names. */
        private String[][] softKeys = new String[][]{
            {"选择", "退出"},
            {"选择", ""}
        };
        public int selected;
        private int menuX;
        private Thread thread;
        /** Menu mode: main or ingame. */
        private byte mode;
        private int lastKey;

        /** Create new MenuScreen instance. */
        public MenuScreen() {
        }

        /** Display the menu. */
        public void show(byte mode, int selected) {
            // selected is assigned after initMenu, because initMenu resets it to 0.
            Display.getDisplay(instance).setCurrent(this);
            initMenu(mode);
            this.selected = selected;
            startAnimation();
        }

        private void initMenu(byte mode) {
            System.out.println("MenuScreen.init(" + mode + ")");
            this.mode = mode;
            selected = 0;
            frame = 0;
            // Items are laid out from a third of the screen width. For example, width 176 gives
            // menuX 58, text at x 64 and the gauge at x 18.
            menuX = getWidth() / 3;
            System.out.println("---------------------------------------");
            System.out.println("initMenuX = " + menuX);
        }

        public void showNotify() {
        }

        public void hideNotify() {
        }

        public void keyPressed(int keyCode) {
            lastKey = keyCode;
            // In both modes, up and down wrap around the item list. In main mode, 0 is Start and 4
            // is About. In in-game mode, 0 is Continue and 3 is Exit.
            if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
                selected = selected > 0 ? selected - 1 : items[mode].length - 1;
                repaint();
            } else if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
                selected = selected < items[mode].length - 1 ? selected + 1 : 0;
                repaint();
            } else if (keyCode == -6 || keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == FIRE) {
                if (mode == 0) {
                    // Only the main menu records its position, so returning from help, options or
                    // high scores puts the arrow back on the item that opened them.
                    lastMenuIndex = selected;
                }
                stopAnimation();
                System.gc();
            } else if (mode == 0 && keyCode == -7) {
                lastMenuIndex = selected;
                stopAnimation();
                System.gc();
            } else {
                return;
            }
        }

        public void paint(Graphics g) {

            drawBackground(g, this);

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            // Draw menu buttons.
            for (int i = 0; i < items[mode].length; i++) {
                // Items are spaced 23 px apart below the panel. For example, with a 40 px panel,
                // item 2 has its text baseline at 40 + 69 = 109.
                int y = panelImage.getHeight() + 23 * (i + 1);

                g.setColor(0x000077);
                g.drawString(items[mode][i], menuX + 6, y, Graphics.BOTTOM | Graphics.LEFT);

                // The gauge image is a vertical strip of three equal frames, and the clip shows
                // one frame height. Drawing it one frame higher shows the middle frame. For
                // example, a 60 px image gives 20 px frames, and rows 20 to 39 are shown.
                g.setClip(menuX - 40, y - 22, gaugeImage.getWidth(), gaugeImage.getHeight() / 3);
                g.drawImage(gaugeImage, menuX - 40, y - 22 - gaugeImage.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
                // The arrow image is a strip of four frames. The selected item cycles through
                // frameSeq (0,1,2,3,2,1), and the other items always show frame 1.
                g.setClip(menuX - 20, panelImage.getHeight() + 23 * (i + 1) - 18, gaugeArrow.getWidth(), gaugeArrow.getHeight() / 4);
                if (i == selected) {
                    g.drawImage(gaugeArrow, menuX - 20, panelImage.getHeight() + 23 * (i + 1) - 18 - (gaugeArrow.getHeight() / 4) * frameSeq[frame], Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(gaugeArrow, menuX - 20, panelImage.getHeight() + 23 * (i + 1) - 18 - gaugeArrow.getHeight() / 4, Graphics.TOP | Graphics.LEFT);
                }
                // The clip is reset after each item, so the next item's text is not cut off by the
                // narrow image clip.
                g.setClip(0, 0, getWidth(), getHeight());
            }

            g.setClip(0, 0, getWidth(), getHeight());
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

            g.setColor(0x000088);
            // A soft key with an empty label draws no button. The in-game menu uses this for its
            // right key.
            if (softKeys[mode][0].length() > 0) {
                g.drawImage(buttonImage, 32, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString(softKeys[mode][0], 32, getHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (softKeys[mode][1].length() > 0) {
                g.drawImage(buttonImage, getWidth() - 32, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString(softKeys[mode][1], getWidth() - 32, getHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);
            }

        }

        /**
         * Create new animation thread and start it.
         */
        public void startAnimation() {
            // A thread still running, as after a host pause and resume, is kept, so only one
            // runs the chosen action.
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        }

        /**
         * Stop current animation.
         */
        public void stopAnimation() {
            stopRequested = true;
            thread = null;
            System.gc();
        }

        /**
         * Animation thread; runs the chosen menu action once stopped.
         */
        public void run() {
            stopRequested = false;
            while (!stopRequested) {
                if (++frame >= frameSeq.length) {
                    frame = 0;
                }
                repaint();
                // This forces each frame to paint before the sleep. At 100 ms per step, one full
                // arrow cycle of 6 frames takes about 600 ms.
                serviceRepaints();
                try {
                    Thread.currentThread().sleep(100);
                } catch (Exception e) {
                }
            }
            // The menu action runs here, on the animation thread, only after keyPressed has set
            // stopRequested. keyPressed itself never opens another screen. lastKey tells an exit
            // by the right soft key apart from a selection.
            if (mode == 0) {
				// Handle main menu.

                if (lastKey == -7) {
                    exit();
                } else {
                    switch (selected) {
                        case 0:
                            startNewGame();
                            break;
                        case 1:
                            gameOver = false;
                            score = 0;
                            instance.showHighScores();
                            break;
                        case 2:
                            instance.showOptions();
                            break;
                        case 3:
                            instance.showHelp();
                            break;
                        case 4:
                            instance.showAbout();
                            break;
                    }
                }
            } else {
				// Handle in game menu.

                switch (selected) {
                    case 0:
                        instance.showGame();
                        break;
                    case 1:
                        game.showGameOver();
                        break;
                    case 2:
                        instance.showHelp();
                        break;
                    case 3:
                        // The game loop is stopped before the MIDlet is destroyed.
                        game.setRunning(false);
                        exit();
                        break;
                }
            }
        }
    }

    /**
     * Show the help textual info.
     */
    public void showHelp() {
        if (textScreen == null) {
            textScreen = new TextScreen();
        }
        textScreen.setText(
                "你 指 挥 的 潜 艇 被 任 命 切 断 敌 人 的 海 上 运 输 补 给 线 。 穿 越 冰 冷 的 北 大 西 洋 ， 你 将 遇 到 数 量 远 多 于 己 方 的 敌 舰 ， 但 是 ， 潜 艇 优 秀 的 隐 蔽 性 将 帮 助 你 完 成 这 项 任 务 。 要 有 效 的 使 用 数 量 有 限 的 鱼 雷 ， 敌 舰 的 火 力 也 将 很 容 易 将 你 送 入 海 底 。 前 进 ， 潜 艇 指 挥 官 ， 延 续 型 潜 艇 的 英 勇 神 话 ！"
                + "\n\n2/上 方 向 键 - 向 上 移 动"
                + "\n4/左 方 向 键 - 向 左 移 动"
                + "\n6/右 方 向 键 - 向 右 移 动"
                + "\n8/下 方 向 键 - 向 下 移 动"
                + "\n左 功 能 键 - 返 回 主 菜 单"
                + "\n5/方 向 键 - 开 火");
        // Help keeps the main menu position. About does not set it.
        textScreen.returnIndex = lastMenuIndex;
        Display.getDisplay(this).setCurrent(textScreen);
        System.gc();
        textScreen.repaint();
    }

    /**
     * Show the about textual info.
     */
    public void showAbout() {
        if (textScreen == null) {
            textScreen = new TextScreen();
        }
        textScreen.setText(
                "示例-中国地区发行商\nwww.publisher.example\n客服e-mail:\nsupport@publisher.example\n000-00000000"
                + "\n\n公司： Example Studio"
                + "\n版本： 1.1"
                + "\n信息： www.developer.example"
                + "\nCopyright © 2004\n Example Studio BV");
        Display.getDisplay(this).setCurrent(textScreen);
        System.gc();
        System.out.println("call textScreen.repaint()");
        textScreen.repaint();
    }

    /**
     * TextScreen displays helps and about info.
     */
    public class TextScreen extends FullCanvas {

        public String[] lines;
        private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        private int scrollPos = 0;
        private int textX = 25;
        private int textY = 50;
        private int lineHeight = 20;
        private int textAreaHeight = 12;
        private int textShift = 10;
        public int returnIndex;

        /**
         * Setup the screen.
         */
        public TextScreen() {
        }

        /**
         * Set the content of the screen.
         * @param text The text that will be shown.
         */
        public void setText(String text) {
            // Lines wrap to the width minus 20 px, and every new text starts at the top.
            lines = TextWrapper.wrap(text, font, getWidth() - 20);
            scrollPos = 0;
        }

        /**
         * Handle keystrokes.
         * @param keyCode The key code.
         */
        public void keyPressed(int keyCode) {
            if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
                scrollPos = scrollPos > 0 ? scrollPos - 1 : 0;
            } else if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
                // The screen shows 6 lines, so scrolling stops when the last line is in view. With
                // 6 or fewer lines it never scrolls.
                if (scrollPos < lines.length - 6) {
                    scrollPos++;
                }
            } else if (keyCode == -7) {
                System.out.println("call showMenuScree from TextScreen.keyPressed()");
                showMenu();
                return;
            }
            repaint();
        }

        /**
         * Draw on the GraphicsObject.
         * @param g The graphics to draw on.
         */
        public void paint(Graphics g) {
            drawBackground(g, this);
            g.setFont(font);
            g.setColor(0x000088);
            for (int i = scrollPos; i < scrollPos + 6; i++) {
                if (i < lines.length) {
                    // Lines are drawn at x 12 and y 50, 70, 90 and so on, 20 px apart.
                    g.drawString(lines[i], textX / 2, textY + lineHeight * (i - scrollPos), Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(0, 0, getWidth(), getHeight());
            g.setFont(font);
            g.setColor(0x000088);
            g.drawImage(buttonImage, getWidth() - 32, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("返回", getWidth() - 32, getHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Options screen.
     */
    public class OptionsScreen extends FullCanvas implements Runnable {

        /** Frame index in frame sequence. */
        private int frame;
        /** Frame sequence for control panel animation. */
        private final byte frameStart = 3;
        private final byte frameEnd = 4;
        private final byte[] frameSeq = new byte[]{0, 1, 2, 3, 2, 1};
        private boolean stopRequested;
        /** Holds option items. */
        private String[] items = new String[]{"声音"};
        /** Soft key names. */
        private String[] softKeys = new String[]{"选择", "返回"};
        private int selectedItem;
        private int menuX;
        private Thread thread;
        private int lastKey;

        /**
         * Setup the object.
         */
        public OptionsScreen() {
        }

        public void initScreen() {
            System.out.println("OptionsScreen.init()");
            selectedItem = 0;
            frame = 0;
            menuX = getWidth() / 3;
        }

        public void show() {
            initScreen();
            Display.getDisplay(instance).setCurrent(this);
            startAnimation();
        }

        public void showNotify() {
        }

        public void hideNotify() {
        }

        /**
         * Handle key strokes.
         * @param keyCode The key code.
         */
        public void keyPressed(int keyCode) {
            lastKey = keyCode;
            System.out.println("OptionsScreen.keyPressed(" + keyCode + ") " + (-1) + ":" + (-2));
            if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
                selectedItem = selectedItem > 0 ? selectedItem - 1 : items.length - 1;
            }
            if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
                selectedItem = selectedItem < items.length - 1 ? selectedItem + 1 : 0;
            }
            if (keyCode == -6 || keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == FIRE) {
                // soundOn is indexed by the option row, so items and soundOn must keep the same
                // length.
                soundOn[selectedItem] = !soundOn[selectedItem];
            }
            // The right soft key saves the setting, then stops the animation. Its run() then
            // returns to the menu. A failed save is ignored, and the new value still lasts for
            // this session.
            if (keyCode == -7) {
                RecordStore rs = null;
                ByteArrayOutputStream baos = null;
                DataOutputStream dos = null;
                try {
					/*
                     视为boolean写入（设置）。
                     */
                    rs = RecordStore.openRecordStore("setup", true);
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    // One boolean, read back by the constructor with readBoolean. Adding a field
                    // here means reading it there, in the same order.
                    dos.writeBoolean(soundOn[0]);
                    byte[] data = baos.toByteArray();
                    dos.close();
                    baos.close();
                    if (rs.getNumRecords() > 0) {
						//  Write this data out to the first RecordStore record.
                        //  Note that the record id starts from 1, not 0!

                        rs.setRecord(1, data, 0, data.length);
                    } else {
                        //Add the information as the first RecordStore record.

                        rs.addRecord(data, 0, data.length);
                    }
                    rs.closeRecordStore();

                } catch (Exception e) {
                    try {
                        rs.closeRecordStore();
                    } catch (Exception e1) {
                    }
                }
                stopAnimation();
                System.gc();
            }
        }

        public void paint(Graphics g) {
            drawBackground(g, this);

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            // Draw menu buttons.
            for (int i = 0; i < items.length; i++) {
                int y = panelImage.getHeight() + 23 * (i + 1);

                g.setColor(0x000077);
                g.drawString(items[i], menuX + 6, y, Graphics.BOTTOM | Graphics.LEFT);

                g.setClip(menuX - 40, y - 22, gaugeImage.getWidth(), gaugeImage.getHeight() / 3);
                if (soundOn[i]) {
                    // Gauge frame 0 shows sound on, and frame 2 shows sound off.
                    g.drawImage(gaugeImage, menuX - 40, y - 22 - 0 * gaugeImage.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(gaugeImage, menuX - 40, y - 22 - 2 * gaugeImage.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(menuX - 20, panelImage.getHeight() + 23 * (i + 1) - 18, gaugeArrow.getWidth(), gaugeArrow.getHeight() / 4);
                if (i == selectedItem) {
                    g.drawImage(gaugeArrow, menuX - 20, panelImage.getHeight() + 23 * (i + 1) - 18 - (gaugeArrow.getHeight() / 4) * frameSeq[frame], Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(gaugeArrow, menuX - 20, panelImage.getHeight() + 23 * (i + 1) - 18 - gaugeArrow.getHeight() / 4, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, getWidth(), getHeight());
            }

            g.setClip(0, 0, getWidth(), getHeight());
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

            g.setColor(0x000088);
            if (softKeys[0].length() > 0) {
                g.drawImage(buttonImage, 32, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString(softKeys[0], 32, getHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (softKeys[1].length() > 0) {
                g.drawImage(buttonImage, getWidth() - 32, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString(softKeys[1], getWidth() - 32, getHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);
            }

        }

        /**
         * Create new animation thread and start it.
         */
        public void startAnimation() {
            // A thread still running, as after a host pause and resume, is kept, so only one
            // runs the chosen action.
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        }

        /**
         * Stop current animation.
         */
        public void stopAnimation() {
            stopRequested = true;
            thread = null;
            System.gc();
        }

        /**
         * Animation thread.
         */
        public void run() {
            stopRequested = false;
            while (!stopRequested) {
                if (++frame >= frameSeq.length) {
                    frame = 0;
                }
                repaint();
                try {
                    Thread.currentThread().sleep(100);
                } catch (Exception e) {
                    System.out.println("OptionsScreen.run() Exception: " + e.getMessage());
                }
            }

            if (lastKey == -7) {
                System.out.println("call showMenuScree from OptionScreen.run()");
                showMenu();
            }
            System.out.println("OptionsScreen exits from run().");
        }
    }

    /**
     * Shows the main menu, or the in-game menu while a game is active.
     */
    public void showMenu() {
        // While a game is active, "back" from any screen leads to the in-game menu.
        if (!gameActive) {
            if (menu == null) {
                menu = new MenuScreen();
            }
            menu.show((byte) 0, lastMenuIndex);
            System.gc();
        } else {
            showInGameMenu();
        }
    }

    public void showInGameMenu() {
        if (menu == null) {
            menu = new MenuScreen();
        }
        // initMenu resets selected to 0, so the in-game menu always opens on Continue.
        // lastMenuIndex is left untouched for the main menu.
        menu.initMenu((byte) 1);
        menu.startAnimation();
        Display.getDisplay(this).setCurrent(menu);
        System.gc();
    }

    /**
     * Shows options screen.
     */
    public void showOptions() {
        if (options == null) {
            options = new OptionsScreen();
        }
        options.show();
        System.gc();
    }

    /**
     * Show a logo sequence.
     */
    public class LogoScreen extends FullCanvas implements Runnable {

        /** Index of the current image in the sequence. */
        private int index;
        private String[] images = new String[]{"/logo.png", "/logo2.png", "/splash.png"};
        private Image image;
        private long lastTick;
        private boolean stopped;
        private Thread thread;

        /**
         * Setup the object.
         */
        public LogoScreen() {
            // Starts at -1 so that the first nextFrame() call, made in run(), loads image 0.
            index = -1;
        }

        /**
         * Load the next image from the sequence and repaints the screen.
         */
        private void nextFrame() {
            // Called from both the key handler and the timer thread. Past the last image, the
            // timer stops and the main menu is shown.
            index++;
            if (index >= images.length) {
                stop();
                image = null;
                System.gc();
                System.out.println("call showMenuScree from LogoScreen.nextFrame()");
                showMenu();
            } else {
                try {
                    // If an image fails to load, the previous image stays on screen for this step.
                    image = Image.createImage(images[index]);
                } catch (Exception ignore) {
                }
                repaint();
            }

        }

        /**
         * Continue to the next image.
         * @param keyCode The key code.
         */
        public void keyPressed(int keyCode) {
            // Resetting the tick gives the image reached by a key press its full 3 seconds.
            lastTick = System.currentTimeMillis();
            nextFrame();
        }

        /**
         * Draw the image if it is present.
         * @param g The graphics object.
         */
        public void paint(Graphics g) {
            if (image != null) {
                g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
        }

        public void start() {
            if (thread != null) {
                stop();
                thread = null;
            }
            thread = new Thread(this);
            thread.start();
        }

        public void stop() {
            stopped = true;
        }

        /**
         * Run timer to change images to time intervals.
         */
        public void run() {
            stopped = false;
            lastTick = System.currentTimeMillis();
            nextFrame();
            while (!stopped) {
                // Checked every 100 ms, so each image stays up for a little over 3 seconds, about
                // 3.0 to 3.1 s.
                if ((System.currentTimeMillis() - lastTick) > 3 * 1000L) {
                    lastTick = System.currentTimeMillis();
                    nextFrame();
                }
                try {
                    Thread.currentThread().sleep(100);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Draws the menu background: panel, tiled strip and bottom image.
     * @param g The graphics to draw on.
     * @param c The canvas being painted.
     */
    private void drawBackground(Graphics g, FullCanvas c) {
        // The clip is reset first, because callers may have left it narrowed from an earlier draw.
        g.setClip(0, 0, c.getWidth(), c.getHeight());

        g.drawImage(panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i <= c.getWidth() / bgTile.getWidth(); i++) {
            g.drawImage(bgTile, i * bgTile.getWidth(), panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        // The bottom image is drawn last, at the left edge, over the tiled strip.
        g.drawImage(bgBottom, 0, panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);

    }

}
