// Stand-in for the Flutter engine's io.flutter.plugin.common.BinaryMessenger (the engine is a host no
// registry serves). Messages travel as Java objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message to the other side's handler of this channel; the reply (null if none) comes back. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets (or with null removes) this side's handler of a channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
