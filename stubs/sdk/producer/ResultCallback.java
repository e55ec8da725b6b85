// Stand-in for the Tencent Cloud log (CLS) client's ResultCallback.
package producer;

public interface ResultCallback {
    void onCompletion(LogResult result);
}
