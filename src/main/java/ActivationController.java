/*
 * Runs a second, self-drawn activation flow kept in the static screenState: advanceState moves it
 * on each event, render draws a fixed 240x320 screen for the current state, and run performs the
 * network request on its own thread. State 0 checks the stored flag and either ends with 6 or
 * shows the scrolling purchase info (1). The next event moves to 2, which constructs the
 * controller and so starts run. run sets 3 for a success code or 4 with the error text filled in.
 * From 3 or 4 the next event resets and goes to 6 or back to 1. The activation flag persists as
 * one byte in the buyGame record store.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Controller handling the activation flow.
 */
public final class ActivationController implements Runnable {

    /**
     * When false, run makes no request and decides from savedStatus alone.
     */
    private boolean useNetwork = true;

    /**
     * Lines scrolled upward on state 1, spaced 20 pixels apart.
     */
    private final static String[] gameInfo = {
        "游戏名称：", "野人部落", "（音乐节奏版）", "服务提供商:", "示例公司", "资费说明:", "5元",
        "点击“确认”按钮", "确认购买，一次激", "活。终身使用。激", "活需联网。如您曾激",
        "活过本游戏则此次", "激活不扣费。右软键", "退出。"
    };

    private final static String[] purchaseOkMessages = {
        "", "您已购买成功", "请继续游戏。", "", "扣除话费5元", "", "状态码：1300"
    };

    private final static String[] activateMessages = {
        "", "激活成功", "本次激活不扣费", "请继续游戏", "", "", "状态码：1301"
    };

    /**
     * Chooses purchaseOkMessages (status 1300) or activateMessages (status 1301) on state 3.
     */
    private static boolean purchaseSuccess = true;

    private static int textY = 10;
    private static ActivationController instance;

    private final static String[] connectingMessages = {
        "", "", "", "", "", "正在连接网络", "请稍候……", ""
    };

    /**
     * Nine lines. run and resetState rewrite only indices 5 to 8, so the heading at index 2 stays.
     */
    private final static String[] errorMessages = {
        "", "", "激活失败", "", "", "", "", "", ""
    };

    private static boolean activated = false;

    private static String statusCode = "";
    private static String savedStatus = "";
    /**
     * Public so the caller can start the flow. advanceState acts on 0, 1, 3 and 4, render draws 1
     * to 4, and advanceState returns 6 once activation is done.
     */
    public static int screenState = -1;

    /**
     * Y of the first info line; it is set back to 280, the lower edge of the text window, whenever
     * the info screen is entered again.
     */
    private static int scrollY = 280;
    /**
     * Becomes 1 once the last info line has risen above y 280; this class never clears it.
     */
    public static int confirmVisible = 0;
    private static long lastScrollTime;

    /**
     * Each construction starts its own request thread; advanceState constructs one only while
     * instance is null.
     */
    public ActivationController() {
        new Thread(this).start();
    }

    private static int parseCode(String code) {
        // Throws NumberFormatException on text that is not a number, which inside run falls to the
        // catch block. Example: if no body was read, statusCode stays empty, parsing it throws,
        // and the network-setup message appears.
        return Integer.valueOf(code).intValue();
    }

