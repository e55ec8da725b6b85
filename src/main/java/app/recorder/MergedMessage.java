/*
 * One row of a check list with a title, a fixed hint text and accumulated result messages, plus a
 * state that append sets to 4 and isDone tests.
 */
package app.recorder;

import java.util.ArrayList;
import java.util.List;

public class MergedMessage {
    public String title;
    public String content;
    public String messages;
    public int state;

    public MergedMessage(String title, String content) {
        this.state = 0;
        this.title = title;
        this.content = content;
    }

    /** The rows of the recording environment check, in their order: time, phone, network, installed apps. */
    public static List<MergedMessage> createItems() {
        List<MergedMessage> items = new ArrayList<>();
        items.add(new MergedMessage("检测手机时间",
                "手机时间与北京时间偏差较大，请开启自动同步网络时间的功能"));
        items.add(new MergedMessage("检测手机信息",
                "手机已root，请更换手机进行取证"));
        items.add(new MergedMessage("检测手机网络",
                "未关闭wifi，请使用手机流量进行取证"));
        items.add(new MergedMessage("检测软件列表", null));
        return items;
    }

    public boolean isDone() {
        return this.state == 4;
    }

    /**
     * Joins results with 、 in arrival order, e.g. appending A then B gives A、B; the first call
     * already marks the row done.
     */
    public void append(String message) {
        if (this.messages != null) {
            this.messages += ("、" + message);
        } else {
            this.messages = message;
        }
        this.state = 4;
    }
}
