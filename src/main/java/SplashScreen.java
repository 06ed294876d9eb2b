/*
 * Runs the startup sequence on its own thread: a logo for two seconds, a sound prompt that waits
 * for a soft key or touch, then a timed animation stepped row by row through the frames table,
 * after which the display goes to MMORPGMidlet.canvas. The static flags showingLogo, showingMenu
 * and running select the phase; run clears showingLogo and running, while keyPressed clears
 * showingMenu and records the sound choice in other classes. paint draws whatever phase the flags
 * select, and a paused flag, set by hideNotify once started is true, swaps in a pause screen until
 * any key is pressed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

//过场动画
public final class SplashScreen extends Canvas implements Runnable {
	private int screenWidth;
	private int screenHeight;
	private MIDlet midlet;
	private Displayable nextDisplay;
	/**
	 * Sound choice from the prompt; releaseImages closes the player only when it is true.
	 */
	private static boolean soundEnabled = false;
	/**
	 * These phase flags are static, so their values outlive this instance.
	 */
	private static boolean running = true;
	private static boolean showingLogo = true;
	private static boolean showingMenu = true;
	private Image logoImage;
	private Image soundPrompt;
	private boolean started = false;
	private boolean paused = false;
	private int softLeftKey = -21;
	private int softRightKey = -22;
	private int gameAction;
	private volatile Thread thread;
	private long lastFrameTime = 0L;
	private static int frameDelay = 40;
	private Image logo51 = null;
	private Image logo52 = null;
	private Player player;
	private Image background = null;
	private Image[] logos;
	/**
	 * Current row of frames, advanced by run and read by paint.
	 */
	private static int animFrame = 0;
	private int[] xPositions;
	private int[] offsets;
	private int[] types;
	/**
	 * Each row holds three (kind, value) pairs, one per column, then the delay in milliseconds at
	 * index 6. Kind -1 skips the column, 3 and 4 draw logos[3] or logos[4] at the first or third
	 * column's x, 5 picks an image by matching the value against types, and other kinds draw
	 * logos[kind] centred at y = value + 155.
	 */
	private int[][] frames;

	public SplashScreen(MIDlet midlet, Displayable nextDisplay) {
		int[] startOffsets = new int[]{16, 12, 2, -8, -12};
		this.xPositions = new int[]{48, 120, 190};
		this.offsets = new int[]{16, 14, 5, 1, -3, -2, 2};
		this.types = new int[]{18, 15, -2, 0};
		// The first row is held 500 ms and the last 1000 ms; every other row uses frameDelay.
		this.frames = new int[][]{{2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 500}, {2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], frameDelay}, {2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], frameDelay}, {2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], frameDelay, 2}, {-1, this.types[0], -1, this.types[0], -1, this.types[0], frameDelay}, {-1, this.types[0], 5, this.types[0], -1, this.types[0], frameDelay}, {-1, this.types[0], 5, this.types[1], -1, this.types[0], frameDelay}, {-1, this.types[0], 5, this.types[2], -1, this.types[0], frameDelay}, {-1, this.types[0], 5, this.types[3], -1, this.types[0], frameDelay}, {-1, this.types[0], 5, this.types[0], -1, this.types[0], frameDelay}, {-1, this.types[0], 5, this.types[1], 5, this.types[0], frameDelay, 1}, {-1, this.types[0], 5, this.types[2], 5, this.types[1], frameDelay}, {5, this.types[0], 5, this.types[3], 5, this.types[2], frameDelay}, {5, this.types[1], 5, this.types[0], 5, this.types[3], frameDelay}, {5, this.types[2], 5, this.types[1], 5, this.types[0], frameDelay}, {5, this.types[3], 5, this.types[2], 5, this.types[1], frameDelay}, {5, this.types[0], 5, this.types[3], 5, this.types[2], frameDelay}, {5, this.types[1], 5, this.types[0], 5, this.types[3], frameDelay}, {5, this.types[2], 2, this.offsets[0], 5, this.types[0], frameDelay}, {5, this.types[3], 2, this.offsets[1], 5, this.types[1], frameDelay}, {5, this.types[0], 2, this.offsets[2], 5, this.types[2], frameDelay}, {5, this.types[1], 2, this.offsets[3], 5, this.types[3], frameDelay}, {5, this.types[2], 2, this.offsets[4], 5, this.types[0], frameDelay}, {5, this.types[3], 2, this.offsets[5], 5, this.types[1], frameDelay}, {3, this.offsets[0], 2, this.offsets[6], 5, this.types[2], frameDelay}, {3, this.offsets[1], 2, this.offsets[6], 5, this.types[3], frameDelay}, {3, this.offsets[2], 2, this.offsets[6], 5, this.types[0], frameDelay}, {3, this.offsets[3], 2, this.offsets[6], 5, this.types[1], frameDelay}, {3, this.offsets[4], 2, this.offsets[6], 5, this.types[2], frameDelay}, {3, this.offsets[5], 2, this.offsets[6], 5, this.types[3], frameDelay}, {4, this.offsets[0], 2, this.offsets[6], 3, this.offsets[6], frameDelay}, {4, this.offsets[1], 2, this.offsets[6], 3, this.offsets[6], frameDelay}, {4, this.offsets[2], 2, this.offsets[6], 3, this.offsets[6], frameDelay}, {4, this.offsets[6], 2, this.offsets[6], 3, this.offsets[6], 1000}};
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.nextDisplay = nextDisplay;
		this.screenWidth = GameScreen.screenWidth;
		this.screenHeight = GameScreen.screenHeight;
		this.loadImages();

		// The MIDI player is realized and prefetched up front; any failure is swallowed and leaves
		// player null.
		try {
			this.player = Manager.createPlayer(this.midlet.getClass().getResourceAsStream("/sound1.mid"), "audio/midi");
			this.player.realize();
			this.player.prefetch();
		} catch (Exception e) {
		}

		// Making the canvas current and starting the thread here means run begins at once with the
		// logo phase.
		Display.getDisplay(this.midlet).setCurrent(this);
		this.thread = new Thread(this);
		this.thread.start();
	}

	protected final void hideNotify() {
		// Pausing applies only after paint's final branch has set started; earlier hides change
		// nothing.
		if (this.started) {
			this.paused = true;

			try {
				if (GameScreen.isSoundEnabled() && this.player != null) {
					this.player.stop();
				}
			} catch (Exception e) {
			}
		}
	}

	protected final void showNotify() {
	}

	public final void pointerPressed(int x, int y) {
		if (showingMenu) {
			// Touch: a 50-pixel square at the bottom-left acts as the left soft key and one at the
			// bottom-right as the right soft key, only while the prompt is shown.
			if (x > 1 && x < 50 && y > GameScreen.screenHeight - 50 && y < GameScreen.screenHeight) {
				this.keyPressed(-6);
			} else {
				if (x > GameScreen.screenWidth - 50 && x < GameScreen.screenWidth && y > GameScreen.screenHeight - 50 && y < GameScreen.screenHeight) {
					this.keyPressed(-7);
				}

			}
		}
	}

	protected final void pointerReleased(int x, int y) {
	}

	public final void keyPressed(int keyCode) {
		try {
			// Codes ±21 and ±6 become the left soft code -21, ±22 and ±7 the right soft code -22,
			// and anything else is replaced by its game action.
			this.gameAction = this.getGameAction(keyCode);
			if (Math.abs(keyCode) != 21 && Math.abs(keyCode) != 6) {
				if (Math.abs(keyCode) != 22 && Math.abs(keyCode) != 7) {
					keyCode = this.gameAction;
				} else {
					keyCode = -22;
				}
			} else {
				keyCode = -21;
			}
		} catch (Exception e) {
			// getGameAction throws for codes it does not know, so common negative codes are mapped
			// by hand: -1 to UP (1), -2 to DOWN (6), -3 to LEFT (2), -4 to RIGHT (5), -5 to FIRE
			// (8), and -6/-7 to the soft codes.
			if (keyCode == -1) {
				keyCode = 1;
			}

			if (keyCode == -2) {
				keyCode = 6;
			}

			if (keyCode == -3) {
				keyCode = 2;
			}

			if (keyCode == -4) {
				keyCode = 5;
			}

			if (keyCode == -5) {
				keyCode = 8;
			}

			if (keyCode == -6) {
				keyCode = -21;
			}

			if (keyCode == -7) {
				keyCode = -22;
			}
		}
		// While paused any key resumes; the right soft key also restarts the music when sound is
		// on.
		if (this.paused) {
			if (keyCode == this.softRightKey) {
				if (GameScreen.isSoundEnabled()) {
					try {
						if (this.player != null) {
							this.player.start();
							System.out.println("00");
						}

						System.out.println("01");
					} catch (Exception e) {
					}
				}

			}

			this.paused = false;
		} else {
			// At the prompt the left soft key turns sound on and the right turns it off; either
			// clears showingMenu, releasing run's polling loop into the animation, and other keys
			// do nothing.
			if (showingMenu) {
				if (keyCode != this.softLeftKey && keyCode != -6) {
					if (keyCode == this.softRightKey || keyCode == -7) {
						soundEnabled = false;
						running = true;
						showingMenu = false;
						MainPopupScreen.soundSetting = 1;
						GameScreen.setSoundEnabled(false);
						GameMenuScreen.sharedCounter = 0;
					}

				} else {
					soundEnabled = true;
					running = true;
					showingMenu = false;
					// soundSetting is 0 for sound on and 1 for off, and sharedCounter is the
					// reverse.
					MainPopupScreen.soundSetting = 0;
					GameScreen.setSoundEnabled(true);
					GameMenuScreen.sharedCounter = 1;
				}
			}

		}
	}

	public final void keyReleased(int keyCode) {
	}

	public final void paint(Graphics g) {
		if (this.paused) {
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			g.setColor(-1);
			String pauseText = "暂停";
			String returnText = "返回";
			int textWidth = g.getFont().stringWidth(pauseText);
			int textHeight = g.getFont().getHeight() + 2;
			// Subtraction binds tighter than the shift, so each coordinate is (screen size - text
			// size) / 2, centring the pause text.
			g.drawString(pauseText, GameScreen.screenWidth - textWidth >> 1, GameScreen.screenHeight - textHeight >> 1, 0);
			g.drawString(returnText, GameScreen.screenWidth - textWidth, GameScreen.screenHeight - textHeight, 0);
		} else {
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			if (showingLogo) {
				g.setColor(0);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
				// Anchor 3 is HCENTER | VCENTER, centring the logo on screen.
				g.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, 3);
			} else if (showingMenu) {
				g.setColor(0);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
				g.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, 3);
				// Anchor 36 is BOTTOM | LEFT, pinning the prompt to the bottom-left corner.
				g.drawImage(this.soundPrompt, 0, this.screenHeight, 36);
			} else if (running) {
				g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
				g.setColor(0);
				g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
				g.drawImage(this.background, this.screenWidth / 2, this.screenHeight / 2, 3);

				for (int column = 0; column < 3; ++column) {
					if (this.frames[animFrame][column << 1] != -1) {
						int x = this.xPositions[column];
						if (this.frames[animFrame][column << 1] == 3) {
							x = this.xPositions[0];
						} else if (this.frames[animFrame][column << 1] == 4) {
							x = this.xPositions[2];
						}

						if (this.frames[animFrame][column << 1] == 5) {
							// With types[0] or types[2] it draws logo51 or logo52 anchored TOP |
							// HCENTER (17) at fixed heights, 1 pixel left in the second and third
							// columns; with types[1] it draws logos[5] at y 155, and with types[3]
							// nothing.
							int[] xAdjust = new int[]{0, -1, -1};
							if (this.frames[animFrame][(column << 1) + 1] == this.types[0]) {
								g.drawImage(this.logo51, x + xAdjust[column], 128, 17);
							} else if (this.frames[animFrame][(column << 1) + 1] == this.types[1]) {
								g.drawImage(this.logos[this.frames[animFrame][column << 1]], x, 155, 3);
							} else if (this.frames[animFrame][(column << 1) + 1] == this.types[2]) {
								g.drawImage(this.logo52, x + xAdjust[column], 127, 17);
							}
						} else {
							g.drawImage(this.logos[this.frames[animFrame][column << 1]], x, this.frames[animFrame][(column << 1) + 1] + 100 + 55, 3);
						}
					}
				}
			} else {
				// Reached once running is false: clears the screen and sets started, which lets
				// hideNotify pause.
				g.setColor(0);
				g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
				MMORPGMidlet.isV8Note = true;
				this.started = true;
			}
		}

	}

	private synchronized void stopThread() {
		if (this.thread != null) {
			this.thread = null;
		}

	}

	public final void run() {
		try {
			if (showingLogo) {
				this.repaint();
				this.serviceRepaints();
				Thread.sleep(2000L);
				showingLogo = false;
			}

			// Polls every 200 ms until keyPressed clears showingMenu.
			while (showingMenu) {
				this.repaint();
				this.serviceRepaints();
				Thread.sleep(200L);
			}

			while (running) {
				// Music starts on the first frame when sound is on; otherwise the player is closed
				// and dropped.
				if (animFrame == 0) {
					try {
						if (GameScreen.isSoundEnabled()) {
							if (this.player != null) {
								this.player.start();
							}
							
						} else {
							this.player.close();
							this.player = null;
						}
					} catch (Exception e) {
					}
				}

				this.repaint();
				this.serviceRepaints();
				long elapsed;
				// If less than frameDelay has passed since the last frame, sleep the rest: 15 ms
				// elapsed gives a 25 ms sleep.
				if (this.lastFrameTime != 0L && (elapsed = System.currentTimeMillis() - this.lastFrameTime) < frameDelay) {
					Thread.sleep(frameDelay - elapsed);
				}

				this.lastFrameTime = System.currentTimeMillis();
				// While paused the row does not advance, so the animation resumes where it
				// stopped; otherwise the row's own delay is slept, and stepping past the last row
				// ends the loop.
				if (!this.paused) {
					try {
						Thread.sleep(this.frames[animFrame][6]);
						++animFrame;
						if (animFrame >= this.frames.length) {
							running = false;
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// Runs however the loop exits and ends on MMORPGMidlet.canvas.
			this.stopThread();
			// A supplied nextDisplay is made current here, then replaced by the setCurrent call at
			// the end of this block.
			if (this.nextDisplay != null) {
				Display.getDisplay(this.midlet).setCurrent(this.nextDisplay);
				this.releaseImages();
			}
			MMORPGMidlet.MIDlet_index=1;
			releaseImages();
			Display.getDisplay(this.midlet).setCurrent(MMORPGMidlet.canvas);

		}

	}

	/**
	 * A missing resource stops loading at that point; the later images stay null and only a
	 * message is printed.
	 */
	private void loadImages() {
		try {
			this.logoImage = Image.createImage("/gameLogo.png");
			this.soundPrompt = Image.createImage("/soundAsk.png");
			this.background = Image.createImage("/bg.png");
			this.logos = new Image[6];

			for (int i = 0; i < 6; ++i) {
				this.logos[i] = Image.createImage("/logo" + i + ".png");
			}

			this.logo51 = Image.createImage("/logo51.png");
			this.logo52 = Image.createImage("/logo52.png");
		} catch (Exception e) {
			System.out.println("there is a error when init");
		}

	}

	/**
	 * Drops every image reference; the player is cleared either way but closed only when the
	 * prompt turned sound on.
	 */
	private void releaseImages() {
		try {
			this.logoImage = null;
			this.soundPrompt = null;
			this.background = null;
			this.logos = null;
			this.logo51 = null;
			this.logo52 = null;
			if (soundEnabled) {
				this.player.close();

			}

			this.player = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
