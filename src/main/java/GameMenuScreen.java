/*
 * Runs the title menu as two nested state machines. The static screenState picks the page: 8 is
 * the animated menu, 9 to 11 are sub-screens, 13 and 14 are fades, and 15 and 18 to 22 are
 * prompts. Within page 8, the static stage runs a fade in from black (12), a background scroll (0)
 * and the live menu (2). reset advances the animation one tick, paint draws the page and steps the
 * fade counter transition, and handleKey changes page or stage. The static prompt helpers,
 * screenState and stage are also reached through MainPopupScreen, so their values outlive any one
 * instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主菜单布局与动画帧控制。

public final class GameMenuScreen extends GameScreen {
	private boolean pendingBack = false;
	/**
	 * The flags name the slide direction of cursorY, not the list direction: key 2 (previous item)
	 * sets cursorMovingDown, key 5 (next item) sets cursorMovingUp, and reset clears each once
	 * cursorY is back at menuTop + 29.
	 */
	private boolean cursorMovingDown = false;
	private boolean cursorMovingUp = false;
	/**
	 * Sub-phase of page 8: 100 waits three ticks then goes to 12, 12 fades in from black then goes
	 * to 0, 0 scrolls the background then goes to 2, and 2 is the live menu.
	 */
	private static int stage;

	private int selectedIndex = 0;
	private Image menuBackground;
	private Image menuImage;
	private int menuTop = 67;
	private int menuBottom = 246;
	/**
	 * Resting slide position, 96 with menuTop 67; each move puts it 80 away and reset brings it
	 * back in 10 px steps, eight ticks per move.
	 */
	private int cursorY = this.menuTop + 29;
	private int cursorBaseY = this.menuBottom + 20;
	private int wordOffsetA = screenHeight - 20;
	private int wordOffsetB = screenHeight - 30;
	private int wordOffsetC = screenHeight - 15;
	private Image wordImage;
	private Image wordFrame;
	// 用于全屏黑色过场的“擦除”效果计数
	private int transition = 250;
	private int frameCounter;
	private Image background;
	/**
	 * Vertical offset of the background, 0 at first and negative during the scroll until the
	 * image's bottom edge meets the screen bottom.
	 */
	private int fadeOffset = 0;
	/**
	 * Ticks spent in stage 2; the menu is drawn and takes keys only from 20. textAlpha rises on
	 * even ticks 2, 4 … 20, so it reaches 10, full strength, on the very tick the menu appears.
	 */
	private int frameTicks = 0;
	private int textAlpha = 0;
	private int[] bounceOffsets = { 0, 1, 2, 2, 1, 0 };
	private int bounceIndex = 0;
	private int spareA = 0;
	private int scrollOffset = 0;
	public static int screenState;
	// 游戏关于
	private HelpScreen aboutScreen;
	private HelpScreen2 helpScreen;

	// 乐谱图鉴
	private FormationTutorial galleryScreen;

	// true=开 false=关
	private boolean soundOn = false;

	public static int sharedCounter;
