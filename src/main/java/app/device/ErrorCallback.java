package app.device;

/** Callback for reporting errors */
@FunctionalInterface
public interface ErrorCallback 
{
    /**
     * Called with a short error code and a readable message.
     */
    void report(String errorCode, String errorMessage);
}
