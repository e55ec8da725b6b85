// Stand-in for the Tencent Cloud log (CLS) client's LogGroup: one log of key/values at a time.
package model;

import java.util.ArrayList;
import java.util.List;

public class LogGroup {
    public final long time;
    public final List<LogContent> contents = new ArrayList<>();

    public LogGroup(long time) {
        this.time = time;
    }

    public void addContent(LogContent content) {
        contents.add(content);
    }
}
