/*
 * Floating control panel shown over other apps during a screen recording: it expands or collapses,
 * can be dragged, stops recording, opens the screenshot gallery and takes screenshots. Screenshots
 * are copied from the service's virtual display surface with PixelCopy, saved as JPEG, hashed and
 * kept in shots; each add or delete is reported to the service and shown in the count badge.
 * Touches reach DragListener first, which moves the window and decides through ignoreClicks
 * whether the following click is handled. Short messages appear through one reusable overlay toast
 * view.
 */
package app.recorder;

import com.zenvatro.util.HashUtil;

import hash.Sha256Util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatro.flutter_screen_recording.ScreenRecordService;
import com.zenvatro.flutter_screen_recording.ShotManagerActivity;

import com.tencent.log.FlutterLogPlugin;
import com.zenvatro.log.Logger;

import common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordControlView extends FrameLayout implements View.OnClickListener {
    public DragListener touchListener;
    /**
     * Half the screen width in pixels, used on release to pick the nearer side edge.
     */
    public int halfWidth;
    /**
     * Set on each press and cleared only by a short tap, so a drag does not also fire a click.
     */
    public boolean ignoreClicks;
    public View startView;
    public View stopView;
    public TextView timeText;
    public TextView countText;
    /**
     * Reused capture target, created once at the virtual display's size on the first screenshot.
     */
    public Bitmap screenBitmap;
    public View toastView;
    public WindowManager windowManager;
    /**
     * Screenshots of this session in capture order; the shot button refuses new ones at 1000.
     */
    public List<FileInfo> shots;
    public ScreenRecordService service;

    /**
     * service must be set before initViews, which reads its micStatus; the panel is then added as
     * an overlay at the top-left, 200 px down.
     */
    public RecordControlView(ScreenRecordService context) {
        super(context);
        service = context;
        initViews(context);
        windowManager = findSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = createLayoutParams(Gravity.TOP | Gravity.LEFT, 200);
        windowManager.addView(this, params);
    }

    /**
     * FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and WRAP_CONTENT sizes the
     * window to the panel.
     */
    public final WindowManager.LayoutParams createLayoutParams(int gravity, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = AppUtil.getWindowType();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        params.x = 0;
        params.y = y;
        return params;
    }

    /**
     * true shows the expanded group (stopView) and hides the expand button (startView); false does
     * the reverse.
     */
    public final void togglePanel(boolean expand) {
        startView.setVisibility(expand ? GONE : VISIBLE);
        stopView.setVisibility(expand ? VISIBLE : GONE);
    }

    /**
     * Each button gets the drag listener as well as the click handler, so a drag that starts on a
     * button still moves the panel.
     */
    public final View bindButton(View parent, int viewId) {
        View button = parent.findViewById(viewId);
        button.setOnClickListener(this);
        button.setOnTouchListener(touchListener);
        return button;
    }

    @SuppressWarnings("unchecked")
    public final <T> T findSystemService(String name) {
        return (T) getContext().getSystemService(name);
    }

    public final void initViews(Context context) {
        // The touch listener must exist before bindButton runs, since bindButton attaches it to
        // each button.
        touchListener = new DragListener();
        shots = new ArrayList<>();
        LayoutInflater.from(context).inflate(LayoutIds.controlView, this);
        startView = bindButton(this, ViewIds.expandButton);
        stopView = bindButton(this, ViewIds.collapseButton);
        bindButton(this, ViewIds.shotButton);
        bindButton(this, ViewIds.stopButton);
        bindButton(this, ViewIds.galleryButton);
        timeText = findViewById(ViewIds.timeText);
        countText = findViewById(ViewIds.countText);
        TextView soundText = findViewById(ViewIds.soundText);
        togglePanel(false);
        ignoreClicks = false;
        setKeepScreenOn(true);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Example: a screen 1080 pixels wide gives 540.
        halfWidth = metrics.widthPixels >> 1;
        // micStatus 1 shows the speaker label; any other value shows the mute label.
        String source = service.micStatus == 1 ? "外放" : "静音";
        soundText.setText(source);
        setOnTouchListener(touchListener);
    }

    public void removeOverlay() {
        if (windowManager != null) {
            windowManager.removeView(this);
        }
    }

    /**
     * Returns false for a null file or an empty list. Matches by file name only; the first match
     * is removed with its file, the badge is updated without a broadcast and the new count goes to
     * the service.
     */
    public boolean deleteShot(File file) {
        if (shots == null || shots.size() == 0 || file == null) {
            return false;
        }
        for (int i = 0, count = shots.size(); i < count; i++) {
            FileInfo it = shots.get(i);
            if (TextUtils.equals(it.fileName, file.getName())) {
                shots.remove(i);
                file.delete();
                updateCount(false);
                service.reportStatus(shots.size());
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fetched again on attach, since onDetachedFromWindow clears it.
        windowManager = findSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onClick(View v) {
        // A drag leaves ignoreClicks set, so the click delivered after the release is dropped.
        if (ignoreClicks) {
            return;
        }
        int id = v.getId();
        if (id == ViewIds.expandButton) {
            togglePanel(true);
        } else if (id == ViewIds.collapseButton) {
            togglePanel(false);
        } else if (id == ViewIds.stopButton) {
            AppUtil.stopRecording(service);
            getContext().sendBroadcast(new Intent("com.telrevex.cloud.screen_end.action"));
        } else if (id == ViewIds.galleryButton) {
            ShotManagerActivity.start(getContext(), service.videoPath);
        } else if (id == ViewIds.shotButton) {
            if (shots.size() >= 1000) {
                Toast.makeText(service, "当前图片数量太多，不允许继续截图", Toast.LENGTH_SHORT).show();
                return;
            }
            // The panel is dimmed and collapsed and the button disabled for one second; then the
            // capture starts and the panel is restored and expanded, so repeated taps cannot queue
            // another capture during the wait.
            setAlpha(0.8f);
            togglePanel(false);
            v.setEnabled(false);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    takeScreenshot(false);
                    setAlpha(1);
                    togglePanel(true);
                    v.setEnabled(true);
                }
            }, 1000L);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared so removeOverlay does nothing once the view has left the window.
        windowManager = null;
    }

    /**
     * A null bitmap means the copy failed or is unsupported, and only a hint toast is shown.
     * Otherwise the image is saved as JPEG at quality 80 under a path from the capture time,
     * hashed with SHA-256 or MD5 per service.reportInfo into the md5 field, added to shots and
     * reported.
     */
    public final void saveScreenshot(Bitmap bitmap, boolean deleteOldVersions) {
        if (bitmap == null) {
            showToast("本机不支持截图操作，可使用“事后截图”功能补充");
            return;
        }
        long timeMillis = System.currentTimeMillis();
        File file = service.getFramePath(timeMillis);
        FileUtils.saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG, 80);
        FileInfo shot = new FileInfo();
        shot.fileName = file.getName();
        if ("SHA-256".equals(service.reportInfo)) {
            shot.md5 = Sha256Util.hash(file);
        } else {
            shot.md5 = HashUtil.Md5.getFileMd5(file);
        }
        shot.time = timeMillis;
        shot.fileSize = file.length();
        shot.filePath = file.getPath();
        shots.add(shot);
        service.reportStatus(shots.size());
        // very small images are likely blank captures
        if (shot.fileSize > 30000) {
            showToast("截图成功");
        } else {
            showToast("截图可能是黑屏");
        }
        // true here: adding a shot broadcasts the screenshot action, while deleting one does not.
        updateCount(true);
    }

    public final void showToast(String msg) {
        showFloatingToast(getContext(), msg);
    }

    public final boolean showFloatingToast(Context context, String msg) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = AppUtil.getWindowType();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // One toast view is reused. A second toast within 800 ms updates the shown view and
        // restarts its removal; only the latest pending removal runs.
        if (toastView == null) {
            toastView = LayoutInflater.from(context).inflate(LayoutIds.toastView, null);
        }
        ((TextView) toastView).setText(msg);
        boolean shown = toastView.getParent() != null;
        if (shown) {
            toastView.removeCallbacks((Runnable) toastView.getTag());
        }
        // The runnable captures wm and removes the view only while it is still the view's tag,
        // which is how a superseded removal becomes a no-op.
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                if (toastView.getTag() == this) {
                    toastView.setTag(null);
                    wm.removeView(toastView);
                }
            }
        };
        toastView.setTag(hide);
        toastView.postDelayed(hide, 800);
        // Returns true when the toast is shown or was already showing, false if adding the window
        // throws.
        try {
            if (!shown) {
                wm.addView(toastView, params);
            }
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Returns without capturing when the service has no virtual display. The copy result arrives
     * on service.handler; 0 (PixelCopy success) saves the shared bitmap, and any other result
     * takes the failure path with a null bitmap.
     */
    public final void copyPixels(boolean oldVersion) {
        if (service.virtualDisplay == null) {
            return;
        }
        if (screenBitmap == null) {
            Point point = new Point();
            service.virtualDisplay.getDisplay().getSize(point);
            int width = point.x;
            int height = point.y;
            screenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        PixelCopy.request(service.virtualDisplay.getSurface(), screenBitmap,
                new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int i) {
                        if (i == 0) {
                            Logger.info("Pixel copy success");
                            saveScreenshot(screenBitmap, false);
                        } else {
                            saveScreenshot(null, false);
                            FlutterLogPlugin.w("Failed to copy pixels from videoDisplay, result code: " + i, 3);
                        }
                    }
                }, service.handler);
    }

    public final void takeScreenshot(boolean oldVersion) {
        // PixelCopy.request needs API 24, so older devices take no screenshot and show no message;
        // exceptions from the request are only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                copyPixels(false);
            } catch (Exception e) {
                FlutterLogPlugin.w("ScreenImage Error: " + e.getMessage(), 3);
            }
        }
    }

    public final void updateCount(boolean sendBroadcast) {
        if (countText == null) {
            return;
        }
        if (shots.size() == 0) {
            countText.setText("0");
            countText.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(shots.size()));
        }
        if (sendBroadcast) {
            getContext().sendBroadcast(new Intent("com.telrevex.cloud.screen_shot.action"));
        }
    }

    public void setTimeText(String elapsed) {
        if (this.timeText != null) {
            this.timeText.setText(elapsed);
        }
    }

    /**
     * Moves the overlay window with the finger and snaps it to a side edge on release.
     */
    public class DragListener implements OnTouchListener {
        /**
         * downX, downY and downTime hold the press for the tap test; lastX and lastY hold the
         * previous position for incremental moves.
         */
        public float downY;
        public float downX;
        public float lastY;
        public float lastX;
        public long downTime;

        /**
         * During a move x and y shift by the finger's delta, e.g. lastY 500 to 530 moves the
         * window 30 px down. On release x jumps to 0 or to twice halfWidth, and a release within
         * 20 px on each axis and under 500 ms after the press counts as a tap and clears
         * ignoreClicks.
         */
        public final void handleDrag(MotionEvent event, boolean asToggle) {
            int cursorX = (int) event.getRawX();
            int cursorY = (int) event.getRawY();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            if (asToggle) {
                // snap to the nearest screen edge
                params.x = cursorX > halfWidth ? halfWidth << 1 : 0;
                if (Math.abs(cursorX - downX) < 20
                        && Math.abs(cursorY - downY) < 20
                        && System.currentTimeMillis() - downTime < 500) {
                    RecordControlView.this.ignoreClicks = false;
                }
            } else {
                params.x += (int) (cursorX - lastX);
                lastX = cursorX;
            }
            params.y += (int) (cursorY - lastY);
            lastY = cursorY;
            windowManager.updateViewLayout(RecordControlView.this, params);
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ignoreClicks = true;
                    downTime = System.currentTimeMillis();
                    lastY = ev.getRawY();
                    lastX = ev.getRawX();
                    downY = lastY;
                    downX = lastX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleDrag(ev, false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handleDrag(ev, true);
                    break;
                default:
            }
            // Returning false lets the view's own touch handling run, which delivers onClick after
            // a tap.
            return false;
        }
    }
}
