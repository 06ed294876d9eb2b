/*
 * Shows the in-game help as white text on a black screen, scrolled with keys 1 and 6 and closed
 * with the right soft key. The constructor loads item images and splits a long help string into
 * width-limited lines, deriving row count, line spacing and scroll range from the screen size.
 * paint wraps the shorter '|'-separated pageSource on first use and draws five of its rows
 * starting at pageIndex. handleKey moves pageIndex, topLine and scrollOffset together, each within
 * its own bound.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//help
public final class HelpScreen2 extends GameScreen {
	private String helpText;
	private int wrapWidth; //屏幕宽度
	/**
	 * Width of one wide CJK glyph plus 5 pixels; it serves both as the right wrap margin and as
	 * the row height when counting visibleRows.
	 */
	private int charCellWidth;
	private int visibleRows;
	private int lineCount;
	private int lineSpacing;
	private String[] lines;
	/**
	 * Pixel height of one screenful, lineSpacing times visibleRows; handleKey keeps scrollOffset
	 * plus this at or below screenHeight minus bottomMargin.
	 */
	private int scrollRange;
	private int topLine;
	private int scrollOffset;
	private Font font;
	private int bottomMargin = 15;
	private Image[] itemImages = new Image[6];

	private String pageSource = "游戏帮助|游戏讲述的是三位勇敢少年的传奇故事。左软键为显示石魂、右软键为调出游戏菜单/返回。数字键5/导航键中键为确定。数字键4/导航键左键为方向左，数字键6/导航键右键为方向右，可输入石魂指令。石魂指令请于石魂图鉴中查看。|";
	private int pageIndex = 0;
	private String[] pages;
	private int textX = 5;
	private int textY = 10;
	private Image returnIcon = null;
	private int iconFrame = 0;

	/**
	 * The argument is ignored; this and the boolean constructor build the same screen as the
	 * no-argument one.
	 */
	public HelpScreen2(int mode) {
		this();
	}

	public HelpScreen2(boolean flag) {
		this();
	}

	public HelpScreen2() {
		try {
			GameScreen.loadImage("bottonUI");
			GameScreen.loadImage("ui2");

			int index;
			// Icons are named item_1 through item_6, one per slot of the six-element array.
			for (index = 0; index < this.itemImages.length; ++index) {
				this.itemImages[index] = GameScreen.loadImage("item_" + (index + 1));
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("                 游戏帮助").append(" \n游戏讲述的是三位勇敢的少年为父报仇，最终成为领袖的传奇故事。  ").append(" \n【按键】  ").append(" \n左软键显示石魂、右软键显示游戏菜单。利用4键/右键 和 6键/左键连续输入三个将会形成一条指令。例如连续按三次6键人物将会向前移动。   \n").append("1").append(" \n【技巧】").append(" \n 根据音乐节奏输入指令后，将能获得连击数，连击数越高攻击力越强。因此要想顺利通关，除了要熟悉指令外还要在适合的时机输入指令。 \n").append("k").append(" \n【道具】").append(" \n游戏中怪物死亡后会掉落一些宝物，人物移动到宝物面前会自动拾取并使用。").append("3").append(" \n增加5点精神力").append("4").append(" \n增加10点精神力 ").append("5").append(" \n    增加20点攻击持续时间20秒  ").append("6").append(" \n    增加10点防御力持续时间20秒  ").append("7").append(" \n增加50点生命力  ").append("8").append(" \n增加一个石魂技能").append("9");
			this.helpText = buffer.toString();
			// Face 0, style 1 and size 8 are Font.FACE_SYSTEM, STYLE_BOLD and SIZE_SMALL.
			this.font = Font.getFont(0, 1, 8);
			this.wrapWidth = GameScreen.screenWidth;
			this.charCellWidth = this.font.charWidth('国') + 5;
			// Example: a 12-pixel glyph gives a 17-pixel cell, so on a 208-pixel-high screen (208
			// - 15) / 17 = 11 rows fit.
			this.visibleRows = (GameScreen.screenHeight - this.bottomMargin) / this.charCellWidth;
			String text = this.helpText;
			int textLength = text.length();
			System.out.println("strLen = " + textLength);
			index = 0;
			int charPos = 0;
			int lineWidth = 0;
			Vector lineStarts = new Vector();
			Vector lineLengths = new Vector();

			// Each outer pass records one line start and the inner loop runs until that line fills
			// or the text ends, so starts and lengths are appended in pairs.
			while (charPos < textLength) {
				lineStarts.addElement(new Integer(index));

				while (true) {
					// A break closes the current line at the break character, skips it (or two
					// characters when the next is also '\n' or '\r', so \r\n counts once) and
					// opens a new line right after, keeping both vectors in step.
					if (text.charAt(charPos) == '\n' || text.charAt(charPos) == '\r') {
						int breakPos = charPos;
						if (text.charAt(charPos + 1) != '\n' && text.charAt(charPos + 1) != '\r') {
							++charPos;
						} else {
							charPos += 2;
						}

						lineLengths.addElement(new Integer(breakPos - index));
						index = charPos;
						lineStarts.addElement(new Integer(charPos));
						lineWidth = 0;
					}

					lineWidth += this.font.charWidth(text.charAt(charPos));
					++charPos;
					// The line closes once its width reaches wrapWidth - charCellWidth, leaving
					// about one glyph of right margin, or at the end of the text.
					if (lineWidth >= this.wrapWidth - this.charCellWidth || charPos >= textLength) {
						lineWidth = 0;
						lineLengths.addElement(new Integer(charPos - index));
						index = charPos;
						break;
					}
				}
			}

			int[] startArray = new int[lineStarts.size()];
			int[] lengthArray = new int[lineLengths.size()];
			this.lines = new String[lineStarts.size()];
			System.out.println("arrStr = " + this.lines.length);
			System.out.println("lineLen = " + lengthArray.length);
			System.out.println("lineStart = " + startArray);
			this.lineCount = lineStarts.size();
			Enumeration startEnum = lineStarts.elements();
			Enumeration lengthEnum = lineLengths.elements();
			index = 0;

			while (startEnum.hasMoreElements() && lengthEnum.hasMoreElements()) {
				Integer startValue = (Integer) startEnum.nextElement();
				Integer lengthValue = (Integer) lengthEnum.nextElement();
				startArray[index] = startValue.intValue();
				lengthArray[index] = lengthValue.intValue();
				this.lines[index] = text.substring(startArray[index], startArray[index] + lengthArray[index]);
				++index;
			}

			// Spreads the lines over the screen height minus 20; with more lines than pixels the
			// division gives 0, so spacing is floored at 1.
			this.lineSpacing = (GameScreen.screenHeight - 20) / this.lines.length;
			if (this.lineSpacing <= 0) {
				this.lineSpacing = 1;
			}

			this.scrollRange = this.lineSpacing * this.visibleRows;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the help text and item image references; itemImages itself is null afterwards.
	 */
	public final void release() {
		this.helpText = null;

		for (int i = 0; i < this.itemImages.length; ++i) {
			this.itemImages[i] = null;
		}

		this.itemImages = null;
	}

	public final void handleKey(int keyCode) {
		switch (keyCode) {
			default:
				break;
			// Right soft key: sets MainPopupScreen.stage to 10 when it is 3, otherwise sets
			// GameMenuScreen.screenState to 8.
			case -22:
				if(MainPopupScreen.stage==3)
					MainPopupScreen.stage=10;
				else
					GameMenuScreen.screenState = 8;
				break;
			// Key 1 steps back; each counter only decrements while it is above zero.
			case 1:
				if (this.pageIndex > 0) {
					--this.pageIndex;
				}

				if (this.topLine > 0) {
					--this.topLine;
				}

				if (this.scrollOffset > 0) {
					this.scrollOffset -= this.lineSpacing;
				}
				break;
			case 6:
				// pageIndex + 5 must stay below pages.length so paint's rows pageIndex through
				// pageIndex + 4 stay inside the array.
				if (this.pageIndex + 5 < this.pages.length) {
					++this.pageIndex;
				}

				if (this.topLine < this.lineCount - this.visibleRows + 1) {
					++this.topLine;
				}

				// scrollOffset grows by lineSpacing but is clamped: with height 208, margin 15 and
				// range 180 it stops at 13.
				if (this.scrollOffset + this.scrollRange < GameScreen.screenHeight - this.bottomMargin) {
					this.scrollOffset += this.lineSpacing;
					if (this.scrollOffset + this.scrollRange > GameScreen.screenHeight - this.bottomMargin) {
						this.scrollOffset = GameScreen.screenHeight - this.bottomMargin - this.scrollRange;
					}
				}
		}

	}
	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(16777215);
		// The pages are wrapped once, to the screen width less 20 pixels, and reused on later
		// paints.
		if (this.pages == null) {
			this.pages = wrapText(this.pageSource, GameScreen.screenWidth - 20, smallFont, '|');
		}

		if (this.returnIcon == null) {
			this.returnIcon = GameScreen.loadImage("return");
		}

		for (int row = 0; row < 5; ++row) {
			g.setFont(smallFont);
			g.drawString(this.pages[row + this.pageIndex], this.textX, this.textY + row * (smallFont.getHeight() + 2) + 10,
					0);
		}

		String label = "返回";
		int labelWidth = g.getFont().stringWidth(label);
		int labelHeight = g.getFont().getHeight() + 2;
		g.drawString(label, GameScreen.screenWidth - labelWidth, GameScreen.screenHeight - labelHeight, 0);
		// The scroll icon shows only while rows remain past the five drawn; it sits above the
		// label, drawn with transform 6 and shifted down by iconFrame, which cycles 1, 2, 3, 0.
		if (this.pageIndex + 5 < this.pages.length) {
			int iconWidth = this.returnIcon.getWidth();
			int iconHeight = this.returnIcon.getHeight();
			g.drawRegion(this.returnIcon, 0, 0, this.returnIcon.getWidth(), this.returnIcon.getHeight(), 6,
					GameScreen.screenWidth - iconWidth, GameScreen.screenHeight - labelHeight - (iconHeight << 1) + this.iconFrame, 0);
			this.iconFrame = ++this.iconFrame < 4 ? this.iconFrame : 0;
		}

	}

	public final void reset() {
	}
}
