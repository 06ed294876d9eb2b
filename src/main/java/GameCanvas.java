import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static GameScreen scene;
    private Thread gameThread;
    private boolean paused;
    private static long frameStart = 0;
    private static long frameTime = 0;
    private int gameAction;
    private static int frameInterval = 40;

    GameCanvas() {
        this.scene = null;
        this.gameThread = null;
        this.gameAction = 0;
        this.getWidth();
        this.scene = new GameMenuScreen(100);
        this.setFullScreenMode(true);
        System.out.println(new StringBuffer().append("getwidth").append(this.getWidth()).append("   getHeight ").append(this.getHeight()).toString());
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
        }
        this.gameThread.start();
    }

    protected final void hideNotify() {
        // showNotify does nothing, so the pause overlay stays up after the app returns until the
        // right soft key is pressed.
        this.paused = true;
        if (GameScreen.soundEnabled) {
            GameScreen.stopMusic();
        }
    }

    protected final void showNotify() {
    }

    public final void paint(final Graphics graphics) {
        graphics.setFont(GameScreen.smallFont);
        if (this.paused) {
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            final int n = -1;
            String text = "\u6682\u505c";
            String text2 = "\u8fd4\u56de";

            // -1 sets all colour bits, so the text is drawn in white on the black fill.
            graphics.setColor(n);
            final int middle = 0;
            final int stringWidth = graphics.getFont().stringWidth(text);
            final int n2 = graphics.getFont().getHeight() + 2;
            // Centres the first label: the free width and height are halved by the shift.
            final int n3 = GameScreen.screenWidth - stringWidth >> 1;
            final int n4 = GameScreen.screenHeight - n2 >> 1;
            graphics.drawString(text, n3, n4, middle);
            // Bottom-right corner, offset by the first label's width and line height.
            graphics.drawString(text2, GameScreen.screenWidth - stringWidth, GameScreen.screenHeight - n2, middle);
            return;
        }
        this.scene.paint(graphics);
        MMORPGMidlet.isV8Note = true;
    }

    protected final void keyPressed(int n) {
        try {
            // getGameAction throws for key codes the device does not map. The catch below then
            // translates raw codes -1..-7 into Canvas UP, DOWN, LEFT, RIGHT, FIRE and the soft-key
            // codes -21/-22.
            this.gameAction = this.getGameAction(n);
            // soft keys become -21 (left) and -22 (right), everything else its game action; a key
            // with no game action (the digits) keeps its code for GameScreen.mapKeyCode
            if (Math.abs(n) != 21 && Math.abs(n) != 6) {
                if (Math.abs(n) != 22 && Math.abs(n) != 7) {
                    n = this.gameAction != 0 ? this.gameAction : n;
                } else {
                    n = -22;
                }
            } else {
                n = -21;
            }
        } catch (Exception ex) {
            switch (n) {
                case -1:
                    n = 1;
                    break;
                case -2:
                    n = 6;
                    break;
                case -3:
                    n = 2;
                    break;
                case -4:
                    n = 5;
                    break;
                case -5:
                    n = 8;
                    break;
                case -6:
                    n = -21;
                    break;
                case -7:
                    n = -22;
                    break;
            }
        }
        // While paused, every key is swallowed. Only the right soft key (-22) unpauses, and it
        // resumes music only outside the listed GameState states.
        if (this.paused) {
            if (n == -22) {
                if (GameState.state != 10 && GameState.state != 0 && GameState.state != 1 && GameState.state != 2 && GameState.state != 4 && GameState.state != 6 && GameState.state != 5 && GameState.state != 8 && GameScreen.soundEnabled) {
                    GameScreen.resumeMusic();
                }
                this.paused = false;
            }
            return;
        }
        this.scene.handleKey(n);
    }

    public final void keyReleased(final int gameAction) {
        try {
            this.gameAction = this.getGameAction(gameAction);
        } catch (Exception ex) {
        }
    }

    protected final void pointerPressed(final int n, final int n2) {
        // A touch in these corners acts as the left or right soft key through the full keyPressed
        // path.
        if (n > 1 && n < 50 && n2 > GameScreen.screenHeight - 50 && n2 < GameScreen.screenHeight) {
            keyPressed(-6);
        } else if (n > GameScreen.screenWidth - 50 && n < GameScreen.screenWidth && n2 > GameScreen.screenHeight - 50 && n2 < GameScreen.screenHeight) {
            keyPressed(-7);
        }
    }

    /**
     * Touch regions here go through the full keyPressed path. 48, 53, 55, 57 and 35 are the key
     * codes for 0, 5, 7, 9 and #.
     */
    public final void pointerReleased(int n, int n2) {
        if (n > 159 && n < 204 && n2 < 74 && n2 > 2) {
            System.out.println("33333");
            this.keyPressed(-3);
        } else if (n > 0 && n < 60 && n2 > 197 && n2 < 255) {
            System.out.println("6666666");
            this.keyPressed(-6);
        } else if (n > 0 && n < 60 && n2 > 390 && n2 < 229) {
            System.out.println("7777777");
            this.keyPressed(-7);
        } else if (n > 204 && n < 270 && n2 > 66 && n2 < 119) {
            System.out.println("111111");
            this.keyPressed(-1);
        } else if (n > 91 && n < 173 && n2 > 66 && n2 < 119) {
            System.out.println("222222");
            this.keyPressed(-2);
        } else if (n > 159 && n < 204 && n2 > 119 && n2 < 184) {
            System.out.println("44444444");
            this.keyPressed(-4);
        }
        if (n > 102 && n < 153 && n2 > 519 && n2 < 567) {
            this.keyPressed(-5);
            return;
        }
        if (n > 156 && n < 204 && n2 > 468 && n2 < 518) {
            this.keyPressed(-6);
            return;
        }
        if (n > 155 && n < 204 && n2 > 572 && n2 < 621) {
            this.keyPressed(-7);
            return;
        }
        if (n > 210 && n < 261 && n2 > 518 && n2 < 570) {
            this.keyPressed(55);
            this.keyPressed(53);
            return;
        }
        if (n > 280 && n < 320 && n2 > 472 && n2 < 520) {
            this.keyPressed(48);
            return;
        }
        if (n > 280 && n < 320 && n2 > 562 && n2 < 612) {
            this.keyPressed(55);
            return;
        }
        if (n > 20 && n < 66 && n2 > 472 && n2 < 520) {
            this.keyPressed(57);
            return;
        }
        if (n > 20 && n < 66 && n2 > 562 && n2 < 612) {
            this.keyPressed(35);
        }

    }

    public final void run() {
        try {
            // The loop runs until MMORPGMidlet.active is cleared. Any exception ends it for good,
            // with no restart.
            while (MMORPGMidlet.active) {
                GameCanvas.frameStart = System.currentTimeMillis();
                // scene is assigned in the constructor before this thread starts, so it is never
                // null here.
                this.scene.reset();
                this.repaint();
                this.serviceRepaints();
                // Frame pacing with frameInterval 40: a 15 ms update and paint sleeps 25 ms, while
                // a frame of 40 ms or more still sleeps 10 ms before the next one.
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
