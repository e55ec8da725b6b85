package app.recorder;

/**
 * state is 0 until the first append and 4 after it. isDone only checks for 4.
 */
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

    public boolean isDone() {
        return this.state == 4;
    }

    public void append(String message) {
        if (this.messages != null) {
            // Joins messages with the Chinese enumeration comma, for example "a、b".
            this.messages += ("、" + message);
        } else {
            this.messages = message;
        }
        this.state = 4;
    }
}
