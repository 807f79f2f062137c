// Stand-in for the Wireless Messaging API's "sms://" connection (JSR 120), which no registry serves.
// A billing stand-in: always unpaid; only tests set paid.
// MicroEmulator 2.0.4's Connector.open(url) loads "org.microemu.cldc." + <scheme> + ".Connection"
// (ConnectorImpl.openSecure), makes one with its no-argument constructor and, as it is a
// ClosedConnection, returns open(url): so this class must keep this package and name.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    /** Whether sends are paid for: false, so every send fails. Only tests set it. */
    public static boolean paid = false;

    public javax.microedition.io.Connection open(String name) throws IOException {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new Text();
    }

    /** Fails with an IOException (unpaid: not delivered) unless paid; sends nothing either way. */
    public void send(Message msg) throws IOException {
        if (!paid) {
            throw new IOException("unpaid: message not delivered");
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        public void setPayloadText(String data) {
        }
    }
}
