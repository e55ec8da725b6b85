/*
 * Collects the view ids of the four recorder layouts in one class, grouped by the layout each id
 * belongs to. Code that finds views can use these names instead of R. The grouping exists only in
 * comments: all fields share one namespace, and each value is copied from the resource table.
 */
package app.recorder;

import com.telrevex.cloud.R;

/** The views of the recorder's layouts. */
public final class ViewIds {
    // recorder_control
    public static final int expandButton = R.id.expandButton;
    public static final int collapseButton = R.id.collapseButton;
    public static final int shotButton = R.id.shotButton;
    public static final int stopButton = R.id.stopButton;
    public static final int galleryButton = R.id.galleryButton;
    public static final int timeText = R.id.timeText;
    public static final int countText = R.id.countText;
    public static final int soundText = R.id.soundText;
    // recorder_check_dialog
    public static final int listView = R.id.listView;
    public static final int checkingLayout = R.id.checkingLayout;
    public static final int failureLayout = R.id.failureLayout;
    public static final int closeButton = R.id.closeButton;
    public static final int statusIcon = R.id.statusIcon;
    public static final int titleText = R.id.titleText;
    public static final int subtitleText = R.id.subtitleText;
    public static final int reasonText = R.id.reasonText;
    public static final int hintText = R.id.hintText;
    public static final int progressBar = R.id.progressBar;
    public static final int footerView = R.id.footerView;
    public static final int labelText = R.id.labelText;
    public static final int tipText = R.id.tipText;
    public static final int noteText = R.id.noteText;
    public static final int statusText = R.id.statusText;
    public static final int startButton = R.id.startButton;
    // check_dialog_item
    public static final int itemStatus = R.id.status;
    public static final int itemTitle = R.id.name;
    public static final int itemIcon = R.id.logo;
    public static final int itemDivider = R.id.line;
    public static final int itemIndex = R.id.pos;
    // recorder_shot_manager
    public static final int backButton = R.id.backButton;
    public static final int deleteButton = R.id.deleteButton;
    public static final int shotGrid = R.id.shotGrid;
    public static final int shotPager = R.id.shotPager;
    public static final int emptyText = R.id.emptyText;
}
