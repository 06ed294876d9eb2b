/*
 * MIDlet entry that creates the shared GameCanvas and a SplashScreen and shows one of them, chosen
 * by the static MIDlet_index. quitApp ends the application, optionally asking the platform to open
 * a link first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MMORPGMidlet extends MIDlet
{
    private SplashScreen splash = null;
    static GameCanvas canvas;
    static MMORPGMidlet instance;
    static boolean openLinkOnQuit = false, active = true;
    public static Display display2;
    public static int MIDlet_index;
    public static boolean isV8Note = false;

    public MMORPGMidlet()
    {

        // canvas is static and outlives any one MIDlet instance, so it is created only while still
        // null.
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        instance = this;

        if (splash == null) {
            splash = new SplashScreen(this, null);
        }
        isV8Note = false;
    }

    public void startApp()
    {
        // MIDlet_index picks splash or canvas here and in pauseApp; both must agree so the screen
        // shown is the one told to hide.
        if (MIDlet_index == 0) {
            Display.getDisplay(this).setCurrent(splash);
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    public void pauseApp()
    {
        if (MIDlet_index == 0) {
            splash.hideNotify();
        } else {
            canvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public static void quitApp()
    {
        // A failed platform request is printed and exit goes on. instance is cleared at the end,
        // so quitApp can run only once.
        if (openLinkOnQuit)
        {
            try
            {
                instance.platformRequest("http://portal.example/gamecms/go/link");
            }
            catch (Exception e)
            {
                System.out.println("链接========失败！！！");
            }
        }
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