//  离开页面的提示
	private static Image exitImage = null;

	/**
	 * Always begins page 8 at stage 12, whatever stage is passed. A failed load of the exit image
	 * only prints a message and leaves exitImage null, and a later constructor tries again.
	 */
	public GameMenuScreen(int stage) {
		screenState = 8;
		background = loadImage("bk");
		GameMenuScreen.stage = stage;
		if (exitImage == null)
			try {
				exitImage = Image.createImage("/Image/last.png");
			} catch (Exception e) {
				System.out.println("exit pic is error!!");
			}
		// A level below 6 that is neither 0 nor 1 preselects item 1; any other level is reset to 0
		// with item 0 selected.
		if(GameState.level!=0 && GameState.level<6 &&GameState.level !=1){
			this.selectedIndex = 1;
			GameMenuScreen.stage=12;
		}else{
			GameState.level=0;
			this.selectedIndex=0;
			GameMenuScreen.stage=12;
		}	
	}

	/**
	 * Returns a copy whose pixels are ANDed with an alpha byte of alphaLevel × 255 / 10 and full
	 * RGB. Level 5 gives 127, so an opaque pixel gets alpha 127; level 10 leaves opaque pixels
	 * opaque and level 0 makes every pixel transparent.
	 */
	private static Image tintImage(Image source, int alphaLevel) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getRGB(pixels, 0, width, 0, 0, width, height);
		int alphaMask = ((alphaLevel * 255) / 10) << 24;
		int colorMask = 0xFFFFFF;
		int combinedMask = alphaMask | colorMask;
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = pixels[i] & combinedMask;
		return Image.createRGBImage(pixels, width, height, true);
	}

	/** 处理按键输入，根据当前状态执行相应操作 */
	public final void handleKey(int keyCode) {

		int key = mapKeyCode(keyCode);
		switch (screenState) {

		case 8:
			switch (GameMenuScreen.stage) {
			case 0:
				break;

			case 1:
				break;
			case 2:

				if (this.frameTicks < 20) {
					break;
				}

				switch (screenState) {
				case 8:
					switch (key) {
					case -22:
						this.pendingBack = false;
						break;
					case -21:
					case 8: {
						//选择菜单
						switch (this.selectedIndex) {
						// New game: with a record in the "mmorpg" store it first asks to overwrite
						// (page 20); otherwise it clears the unlocked flags and level, creates the
						// save and fades into play.
						case 0:
						
							if(getRecordCount("mmorpg")>0){	
									screenState = 20;
									
							}else{
								for (int i = 0; i < FormationTutorial.unlocked.length; i++) {
									FormationTutorial.unlocked[i] = 0;
								
								}
								GameState.level = 0;
								this.transition = 0;
								this.loadOrCreateSave();
								screenState = 14;
								
							}
							System.out.println("=====================================");
							break;
						// Continue: loads the record and fades into play, or shows the no-record
						// page 21 when the store is empty.
						case 1:
							if(getRecordCount("mmorpg")>0){
								this.loadOrCreateSave();
								
								screenState = 14;
							}else{
							
								System.out.println("继续游戏=========");
								screenState = 21;
							}
							System.out.println("=====================================");
							break;
						case 2:
							System.out.println("乐谱图鉴========");
							// The gallery is built once, with item index 2, and later visits only
							// clear its pressCount.
							if (this.galleryScreen == null) {
								this.galleryScreen = new FormationTutorial(this.selectedIndex, -1);
							} else {
								this.galleryScreen.pressCount = 0;
							}
							this.transition = 0;
							screenState = 10;
							break;
						case 3:
							screenState = 15;
							break;
						case 4:
							screenState = 22;
							// Cleared so the sound dialog opens with 否 highlighted.
							this.soundOn = false;
							break;
						case 5:
							this.helpScreen = new HelpScreen2(this.selectedIndex);
							this.transition = 0;
							screenState = 9;
							System.out.println("游戏帮助==========");
							break;
						case 6:
							System.out.println("游戏关于===========");
							if (this.aboutScreen == null) {
								this.aboutScreen = new HelpScreen();
							}
							this.transition = 0;
							screenState = 11;
							break;
						case 7:
							System.out.println("退出游戏========");
							this.transition = 0;
							screenState = 18;
							break;
						case 16:
							screenState = 18;
							break;
						case 17:
							screenState = 19;
							break;
						}
						break;
					}
					// Moves to the previous item, wrapping 0 to 7, and sets cursorY to 16 so reset
					// slides it up to 96.
					case 2:
						this.cursorMovingDown = true;
						this.cursorMovingUp = false;
						this.cursorY = this.menuTop + 29 - 80;
						this.selectedIndex--;
						if (this.selectedIndex < 0) {
							this.selectedIndex = 7;
						}
						break;
					// Moves to the next item, wrapping 7 to 0, and sets cursorY to 176 so reset
					// slides it down to 96.
					case 5:
						this.cursorMovingUp = true;
						this.cursorMovingDown = false;
						this.cursorY = this.menuTop + 29 + 80;
						this.selectedIndex++;
						if (this.selectedIndex > 7) {
							this.selectedIndex = 0;
						}
						break;
					}
					break;
				}
				this.frameTicks = 20;
				break;

			case 3:

				break;
			case 4:

				break;
			case 5:

				break;
			case 6:

				break;
			case 7:

				break;
			default:
				break;
			}
			// The key that chose an item is spent here, so it does not also answer state 15 below.
			return;
		// Pages 9 to 11 pass every key to their sub-screen, even while the fade toward it is still
		// drawing.
		case 9:
			helpScreen.handleKey(key);
			return;
		case 10:
			galleryScreen.handleKey(key);

			return;

		case 11:
			aboutScreen.handleKey(key);
			return;

		case 15:
			break;
		case 21:

			switch (key) {

			case -22:
				screenState = 8;
				break;
			default:
				break;
			}
			return;
		// Overwrite prompt: -22 returns to the menu; -21 deletes the save, then starts a fresh
		// game the same way item 0 does with no record.
		case 20:

			if (key == -22) {
				screenState = 8;
			}
			if( key==-21){
				deleteSave();
				//存档清空
				for (int i = 0; i < FormationTutorial.unlocked.length; i++) {
					FormationTutorial.unlocked[i] = 0;
					
					
				}
				GameState.level = 0;
				loadOrCreateSave();
				
				this.transition = 0;
				screenState = 14;
				return;
				
			}
			
			return;

		// Keys 2 and 5 both just flip the choice; keys 8 and -22 both apply it and return to the
		// menu, starting music "2" when on and stopping music when off.
		case 22:
			// 切换开关
			if (key == 2) {
				this.soundOn = !this.soundOn;
			}
			// 切换开关
			else if (key == 5) {
				this.soundOn = !this.soundOn;
			}

			// 确定
			else if (key == 8) {
				screenState = 8;
				if (this.soundOn) {
					setSoundEnabled(true);
					playMusic("2", -1);
				}else{
					setSoundEnabled(false);
					stopMusic();
				}
			}

			// 返回
			else if (key == -22) {
				if (this.soundOn) {
					setSoundEnabled(true);
					playMusic("2", -1);
				}else{
					setSoundEnabled(false);
					stopMusic();
				}
				screenState = 8;
			}

			return;
		case 19:
			handleQuitKey(key);
			return;

		case 18:
			handleExitKey(key);
			return;

		default:
			return;
		}

		// Page 15: -22 returns to the menu; -21 sets openLinkOnQuit and quits.
		if (screenState == 15) {
			if (key == -22) {
				screenState = 8;
			}
			if (key == -21) {

				MMORPGMidlet.openLinkOnQuit = true;
				MMORPGMidlet.quitApp();
				return;

			}
		}

	}

	/** 主界面 点确定 */
	public static void handleExitKey(int key) {
		// Serves this menu's exit prompt and the popup's, told apart by screenState: on page 18,
		// -22 returns to the menu and -21 goes to the promotion page 19; otherwise -22 sends
		// MainPopupScreen back to its menu stage 10 and -21 to its promotion stage 7.
		if (screenState == 18) {
			if (key == -22) {
				screenState = 8;
			}
			if (key == -21) {
				screenState = 19;
			}
		} else {
			if (key == -22) {
				MainPopupScreen.stage = 10;
			}
			if (key == -21) {
				MainPopupScreen.stage = 7;
			}
		}
	}

	public static void handleQuitKey(int key) {
		// Every path taken by -22 or -21 ends in MMORPGMidlet.quitApp; -21 sets openLinkOnQuit
		// first, and other keys do nothing.
		if (screenState == 19) {
			if (key == -22) {
				screenState = 8;
				MMORPGMidlet.quitApp();
			}
			if (key == -21) {

				MMORPGMidlet.openLinkOnQuit = true;
				MMORPGMidlet.quitApp();

			}
		} else {
			if (key == -22) {
				MainPopupScreen.stage = 10;
				MMORPGMidlet.quitApp();
			}
			if (key == -21) {

				MMORPGMidlet.openLinkOnQuit = true;
				MMORPGMidlet.quitApp();

			}
		}
	}

	/**
	 * Returns true on every interval-th call and restarts the count; with interval 8 that is calls
	 * 8, 16, 24 and so on.
	 */
	private boolean tickFrames(int interval) {
		this.frameCounter++;
		if (this.frameCounter >= interval) {
			this.frameCounter = 0;
			return true;
		}
		return false;
	}

	/** 绘制界面内容（动画帧驱动） */
	public final void paint(Graphics g) {
		// Each page starts from a black screen, so the text-only prompts need no fill of their
		// own.
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		switch (screenState) {

		case 8:
			switch (stage) {
			case 0:
				drawBackground(g, this.background);
				return;
			case 2: {
				drawBackground(g, this.background);
				g.drawImage(this.wordFrame, 0, 0, 20);
				if (this.frameTicks < 20) {
					break;
				}
				// Pinning frameTicks at 20 keeps the key gate open without letting the count grow.
				this.frameTicks = 20;
				g.drawImage(this.menuBackground, 57, 256, 20);
				// While sliding, the item just left is drawn 70 px off on the side the cursor came
				// from: (selectedIndex + 7) % 8 after moving down the list, and (selectedIndex + 1) % 8
				// after moving up.
				if (this.cursorMovingUp) {
					drawFrame(this.menuImage, 0, this.cursorY - 70, this.cursorBaseY, this.menuImage.getWidth(), this.menuImage.getHeight() / 10, (this.selectedIndex + 7) % 8, g);
				} else if (this.cursorMovingDown) {
					drawFrame(this.menuImage, 0, this.cursorY + 70, this.cursorBaseY, this.menuImage.getWidth(), this.menuImage.getHeight() / 10,
							(this.selectedIndex + 1) % 8, g);
				}

				// menuImage is cut into ten equal rows and the row matching the item index is
				// drawn.
				drawFrame(this.menuImage, 0, this.cursorY, this.cursorBaseY, this.menuImage.getWidth(), this.menuImage.getHeight() / 10, this.selectedIndex, g);
				break;
			}
			case 12:
				// transition drops 5 per frame from 250 and the test is for exactly 0, so the
				// start must stay a multiple of 5; after 50 frames the menu images load and the
				// scroll begins.
				transition -= 5;
				drawBackground(g, this.background);
				drawTinted(transition, screenWidth, screenHeight, g);
				if (transition != 0) {
					break;
				}
				GameMenuScreen.stage = 0;
				this.wordImage = loadImage("word");
				this.menuBackground = loadImage("menuBk");
				this.menuImage = loadImage("menu");
				// textAlpha is still 0 here, so the first wordFrame is fully transparent.
				this.wordFrame = tintImage(this.wordImage, this.textAlpha);
				break;
			default:
				break;
			}
			return;
		// Pages 9 to 11 darken the menu by 20 per frame from 0 and show the sub-screen from the
		// 13th frame, when transition reaches 260.
		case 9:
			transition += 20;
			drawBackground(g, this.background);
			drawTinted(transition, screenWidth, screenHeight, g);
			if (transition < 250) {
				break;
			}
			helpScreen.paint(g);

			break;
		case 10:
			transition += 20;
			drawBackground(g, this.background);
			drawTinted(transition, screenWidth, screenHeight, g);
			if (transition < 250) {
				break;
			}
			galleryScreen.paint(g);
			break;
		

		case 11:
			transition += 20;
			drawBackground(g, this.background);
			drawTinted(transition, screenWidth, screenHeight, g);
			if (transition < 250) {
				break;
			}
			this.aboutScreen.paint(g);
			break;

		case 13:
			transition += 10;
			drawBackground(g, this.background);
			drawTinted(transition, screenWidth, screenHeight, g);
			if (transition < 250) {
				break;
			}
			MMORPGMidlet.quitApp();
			break;

		// Page 14 darkens by 30 per frame; on the 9th frame, at 270, it installs a new GameState
		// as GameCanvas.scene and drops this menu's images.
		case 14:
			transition += 30;
			drawBackground(g, this.background);
			drawTinted(transition, screenWidth, screenHeight, g);
			if (transition < 250) {
				break;
			}
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			GameCanvas.scene = new GameState();
			this.background = null;
			this.wordImage = null;
			this.menuBackground = null;
			this.menuImage = null;
			this.wordFrame = null;

			if (this.helpScreen != null) {
				this.helpScreen.release();
			} else {
				this.helpScreen = null;
			}
			
			if (this.galleryScreen != null) {
				this.galleryScreen.releaseImage();
			} else {
				this.galleryScreen = null;
			}

			break;
		case 15:
			g.drawImage(exitImage, 0, 0, 0);

			g.setColor(0x00ffffff);
			g.drawString("你确定要访问游戏", screenWidth / 2 - 60, screenHeight / 2 - 20, 0);
			g.drawString("频道并退出游戏吗？", screenWidth / 2 - 60, screenHeight / 2, 0);
			g.drawString("确定", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 18:
			paintExitConfirm(g);
			break;
		case 19:
			paintPromo(g);
			break;
		// The prompt sits at two fifths of the height, 128 on a 320 px screen; 是 and 否 are placed
		// one 是-width left and right of centre, and the chosen one is drawn again in red over the
		// white.
		case 22: {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);

			String prompt = "是否开启声音";
			int promptWidth = g.getFont().stringWidth(prompt);
			int lineHeight = g.getFont().getHeight() + 2;
			g.setColor(0x00FFFFFF);
			g.drawString(prompt, (screenWidth - promptWidth) >> 1, (screenHeight / 5) << 1, 0);

			String yes = "是";
			String no = "否";
			int yesWidth = g.getFont().stringWidth(yes);

			g.setColor(0x00FFFFFF);
			g.drawString(yes, ((screenWidth - yesWidth) >> 1) - yesWidth, ((screenHeight - lineHeight) >> 1) + lineHeight, 0);

			g.setColor(0x00FFFFFF);
			g.drawString(no, ((screenWidth - yesWidth) >> 1) + yesWidth, ((screenHeight - lineHeight) >> 1) + lineHeight, 0);

			if (this.soundOn) {
				g.setColor(0xFF0000);
				g.drawString(yes, ((screenWidth - yesWidth) >> 1) - yesWidth, ((screenHeight - lineHeight) >> 1) + lineHeight, 0);
			} else {
				g.setColor(0xFF0000);
				g.drawString(no, ((screenWidth - yesWidth) >> 1) + yesWidth, ((screenHeight - lineHeight) >> 1) + lineHeight, 0);
			}

			String back = "返回";
			int backWidth = g.getFont().stringWidth(back);
			g.setColor(0x00FFFFFF);
			g.drawString(back, screenWidth - backWidth, screenHeight - lineHeight, 0);

			break;
		}

		case 20: {
			
			
			String prompt = "是否覆盖存档";
			int lineHeight = g.getFont().getHeight() + 2;
			int promptWidth = g.getFont().stringWidth(prompt);
			g.setColor(0x00FFFFFF);
			g.drawString(prompt, (screenWidth - promptWidth) >> 1, (screenHeight - lineHeight) >> 1, 0);
			
			
			String confirm = "确定";
			String back = "返回";
			int confirmWidth = g.getFont().stringWidth(confirm);

			g.setColor(0x00FFFFFF);
			g.drawString(confirm, 1, screenHeight - lineHeight, 0);

			g.setColor(0x00FFFFFF);
			g.drawString(back, screenWidth - confirmWidth, screenHeight - lineHeight, 0);
			break;
		}
		
		case 21:
		{
			String prompt = "没有记录";
			int lineHeight = g.getFont().getHeight() + 2;
			int promptWidth = g.getFont().stringWidth(prompt);
			g.setColor(0x00FFFFFF);
			g.drawString(prompt, (screenWidth - promptWidth) >> 1, (screenHeight - lineHeight) >> 1, 0);
			
			String back = "返回";
			int backWidth = g.getFont().stringWidth(back);

			g.setColor(0x00FFFFFF);
			g.drawString(back, screenWidth - backWidth, screenHeight - lineHeight, 0);
			break;
		}
		}

	}

	/**
	 * Static so MainPopupScreen can show the same exit prompt; it paints the whole screen black
	 * first.
	 */
	public static void paintExitConfirm(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setColor(0x00FFFFFF);

		String prompt = "是否退出";
		int promptWidth = g.getFont().stringWidth(prompt);

		g.drawString(prompt, (screenWidth - promptWidth) >> 1, screenHeight / 2, 0);
		g.drawString("确定", 1, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("返回", screenWidth - 1, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public static void paintPromo(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(exitImage, 0, 0, 0);

		g.setColor(0x00FFFFFF);
		String moreText = "更多精彩游戏";
		String channelText = "尽在游戏频道";
		String siteText = "wap.gamechannel.example";

		int moreWidth = g.getFont().stringWidth(moreText);
		int channelWidth = g.getFont().stringWidth(channelText);
		int siteWidth = g.getFont().stringWidth(siteText);
		int lineHeight = g.getFont().getHeight() + 2;

		g.drawString(moreText, (screenWidth - moreWidth) >> 1, screenHeight / 2 - lineHeight, 0);
		g.drawString(channelText, (screenWidth - channelWidth) >> 1, screenHeight / 2, 0);
		g.drawString(siteText, (screenWidth - siteWidth) >> 1, screenHeight / 2 + lineHeight, 0);

		g.drawString("确定", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("退出", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void drawBackground(Graphics graphics, Image image) {
		graphics.drawImage(image, 0, this.fadeOffset, 0);
	}

	/** 推进一帧状态更新 */
	public final void reset() {
		// Stage 100 only counts three ticks before handing over to the fade-in stage 12; nothing
		// else animates meanwhile.
		if (GameMenuScreen.stage == 100) {
			if (tickFrames(3)) {
				GameMenuScreen.stage = 12;
				return;
			}
			return;
		}
		if (tickFrames(8)) {
			// Wraps when it reaches bounceOffsets.length - 1, so the index runs 0 to 4.
			this.bounceIndex++;
			if (this.bounceIndex >= this.bounceOffsets.length - 1) {
				this.bounceIndex = 0;
			}
		}
		switch (screenState) {
		case 9:
			this.helpScreen.reset();
			return;
		case 10:
			this.galleryScreen.reset();
			return;
		case 11:
			this.aboutScreen.reset();
			return;
		case 8:
			switch (GameMenuScreen.stage) {
			case 0:
				// Scrolls 3 px per tick until the background's bottom meets the screen bottom,
				// then clamps, starts music "2" and enters stage 2; a 500 px image on a 320 px
				// screen stops at -180 after 60 ticks.
				this.fadeOffset -= 3;
				if (this.fadeOffset <= screenHeight - this.background.getHeight()) {
					this.fadeOffset = screenHeight - this.background.getHeight();
					playMusic("2", -1);
					GameMenuScreen.stage = 2;
					return;
				}
				this.wordOffsetA -= 3;
				this.wordOffsetB -= 3;
				this.wordOffsetC -= 3;
				return;
			case 2:
				this.frameTicks++;
				if (this.frameTicks % 2 == 0) {
					this.textAlpha++;
				}
				if (this.textAlpha > 10) {
					this.textAlpha = 10;
				} else {
					this.wordFrame = tintImage(this.wordImage, this.textAlpha);
				}
				if (this.cursorMovingUp) {
					this.cursorY -= 10;
					if (this.cursorY <= this.menuTop + 29) {
						this.cursorMovingUp = false;
						this.cursorY = this.menuTop + 29;
						return;
					}
					return;
				}
				if (!this.cursorMovingDown) {
					return;
				}
				this.cursorY += 10;
				if (this.cursorY < this.menuTop + 29) {
					return;
				}
				this.cursorMovingDown = false;
				this.cursorY = this.menuTop + 29;
				return;
			default:
				return;
			}
		default:
			return;
		}
	}
}
