/*
 * Runs the in-game popup as a stage machine held in the static stage: 10 is the five-item menu, 2
 * the sound setting, 3 help, 6 and 7 the exit and promotion prompts handled by GameMenuScreen's
 * static helpers, and 0 resumes play. handleKey moves between stages, paint draws the current one
 * over the popup frame image, and reset turns stage 0 into released images and nextScreen 9 for
 * getNextScreen. The constructor does not set stage, so its value carries over from earlier use.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainPopupScreen extends GameScreen {

	/** 主菜单边框背景 */
	private Image background;

	/** 进入选项 */
	private Image menuItemsImage;
	/** 进入选项的选中框 */
	private Image selectorImage;

	// 音效选项
	private Image soundIcon;
	private int menuY = 114;
	private int selectedItem = 0;
	private int menuX = 91;

	public static int soundSetting = 0;

	/**
	 * Read by the caller through getNextScreen: 9 once play resumes, 12 after confirming a return
	 * to the main menu, 4 from stage 4.
	 */
	public int nextScreen = 15;

	public static int stage = 10;

	/**
	 * Set by the first confirm on item 1; while set, paint shows the return prompt in place of the
	 * menu and -22 only clears it.
	 */
	private boolean confirmPending = false;
	private HelpScreen2 helpScreen;

	public MainPopupScreen() {
		if (soundEnabled) {
			soundSetting = 0;
		} else {
			soundSetting = 1;
		}
		this.background = loadFrame("image", 51);
		this.menuItemsImage = loadImage("popMenu");
		this.selectorImage = loadImage("popMenu1");
		this.soundIcon = loadFrame("image", 52);

	}

	/** 释放图片 */
	public final void release() {
		this.background = null;
		this.menuItemsImage = null;
		this.selectorImage = null;
		this.soundIcon = null;
	}

	/** 处理按键输入，根据当前状态执行相应操作 */
	public final void handleKey(int keyCode) {
		switch (stage) {
		case 0:
			this.nextScreen = 9;
			break;
		case 1:
			((FormationTutorial) null).handleKey(keyCode);
			break;
		case 2:
			stage = 2;

			// Keys 2 and 5 change soundEnabled at once; -21 or 8 then plays music "3" for setting
			// 0 or stops music for 1, while -22 goes back to the menu leaving the music as it was.
			switch (keyCode) {
			case -22:
				stage = 10;
				break;
			case -21:
			case 8:

				stage = 10;
				switch (soundSetting) {
				case 0:
					if (GameScreen.soundEnabled) {
						setSoundEnabled(true);
					}
					playMusic("3", -1);
					break;
				case 1:
					if (!GameScreen.soundEnabled) {
						setSoundEnabled(false);
						stopMusic();
					}
					stopMusic();
					break;
				}
				break;
			case 2:
				soundSetting = 0;
				GameScreen.soundEnabled = true;
				break;
			case 5:
				soundSetting = 1;
				GameScreen.soundEnabled = false;
				break;
			}
			break;
		case 3:
			this.helpScreen.handleKey(keyCode);

			break;
		case 4:
			break;
		case 5:
			break;
		case 6:
			GameMenuScreen.handleExitKey(keyCode);
			break;
		case 7:
			GameMenuScreen.handleQuitKey(keyCode);
			break;
		case 10:
			// Steps with keys 1 and 6, wrapping over items 0 to 4.
			switch (keyCode) {
			case -22:
				// 返回
				if (confirmPending) {
					confirmPending = false;
					return;
				}
				playMusic("3", -1);
				stage = 0;
				break;
			case 1:
				selectedItem--;
				if (selectedItem < 0) {
					selectedItem = 4;
				}
				break;
			case 6:
				selectedItem++;
				if (selectedItem > 4) {
					selectedItem = 0;
				}
				break;
			case -21:
			case 8:

				// 确定
				switch (selectedItem) {
				// Item 1 needs two confirms. The first shows the "return to main menu?" prompt,
				// and the second sets nextScreen 12 and frameCounter 100.
				case 1:

					if (confirmPending) {
						confirmPending = false;
						this.nextScreen = 12;
						GameState.frameCounter = 100;
						return;
					}
					confirmPending = true;
					break;
				case 0:
					playMusic("3", -1);
					stage = 0;
					break;
				case 2:
					// 设置
					stage = 2;
					break;
				case 3:
					// 游戏帮助
					this.helpScreen = new HelpScreen2(true);
					stage = 3;// 开启帮助界面
					break;
				case 4:
					// 退出游戏
					stage = 6;
					return;
				}
				break;
			}
			break;
		}

	}

	/** 绘制界面内容（动画帧驱动） */
	public final void paint(Graphics g) {

		// menuItemsImage holds six equal rows and menu rows are one image row plus 10 px apart; a
		// 180 px image gives 30 px rows drawn 40 px apart from menuY - 5.
		int menuH = this.menuItemsImage.getHeight() / 6 + 10;
		g.drawImage(this.background, 63, 93, 20);
		switch (stage) {
		case 1:
			((FormationTutorial) null).paint(g);

			break;
		case 2:

			// The sound icon sits on the third menu row at menuY + 2 × menuH; setting 0 draws its
			// second half and setting 1 its first.
			switch (soundSetting) {
			case 0:
				drawFrame(this.soundIcon, 0, this.menuX, this.menuY + (menuH << 1), this.soundIcon.getWidth(), this.soundIcon.getHeight() / 2, 1,
						g);
				break;
			case 1:
				drawFrame(this.soundIcon, 0, this.menuX, this.menuY + (menuH << 1), this.soundIcon.getWidth(), this.soundIcon.getHeight() / 2, 0,
						g);
				break;
			}

			break;
		case 3:

			this.helpScreen.paint(g);
			break;
		case 6:
			GameMenuScreen.paintExitConfirm(g);
			break;
		case 7:
			GameMenuScreen.paintPromo(g);

			break;
		case 10:
			// 返回主菜单 选项
			if (confirmPending) {

				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0x00FFFFFF);
				String prompt = "是否返回主菜单？";
				int promptWidth = g.getFont().stringWidth(prompt);
				int lineHeight = g.getFont().getHeight() + 2;
				int yesWidth = g.getFont().stringWidth("是");
				g.drawString(prompt, (screenWidth - promptWidth) >> 1, (screenHeight - lineHeight) >> 1, 0);

				g.drawString("是", 1, screenHeight - lineHeight, 0);
				g.drawString("否", screenWidth - yesWidth, screenHeight - lineHeight, 0);

				return;
			}

			for (int idx = 0; idx < 5; idx++) {
				drawFrame(this.menuItemsImage, 0, this.menuX, this.menuY + menuH * idx - 5, this.menuItemsImage.getWidth(),
						this.menuItemsImage.getHeight() / 6, idx, g);
			}

			drawFrame(this.selectorImage, 0, this.menuX, this.menuY + menuH * this.selectedItem - 5, this.selectorImage.getWidth(),
					this.selectorImage.getHeight() / 6, this.selectedItem, g);
			break;
		}

	}

	public final void reset() {

		switch (stage) {
		// Stage 0 releases every image, so paint must not run on this popup afterwards.
		case 0:
			this.release();
			this.nextScreen = 9;
			break;
		case 1:
			((FormationTutorial) null).reset();
			stage = ((FormationTutorial) null).getStage();
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			this.nextScreen = 4;
			stage = 4;
			break;
		case 5:
			break;
		case 6:
			break;
		case 7:
			break;
		case 8:
			break;
		case 9:
			break;
		case 10:
			break;
		}
	}

	public final int getNextScreen() {
		return this.nextScreen;
	}

}
