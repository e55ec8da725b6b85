// Stand-in for the Flutter engine's io.flutter.plugin.common.MethodChannel. A reply travels as an
// envelope: {value} for success, {code, message, details} for an error, null for not implemented.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
            } else {
                Object[] envelope = (Object[]) reply;
                if (envelope.length == 1) {
                    callback.success(envelope[0]);
                } else {
                    callback.error((String) envelope[0], (String) envelope[1], envelope[2]);
                }
            }
        });
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            try {
                handler.onMethodCall((MethodCall) message, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(new Object[]{result});
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        reply.reply(new Object[]{code, message, details});
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                // Here details is the exception's toString; Flutter's channel sends null details
                // and adds the stack trace to the envelope.
                reply.reply(new Object[]{"error", e.getMessage(), e.toString()});
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
