// Stand-in for the Tencent Cloud log (CLS) client's LogContent: one key/value of a log.
package model;

public class LogContent {
    public final String key;
    public final String value;

    public LogContent(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
