// Stand-in for the Tencent Cloud log (CLS) client's LogResult: the HTTP outcome of a put.
package producer;

public class LogResult {
    public final int statusCode;
    public final String message;

    public LogResult(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LogResult{statusCode=" + statusCode + ", message=" + message + "}";
    }
}
