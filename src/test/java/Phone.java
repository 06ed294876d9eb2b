import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet once per JVM in MicroEmulator's headless mode, as a player starts it: the splash,
 * the sound prompt answered with the left soft key, the logo animation, the main menu. Then the
 * canvas's own loop is stopped and the tests run its frames themselves (reset, paint) and press
 * keys through GameCanvas.keyPressed with the phone's key codes.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, SELECT = -5;
    static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;

    // What the start showed, kept for the start test.
    static boolean promptShown;
    static boolean soundOnAfterLeftSoft;
    static boolean menuShown;

    static MMORPGMidlet midlet;
    private static MIDletContext context;
    private static boolean started;
    private static Image screenImage;
    private static Graphics screen;

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
                "--appclassloader", "system", "MMORPGMidlet"});
        midlet = MMORPGMidlet.instance;
        context = MIDletBridge.getMIDletContext(midlet);
        Display display = Display.getDisplay(midlet);
        while (!(display.getCurrent() instanceof SplashScreen)) {
            Thread.sleep(20);
        }
        SplashScreen splash = (SplashScreen) display.getCurrent();
        waitFor(splash, "showingLogo", false);
        promptShown = flag(splash, "showingMenu");
        GameScreen.setSoundEnabled(false);
        splash.keyPressed(LEFT_SOFT);
        soundOnAfterLeftSoft = GameScreen.isSoundEnabled();
        long end = System.currentTimeMillis() + 20000;
        while (display.getCurrent() != MMORPGMidlet.canvas && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // the menu fades in on the canvas's own loop
        while (!menuReady() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        menuShown = display.getCurrent() == MMORPGMidlet.canvas && menuReady();
        MMORPGMidlet.active = false;
        Thread.sleep(200);
        screenImage = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        screen = screenImage.getGraphics();
    }

    private static boolean menuReady() throws Exception {
        return GameCanvas.scene instanceof GameMenuScreen && GameMenuScreen.screenState == 8
                && number(GameCanvas.scene, "frameTicks") >= 20;
    }

    private static void waitFor(Object target, String name, boolean value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (flag(target, name) != value && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    static boolean flag(Object target, String name) throws Exception {
        return ((Boolean) get(target, name)).booleanValue();
    }

    static Object get(Object target, String name) throws Exception {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof Class ? null : target);
    }

    static int number(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    // One turn of GameCanvas.run: the scene's reset, then the canvas's paint.
    static void tick(int frames) {
        for (int i = 0; i < frames; i++) {
            GameCanvas.scene.reset();
            MMORPGMidlet.canvas.paint(screen);
        }
    }

    static void press(int keyCode) {
        MMORPGMidlet.canvas.keyPressed(keyCode);
        tick(1);
    }

    /** The main menu after a game: fades in until it takes keys. */
    static GameMenuScreen menu() throws Exception {
        start();
        GameCanvas.scene = new GameMenuScreen(11);
        for (int i = 0; i < 300 && !menuReady(); i++) {
            tick(1);
        }
        return (GameMenuScreen) GameCanvas.scene;
    }

    /** A new GameState at the given level, as Continue starts it, played up to its first frame of play. */
    static GameState play(int level) throws Exception {
        start();
        GameState.level = level;
        GameCanvas.scene = new GameState();
        GameState game = (GameState) GameCanvas.scene;
        untilState(2, 100);
        press(KEY_5);
        for (int i = 0; i < 3000 && GameState.state != 9; i++) {
            if (GameState.state == 5) {
                press(RIGHT_SOFT);
            } else if (GameState.state == 8 || GameState.state == 6) {
                press(SELECT);
            }
            tick(1);
        }
        return game;
    }

    static void untilState(int state, int frames) {
        for (int i = 0; i < frames && GameState.state != state; i++) {
            tick(1);
        }
    }

    /** Keys a rhythm apart (420 ms), the frames running between them. */
    static void rhythm(int[] keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            long next = System.currentTimeMillis() + 420;
            press(keys[i]);
            tick(8);
            while (System.currentTimeMillis() < next) {
                Thread.sleep(5);
            }
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screenImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Moves the main menu's cursor right to the item, then chooses it with the select key. */
    static void choose(GameMenuScreen menu, int item) throws Exception {
        while (number(menu, "selectedIndex") != item) {
            press(KEY_6);
            tick(8);
        }
        press(SELECT);
    }

    /**
     * True when the key quit the MIDlet. The MIDlet is handed back to the host for the next test;
     * the host, showing its launcher, has hidden the canvas, so the right soft key resumes it.
     */
    static boolean quitted() throws Exception {
        boolean quitted = MMORPGMidlet.instance == null;
        MMORPGMidlet.instance = midlet;
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.registerMIDletContext(context);
        MIDletBridge.setCurrentMIDlet(midlet);
        MMORPGMidlet.openLinkOnQuit = false;
        Thread.sleep(500);
        if (flag(MMORPGMidlet.canvas, "paused")) {
            press(RIGHT_SOFT);
        }
        return quitted;
    }

    /** A fresh save record, as a new game writes it, at the given level. */
    static void save(int level) {
        GameScreen.deleteSave();
        GameState.level = level;
        GameCanvas.scene.loadOrCreateSave();
    }

    static byte[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("mmorpg", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    static void setPower(GameState game, int power) throws Exception {
        Field field = GameState.class.getDeclaredField("power");
        field.setAccessible(true);
        field.setInt(game, power);
    }

    /**
     * The party has come to the end of the map, where the enemy of the map's first cell is the
     * last one left; it is beaten with an attack (keys 6 6 4).
     */
    static void beatTheLastEnemy(GameState game) throws Exception {
        game.mapTick = game.mapWidth - GameScreen.screenWidth;
        Drop enemy = (Drop) game.dropList.elementAt(0);
        enemy.setPosition(game.units[2].position + Unit.WIDTH);
        enemy.hp = 1;
        rhythm(new int[] {KEY_6, KEY_6, KEY_4});
        tick(2);
    }
}
