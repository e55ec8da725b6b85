/*
 * Constants naming the notification channel: its id and the string resources for its display name
 * and description.
 */
package app.galrivik;

import com.telrevex.cloud.R;

public final class ChannelStrings {
    public static final String channelId = "1";
    public static final int channelNameRes = R.string.push_common_module_channel_name;
    public static final int channelDescRes = R.string.push_common_module_channel_desc;

    private ChannelStrings() {
    }
}
