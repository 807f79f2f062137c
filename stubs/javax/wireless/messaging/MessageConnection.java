// Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only what the game uses.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * What Connector.open("sms://" + number) returns (close() comes from Connection). In the emulator
 * it is org.microemu.cldc.sms.Connection, a billing stand-in whose send always fails as unpaid.
 */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    /** A new message of the type; only TEXT_MESSAGE (a TextMessage). */
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