    public final void run() {
        if (useNetwork) {
            HttpConnection connection = null;
            InputStream stream = null;
            String endpoint = "http://gmp.ttsy.org/bizcontrol/OrderSingleGame?sender=202&cpId=YOUR_CP_ID&cpServiceId=YOUR_CP_SERVICE_ID&channelId=YOUR_CHANNEL_ID";
            String hostValue = null;
            int startIndex = 0;
            // Route the request through the WAP gateway, passing the real host in X-Online-Host
            if ((startIndex = endpoint.indexOf("//")) != -1) {
                startIndex += 2;
                int endIndex = endpoint.indexOf('/', startIndex);
                if (endIndex != -1) {
                    hostValue = endpoint.substring(startIndex, endIndex);
                    endpoint = new StringBuffer().append("http://10.0.0.172:80").append(endpoint.substring(endIndex)).toString();
                } else {
                    hostValue = endpoint.substring(startIndex);
                    endpoint = "http://10.0.0.172:80";
                }
            }
            try {
                // Mode 1 is Connector.READ; true asks for timeout exceptions.
                connection = (HttpConnection) Connector.open(endpoint, 1, true);
                if (hostValue != null) {
                    connection.setRequestProperty("X-Online-Host", hostValue);
                }
                connection.setRequestMethod("POST");
                connection.setRequestProperty("accept", "application/vnd.oma.dd+xml, */*");
                connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
                connection.setRequestProperty("Content-Length", "0");
                connection.setRequestProperty("Content-Language", "en-US");
                // getResponseCode sends the empty POST; the body stream is opened only for HTTP
                // 200.
                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    stream = connection.openInputStream();
                }
                int contentLength = (int) connection.getLength();
                // The body is read only when the server states a positive length. The loop repeats
                // reads until that many bytes arrive or read returns -1.
                if (contentLength > 0) {
                    int readTotal = 0;
                    byte[] buffer = new byte[contentLength];
                    int read = 0;
                    while (readTotal != contentLength && read != -1) {
                        read = stream.read(buffer, readTotal, contentLength - readTotal);
                        readTotal += read;
                    }
                    // Each field's value runs from just after its key to the next carriage return.
                    // Example: a body containing status=1300 followed by \r gives statusCode 1300.
                    String content = new String(buffer);
                    String hRetValue = content.substring(content.indexOf("hRet=") + "hRet=".length());
                    int lfIndex = hRetValue.indexOf("\r");
                    hRetValue.substring(0, lfIndex);
                    String statusValue = content.substring(content.indexOf("status=") + "status=".length());
                    int statusEnd = statusValue.indexOf("\r");
                    statusCode = statusValue.substring(0, statusEnd);
                }
                // A 1500 reply is replaced by savedStatus when that is non-empty, and is then
                // matched like any other code.
                if (statusCode.equals("1500")) {
                    if (!savedStatus.equals("")) {
                        statusCode = savedStatus;
                    }
                }
                // 1300 marks a paid purchase and is the only code that run persists through
                // saveActivation. 1301 marks a free reactivation and sets the flag in memory only.
                if (statusCode.equals("1300")) {
                    purchaseSuccess = true;
                    screenState = 3;
                    activated = true;
                    saveActivation();
                } else if (statusCode.equals("1301")) {
                    purchaseSuccess = false;
                    screenState = 3;
                    activated = true;
                } else if (statusCode.equals("1316")) {
                    errorMessages[errorMessages.length - 3] = "请确认您已经";
                    errorMessages[errorMessages.length - 2] = "定购了包月套餐";
                    errorMessages[errorMessages.length - 1] = "状态码：1316";
                    screenState = 4;
                } else if (statusCode.equals("115")) {
                    errorMessages[errorMessages.length - 3] = "您还没有订购本";
                    errorMessages[errorMessages.length - 2] = "业务，请先订购";
                    errorMessages[errorMessages.length - 1] = "状态码：115";
                    screenState = 4;
                } else if (statusCode.equals("118")) {
                    errorMessages[errorMessages.length - 3] = "您已经订购本";
                    errorMessages[errorMessages.length - 2] = "业务";
                    errorMessages[errorMessages.length - 1] = "状态码：118";
                    screenState = 4;
                } else if (statusCode.equals("139")) {
                    errorMessages[errorMessages.length - 3] = "您的手机号码无";
                    errorMessages[errorMessages.length - 2] = "法使用本业务";
                    errorMessages[errorMessages.length - 1] = "状态码：139";
                    screenState = 4;
                } else if (statusCode.equals("140")) {
                    errorMessages[errorMessages.length - 3] = "您没有点播本";
                    errorMessages[errorMessages.length - 2] = "业务";
                    errorMessages[errorMessages.length - 1] = "状态码：140";
                    screenState = 4;
                } else if (statusCode.equals("141")) {
                    errorMessages[errorMessages.length - 3] = "您的手机号码无";
                    errorMessages[errorMessages.length - 2] = "法使用本业务";
                    errorMessages[errorMessages.length - 1] = "状态码：141";
                    screenState = 4;
                } else if (statusCode.equals("1832")) {
                    errorMessages[errorMessages.length - 3] = "此业务未上线，";
                    errorMessages[errorMessages.length - 2] = "敬请期待";
                    errorMessages[errorMessages.length - 1] = "状态码：1832";
                    screenState = 4;
                } else if (statusCode.equals("1836")) {
                    errorMessages[errorMessages.length - 3] = "此业务待测试";
                    errorMessages[errorMessages.length - 2] = "状态码：1836";
                    errorMessages[errorMessages.length - 1] = "";
                    screenState = 4;
                } else if (statusCode.equals("1874")) {
                    errorMessages[errorMessages.length - 3] = "您的手机号码无";
                    errorMessages[errorMessages.length - 2] = "法使用本业务";
                    errorMessages[errorMessages.length - 1] = "状态码：1874";
                    screenState = 4;
                } else if (statusCode.equals("1875")) {
                    errorMessages[errorMessages.length - 3] = "无法获取您的手";
                    errorMessages[errorMessages.length - 2] = "机号请稍候再试";
                    errorMessages[errorMessages.length - 1] = "状态码：1875";
                    screenState = 4;
                } else if (statusCode.equals("1877")) {
                    errorMessages[errorMessages.length - 3] = "请使用手机访问";
                    errorMessages[errorMessages.length - 2] = "状态码：1877";
                    errorMessages[errorMessages.length - 1] = "";
                    screenState = 4;
                } else if (statusCode.equals("1500")) {
                    errorMessages[errorMessages.length - 3] = "请从正规渠道";
                    errorMessages[errorMessages.length - 2] = "下载本业务";
                    errorMessages[errorMessages.length - 1] = "状态码：1500";
                    screenState = 4;
                } else if (parseCode(statusCode) >= 9000) {
                    errorMessages[errorMessages.length - 3] = "系统繁忙,";
                    errorMessages[errorMessages.length - 2] = "请您稍后再试";
                    errorMessages[errorMessages.length - 1] = new StringBuffer().append("状态码：").append(parseCode(statusCode)).toString();
                    screenState = 4;
                } else {
                    // Remaining codes write only index 5 and leave indices 6 to 8 as they were;
                    // resetState blanks all four before the next attempt.
                    errorMessages[errorMessages.length - 4] = new StringBuffer().append("错误号:").append(statusCode).toString();
                    screenState = 4;
                }

                if (stream != null) {
                    stream.close();
                }

                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                // Any exception, including a failed connection or a status that is not a number,
                // shows the network-setup hint instead. The handler then closes whatever was
                // opened.
                screenState = 4;
                errorMessages[errorMessages.length - 3] = "请确认您已经";
                errorMessages[errorMessages.length - 2] = "正确地配置了";
                errorMessages[errorMessages.length - 1] = "手机的上网方式";
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
            }
        } else {
            // Offline mode applies the same outcomes from savedStatus and falls back to the 1500
            // message.
            if (savedStatus.equals("1300")) {
                statusCode = "1300";
                purchaseSuccess = true;
                screenState = 3;
                activated = true;
                saveActivation();
            } else if (savedStatus.equals("1301")) {
                statusCode = "1301";
                purchaseSuccess = false;
                screenState = 3;
                activated = true;
            } else {
                statusCode = "1500";
                errorMessages[errorMessages.length - 3] = "请从正规渠道";
                errorMessages[errorMessages.length - 2] = "下载本业务";
                errorMessages[errorMessages.length - 1] = "状态码：1500";
                screenState = 4;
            }
        }
    }

    /**
     * Writes one byte over record 1: 1 when activated, else 0. Opening with false means a missing
     * store only prints an error; loadActivation creates the store first.
     */
    private static void saveActivation() {
        RecordStore store = null;
        byte[] buffer = new byte[2];
        try {
            store = RecordStore.openRecordStore("buyGame", false);
            buffer[0] = activated ? (byte) 1 : (byte) 0;
            store.setRecord(1, buffer, 0, 1);
            store.closeRecordStore();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Reads the flag from byte 0 of record 1. If the store is missing, it is created with a zero
     * byte, the flag is cleared and written back. Other errors keep the current flag.
     */
    private static boolean loadActivation() {
        byte[] buffer = new byte[1];
        try {
            RecordStore store = RecordStore.openRecordStore("buyGame", false);
            buffer = store.getRecord(1);
            activated = buffer[0] == 1;
        } catch (RecordStoreNotFoundException err) {
            try {
                RecordStore store = RecordStore.openRecordStore("buyGame", true);
                store.addRecord(buffer, 0, 1);
                store.closeRecordStore();
            } catch (Exception err1) {
                err1.printStackTrace();
            }
            activated = false;
            saveActivation();
        } catch (Exception err) {
            err.printStackTrace();
        }
        return activated;
    }

    protected static int advanceState(int event) {
        // The transition depends on screenState alone. It returns 6 when the flow ends activated
        // and 0 otherwise; states without a case stay unchanged.
        switch (screenState) {
            case 0:
                loadActivation();
                if (activated) {
                    screenState = 6;
                    return 6;
                }
                screenState = 1;
                scrollY = 280;
                break;
            case 1:
                // Entering 2 starts the request: constructing the controller launches run on a new
                // thread, which later sets 3 or 4.
                screenState = 2;
                if (instance == null) {
                    instance = new ActivationController();
                }
                break;
            case 3:
                // Dropping the instance lets the next entry to state 2 build a new controller and
                // send a new request.
                instance = null;
                resetState();
                screenState = 6;
                return 6;
            case 4:
                instance = null;
                resetState();
                screenState = 1;
                scrollY = 280;
                break;
        }
        return 0;
    }

    /**
     * Blanks error indices 5 to 8 so that text from one failure does not carry into the next.
     */
    private static void resetState() {
        screenState = 0;
        statusCode = "";
        errorMessages[errorMessages.length - 4] = "";
        errorMessages[errorMessages.length - 3] = "";
        errorMessages[errorMessages.length - 2] = "";
        errorMessages[errorMessages.length - 1] = "";
    }

    public static void render(Graphics g) {
        // Face 0, style 0 and size 8 select the small plain system font.
        g.setFont(Font.getFont(0, 0, 8));
        switch (screenState) {
            case 1:
                clearScreen(g);
                g.setColor(0xFFFFFF);
                int lastY = 0;
                for (int i = 0; i < gameInfo.length; i++) {
                    // Lines stand 20 pixels apart from scrollY, and lastY ends as the last line's
                    // y. Example: at scrollY 280 the 14th line starts at 540 and reaches 20 after
                    // 260 two-pixel steps, when scrollY wraps back to 280.
                    lastY = i * 20 + scrollY;
                    g.drawString(gameInfo[i], 5, lastY, 20);
                }
                long scrollDelay = 100L;
                // Scrolls 2 pixels at most once per 100 ms, however often render is called.
                if (System.currentTimeMillis() - lastScrollTime >= 100L) {
                    scrollY -= 2;
                    lastScrollTime = System.currentTimeMillis();
                }
                if (lastY < 280) {
                    confirmVisible = 1;
                }
                if (lastY <= 20) {
                    scrollY = 280;
                }
                // Black bands over y 0 to 40 and from 280 down mask the scrolling text and leave a
                // window for it; the soft-key labels go on the lower band.
                g.setColor(0);
                g.fillRect(0, 0, 240, 40);
                g.fillRect(0, 280, 240, 320);
                g.setColor(0xFFFF00);
                if (confirmVisible == 1) {
                    g.drawString("确认", 2, 315, 36);
                }
                String exitLabel = "退出游戏";
                // Right-aligned by measuring the label, 2 pixels in from the 240 edge.
                g.drawString(exitLabel, 238 - g.getFont().stringWidth(exitLabel), 315, 36);
                break;
            case 2:
                clearScreen(g);
                g.setColor(0xFFFFFF);
                for (int i = 0; i < connectingMessages.length; i++) {
                    g.drawString(connectingMessages[i], 120, textY + i * 20, 17);
                }
                break;
            case 3:
                clearScreen(g);
                g.setColor(0xFFFFFF);
                int offset;
                if (purchaseSuccess) {
                    for (int i = 0; i < purchaseOkMessages.length; i++) {
                        offset = i * 20;
                        g.drawString(purchaseOkMessages[i], 120, textY + offset, 17);
                    }
                } else {
                    for (int i = 0; i < activateMessages.length; i++) {
                        offset = i * 20;
                        g.drawString(activateMessages[i], 120, textY + offset, 17);
                    }
                }
                g.setColor(0xFFFF00);
                offset = 100;
                g.drawString(" ", 120, textY + offset + 40, 17);
                g.setColor(0xFFFF00);
                g.drawString("确认", 2, 315, 36);
                break;
            case 4:
                clearScreen(g);
                g.setColor(0xFFFFFF);
                // Lines stand 20 pixels apart from textY and are centred on x 120 (HCENTER|TOP =
                // 17).
                for (int i = 0; i < errorMessages.length; i++) {
                    g.drawString(errorMessages[i], 120, textY + i * 20, 17);
                }
                g.setColor(0xFFFF00);
                g.drawString("返回", 2, 315, 36);
                break;
        }
    }

    private static void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }
}
