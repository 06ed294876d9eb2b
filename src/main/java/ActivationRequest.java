/*
 * Runs on the thread that ActivationCanvas starts for screen 1. It opens an HTTP connection to a
 * fixed gateway address, sets two headers and moves the canvas to screen 2; any exception moves it
 * to screen 3 instead. The connection lives on the canvas through its static accessors and is
 * closed in finally.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Background request that opens the activation connection and reports the result to the canvas.
 */
final class ActivationRequest implements Runnable {

    private final ActivationCanvas owner;

    ActivationRequest(ActivationCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            ActivationCanvas.setConnection(owner, (HttpConnection) Connector.open(new StringBuffer()
                .append("http://10.0.0.172:80")
                .append("")
                .toString(), 1, true));
            ActivationCanvas.getConnection(owner).setRequestProperty("X-Online-Host", null);
            ActivationCanvas.getConnection(owner).setRequestProperty("Content-Type", "text/xml");
            ActivationCanvas.showScreen(owner, (byte) 2);
        } catch (Exception err) {
            ActivationCanvas.showScreen(owner, (byte) 3);
        } finally {
            ActivationCanvas.closeConnection(owner);
        }
    }
}
