/*
 * Runs one play session of a side-scrolling battle with three units. Each reset() call advances an
 * integer state machine kept in the static state field, paint(gfx) draws whatever that state
 * shows, and handleKey() turns mapped keys into state changes or combo input. While state is 1,
 * resources load one step per call through loadNextResource(). The flow then moves through intro
 * dialogue read from event files, live play in state 9, and the clear, game-over, ending, popup,
 * tutorial and payment screens. During play, updateWorld() spawns drops from per-level map bytes
 * and drains idle combos, while onNumberKey() matches three-key inputs against fixed patterns to
 * charge, attack, switch formation or spend power.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏内容元件 - 独立为界面类
public final class GameState extends GameScreen implements Runnable {
    // 当前组合键已输入次数
    private int inputCount;
    /**
     * Eight three-character key sequences. onNumberKey compares the whole input buffer against
     * each one, and the index of the match picks the action. A '1' comes from key 5 and a '2' from
     * key 2.
     */
    private String[] comboPatterns;
    /**
     * Pending combo input of at most three characters. It is replaced by a fresh buffer after each
     * pattern check, after 15 idle ticks, at load step 12 and in clearEffects. drawWorld draws one
     * slot per character.
     */
    private StringBuffer inputBuffer;
    //单位集合
    public Unit[] units = null;
    // 物品掉落列表
    public Vector dropList = null;
    // 地图图片
    private Image mapImage;
    private Image clearBgImage;
    private Image clearTextImage;
    public Image fireImage;
    private Image gameOverImage;
    public Image hpDigits;
    private Image tipImage;
    public Image[] itemImages;
    /**
     * Indexed by drop slot. Only the slots that load step 29 fills for the current level are
     * non-null, and updateWorld copies a template from here for each spawned drop.
     */
    private Drop[] dropTemplates;
    /**
     * Background offset. drawWorld draws the map at -scrollX and again at mapWidth - scrollX, so
     * the picture tiles while the value stays between 0 and mapWidth.
     */
    public int scrollX;
    private int backScrollX;
    /**
     * Index of the unit with the greatest position. updateUnits recomputes it on every call.
     */
    public int leadUnit;
    /**
     * Added to screenWidth to give the x coordinate of newly spawned drops and bullets. It is
     * reset to 0 at load step 1.
     */
    public int mapCursor;
    /**
     * Divided by 40 in updateWorld to choose the map cell to spawn from, so each cell covers 40
     * ticks of this counter.
     */
    public int mapTick;
    public boolean inputEnabled;
    public boolean ready;
    /**
     * Formation from 0 to 2. It decides which units switchLane retargets and which power skill
     * patterns 6 and 7 trigger. It starts at 2 and is set back to 2 when loading finishes.
     */
    public int currentLane = 2;
    /**
     * Time in milliseconds of the last in-rhythm key; 0 means no timed sequence has started. It
     * can also hold a time 500 ms in the future after dialogue ends, which changes how the first
     * press is timed.
     */
    private long lastKeyTime;
    /**
     * Number of load calls made so far. It runs from 0 to 32, drives the loading bar and is reset
     * to 0 once loading completes.
     */
    private int loadStep;
    /**
     * Combo counter. It grows for each key pressed between 350 and 500 ms after the last one, is
     * zeroed by a key outside that window, and drains during long idle periods.
     */
    public int comboCount;
    /**
     * Static so the static openPopup can switch to the popup state.
     */
    public static int state;
    /**
     * Static, so it survives from one GameState to the next. Level 0 means the opening story has
     * not run yet, levels 1 to 5 are playable, and reaching 6 triggers the ending.
     */
    public static int level;
    // 存档第二字节：购买次数
    public static int progress;
    /**
     * Unit that spoke the most recent event line, set by dispatchCommand. The dialogue states wait
     * until this unit is no longer busy before showing the next line.
     */
    private int selectedUnit;
    /**
     * Lines of the current event script, each in the count@unit@text... form that dispatchCommand
     * parses.
     */
    private String[] eventLines;
    private int eventIndex;
    /**
     * Menu shown in states 5 and 17. A fresh one is created each time one of those states is
     * entered.
     */
    private FormationTutorial menu;
    /**
     * Static so that the static openPopup can create it. releaseResources releases it and sets it
     * back to null.
     */
    private static MainPopupScreen popup;

    /**
     * Width of the background image. It is read once at load step 12 and used to place the second
     * background copy.
     */
    public int mapWidth;
    public Image hitImage;
    public Image borderImage;
    private Image bottomBarImage;
    public Image slotImageA;
    public Image slotImageB;
    private Image hudFrame;
    private Image comboGauge;
    private Image unitIcons;
    private Image unitHpBar;
    private Image powerUpImage;
    public Image actImage;
    public Image defImage;
    public Image num1Image;
    public Image comboDigits;
    public Image num3Image;
    public Image numFireImage;
    public Image[] itemIcons;
    // 按键输入效果
    private Vector inputEffects;
    public Vector hitEffects;
    private Vector powerEffects;
    public Vector bulletList;
    // 剧情文字纵坐标
    private int textY;
    // 空闲累计时间
    private int idleTicks;
    //蓄气值
    private int power;
    // 过关文字纵坐标
    private int clearTextY;
    // 计数器
    public static int frameCounter;
    private boolean stageFlag;
    /**
     * One spawn cell per 40 ticks of mapTick. Load step 1 replaces this default array with the
     * level's file. Each cell is set to 0 once it has spawned, so it fires only once.
     */
    private byte[] mapData = {0, 0, 0, 0, 0, 0, 0, 36, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private String storyText;
    /**
     * Counts ticks while the combo is draining; every third tick removes one combo point.
     */
    private int decayTick;
    /**
     * Set once idle time reaches 150 ticks and cleared by the next combo key. While it is true,
     * updateWorld lowers comboCount.
     */
    private boolean comboDecay;
    /**
     * Cycles through the three frames of the group chosen by iconRow at the end of each reset
     * call.
     */
    private int iconFrame = 0;
    /**
     * Set to 20 when the formation switches and lowered on every reset call. The lane icon is
     * drawn only while it is above 0.
     */
    private int itemIconTimer;
    private Image laneItemImage;
    /**
     * Counts paint calls made in state 13. It is never reset in this class, so the level-1
     * tutorial script starts only once per instance.
     */
    private int tutorialTick = 0;
    private Image payImage;
    public static boolean[] flags = new boolean[3];
    /**
     * Frame group for iconFrame: 0 selects frames 6 to 8, 1 selects 3 to 5 and 2 selects 0 to 2.
     * The formation patterns set it.
     */
    private int iconRow = 2;
    /**
     * Keys typed while the popup is open, each stored as a char. It is set to null on any key in
     * play state 9, so collection starts fresh with each pause.
     */
    private StringBuffer cheatInput;
    /**
     * While true, state 124 paints the activation screen. Clearing it makes the next paint resume
     * play in state 9.
     */
    private boolean paymentPending;
    /**
     * Storage key under which payedFlag is written through ActivationCanvas.saveInt once
     * activation is confirmed.
     */
    private static String payedKey = "hasPayed";
    private int payedFlag = 0;
    private boolean hasPayed;

    /**
     * Sets up the combo patterns and effect lists, then chooses the first state. Level 0 starts
     * the scrolling opening story in state 10; any other level starts loading from state 0.
     */
    public GameState() {
        // 字符缓冲区变量初始化
        inputBuffer = new StringBuffer();
        comboPatterns = new String[8];
        comboPatterns[0] = "111";
        comboPatterns[1] = "112";
        comboPatterns[2] = "121";
        comboPatterns[3] = "222";
        comboPatterns[4] = "212";
        comboPatterns[5] = "211";
        comboPatterns[6] = "221";
        comboPatterns[7] = "122";
        // With this true, the level-1 branch of state 8 goes straight to play instead of into the
        // payment state 124.
        hasPayed = true;
        // 效果向量表初始化
        hitEffects = new Vector();
        powerEffects = new Vector();
        // 物品掉落向量表初始化
        dropList = new Vector();

        if (level == 0) {
            comboCount = 1;
            storyText = "很久很久以前有个叫阿鲁的原始人，他是部落首领的儿子。有一天，阿鲁，找到自己的两个伙伴，库斯和亚当偷跑出去打猎，结果在这之后不久，村子来了一群强盗。阿鲁的父亲为了保护族人也牺牲了。面对被烧毁的村子，阿鲁三人痛哭流涕并暗暗发誓，一定为父亲、为整个部落报仇雪恨。这时突然出现了一位长者，给了阿鲁一块石板，还说里面隐藏着巨大的秘密。三人正在疑惑的时候长者就消失了。。。";
            // The story starts just below the screen and moves up 4 pixels per reset call in state
            // 10.
            textY = screenHeight;
            state = 10;
            playMusic("2", 1);
        } else {
            state = 0;
        }
    }

    /**
     * Reads a map file whose first byte gives the number of bytes that follow. readByte is signed,
     * so a count byte of 128 or more reads as negative, the allocation throws, and like any other
     * exception this prints a trace and returns null.
     */
    private byte[] loadMapData(String dataName) {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(dataName + ".txt"));
            byte[] data = new byte[dis.readByte()];
            // 循环读取数组数据
            for (int idx = 0; idx < data.length; idx++) {
                data[idx] = dis.readByte();
            }
            dis.close();
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    //元件初始化
    private void loadNextResource() {
        // Runs one load step per call. Step numbers without a case do nothing but still count, so
        // loading always takes 32 calls. Order matters: step 3 creates the units array that steps
        // 4 and 5 fill, and step 12 needs level to be between 1 and 5 so mapImage is set before
        // its width is read.
        switch (loadStep) {
            case 0:
                // 提示框边框
                borderImage = loadImage("dailogBorder");
                // These vectors are recreated here because releaseResources sets them to null when
                // a level ends.
                inputEffects = new Vector();
                bulletList = new Vector();
                hitEffects = new Vector();
                powerEffects = new Vector();
                fireImage = loadImage("fire");
                // Units do not exist yet, so this is only a starting index; the first updateUnits
                // call moves leadUnit to the unit furthest ahead.
                leadUnit = currentLane;
                lastKeyTime = 0L;
                break;

            case 1:
                try {
                    // Event file format: a 4-byte length decoded by bytesToInt, then that many
                    // bytes of UTF-8 text split on '|' into one command per line. If anything
                    // throws before the map load, mapData keeps its previous contents.
                    DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/event/event_" + level + ".txt"));
                    byte[] lenBuf = new byte[4];
                    dis.readFully(lenBuf);
                    byte[] contentBuf = new byte[bytesToInt(lenBuf)];
                    dis.readFully(contentBuf);
                    String content = new String(contentBuf, "UTF-8");
                    eventLines = splitString(content, "|");
                    dis.close();
                    mapData = loadMapData("/mapArray/mapRun_" + level);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Spawn counters and scroll restart for the new level, so the first cell checked
                // is screenWidth / 40.
                mapCursor = 0;
                mapTick = 0;
                scrollX = 0;
                break;

            case 3:
                dropList = new Vector();
                // 角色生成
                units = new Unit[3];
                units[0] = new Unit(0, -60, 225, 0, this);
                break;

            case 4:
                units[1] = new Unit(1, -90, 225, 1, this);
                break;

            case 5:
                units[2] = new Unit(2, -20, 225, 2, this);
                break;

            case 6:
                // 命中效果图加载
                hitImage = loadImage("hit2");
                break;

            case 7:
                laneItemImage = loadImage("item_6");
                break;

            case 8:
                // 道具图加载
                itemIcons = new Image[7];
                for (int idx = 0; idx < itemIcons.length; idx++) {
                    itemIcons[idx] = loadImage("item_" + (idx + 1));
                }
                break;

            case 10:
                // 底部界面图加载
                bottomBarImage = loadImage("bottonUI");
                break;

            case 11:
                // 选项图片加载
                slotImageA = loadImage("ui2");
                break;

            case 12:
                // 选项图片加载
                slotImageB = loadImage("ui3");

                // Only levels 1 to 5 pick a background frame here, and mapWidth is read from it
                // immediately after.
                switch (level) {
                    case 1:
                        mapImage = loadFrame("image", 37);
                        break;
                    case 2:
                        mapImage = loadFrame("image", 38);
                        break;
                    case 3:
                        mapImage = loadFrame("image", 39);
                        break;
                    case 4:
                        mapImage = loadFrame("image", 40);
                        break;
                    case 5:
                        mapImage = loadFrame("image", 41);
                        break;
                }
                mapWidth = mapImage.getWidth();
                // 命令字符缓冲区清空
                inputBuffer = new StringBuffer();
                break;

            case 15:
                // HUD窗口图像
                hudFrame = loadImage("ui5");
                break;

            case 16:
                comboGauge = loadImage("ui6");
                break;

            case 17:
                num1Image = loadImage("num1");
                break;

            case 18:
                comboDigits = loadImage("num2");
                break;

            case 19:
                num3Image = loadImage("num3");
                break;

            case 20:
                numFireImage = loadImage("numFire");
                break;

            case 21:
                // 积气效果图
                powerUpImage = loadImage("addPow");
                break;

            case 22:
                // HP数字图
                hpDigits = loadImage("num5");
                break;

            case 23:
                unitIcons = loadImage("ui7");
                break;

            case 24:
                unitHpBar = loadImage("ui8");
                gameOverImage = loadFrame("image", 48);
                break;

            case 26:
                if (level >= 5) {
                    // 防御图标
                    defImage = loadImage("def");
                }
                break;

            case 27:
                // 防御图标
                defImage = loadImage("def");
                break;

            case 28:
                // 攻击图标
                actImage = loadImage("act");
                break;

            case 29:
                // 本关掉落物模板
                dropTemplates = new Drop[25];
                itemImages = new Image[25];
                switch (level) {
                    case 1:
                        dropTemplates[2] = new Drop(5, this);
                        itemImages[2] = loadFrame("image", 26);
                        dropTemplates[3] = new Drop(9, this);
                        itemImages[3] = loadFrame("image", 28);
                        dropTemplates[4] = new Drop(13, this);
                        itemImages[4] = loadFrame("image", 29);
                        dropTemplates[5] = new Drop(17, this);
                        itemImages[5] = loadFrame("image", 30);
                        dropTemplates[20] = new Drop(77, this);
                        itemImages[20] = loadFrame("image", 27);
                        break;
                    case 2:
                        dropTemplates[5] = new Drop(17, this);
                        itemImages[5] = loadFrame("image", 30);
                        dropTemplates[4] = new Drop(13, this);
                        itemImages[4] = loadFrame("image", 29);
                        dropTemplates[11] = new Drop(41, this);
                        itemImages[11] = loadFrame("image", 19);
                        dropTemplates[6] = new Drop(22, this);
                        itemImages[6] = loadFrame("image", 31);
                        dropTemplates[13] = new Drop(50, this);
                        itemImages[13] = loadFrame("image", 21);
                        dropTemplates[12] = new Drop(48, this);
                        itemImages[12] = loadFrame("image", 20);
                        break;
                    case 3:
                        dropTemplates[2] = new Drop(5, this);
                        itemImages[2] = loadFrame("image", 26);
                        dropTemplates[4] = new Drop(13, this);
                        itemImages[4] = loadFrame("image", 29);
                        dropTemplates[5] = new Drop(17, this);
                        itemImages[5] = loadFrame("image", 30);
                        dropTemplates[8] = new Drop(29, this);
                        itemImages[8] = loadFrame("image", 32);
                        dropTemplates[9] = new Drop(36, this);
                        itemImages[9] = loadFrame("image", 33);
                        dropTemplates[6] = new Drop(22, this);
                        itemImages[6] = loadFrame("image", 31);
                        break;
                    case 4:
                        dropTemplates[11] = new Drop(41, this);
                        itemImages[11] = loadFrame("image", 19);
                        dropTemplates[16] = new Drop(61, this);
                        itemImages[16] = loadFrame("image", 23);
                        dropTemplates[4] = new Drop(13, this);
                        itemImages[4] = loadFrame("image", 29);
                        dropTemplates[5] = new Drop(17, this);
                        itemImages[5] = loadFrame("image", 30);
                        dropTemplates[13] = new Drop(50, this);
                        itemImages[13] = loadFrame("image", 21);
                        dropTemplates[15] = new Drop(57, this);
                        itemImages[15] = loadFrame("image", 22);
                        break;
                    case 5:
                        dropTemplates[4] = new Drop(13, this);
                        itemImages[4] = loadFrame("image", 29);
                        dropTemplates[5] = new Drop(17, this);
                        itemImages[5] = loadFrame("image", 30);
                        dropTemplates[13] = new Drop(50, this);
                        itemImages[13] = loadFrame("image", 21);
                        dropTemplates[17] = new Drop(66, this);
                        itemImages[17] = loadFrame("image", 24);
                        dropTemplates[18] = new Drop(69, this);
                        itemImages[18] = loadFrame("image", 25);
                        break;
                }
                break;

        }
        // 递增资源ID
        loadStep++;
    }


    // 主流程状態管理
    public final void reset() {
        // Advances the current state by one step. After every state it also lowers the lane icon
        // timer and steps iconFrame within the group chosen by iconRow.
        switch (state) {
            case 0:
                // 加载提示语文字图片
                tipImage = loadImage("tip" + level);
                stopMusic();
                state = 1;
                break;

            case 1:
                // After the 32nd load call, the per-level play values are reset and the game waits
                // in state 2 for a key. power starts at 20, which is a full gauge.
                if (loadStep == 32) {
                    power = 20;
                    comboDecay = false;
                    currentLane = 2;
                    eventIndex = 0;
                    comboCount = 0;
                    stageFlag = false;
                    inputEnabled = true;
                    ready = true;
                    state = 2;
                    loadStep = 0;
                } else {
                    loadNextResource();
                }
                break;

            case 3:
                // prepareUnits charges every unit by 10 and moves on to state 4 right away, so
                // this state lasts one call.
                prepareUnits();
                updateUnits();
                break;

            case 4:
                // Stays in state 4 while units[0].getPhase() returns 10. After that, level 1 goes
                // to state 6, which opens the tutorial menu, and other levels go to state 8. Both
                // show the first event line for a duration of 60.
                if (units[0].getPhase() != 10) {
                    if (level == 1) {
                        state = 6;
                    } else {
                        state = 8;
                    }
                    dispatchCommand(eventLines[0], 60);
                    eventIndex++;
                }
                updateUnits();
                break;

            case 5:
                menu.reset();
                break;

            case 6:
                updateUnits();
                if (!units[2].isBusy()) {
                    // The tutorial menu opens only once units[2] has finished whatever it was
                    // doing.
                    menu = new FormationTutorial(true);
                    state = 5;
                }
                break;

            case 8:
                updateUnits();
                // The index advances before each dispatch, so every new line waits until the
                // previous speaker is idle.
                if (!units[selectedUnit].isBusy()) {
                    eventIndex++;
                    if (level == 1) {
                        // Level 1 stops one line before the end of the script, while other levels
                        // play every line.
                        if (eventIndex >= eventLines.length - 1) {
                            if (!hasPayed) {
                                // 进入付费循环
                                paymentPending = true;
                                state = 124;
                                // handleKey in state 124 reads this sub-state to decide what the
                                // soft keys do.
                                ActivationController.screenState = 1;
                                return;
                            }
                            state = 9;
                            if (soundEnabled) {
                                playMusic("3", -1);
                            }
                            // The future timestamp shapes the first combo key. A press 1000 ms
                            // after this gives an elapsed time of 1000 - 500 = 500, which is
                            // inside the window; a press after 700 ms gives 200, which is below
                            // 350 and zeroes the combo.
                            lastKeyTime = System.currentTimeMillis() + 500;
                        } else {
                            dispatchCommand(eventLines[eventIndex], 100);
                        }
                    } else {
                        if (eventIndex >= eventLines.length) {
                            state = 9;
                            if (soundEnabled) {
                                playMusic("3", -1);
                            }
                            lastKeyTime = System.currentTimeMillis() + 500;
                        } else {
                            dispatchCommand(eventLines[eventIndex], 100);
                        }
                    }
                }
                break;

            case 9:
                // The world advances first, then any unit at 0 HP or below ends the level. State
                // 12 then runs the world for 70 more calls before returning to the menu.
                updateWorld();
                // 有单位阵亡则失败
                for (int idx = 0; idx < units.length; idx++) {
                    if (units[idx].hp <= 0) {
                        state = 12;
                        return;
                    }
                }
                break;

            case 10:
                // With a screenHeight of 320, the text needs (320 + 370) / 4 = 172.5, so 173
                // calls, to pass -370. Then resetGame starts level 1.
                textY -= 4;
                if (textY <= -370) {
                    textY = screenHeight;
                    resetGame();
                }
                break;

            case 11:
                // 过关
                updateWorld();
                // The clear text rises one pixel per call. At -25 the increment puts it back to
                // -24, so it holds there while frameCounter counts 50 calls, after which the next
                // level loads from state 0.
                clearTextY--;
                if (clearTextY == -25) {
                    clearTextY++;
                    // 计数器累加
                    frameCounter++;
                    if (frameCounter >= 50) {
                        frameCounter = 0;
                        // nextLevel has already raised level, so the reload in state 0 brings up
                        // the following level.
                        releaseResources();
                        state = 0;
                    }
                }
                break;

            case 12:
                updateWorld();
                frameCounter++;
                if (frameCounter >= 70) {
                    frameCounter = 0;
                    stopMusic();
                    releaseResources();
                    GameCanvas.scene = new GameMenuScreen(11);
                }
                break;

            case 13:
                // Tutorial pause: only the input effects animate while the world stays still.
                // State 13 moves on from paint or from a key.
                for (int idx = 0; idx < inputEffects.size(); idx++) {
                    ((Effect) inputEffects.elementAt(idx)).update();
                }
                break;

            case 14:
                // The ending text scrolls 2 pixels per call and returns to the menu once it passes
                // -300.
                textY -= 2;
                if (textY < -300) {
                    stopMusic();
                    releaseResources();
                    GameCanvas.scene = new GameMenuScreen(11);
                }
                break;

            case 15:
                popup.reset();
                for (int idx = 0; idx < inputEffects.size(); idx++) {
                    ((Effect) inputEffects.elementAt(idx)).update();
                }

                // The popup reports the next state. openPopup set it to 15, so the game stays
                // paused until the popup changes it. A report of 4 means quit, so the popup can
                // never return to state 4.
                state = popup.getNextScreen();

                if (state == 4) {
                    state = 999;
                    stopMusic();
                    releaseResources();
                    MMORPGMidlet.quitApp();
                    return;
                }
                break;

            case 16:
                // Tutorial dialogue runs while the world keeps moving, and play resumes in state 9
                // after the last line.
                if (!units[selectedUnit].isBusy()) {
                    eventIndex++;
                    if (eventIndex >= eventLines.length) {
                        state = 9;
                    } else {
                        dispatchCommand(eventLines[eventIndex], 100);
                    }
                }
                updateWorld();
                break;

            case 17:
                menu.reset();
                for (int idx = 0; idx < inputEffects.size(); idx++) {
                    ((Effect) inputEffects.elementAt(idx)).update();
                }
                break;

            case 22:
                // Restarts the play music before opening the pause popup; openPopup stops music
                // first.
                playMusic("3", -1);
                openPopup();
                break;
        }

        // 图标计时与帧位移
        itemIconTimer--;
        switch (iconRow) {
            case 0:
                // The offset stays inside its group. In row 0, frame 6 becomes 7 % 3 + 6 = 7, then
                // 8, then 9 % 3 + 6 = 6 again.
                iconFrame = (iconFrame + 1) % 3 + 6;
                break;

            case 1:
                iconFrame = (iconFrame + 1) % 3 + 3;
                break;

            case 2:
                iconFrame = (iconFrame + 1) % 3;
                break;
        }
    }

    /**
     * Called when a level is cleared and by the popup key sequence. It either starts the ending
     * story or saves and shows the clear screen in state 11.
     */
    final void nextLevel() {
        // 升级的逻辑
        level++;
        // level is raised before this check. Clearing level 5 reaches 6 and shows the ending story
        // instead of a clear screen; only a level that exists is saved, since Continue loads it.
        if (level >= 6) {
            stopMusic();
            playMusic("2", 1);
            storyText = "阿鲁、库斯、亚当回到家乡，受到了英雄般的欢迎。他们和其他人一道，一点点重建家园，最终让部落重新过上了幸福的生活。阿鲁更成为了新的部落领袖。他们三个的事迹流传了很久，草原上的人们为了纪念他们，各取他们名字中的一个字，把他们的部落称之为阿库亚。";
            textY = screenHeight;
            state = 14;
            return;
        }
        saveGame();
        stopMusic();
        playMusic("6", 1);
        // 过关画面
        clearBgImage = loadImage("clearBg");
        // The clear text belongs to the level just cleared: clearing level 2 raises level to 3 and
        // loads clearText2.
        clearTextImage = loadImage("clearText" + (level - 1));
        // Starts the text 20 pixels below the box. With a screen height of 320 and a box height of
        // 100, that is 110 + 100 + 20 = 230, and the text rises one pixel per call up to -25.
        clearTextY = (screenHeight - clearBgImage.getHeight()) / 2 + clearBgImage.getHeight() + 20;
        state = 11;
    }

    /**
     * Used when the opening story ends or is skipped; it starts loading level 1 from state 0.
     */
    private void resetGame() {
        scrollX = 0;
        backScrollX = 0;
        comboCount = 0;
        level = 1;
        state = 0;
    }

    // =========================================================
    // Battle management
    // =========================================================

    private void prepareUnits() {
        for (int idx = 0; idx < units.length; idx++) {
            units[idx].charge(10);
        }
        state = 4;
    }

    /**
     * Parses a line such as 2@1@first@second: two text lines spoken by unit 1. The part count must
     * be at least the line count plus 2, and a non-numeric count or unit makes parseInt throw.
     */
    private void dispatchCommand(String cmdStr, int duration) {
        String[] parts = splitString(cmdStr, "@");
        int lineCount = Integer.parseInt(parts[0]);
        selectedUnit = Integer.parseInt(parts[1]);

        String[] dialogues = new String[lineCount];
        for (int idx = 0; idx < dialogues.length; idx++) {
            dialogues[idx] = parts[idx + 2];
        }
        units[selectedUnit].showText(dialogues, duration);
    }

    /**
     * Updates each unit and tracks the furthest one. The comparison is strict, so on a tie the
     * current leader keeps the role.
     */
    private void updateUnits() {
        for (int idx = 0; idx < units.length; idx++) {
            units[idx].update();
            if (units[idx].position > units[leadUnit].position) {
                leadUnit = idx;
            }
        }
    }

    private void updateWorld() {
        updateUnits();

        for (int idx = 0; idx < dropList.size(); idx++) {
            ((Drop) dropList.elementAt(idx)).update();
        }

        // 按地图数据生成掉落物
        int spawnIdx = mapTick / 40 + screenWidth / 40;
        if (spawnIdx < mapData.length && mapData[spawnIdx] > 0) {
            // Code 25 spawns an ItemEffect into bulletList instead of a drop.
            if (mapData[spawnIdx] == 25) {
                bulletList.addElement(new ItemEffect(7, this, screenWidth + mapCursor, 225, 0));
            } else {
                int itemCode = mapData[spawnIdx];
                int typeIdx;
                // Codes 1 to 4 give 0 + 1, which is slot 1. Higher codes use (code - 1) / 4 + 1,
                // so code 22 gives 21 / 4 + 1 = 6.
                if (itemCode <= 4) {
                    typeIdx = itemCode / 5 + 1;
                } else {
                    typeIdx = (itemCode - 1) / 4 + 1;
                }
                // The new drop copies the slot's template but keeps the exact map code.
                Drop drop = new Drop(dropTemplates[typeIdx], mapData[spawnIdx]);
                drop.setPosition(screenWidth + mapCursor);
                dropList.addElement(drop);
            }
            mapData[spawnIdx] = 0;
        }

        for (int idx = 0; idx < inputEffects.size(); idx++) {
            ((Effect) inputEffects.elementAt(idx)).update();
        }

        for (int idx = 0; idx < powerEffects.size(); idx++) {
            ((Effect) powerEffects.elementAt(idx)).update();
        }

        for (int idx = 0; idx < hitEffects.size(); idx++) {
            ((Effect) hitEffects.elementAt(idx)).update();
        }

        // Counts calls since the last combo key. At 15 the pending input is discarded, and from
        // 150 the count stays at 150 and the combo starts to drain.
        idleTicks++;

        // 指令缓冲自动清空
        if (idleTicks == 15) {
            inputBuffer = new StringBuffer();
        } else if (idleTicks >= 150) {
            idleTicks = 150;
            comboDecay = true;
        }

        // 连击数每3帧减的逻辑
        if (comboDecay) {
            decayTick++;
            if (decayTick >= 3) {
                decayTick = 0;
                comboCount--;
                if (comboCount < 0) {
                    comboCount = 0;
                }
            }
        }
    }

    // =========================================================
    // Rendering
    // =========================================================

    private void drawTip(Graphics gfx) {
        // The anchor value 20 is Graphics.TOP | Graphics.LEFT, so the tip's top-left corner sits
        // at (10, 225).
        gfx.drawImage(tipImage, 10, 225, 20);
    }

    /**
     * Draws the play scene back to front, so later layers cover earlier ones: background, units,
     * drops, bullets, bottom bar, input slots, effects, lane icon, combo number, top HUD, power
     * gauge and unit panels.
     */
    private void drawWorld(Graphics gfx) {
        //画背景
        // Draw scrolling background tiles
        gfx.drawImage(mapImage, 0 - scrollX, 0, 0);
        // Two background copies fill the gap. With a mapWidth of 480 and a scrollX of 100, they
        // are drawn at -100 and 380.
        gfx.drawImage(mapImage, mapWidth - scrollX, 0, 0);

        //画单位
        // Draw all units
        for (int idx = 0; idx < units.length; idx++) {
            units[idx].paint(gfx);
        }

        //画掉落图
        // Draw active drops
        for (int idx = 0; idx < dropList.size(); idx++) {
            ((Drop) dropList.elementAt(idx)).paint(gfx);
        }

        //画子弹/x效果
        for (int idx = 0; idx < bulletList.size(); idx++) {
            ((ItemEffect) bulletList.elementAt(idx)).paint(gfx);
        }

        // 绘控制词条
        gfx.drawImage(bottomBarImage, 0, mapImage.getHeight(), 0);
        //画控制词条信息
        for (int idx = 0; idx < inputBuffer.length(); idx++) {
            // Slots are 50 pixels apart from x = 40, so the third input character is drawn at 140.
            // A '1' uses slotImageA and a '2' uses slotImageB.
            if (inputBuffer.charAt(idx) == '1') {
                drawFrame(slotImageA, 0, 40 + idx * 50, 260, slotImageA.getWidth() / 2, slotImageA.getHeight(), 0, gfx);
            } else {
                drawFrame(slotImageB, 0, 40 + idx * 50, 260, slotImageB.getWidth() / 2, slotImageB.getHeight(), 0, gfx);
            }
        }

        //绘制命中图/x效果图
        for (int idx = 0; idx < hitEffects.size(); idx++) {
            ((Effect) hitEffects.elementAt(idx)).paint(gfx);
        }

        for (int idx = 0; idx < inputEffects.size(); idx++) {
            ((Effect) inputEffects.elementAt(idx)).paint(gfx);
        }

        if (itemIconTimer > 0) {
            gfx.drawImage(laneItemImage, 5, screenHeight - laneItemImage.getHeight() - 5, 20);
        }

        //连击数
        if (comboCount > 0) {
            // The combo number moves 8 pixels left once it has two or more digits.
            if (comboCount < 10) {
                drawNumber(gfx, comboCount, 180, 52, comboDigits.getWidth() / 10, comboDigits.getHeight(), comboDigits);
            } else {
                drawNumber(gfx, comboCount, 172, 52, comboDigits.getWidth() / 10, comboDigits.getHeight(), comboDigits);
            }
        }

        //画顶部界面
        gfx.drawImage(hudFrame, 0, 0, 0);

        //绘制积气的作用槽
        drawFrame(comboGauge, 0, 8, 13, power * 5, 5, 0, gfx);

        for (int idx = 0; idx < powerEffects.size(); idx++) {
            ((Effect) powerEffects.elementAt(idx)).paint(gfx);
        }

        //绘制三个单位的图标与血条
        for (int idx = 0; idx < 3; idx++) {
            drawFrame(unitIcons, idx, 5, 40 + idx * 33, unitIcons.getWidth() / 3, unitIcons.getHeight(), 0, gfx);
            drawFrame(unitHpBar, 1, 37, 60 + idx * 33, unitHpBar.getWidth() / 2, unitHpBar.getHeight(), 0, gfx);
            // The HP bar is 43 pixels minus the unit's damage, so a damage of 10 leaves 33 pixels.
            // A damage of 0 or less draws the full 43.
            if (43 - units[idx].getDamage() >= 43) {
                drawFrame(unitHpBar, 0, 37, 60 + idx * 33, 43, unitHpBar.getHeight(), 0, gfx);
            } else {
                drawFrame(unitHpBar, 0, 37, 60 + idx * 33, 43 - units[idx].getDamage(), unitHpBar.getHeight(), 0, gfx);
            }
            drawNumber(gfx, units[idx].hp, 43, 50 + idx * 33, hpDigits.getWidth() / 10, hpDigits.getHeight(), hpDigits);
        }
    }

    /**
     * Reads the drop list directly, so an index out of range throws from Vector.elementAt.
     */
    final Drop getDrop(int index) {
        return (Drop) dropList.elementAt(index);
    }


    /**
     * Clears to black, then draws only what the current state needs. State 13 and the non-pending
     * branch of state 124 also change state from here.
     */
    public final void paint(Graphics gfx) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);

        switch (state) {
            case 1:
                // 初始加载画面
                gfx.setClip(0, 0, screenWidth, screenHeight);
                gfx.setColor(16711680);
                gfx.setColor(10791865);
                gfx.setColor(16777215);
                // The bar grows 5 pixels per load step and reaches 160 pixels at step 32.
                gfx.fillRect(40, 287, loadStep * 5, 5);
                drawTip(gfx);
                return;
            case 2: {
                // 开始提示界面
                gfx.setClip(0, 0, screenWidth, screenHeight);
                drawTip(gfx);
                String startText = "按任意键进入游戏";
                int textWidth = gfx.getFont().stringWidth(startText);
                int lineHeight = gfx.getFont().getHeight() + 2;
                gfx.setColor(16777215);
                // Subtraction binds tighter than the shift, so this is half the free width. A
                // screen 240 wide with text 96 wide puts the text at 72.
                gfx.drawString(startText, screenWidth - textWidth >> 1, screenHeight - lineHeight, 0);
                return;
            }
            case 5: // 选项画面
                menu.paint(gfx);
                return;
            case 10: {
                // 开场剧情
                String skipText = "跳过";
                int lineHeight = gfx.getFont().getHeight() + 2;
                int textWidth = gfx.getFont().stringWidth(skipText);
                gfx.setColor(0x000000);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
                gfx.setColor(0xFFFFFF);
                gfx.drawString(skipText, screenWidth - textWidth, screenHeight - lineHeight, 0);
                // Clips the story to end just above the skip label so the scrolling text never
                // covers it.
                gfx.setClip(0, 0, screenWidth, screenHeight - lineHeight + 2);
                drawText(gfx, storyText, 5, textY, 12);
                gfx.setClip(0, 0, screenWidth, screenHeight);
                return;
            }
            case 11: { // 过关
                drawWorld(gfx);
                int boxX = (screenWidth - clearBgImage.getWidth()) / 2;
                int boxY = (screenHeight - clearBgImage.getHeight()) / 2;
                gfx.drawImage(clearBgImage, boxX, boxY, 0);
                // Clipping to the box hides the clear text until it rises into the box and after
                // it leaves.
                gfx.setClip(boxX, boxY, clearBgImage.getWidth(), clearBgImage.getHeight());
                gfx.drawImage(clearTextImage, boxX + 10, clearTextY, 0);
                return;
            }
            case 12: // 失败
                drawWorld(gfx);
                drawFrame(gameOverImage, 0, (screenWidth - gameOverImage.getWidth()) / 2,
                        (screenHeight - gameOverImage.getHeight()) / 2, gameOverImage.getWidth(),
                        gameOverImage.getHeight() / 2, 1, gfx);
                return;

            case 3:
            case 4:
            case 6:
            case 8:
            case 9: // 交互画面
            case 16:
                drawWorld(gfx);
                return;

            case 15:
                drawWorld(gfx);
                popup.paint(gfx);
                return;

            case 13: // show tutorial, now wait
                drawWorld(gfx);
                // The tutorial waits 20 paint calls. On level 1, if skill slot 8 is still locked,
                // it loads the event 102 script and continues that dialogue in state 16.
                tutorialTick++;

                if (level == 1 && tutorialTick == 20 && FormationTutorial.unlocked[8] == 0) {
                    try {
                        DataInputStream dis = new DataInputStream(
                                getClass().getResourceAsStream("/event/event_102.txt"));
                        byte[] lenBuf = new byte[4];
                        dis.readFully(lenBuf);
                        byte[] contentBuf = new byte[bytesToInt(lenBuf)];
                        dis.readFully(contentBuf);
                        String content = new String(contentBuf, "UTF-8");
                        eventLines = splitString(content, "|");
                        dispatchCommand(eventLines[0], 150);
                        eventIndex = 0;
                        state = 16;
                        dis.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return;

            case 14:
                // 结局剧情
                gfx.setColor(0);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
                gfx.setColor(16777215);
                gfx.setClip(0, 0, screenWidth, screenHeight - 20);
                drawText(gfx, storyText, 5, textY, 12);
                return;

            case 17: // 选项的画面
                menu.paint(gfx);
                return;

            case 18:
                // The purchase image is loaded the first time this screen is painted and kept
                // afterwards.
                if (payImage == null) {
                    payImage = loadImage("temp");
                }
                gfx.drawImage(payImage, 0, 0, 0);
                gfx.drawString(progress + "", 135, screenHeight - 25, 0);
                return;

            case 19: // 购买成功
                gfx.setColor(16777215);
                drawText(gfx, "购买成功，祝您游戏愉快！", 8, 50, 13);
                gfx.drawString("确定", 10, screenHeight - 30, 0);
                return;

            case 124: // 付费的退出画面
                if (paymentPending) {
                    ActivationController.render(gfx);
                    return;
                }
                // Once activation has finished, play resumes the same way as after intro dialogue,
                // including the 500 ms future key timestamp.
                state = 9;
                if (soundEnabled) {
                    playMusic("3", -1);
                }
                long currentTimeMillis = System.currentTimeMillis();
                lastKeyTime = currentTimeMillis + 500;
                return;

            case 20: // 发短信失败 重发
                gfx.setColor(16777215);
                drawText(gfx, "购买失败，是否重试？", 8, 50, 13);
                gfx.drawString("是", 10, screenHeight - 30, 0);
                gfx.drawString("否", screenWidth - 25, screenHeight - 30, 0);
                return;

            case 21: // 等待发短信
                drawText(gfx, "正在发送信息，请稍等。", 8, 50, 13);
                return;
        }
    }

    //队形切换

    private void switchLane(int lane) {
        switch (lane) {
            case 0:
                if (currentLane == 0) {
                    break;
                }
                units[0].setTarget(units[currentLane].position);
                if (currentLane == 1) {
                    units[1].setTarget(units[0].position);
                } else if (currentLane == 2) {
                    units[2].setTarget(units[0].position);
                }
                currentLane = lane;
                break;
            case 1:
                if (currentLane == 1) {
                    break;
                }
                units[1].setTarget(units[currentLane].position);
                if (currentLane == 0) {
                    units[0].setTarget(units[1].position);
                } else if (currentLane == 2) {
                    units[2].setTarget(units[0].position);
                    units[0].setTarget(units[1].position);
                }
                currentLane = lane;
                break;
            case 2:
                if (currentLane == 2) {
                    break;
                }
                units[2].setTarget(units[currentLane].position);
                if (currentLane == 0) {
                    units[0].setTarget(units[2].position);
                } else if (currentLane == 1) {
                    units[1].setTarget(units[0].position);
                    units[0].setTarget(units[2].position);
                }
                currentLane = lane;
                break;
        }
    }


    // 连击数达到3以上时积气
    private void spawnComboEffect() {
        // Gains power only with a combo of 3 or more. An effect is added only when the gain really
        // raised the value, since at 20 the method returns without one.
        if (comboCount >= 3) {
            power++;
            if (power > 20) {
                power = 20;
                return;
            }
            // The effect sits at the gauge's new end: power 20 gives x = 20 * 5 - 5 = 95.
            powerEffects.addElement(new Effect(powerUpImage, power * 5 - 5, 9, 7, 2, powerEffects, comboCount, this));
            return;
        }
    }

    // 积气
    final void spawnPowerEffect() {
        // Same as spawnComboEffect but with no combo threshold.
        power++;
        if (power > 20) {
            power = 20;
            return;
        }
        powerEffects.addElement(new Effect(powerUpImage, power * 5 - 5, 9, 7, 2, powerEffects, comboCount, this));
    }


    /**
     * The message goes to the first unit that is not busy; if all three are busy, nothing is
     * shown.
     */
    private void showWarning(String message) {
        for (int idx = 0; idx < units.length; idx++) {
            if (!units[idx].isBusy()) {
                units[idx].showText(new String[]{message}, 40);
                return;
            }
        }
    }


    /**
     * Handles one combo key. It records the character and its effects, applies the 350 to 500 ms
     * rhythm rule to comboCount, and on the third character runs the matching pattern's action,
     * then starts a new buffer.
     */
    private void onNumberKey(int keyCode) {
        if (keyCode != 2 && keyCode != 5) {
            return;
        }
        // A key ends the idle drain of the combo.
        comboDecay = false;

        // Append input visual feedback
        if (keyCode == 2) {
            idleTicks = 0;
            inputBuffer.append("2");
            // The effect's index is the slot of the character just added, matching where drawWorld
            // draws it.
            inputEffects.addElement(new Effect(null, 40, 260, 5, 2, inputEffects, inputBuffer.length() - 1, this));
            if (comboCount > 0) {
                powerEffects.addElement(new Effect(null, 180, 50, 6, 2, powerEffects, comboCount, this));
            }
        } else if (keyCode == 5) {
            idleTicks = 0;
            inputBuffer.append("1");
            inputEffects.addElement(new Effect(null, 40, 260, 5, 1, inputEffects, inputBuffer.length() - 1, this));
            if (comboCount > 0) {
                powerEffects.addElement(new Effect(null, 180, 50, 6, 2, powerEffects, comboCount, this));
            }
        }

        // On the third character, two more effects are added for slots 0 and 1, each using that
        // slot's digit.
        if (inputBuffer.length() == 3) {
            inputEffects.addElement(new Effect(null, 40, 260, 5,
                    Integer.parseInt(inputBuffer.charAt(0) + ""), inputEffects, 0, this));
            inputEffects.addElement(new Effect(null, 40, 260, 5, Integer.parseInt(inputBuffer.charAt(1) + ""), inputEffects, 1, this));
        }

        // --- Combo detection & timing ---
        if (lastKeyTime == 0L) {
            lastKeyTime = System.currentTimeMillis();
            if (inputBuffer.length() == 3) {
                inputCount = 0;
                inputBuffer = new StringBuffer();
            }
            idleTicks = 0;
            comboCount++;
            inputCount++;
        } else {
            long elapsed = System.currentTimeMillis() - lastKeyTime;
            // A gap outside 350 to 500 ms zeroes the combo but leaves lastKeyTime alone, so the
            // next gap is still measured from the last in-rhythm key.
            if (elapsed > 500L || elapsed < 350L) {
                comboCount = 0;
            } else {
                idleTicks = 0;
                comboCount++;
                lastKeyTime = System.currentTimeMillis();
            }

            if (inputBuffer.length() >= 3) {
                // A full buffer always ends the timed sequence, whether or not a pattern matched.
                lastKeyTime = 0L;
                for (int idx = 0; idx < comboPatterns.length; idx++) {
                    if (inputBuffer.toString().equals(comboPatterns[idx])) {
                        switch (idx) {
                            case 0:
                                for (int u = 0; u < units.length; u++) {
                                    units[u].charge(2);
                                }
                                spawnComboEffect();
                                break;
                            case 1:
                                for (int u = 0; u < units.length; u++) {
                                    units[u].attack();
                                }
                                spawnComboEffect();
                                break;
                            case 2:
                                for (int u = 0; u < units.length; u++) {
                                    units[u].charge(6);
                                }
                                spawnComboEffect();
                                break;
                            case 3:
                                // 切换队形
                                if (FormationTutorial.unlocked[5] == 1) {
                                    switchLane(0);
                                    iconRow = 0;
                                    itemIconTimer = 20;
                                    spawnComboEffect();
                                }
                                break;
                            case 4:
                                // 切换队形
                                if (FormationTutorial.unlocked[4] == 1) {
                                    switchLane(1);
                                    iconRow = 1;
                                    itemIconTimer = 20;
                                    spawnComboEffect();
                                }
                                break;
                            case 5:
                                // 切换队形
                                if (FormationTutorial.unlocked[3] == 1) {
                                    switchLane(2);
                                    iconRow = 2;
                                    itemIconTimer = 20;
                                    spawnComboEffect();
                                }
                                break;
                            case 6:
                                // 消耗气力的技能
                                switch (currentLane) {
                                    case 0:
                                        if (FormationTutorial.unlocked[6] == 1) {
                                            if (power >= 12) {
                                                units[0].charge(9);
                                                power -= 12;
                                            } else {
                                                showWarning("气力不足！");
                                            }
                                        }
                                        break;
                                    case 1:
                                        if (FormationTutorial.unlocked[10] == 1) {
                                            if (power >= 16) {
                                                units[0].charge(12);
                                                units[2].charge(12);
                                                power -= 16;
                                            } else {
                                                showWarning("气力不足！");
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (FormationTutorial.unlocked[8] == 1) {
                                            if (power >= 12) {
                                                units[2].charge(9);
                                                power -= 12;
                                            } else {
                                                showWarning("气力不足！");
                                            }
                                        }
                                        break;
                                }
                                break;
                            case 7:
                                // 消耗气力的技能
                                switch (currentLane) {
                                    case 0:
                                        if (FormationTutorial.unlocked[7] == 1) {
                                            if (power >= 16) {
                                                units[0].charge(12);
                                                power -= 16;
                                            } else {
                                                showWarning("气力不足！");
                                            }
                                        }
                                        break;
                                    case 1:
                                        if (FormationTutorial.unlocked[11] == 1) {
                                            if (power >= 20) {
                                                units[1].charge(12);
                                                power -= 20;
                                            } else {
                                                showWarning("气力不足！");
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (FormationTutorial.unlocked[9] == 1) {
                                            if (power >= 16) {
                                                units[2].charge(12);
                                                power -= 16;
                                            } else {
                                                showWarning("气力不足！");
                                            }
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                }
                // Both buffer and counter restart whatever the result, so the next key begins a
                // new three-key sequence.
                inputCount = 0;
                inputBuffer = new StringBuffer();
            }
        }
    }


    // 教学标记：清空待输入指令并暂停世界
    final void clearEffects() {
        inputBuffer = new StringBuffer();
        inputEffects.removeAllElements();
        state = 13;
    }

    //解锁菜单槽
    final void unlockSkill(int skill) {
        menu = new FormationTutorial(true);
        FormationTutorial.unlocked[skill] = 1;
        state = 17;
    }

    /**
     * Runs on its own thread, started from states 18 and 20. A successful send raises progress and
     * saves it, and returns to play once progress reaches 2; a failed send shows the retry screen
     * in state 20.
     */
    public final void run() {
        if (sendSms("10600000000", "PAYMENT_CODE_PLACEHOLDER")) {
            progress++;
            saveGame();
            if (progress == 2) {
                state = 9;
                return;
            }
            return;
        }
        state = 20;
    }

    /**
     * Static so it can run without an instance. nextScreen starts at 15, which keeps the game
     * paused until the popup reports a different state.
     */
    private static void openPopup() {
        stopMusic();
        popup = new MainPopupScreen();
        popup.nextScreen = 15;
        MainPopupScreen.stage = 10;
        state = 15;
    }

    /**
     * Maps the raw key, then acts according to the current state. Only some states react to keys.
     */
    public final void handleKey(int keyCode) {
        int key = mapKeyCode(keyCode);
        switch (state) {

            case 2:
                // 转关卡
                state = 3;
                break;

            case 5:
                menu.handleKey(key);
                // The menu exits only on key -22 when its press count is odd.
                if (key == -22 && menu.getPressCount() % 2 != 0) {
                    state = 8;
                }
                break;

            case 6:
            case 8:
            case 16:
                // Key 8 makes every unit fire during dialogue and tutorial states.
                if (key == 8) {
                    for (int idx = 0; idx < units.length; idx++) {
                        units[idx].fire();
                    }
                }
                break;

            case 9:
                cheatInput = null;
                //暂停
                if (key == -22) {
                    openPopup();
                } else if (key == -21) {
                    //打开子技能槽
                    menu = new FormationTutorial(true);
                    menu.pressCount = 0;
                    state = 17;
                }
                // The key is still passed on after -22 or -21, but onNumberKey ignores every key
                // other than 2 and 5.
                onNumberKey(key);
                break;

            case 10:
                if (key == -22) {
                    resetGame();
                }
                break;

            case 13:
                // Keys 8, -21 and -22 end the tutorial pause and resume play.
                if (key == 8 || key == -21 || key == -22) {
                    state = 9;
                }
                break;

            case 17:
                menu.handleKey(key);
                if (key == -22 && menu.getPressCount() % 2 != 0) {
                    state = 9;
                }
                break;

            case 14: // 结局剧情
                if (key == -22) {
                    stopMusic();
                    releaseResources();
                    GameCanvas.scene = new GameMenuScreen(11);
                }
                return;

            case 18:
                if (key == -21) {
                    // Every -21 press starts a new thread running run().
                    new Thread(this).start();
                }
                if (key == -22) {
                    releaseResources();
                    stopMusic();
                    GameCanvas.scene = new GameMenuScreen(11);
                }
                break;

            case 19: // 购买成功
                if (key == -21) {
                    state = 9;
                }
                return;

            case 20: // 发短信失败
                if (key == -21) {
                    new Thread(this).start();
                }
                if (key == -22) {
                    releaseResources();
                    stopMusic();
                    GameCanvas.scene = new GameMenuScreen(11);
                }
                break;

            case 15:
                popup.handleKey(key);
                // State comes from the popup after it handles the key, so it can leave the pause
                // or quit.
                state = popup.getNextScreen();
                if (cheatInput == null) {
                    cheatInput = new StringBuffer();
                }

                // 每次输入字符串
                cheatInput.append((char) key);

                // The whole buffer must match, so the sequence works only if these are the first
                // six keys since the pause opened.
                if (cheatInput.toString().equals("*#*#*#")) {
                    nextLevel();
                    cheatInput = null;
                }
                break;

            case 124: // 付费的退出画面
                // The activation sub-state decides what the keys do. In state 1, -21 with the
                // confirm box shown moves on to state 2; state 2 ignores keys; in state 3, -21
                // stores the paid flag; in state 4, -21 goes back to state 1.
                switch (ActivationController.screenState) {
                    case 1:
                        if (key == -21 && ActivationController.confirmVisible == 1) {
                            ActivationController.advanceState(16);
                            ActivationController.screenState = 2;
                        }
                        if (key == -22) {
                            MMORPGMidlet.quitApp();
                        }
                        return;
                    case 2:
                        return; // 等待状态
                    case 3:
                        if (key == -21) {
                            hasPayed = true;
                            payedFlag = 1;
                            // Saving the flag and clearing paymentPending lets the next paint
                            // return to play.
                            ActivationCanvas.saveInt(payedKey, payedFlag);
                            paymentPending = false;
                        }
                        return;
                    case 4:
                        if (key == -21) {
                            ActivationController.screenState = 1;
                        }

                }
                break;
        }
    }

    /**
     * Drops references to the level's images, effect lists, menu and popup so they can be
     * collected. The effect lists are rebuilt at load step 0, and System.gc asks for a collection
     * afterwards.
     */
    private void releaseResources() {

        mapImage = null;
        clearBgImage = null;
        clearTextImage = null;
        fireImage = null;
        gameOverImage = null;
        hpDigits = null;
        itemImages = null;
        hitImage = null;

        borderImage = null;

        bottomBarImage = null;

        slotImageA = null;
        slotImageB = null;

        hudFrame = null;
        comboGauge = null;
        unitIcons = null;
        unitHpBar = null;
        powerUpImage = null;

        actImage = null;
        defImage = null;
        num1Image = null;
        comboDigits = null;
        num3Image = null;
        numFireImage = null;

        inputEffects = null;
        hitEffects = null;
        powerEffects = null;
        bulletList = null;

        if (menu != null) {
            menu.releaseImage();
            menu = null;
        }
        if (popup != null) {
            popup.release();
            popup = null;
        }

        System.gc();
    }
}
