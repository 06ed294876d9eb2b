/*
 * Shows a tutorial screen for twelve formation slots: a 4-by-3 grid of bordered cells with a small
 * card frame in each unlocked cell, or a full-screen text explanation for the selected slot.
 * handleKey moves the selection and toggles between grid and detail view, and paint reads
 * selectedSlot and inDetail to choose which view to draw. The unlocked array is static, so every
 * instance shares one unlock state; constructing the screen marks slots 0 to 5 unlocked and saves.
 * reset advances blink and animation counters on a ten-call cycle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FormationTutorial extends GameScreen{
    private int selectedSlot;   // 0-11
    private boolean inDetail;   // 是否处于详解界面
    //确认/返回按键计数
    public int pressCount;
    //卡牌小图标
    private Image miniCard;
    //卡牌解锁状态 0：无  1：有
   

    public static byte[] unlocked = {
	// 初始全部锁定
	0,0,0,   0,0,0,   0,0,0,   0,0,0
	    
};
    /**
     * Animation counters advanced only by reset; framePhase cycles 0 to 3 and blinkPhase 0 to 1.
     */
    private int framePhase, frameCount;
    private int tickCounter;
    private int blinkPhase;
    private int stage;
private boolean fromMenu;
    
    public final void releaseImage ()
    {
        miniCard = null;
    }
    
    public FormationTutorial() {
        int[][] buttonRects = {
            {8, 56, 61, 78},{52, 7, 61, 78},{105, 12, 61, 78},{156, 40, 61, 78},
            {53, 92, 61, 78},{104, 97, 61, 78},{19, 165, 61, 78},{74, 170, 61, 78},
            {156, 123, 61, 78},{20, 242, 61, 78},{94, 237, 61, 78},{160, 212, 61, 78}
        };
    	 stage = 1;
        int[] slotMap = {
		    0,4,6,9,
		    1,5,7,10,
		    2,3,8,11,
		};
    // 解锁前六种阵型
	unlocked[0] = 1;
        // Each construction sets these again and saves, even when they are already 1.
        unlocked[1] = 1;
        unlocked[2] = 1;
        unlocked[3] = 1;
        unlocked[4] = 1;
        unlocked[5] = 1;
        //save
        saveGame();
        // Card strip that paint passes to drawFrame with the slot number as frame index;
        // releaseImage clears this reference.
        miniCard = loadImage("miniCard");
    }
    public FormationTutorial(boolean fromMenu)    // 主菜单进入
    {
        this();
        this.fromMenu = true;
    }
        public FormationTutorial(int state, int newSlot)
    {
        this();
    }
    //取按键次数
     final int getPressCount()
    {
        return pressCount;
    }
    
    public final void handleKey(int keyCode)
    {
        switch (keyCode) {
		// 返回
		case -22:
		    inDetail = false;
		    // From the grid, pressCount starts at 0 and becomes -1, and -1 % 2 is -1 in Java, so
		    // the menu state is set. After confirm (1) then back (0) the count is even and the
		    // screen stays on the grid.
		    pressCount --;
		    if(pressCount % 2 != 0&&fromMenu==false)
			GameMenuScreen.screenState = 8;//返回GameMenuScreen
		    break;
		// 确定
		case -21:
		case 8:
		    // A locked slot, or the detail view already open, ignores confirm and leaves
		    // pressCount unchanged. The early return skips the break.
		    if(unlocked[selectedSlot] == 1 && !inDetail) {
		    inDetail = true;//说明，已经启动详解界面
		    pressCount ++;
		    return;
		    }
		    break;
		case 2:// 上
		    if (inDetail) {
			break;
		    }
		    // Selection wraps at both ends, so up from 0 goes to 11 and down from 11 goes to 0;
		    // both keys are ignored while the detail view is open.
		    selectedSlot--;
		    if (selectedSlot < 0) {
			selectedSlot = 11;
		    }
		    break;
		case 5:// 下
		    if (inDetail) {
			break;
		    }
		    selectedSlot++;
		    if (selectedSlot > 11) {
			selectedSlot = 0;
		    }
		    break;
		default:
		    break;
		}
    }
    
    
    //------------------------------------------------------------//
    //界面绘制函数
    private static void drawHint(String title,
                                 String desc, Graphics g)
    {
        // 背景
        g.setColor(0x0000FF);         // 蓝色底
        // Covers the whole screen, so the grid is hidden behind the explanation; the red title
        // sits at (15, 15) and the white description starts at (20, 35).
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        // 标题
        g.setColor(0xFF0000);         // 红色

        g.drawString(title, 15, 15, 0);
    
        g.setColor(0xFFFFFF);
        drawText(g, desc, 20, 35, 9);
    }

     public final void paint (Graphics g)
    {
	g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
	    // ---- 阵型详解界面 ----
	    if (inDetail) {
	     // Only unlocked slots show text; handleKey only opens the detail view on an unlocked
	     // slot.
	     if (unlocked[selectedSlot] != 0) {
		switch (selectedSlot) {
		case 0:
		    drawHint("奋勇前进", "连续按下三次右键，所有队员将不顾一切冲向前方。", g);
		    break;
		case 1:
		    drawHint("群体攻击", "顺序按下右、右、左，控制部队进行集体攻击。", g);
		    break;
		case 2:
		    drawHint("铜墙铁壁", "顺序按下右、左、右，所有队员进入防御状态使敌人攻击伤害减半，持续15秒。", g);
		    break;
		case 3:
		    drawHint("冲锋阵型", "顺序按下左、右、右，枪兵会移动到队伍最前面，以冲锋阵型迎战敌人。", g);
		    break;
		case 4:
		    drawHint("号角阵型", "顺序按下左、右、左，号手将冲到队伍前方指挥其他队员攻击。", g);
		    break;
		case 5:
		    drawHint("一弓当关", "顺序按下左、左、左，弓手移到队伍前方攻击更远处的敌人。", g);
		    break;
		case 6:
		    drawHint("无敌火箭",
			     "当摆开一弓当关阵型时，顺序按下左、左、右弓手将设出一道火箭。 需要消耗12点精神力", g);
		    break;
		case 7:
		    drawHint("必杀弓",
			     "当摆开一弓当关阵型时，顺序按下右、左、左弓手连续射出3支威力巨大的必杀箭。 需要消耗16点精神力", g);
		    break;
		case 8:
		    drawHint("长矛飓风",
			     "当摆开冲锋阵型时，顺序按下左、左、右枪兵将旋转手中的长矛，产生一股飓风冲向敌人。 需要消耗12点精神力", g);
		    break;
		case 9:
		    drawHint("火焰长矛",
			     "当摆开冲锋阵型时，顺序按下右、左、左枪兵摩擦长矛产生火焰重伤敌人。 需要消耗16点精神力", g);
		    break;
		case 10:
		    drawHint("沉思之音",
			     "当摆开号角阵型时，顺序按下左、左、右号手吹响沉思之音，所有队员将释放必杀技。 需要消耗16点精神力", g);
		    break;
		case 11:
		    drawHint("神秘之音",
			     "当摆开号角阵型时，顺序按下右、左、左号手吹响神秘之音，瞬间恢复所有队员生命。 需要消耗20点精神力", g);
		    break;

		}
	     }
	    } else {
		g.setColor(0x0000FF);
		for (int r = 0; r < 4; r++) {
		    for (int c = 0; c < 3; c++) {
			int px = 50 + c * 50;
			int py = 50 + r * 40;
			// Cells are 50 pixels apart across and 40 down, numbered row by row; for example r =
			// 2, c = 1 gives slot 7 at (100, 130).
			int slot = r * 3 + c;

			// 边框
			g.drawRect(px, py, 30, 30);

			// ----- 是否解锁？-----
			if (unlocked[slot] > 0) {
			    /* 已解锁则画对应小图 */
			    drawFrame(miniCard, slot, px, py, 30, 30,
					  0, g);
			}
		    }
		}

		g.setColor(0xFFFFFF);
		// The white highlight repeats the cell formula from selectedSlot: slot 7 gives column 7 %
		// 3 = 1 and row 7 / 3 = 2, the same (100, 130).
		int sx = 50 + (selectedSlot % 3) * 50;
		int sy = 50 + (selectedSlot / 3) * 40;
		g.drawRect(sx, sy, 30, 30);
	    }//---------------阵型选择界面---------------
	    
	    String backText = "返回";
        String selectText = "查看";
        // Labels sit one font height plus two pixels above the bottom edge, the view label at the
        // left and the back label right-aligned by its measured width.
        int backWidth = g.getFont().stringWidth(backText);
        int textH = g.getFont().getHeight() + 2;
         g.setColor (0xFFFFFF);
        g.drawString(selectText, 1, screenHeight - textH, 0);
        g.drawString(backText, screenWidth - backWidth,
                 screenHeight - textH,
                 0);
    }
        public final void reset()
    {
        boolean blink;
    
        tickCounter++;
        // Each tenth call resets tickCounter and advances every phase once, so blinkPhase flips
        // every ten calls and framePhase repeats every forty.
        blink = tickCounter >= 10;
  
        if (blink) {
            tickCounter = 0;
            blinkPhase = (blinkPhase + 1) % 2;
            framePhase = (framePhase + 1) % 4;  
            frameCount++;                   //大家动起来
        }

  
    }
    public final int getStage () {
        // Always 1, set in the no-argument constructor that the other constructors call first.
        return stage;
    }
    
    
}
