// Stand-in for the Flutter engine's DartExecutor (io.flutter.embedding.engine.dart.DartExecutor), the
// messenger FlutterEngine.getDartExecutor() returns. This object is the platform end that the plugins
// use; dart() is the other end, for whoever plays Dart's part (a test, the README's example). A message
// sent on one end reaches the other end's handler of that channel, and its reply comes back.
package messenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;

public class EngineMessenger implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private final BinaryMessenger dart = new BinaryMessenger() {
        @Override
        public void send(String channel, Object message, BinaryReply callback) {
            deliver(platformHandlers.get(channel), message, callback);
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            register(dartHandlers, channel, handler);
        }
    };

    /** The Dart end of this messenger. */
    public BinaryMessenger dart() {
        return dart;
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        deliver(dartHandlers.get(channel), message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        register(platformHandlers, channel, handler);
    }

    private static void register(Map<String, BinaryMessageHandler> handlers, String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A message nobody handles is answered with null, as the engine does. */
    private static void deliver(BinaryMessageHandler handler, Object message, BinaryReply callback) {
        // Delivery is synchronous on the caller's thread, so the handler and its reply run before
        // send returns; Flutter's messenger passes messages between threads and replies later.
        BinaryReply reply = callback == null ? r -> { } : callback;
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }
}
