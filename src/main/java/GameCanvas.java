/*
 * Drives the game: a full-screen MIDP canvas whose own thread resets and repaints the current
 * scene about every 40 ms, and turns key and touch input into codes for that scene. The static
 * scene gets reset, paint and handleKey calls, so swapping it changes which screen runs. Hiding
 * the canvas sets a pause flag that replaces painting with a fixed pause screen and holds back
 * keys until the right soft key (-22) clears it. Touches become synthetic key codes fed through
 * keyPressed, so they follow the same mapping and pause rules as real keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Current scene; static so other classes can swap it, and read by the loop thread on every
     * frame.
     */
    public static GameScreen scene;
    private Thread gameThread;
    /**
     * Set by hideNotify and cleared only in keyPressed; showNotify leaves it set, so the game
     * stays paused after returning.
     */
    private boolean paused;
    private static long frameStart = 0;
    private static long frameTime = 0;
    private int gameAction;
    /**
     * Target frame length in milliseconds; 40 gives about 25 frames per second.
     */
    private static int frameInterval = 40;

    GameCanvas() {
        scene = null;
        this.gameThread = null;
        this.gameAction = 0;
        // The scene is assigned before the thread starts, so run never calls reset on null.
        scene = new GameMenuScreen(100);
        this.setFullScreenMode(true);
        System.out.println("getwidth" + this.getWidth() + "   getHeight " + this.getHeight());
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
        }
        this.gameThread.start();
    }

    protected final void hideNotify() {
        this.paused = true;
        if (GameScreen.soundEnabled) {
            GameScreen.stopMusic();
        }
    }

    protected final void showNotify() {
    }

    public final void paint(final Graphics graphics) {
        graphics.setFont(GameScreen.smallFont);
        // While paused the scene is not painted at all: the screen is cleared to black and the two
        // labels are drawn in white (-1 has every colour bit set), one centred and one at the
        // bottom-right corner.
        if (this.paused) {
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            String pauseText = "\u6682\u505c";
            String returnText = "\u8fd4\u56de";

            graphics.setColor(-1);
            final int textWidth = graphics.getFont().stringWidth(pauseText);
            final int lineHeight = graphics.getFont().getHeight() + 2;
            graphics.drawString(pauseText, GameScreen.screenWidth - textWidth >> 1, GameScreen.screenHeight - lineHeight >> 1, 0);
            graphics.drawString(returnText, GameScreen.screenWidth - textWidth, GameScreen.screenHeight - lineHeight, 0);
            return;
        }
        scene.paint(graphics);
        MMORPGMidlet.isV8Note = true;
    }

    protected final void keyPressed(int keyCode) {
        try {
            // getGameAction can throw for a code the device does not know; the catch then maps the
            // raw codes itself.
            this.gameAction = this.getGameAction(keyCode);
            // soft keys become -21 (left) and -22 (right), everything else its game action; a key
            // with no game action (the digits) keeps its code for GameScreen.mapKeyCode
            if (Math.abs(keyCode) != 21 && Math.abs(keyCode) != 6) {
                if (Math.abs(keyCode) != 22 && Math.abs(keyCode) != 7) {
                    keyCode = this.gameAction != 0 ? this.gameAction : keyCode;
                } else {
                    keyCode = -22;
                }
            } else {
                keyCode = -21;
            }
        } catch (Exception ex) {
            // Fallback mapping follows the MIDP Canvas constants: -1 to UP (1), -2 to DOWN (6), -3
            // to LEFT (2), -4 to RIGHT (5), -5 to FIRE (8), and -6 and -7 to the soft keys; any
            // other code passes on unchanged.
            switch (keyCode) {
                case -1:
                    keyCode = 1;
                    break;
                case -2:
                    keyCode = 6;
                    break;
                case -3:
                    keyCode = 2;
                    break;
                case -4:
                    keyCode = 5;
                    break;
                case -5:
                    keyCode = 8;
                    break;
                case -6:
                    keyCode = -21;
                    break;
                case -7:
                    keyCode = -22;
                    break;
            }
        }
        // While paused no key reaches the scene; only -22 unpauses, and music restarts only if
        // sound is on and GameState.state is none of the listed states.
        if (this.paused) {
            if (keyCode == -22) {
                if (GameState.state != 10 && GameState.state != 0 && GameState.state != 1 && GameState.state != 2 && GameState.state != 4 && GameState.state != 6 && GameState.state != 5 && GameState.state != 8 && GameScreen.soundEnabled) {
                    GameScreen.resumeMusic();
                }
                this.paused = false;
            }
            return;
        }
        scene.handleKey(keyCode);
    }

    public final void keyReleased(final int keyCode) {
        try {
            // Only records the game action; nothing is forwarded to the scene on release.
            this.gameAction = this.getGameAction(keyCode);
        } catch (Exception ex) {
        }
    }

    protected final void pointerPressed(final int x, final int y) {
        // A touch within 50 px of the bottom-left or bottom-right corner acts as the left or right
        // soft key, reaching keyPressed as -6 or -7 and ending up as -21 or -22.
        if (x > 1 && x < 50 && y > GameScreen.screenHeight - 50 && y < GameScreen.screenHeight) {
            keyPressed(-6);
        } else if (x > GameScreen.screenWidth - 50 && x < GameScreen.screenWidth && y > GameScreen.screenHeight - 50 && y < GameScreen.screenHeight) {
            keyPressed(-7);
        }
    }

    /**
     * Touch regions here go through the full keyPressed path. 48, 53, 55, 57 and 35 are the key
     * codes for 0, 5, 7, 9 and #.
     */
    public final void pointerReleased(int x, int y) {
        if (x > 159 && x < 204 && y < 74 && y > 2) {
            System.out.println("33333");
            this.keyPressed(-3);
        } else if (x > 0 && x < 60 && y > 197 && y < 255) {
            System.out.println("6666666");
            this.keyPressed(-6);
        } else if (x > 0 && x < 60 && y > 390 && y < 229) {
            System.out.println("7777777");
            this.keyPressed(-7);
        } else if (x > 204 && x < 270 && y > 66 && y < 119) {
            System.out.println("111111");
            this.keyPressed(-1);
        } else if (x > 91 && x < 173 && y > 66 && y < 119) {
            System.out.println("222222");
            this.keyPressed(-2);
        } else if (x > 159 && x < 204 && y > 119 && y < 184) {
            System.out.println("44444444");
            this.keyPressed(-4);
        }
        // Each region from here returns after sending its keys, so at most one of these regions
        // fires per touch.
        if (x > 102 && x < 153 && y > 519 && y < 567) {
            this.keyPressed(-5);
            return;
        }
        if (x > 156 && x < 204 && y > 468 && y < 518) {
            this.keyPressed(-6);
            return;
        }
        if (x > 155 && x < 204 && y > 572 && y < 621) {
            this.keyPressed(-7);
            return;
        }
        if (x > 210 && x < 261 && y > 518 && y < 570) {
            this.keyPressed(55);
            this.keyPressed(53);
            return;
        }
        if (x > 280 && x < 320 && y > 472 && y < 520) {
            this.keyPressed(48);
            return;
        }
        if (x > 280 && x < 320 && y > 562 && y < 612) {
            this.keyPressed(55);
            return;
        }
        if (x > 20 && x < 66 && y > 472 && y < 520) {
            this.keyPressed(57);
            return;
        }
        if (x > 20 && x < 66 && y > 562 && y < 612) {
            this.keyPressed(35);
        }

    }

    public final void run() {
        try {
            while (MMORPGMidlet.active) {
                GameCanvas.frameStart = System.currentTimeMillis();
                // reset runs before each repaint, and serviceRepaints blocks until paint has
                // finished, so the measured frame time covers both.
                scene.reset();
                this.repaint();
                this.serviceRepaints();
                // Example: a frame that took 15 ms sleeps the remaining 25 ms; one that took 40 ms
                // or more still sleeps a fixed 10 ms so other threads get time.
                if ((GameCanvas.frameTime = System.currentTimeMillis() - GameCanvas.frameStart) < GameCanvas.frameInterval) {
                    GameCanvas.frameTime = GameCanvas.frameInterval - GameCanvas.frameTime;
                } else {
                    GameCanvas.frameTime = 0L;
                }
                if (GameCanvas.frameTime > 0L) {
                    Thread.sleep(GameCanvas.frameTime);
                } else {
                    Thread.sleep(10L);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
