/*
 * Builds and shows a floating, non-focusable control over other apps as soon as it is constructed,
 * and keeps the newest frame from the service's ImageReader so that a tap on the shot button can
 * save it as a picture. Each shot is added to shots, which drives the count badge and the
 * service's status. reset takes the control away and stops the frames but keeps the list. The
 * buttons reach the rest of the app through the service and through broadcasts limited to this
 * package.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidShotBean;
import com.zenvatro.util.HashUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.recorder.AppUtil;
import common.util.FileUtils;
import common.util.ToastUtils;

/**
 * The floating control shown over other apps while a recording runs (time, sound, screenshot, gallery,
 * stop), and the screenshots taken so far, which the service reports when the recording ends.
 */
class ShotRecordState extends FrameLayout implements View.OnClickListener {
    /**
     * Package-visible so the service can read the shots after reset; addShot removes by file name,
     * the first match only.
     */
    final List<EvidShotBean> shots = new ArrayList<>();
    private final ScreenRecordService service;
    private final WindowManager windowManager;
    private final TextView timeText, countText;
    /** The latest frame of the mirrored screen. */
    private Image frame;

    ShotRecordState(ScreenRecordService service) {
        super(service);
        this.service = service;
        LayoutInflater.from(service).inflate(R.layout.recorder_control, this);
        // All five buttons share onClick, which tells them apart by id.
        for (int id : new int[]{R.id.expandButton, R.id.collapseButton, R.id.shotButton, R.id.galleryButton, R.id.stopButton}) {
            findViewById(id).setOnClickListener(this);
        }
        timeText = findViewById(R.id.timeText);
        countText = findViewById(R.id.countText);
        ((TextView) findViewById(R.id.soundText)).setText(service.mode == 1 ? "外放" : "静音");
        // Starts collapsed, with only the expand button visible.
        showPanel(false);
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath while the control still takes
        // taps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.getWindowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Placed 200 pixels below the top-left corner of the screen.
        params.y = 200;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this, params);
        // Frames are listened to only after the control is on screen; reset removes this listener
        // before taking the view away.
        service.imageReader.setOnImageAvailableListener(this::onFrame, null);
    }

    /** Keeps each new frame in place of the one before, so the reader never runs out of buffers. */
    private void onFrame(ImageReader reader) {
        Image next = reader.acquireNextImage();
        // takeShot reads frame without closing it, so the newest frame stays held until the next
        // one arrives.
        if (frame != null) frame.close();
        frame = next;
    }

    private void showPanel(boolean open) {
        findViewById(R.id.expandButton).setVisibility(open ? GONE : VISIBLE);
        findViewById(R.id.collapseButton).setVisibility(open ? VISIBLE : GONE);
    }

    void setElapsedText(String text) {
        timeText.setText(text);
    }

    /** Takes the control off the screen; the shots stay for the report. */
    void reset() {
        service.imageReader.setOnImageAvailableListener(null, null);
        // Removing only when attached lets reset be called more than once.
        if (isAttachedToWindow()) windowManager.removeView(this);
    }

    /** Takes a shot off the list by its file name and deletes its file (ShotPreviewActivity's delete). */
    boolean addShot(EvidShotBean bean) {
        for (EvidShotBean shot : shots) {
            // Shots match by file name only; the file deleted is the one at the given bean's path.
            if (shot.fileName.equals(bean.fileName)) {
                shots.remove(shot);
                new File(bean.filePath).delete();
                onShotsChanged();
                return true;
            }
        }
        return false;
    }

    private void onShotsChanged() {
        countText.setText(String.valueOf(shots.size()));
        // The count badge hides at zero, and the service gets the new count on every change.
        countText.setVisibility(shots.isEmpty() ? GONE : VISIBLE);
        service.notifyStatus(shots.size());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.expandButton || id == R.id.collapseButton) {
            // Expand opens the panel and collapse closes it; showPanel swaps which of the two
            // buttons is visible.
            showPanel(id == R.id.expandButton);
        } else if (id == R.id.shotButton) {
            takeShot();
        } else if (id == R.id.galleryButton) {
            getContext().sendBroadcast(new Intent("com.telrevex.cloud.screen_manager.action").setPackage(getContext().getPackageName()));
        } else if (id == R.id.stopButton) {
            // The recording is stopped first, then the end broadcast is sent.
            service.stopRecording(true, 0);
            getContext().sendBroadcast(new Intent("com.telrevex.cloud.screen_end.action").setPackage(getContext().getPackageName()));
        }
    }

    /** Saves the latest frame of the mirrored screen as a JPEG next to the video; at most 1000 shots. */
    private void takeShot() {
        // The limit is checked before any work, so a full list saves no file.
        if (shots.size() >= 1000) {
            ToastUtils.show("当前图片数量太多，不允许继续截图");
            return;
        }
        Image image = frame;
        // No frame has arrived yet, for example right after the control appeared.
        if (image == null) {
            ToastUtils.show("截图失败，请稍后重试");
            return;
        }
        Image.Plane plane = image.getPlanes()[0];
        // Rows can be padded: the bitmap is as wide as a row stride in pixels, e.g. 4352 / 4 =
        // 1088 for a 1080-wide frame, then cropped back to the frame's width and height.
        Bitmap pixels = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), image.getHeight(), Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = plane.getBuffer();
        // Rewinding makes the copy start at the first pixel even if the buffer was read before.
        buffer.rewind();
        pixels.copyPixelsFromBuffer(buffer);
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, 0, image.getWidth(), image.getHeight());
        // One timestamp names the file through getShotFile and becomes the shot's time.
        long now = System.currentTimeMillis();
        File file = service.getShotFile(now);
        FileUtils.saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG, 80);
        EvidShotBean shot = new EvidShotBean();
        shot.fileName = file.getName();
        shot.filePath = file.getPath();
        // The hash and size are of the saved JPEG at quality 80, not of the raw frame.
        shot.md5 = HashUtil.Md5.getFileMd5(file);
        shot.fileSize = file.length();
        shot.time = now;
        shots.add(shot);
        onShotsChanged();
        ToastUtils.show("截图成功");
        getContext().sendBroadcast(new Intent("com.telrevex.cloud.screen_shot.action").setPackage(getContext().getPackageName()));
    }
}
