/*
 * Shows a scrolling text page. The '|'-separated helpText is wrapped on first paint, and five
 * lines are drawn centred from pageOffset with a return label. A rotated arrow bobs while more
 * lines lie below. Up and down actions move pageOffset, and key -22 sets
 * GameMenuScreen.screenState to 8.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends GameScreen {
   private int startRow;
   private int endRow;
   private int scrollStep;
   private int thumbHeight;
   private int scrollPos;
   private int thumbOffset;
   private int topMargin;
   private int bottomMargin;
   private String helpText;
   private int pageOffset;
   private String[] helpPages;
   private int textY;
   private int iconFrame;
   private Image returnIcon;

   public HelpScreen() {
      this.topMargin = 15;
      this.bottomMargin = 15;
      this.helpText = "游戏关于|游戏名称：|战鼓啪啪\u562d|发行商：|示例发行公司|提供商：|示例服务商|客服电话：|010-00000000|客服信箱：|help@support.example|公司网站：|www.studio.example|";
      this.pageOffset = 0;
      this.textY = 10;
      this.returnIcon = null;
      this.iconFrame = 0;
   }

   public final void handleKey(int keyCode) {
      switch(keyCode) {
      case -22:
         GameMenuScreen.screenState = 8;
         break;
      case 1:
         if(this.scrollPos > 0) {
            --this.scrollPos;
         }

         if(this.thumbOffset > 0) {
            this.thumbOffset -= this.scrollStep;
         }

         // pageOffset stops at 0 going up, and going down at helpPages.length - 5, which keeps all
         // five painted lines in range.
         if(this.pageOffset > 0) {
            --this.pageOffset;
         }
         break;
      case 6:
         if(this.scrollPos < this.endRow - this.startRow + 1) {
            ++this.scrollPos;
         }

         if(this.thumbOffset + this.thumbHeight < screenHeight - this.bottomMargin) {
            this.thumbOffset += this.scrollStep;
            if(this.thumbOffset + this.thumbHeight > screenHeight - this.bottomMargin) {
               this.thumbOffset = screenHeight - this.bottomMargin - this.thumbHeight;
            }
         }

         if(this.pageOffset + 5 < this.helpPages.length) {
            ++this.pageOffset;
         }
      case 0:
      case 2:
      case 3:
      case 4:
      case 5:
      default:
         break;
      }

   }

   public final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      String label = "返回";
      int labelWidth = g.getFont().stringWidth(label);
      int labelHeight = g.getFont().getHeight() + 2;
      // Wrapped once and cached; the width leaves room for the label on both sides.
      if(this.helpPages == null) {
         this.helpPages = wrapText(this.helpText, screenWidth - (labelWidth << 1), smallFont, '|');
      }

      try {
         if(this.returnIcon == null) {
            this.returnIcon = Image.createImage("/Image/return.png");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      g.setFont(smallFont);

      // Needs at least five wrapped lines. x is (screenWidth - lineWidth) / 2, since subtraction
      // binds tighter than the shift.
      for(int i = 0; i < 5; ++i) {
         g.setColor(16777215);
         int lineWidth = g.getFont().stringWidth(this.helpPages[i + this.pageOffset]);
         g.drawString(this.helpPages[i + this.pageOffset], screenWidth - lineWidth >> 1, this.textY + i * (smallFont.getHeight() + 2) + 10, 0);
      }

      g.drawString(label, screenWidth - labelWidth, screenHeight - labelHeight, 0);
      if(this.pageOffset + 5 < this.helpPages.length) {
         // Transform 6 is Sprite.TRANS_ROT270. iconFrame adds 0 to 3 pixels to y and cycles on
         // each paint, which makes the arrow bob.
         g.drawRegion(this.returnIcon, 0, 0, this.returnIcon.getWidth(), this.returnIcon.getHeight(), 6, screenWidth - this.returnIcon.getWidth(), screenHeight - labelHeight - (this.returnIcon.getHeight() << 1) + this.iconFrame, 0);
         this.iconFrame = ++this.iconFrame < 4?this.iconFrame:0;
      }

   }

   public final void reset() {
   }
}
