/*
 * Draws a paged-text activation dialog and moves it through four screen types: 0 asks whether to
 * activate, 1 shows progress while an ActivationRequest runs on a new thread, 2 reports success
 * and 3 reports failure and offers a retry. setScreen picks the text, and setText splits it into
 * pages through TextPager; paint draws the current page and the soft-key labels. Key and pointer
 * presses first step through the pages before acting on the screen. The background request reaches
 * the canvas through the static accessors, which share the connection field and switch the screen
 * when the request ends.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Canvas showing the activation flow.
 */
public final class ActivationCanvas extends Canvas {

    /**
     * Set by ActivationRequest through setConnection and cleared by closeConnection when the
     * request finishes.
     */
    private HttpConnection connection;
    /**
     * 0 confirm, 1 connecting, 2 success, 3 failure; setScreen chooses it, and paint and the input
     * handlers read it.
     */
    private byte screenType;
    private String[] currentLines;
    private TextPager pager;
    /**
     * One-based, to match setText's first getPage(1); while it is below getPageCount, the primary
     * action turns the page instead of acting.
     */
    private int pageIndex;
    // Text is drawn and measured in the default font.
    private final Font font = Font.getDefaultFont();

    /**
     * Key code 0 is the primary action, which pointerPressed also sends. Example: with a
     * three-page text on page 1, two presses reach page 3, and only the third press reaches the
     * switch, where screens 0 and 3 start the request through setScreen(1).
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode == 0 && pager != null && pageIndex < pager.getPageCount()) {
            currentLines = pager.getPage(++pageIndex);
            repaint();
            return;
        }
        switch (screenType) {
            case 0:
            case 3:
                if (keyCode == 0) {
                    setScreen((byte) 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    protected final void pointerPressed(int x, int y) {
        // The hit box matches the label that drawActionLabel draws at the bottom left, so its
        // width follows the same choice of text.
        String primaryLabel = pager != null && pageIndex < pager.getPageCount() ? "下一页" : "确定";
        // The exit label stands on the confirm and retry screens only.
        if ((screenType == 0 || screenType == 3) && x > getWidth() - 5 - font.stringWidth("退出") && x < getWidth() - 5 && y > getHeight() - 5 - font.getHeight() && y < getHeight() - 5) {
            MMORPGMidlet.quitApp();
            return;
        }
        // A tap inside the bottom-left label acts exactly like key code 0.
        if (x > 5 && x < 5 + font.stringWidth(primaryLabel) && y > getHeight() - 5 - font.getHeight() && y < getHeight() - 5) {
            keyPressed(0);
        }
    }

    protected final void showNotify() {
        repaint();
    }

    protected final void paint(Graphics g) {
        g.setFont(font);
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(16777215);
        String[] lines = currentLines;
        int spacing = 3;
        String[] linesRef = lines;
        Graphics graphics = g;
        ActivationCanvas canvas = this;
        int minForRanges;
        // With more than one page the text starts at a fixed y of 20; otherwise the block is
        // centred in the height above the soft-key row. Example: height 320, font height 16, two
        // lines: the block is 2*19-3 = 35, so y = (320-16-5-35)>>1 = 132.
        int yStart = (minForRanges = pager != null && canvas.pager.getPageCount() > 1 ? 1 : 0) != 0 ? 20 : (getHeight() - font.getHeight() - 5 - (linesRef.length * (font.getHeight() + 3) - 3)) >> 1;
        int leftX;
        int alignFlags;
        // A single line on a single page is centred horizontally (HCENTER|TOP = 17); anything else
        // is left-aligned at x 10 (LEFT|TOP = 20).
        if (minForRanges == 0 && canvas.currentLines.length <= 1) {
            leftX = getWidth() >> 1;
            alignFlags = 17;
        } else {
            leftX = 10;
            alignFlags = 20;
        }
        for (int i = 0; i < linesRef.length; i++) {
            graphics.drawString(linesRef[i], leftX, yStart + i * (font.getHeight() + 3), alignFlags);
        }
        // Screen 1 shows text only and has no action label; screen 2 gets the primary label, and
        // screens 0 and 3 also get the exit label, anchored RIGHT|BOTTOM (40).
        switch (screenType) {
            case 0:
            case 3:
                drawActionLabel(g);
                Graphics graphics2 = g;
                ActivationCanvas canvas2 = this;
                graphics2.drawString("退出", getWidth() - 5, getHeight() - 5, 40);
                return;
            case 1:
            default:
                return;
            case 2:
                drawActionLabel(g);
                return;
        }
    }

    private void setText(String text) {
        pager = new TextPager(text, getWidth() - 20, getHeight() - 50, 10, font);
        // Starting at 1 shows the opening page, and every later press of the primary action
        // advances by one.
        pageIndex = 1;
        currentLines = pager.getPage(pageIndex);
    }

    /**
     * Each call replaces the pager, so earlier paging is discarded. Each entry to screen 1 starts
     * a new request thread, whose own screen change arrives later from that thread.
     */
    private void setScreen(byte type) {
        screenType = type;
        switch (type) {
            case 0:
                setText("是否激活？");
                break;
            case 1:
                setText("网络连接中...");
                new Thread(new ActivationRequest(this)).start();
                break;
            case 2:
                setText("激活成功");
                break;
            case 3:
                setText("激活失败，是否重试？");
                break;
        }
        repaint();
    }

    private void drawActionLabel(Graphics g) {
        // Shows the next-page label while pages remain and the confirm label otherwise, anchored
        // LEFT|BOTTOM (36) 5 pixels from the edges.
        String label = pager != null && pageIndex < pager.getPageCount() ? "下一页" : "确定";
        g.drawString(label, 5, getHeight() - 5, 36);
    }

    /**
     * Writes the value as four big-endian bytes through DataOutputStream into a single record: an
     * empty store gets the record added, and otherwise record 1 is overwritten. Failures are
     * printed and swallowed, and finally closes the stream and the store.
     */
    public static void saveInt(String recordName, int value) {
        RecordStore store = null;
        ByteArrayOutputStream stream = null;
        try {
            store = RecordStore.openRecordStore(recordName, true);
            stream = new ByteArrayOutputStream();
            new DataOutputStream(stream).writeInt(value);
            byte[] bytes = stream.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
    }

    // Accessors used by ActivationRequest
    static HttpConnection setConnection(ActivationCanvas canvas, HttpConnection connection) {
        // Returns the stored connection so the caller can use it in the same expression.
        canvas.connection = connection;
        return connection;
    }

    static HttpConnection getConnection(ActivationCanvas canvas) {
        return canvas.connection;
    }

    static void showScreen(ActivationCanvas canvas, byte type) {
        canvas.setScreen(type);
    }

    static void closeConnection(ActivationCanvas canvas) {
        // Close errors are ignored, and the field is cleared either way, so a repeated call does
        // nothing.
        if (canvas.connection != null) {
            try {
                canvas.connection.close();
            } catch (IOException err) {
            }
            canvas.connection = null;
        }
    }
}
