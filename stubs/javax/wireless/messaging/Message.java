/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only what
 * GameScreen.sendSms uses. The host has no sms:// connection, so Connector.open fails there and
 * sendSms answers false.
 */
package javax.wireless.messaging;

public interface Message {
}
