/*
 * Shows a live preview from the legacy Android Camera API on a SurfaceView inside this
 * FrameLayout, with a focus-ring overlay and a vertical SeekBar for exposure compensation stacked
 * on top. The surface callbacks drive the camera's lifetime: surfaceCreated opens the camera for
 * cameraFacing and sizes the exposure bar to its compensation range, surfaceChanged stores the
 * surface size in previewSize for tap-to-focus, and surfaceDestroyed releases the camera. A
 * one-finger tap moves the focus ring and sets focus and metering areas, while two or more fingers
 * go to PinchZoomHelper. takePicture clears captureReady until onPictureTaken has handed the JPEG
 * bytes and a rotation to imageListener and restarted the preview. While screenLocked is true,
 * touches are swallowed and brightness changes are ignored.
 */
package com.telrevex.cloud.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.cloud.R;
import com.google.android.material.snackbar.Snackbar;
import com.zenvatro.log.Logger;
import common.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的相机视图，支持拍照，支持追踪对焦，支持双指变焦
 */
public class CameraPreviewView extends FrameLayout implements CameraControl {

    CameraSurfaceView cameraSurface;
    FocusRingView focusView;
    /**
     * Aspect ratio handed to chooseSize for picture and preview sizes; while it is 0,
     * configureParameters fills it from DisplayUtil.getAspectRatio(3, ...).
     */
    private float targetSize;
    SeekBar brightnessBar, exposureBar;
    View dimOverlay;
    /**
     * Holds a CameraInfo facing constant rather than a camera index; openCamera looks for a camera
     * with this facing.
     */
    int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    TextView lockLabel;
    /**
     * Filled with the surface width and height by surfaceChanged; computeFocusRect divides tap
     * coordinates by it.
     */
    Point previewSize;
    OrientationListener orientationListener;
    long lastTouchTime;
    PinchZoomHelper pinchZoomHelper;
    /**
     * While true, dispatchTouchEvent consumes every touch and applyBrightness returns early; set
     * by toggleScreenLock and by hideControls.
     */
    boolean screenLocked;
    /**
     * Read from styled attribute index 0 and kept across instance state; when true,
     * configureParameters sets the surface height from the preview aspect ratio.
     */
    boolean photoMode;

    private DoubleClickListener doubleClickListener;
    ImageListener imageListener;

    public CameraPreviewView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public CameraPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CameraPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * 获取当前屏幕亮度
     */
    private int getActivityBrightness() {
        // Stays -1 if the setting is missing, which is also the value applyBrightness treats as
        // following the system.
        int activityBrightness = -1;
        try {
            activityBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return activityBrightness;
    }

    /**
     * 初始化屏幕滑动条
     */
    private void initBrightnessBar(final Context context) {
        // The bar's 0..255 range matches the system brightness scale, so the current system value
        // can be used directly as the starting progress.
        final int currentBright = this.getActivityBrightness();

        brightnessBar = new SeekBar(context);
        brightnessBar.setMax(255);
        brightnessBar.setProgress(currentBright);
        // The bar starts fully transparent and becomes opaque one second later through
        // showBrightnessBar.
        brightnessBar.setAlpha(0f);
        brightnessBar.postDelayed(() -> showBrightnessBar(), 1000);

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic setProgress calls also change the
                // window brightness, including the restore done by the touch listener below.
                applyBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Returning false on ACTION_DOWN lets the SeekBar move its thumb as usual. A release
        // within 200 ms counts as a tap: the progress saved at DOWN is put back and the UP is
        // consumed, so a quick tap does not jump the brightness level.
        brightnessBar.setOnTouchListener(new OnTouchListener() {

            long downTime = 0;
            int savedProgress;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        savedProgress = brightnessBar.getProgress();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - downTime < 200) {
                            brightnessBar.setProgress(savedProgress);
                            return true;
                        }
                }

                return false;
            }
        });

        // The bar is 30dp thick and as long as the parent is wide, centred, then rotated -90
        // degrees so it stands vertically.
        int size = FileUtil.dp2px(context, 30);
        FrameLayout.LayoutParams barLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        barLayout.gravity = Gravity.CENTER;

        super.addView(brightnessBar, barLayout);

        // Shifts the rotated bar toward the right edge: with a 1080 px wide screen and size 90,
        // translate is (1080 - 90) >> 1 = 495 px. The 1 ms duration applies the rotation and shift
        // almost immediately.
        int translate = (getResources().getDisplayMetrics().widthPixels - size) >> 1;
        brightnessBar.animate().rotation(-90).translationX(translate).setDuration(1);
    }

    /**
     * 设置窗口亮度
     * 参数值为0到255，-1表示跟随系统
     */
    private void applyBrightness(@IntRange(from = 0, to = 255) int brightness) {
        if (screenLocked)
            return;

        // Requires the view's context to be an Activity, because the brightness is set on that
        // Activity's window.
        Activity activity = (Activity) getContext();
        Window win = activity.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // -1 clears the window override, so the screen follows the system brightness.
        if (brightness == -1) {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // Progress 0 is raised to 1 so the window override is never exactly 0; for example,
            // 128 gives 128 / 255 ≈ 0.502.
            float klevel = (float) (brightness <= 0 ? 1 : brightness) / 255.0f;
            params.screenBrightness = klevel;
        }

        win.setAttributes(params);
        // The overlay darkens as brightness falls (brightness 55 gives alpha 200). The bar's alpha
        // is brightness / 200, so 100 gives 0.5 and anything from 200 up is fully opaque.
        dimOverlay.setBackgroundColor(Color.argb(255 - brightness, 0, 0, 0));
        brightnessBar.setAlpha(brightness / 200f);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Only index 0 of the CameraPreviewView styleable is read, so the order of attributes in
        // that styleable decides which one sets photoMode.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CameraPreviewView);
        photoMode = ta.getBoolean(0, false);
        ta.recycle();

        setBackgroundColor(Color.BLACK);

        pinchZoomHelper = new PinchZoomHelper(context);

        // The order of addView calls sets the stacking: the surface is at the bottom, the focus
        // ring above it, and the exposure bar above both.
        super.addView(cameraSurface = new CameraSurfaceView(context));
        super.addView(focusView = new FocusRingView(context));

        orientationListener = new OrientationListener(context);

        exposureBar = new SeekBar(context);
        exposureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (cameraSurface == null)
                    return;

                Camera.Parameters parameters = cameraSurface.getSafeParameters();
                if (parameters == null) {
                    return;
                }

                // Bar progress runs from 0 to max - min, so min is added back to get the
                // compensation. With min -12 and max 12, progress 12 gives compensation 0 and
                // progress 24 gives 12; anything above max is capped.
                int realProgress = progress + parameters.getMinExposureCompensation();
                int max = parameters.getMaxExposureCompensation();
                if (realProgress > max)
                    realProgress = parameters.getMaxExposureCompensation();

                parameters.setExposureCompensation(realProgress);
                // Does nothing while no camera is open, because getSafeParameters returns null and
                // this listener returns before reaching here.
                cameraSurface.applyParameters(parameters);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        int size = FileUtil.dp2px(context, 30);
        FrameLayout.LayoutParams barLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        barLayout.gravity = Gravity.CENTER;
        super.addView(exposureBar, barLayout);

        // Shifts the rotated bar toward the left edge: with a 1080 px wide screen and size 90,
        // translate is -540 + 90 = -450 px.
        int translate = -(getResources().getDisplayMetrics().widthPixels >> 1) + size;
        exposureBar.animate().rotation(-90).translationX(translate).setDuration(1);

        previewSize = new Point();
    }

    /**
     * 显示亮度调节 滑动条
     */
    private void showBrightnessBar() {
        brightnessBar.setAlpha(1f);
    }

    /**
     * The camera stops its preview after a capture, so restartPreview is needed to resume it; it
     * also sets captureReady back to true, which allows the next takePicture.
     */
    private void onPictureTaken(byte[] data, Camera camera2) {
        if (imageListener != null) {
            imageListener.onImage(data, orientationListener.getRotationDegrees());
        }

        restartPreview();
    }

    @Override
    public boolean isScreenLocked() {
        return screenLocked;
    }

    @Override
    public void toggleScreenLock() {
        // While locked, dispatchTouchEvent swallows all input, including touches meant for child
        // views, so unlocking has to be triggered from outside this view's own touch handling.
        screenLocked = !screenLocked;
        if (screenLocked) {
            lockLabel.setVisibility(VISIBLE);

            Toast.makeText(getContext(), "您开启了锁屏功能", Toast.LENGTH_SHORT).show();
        } else {
            lockLabel.setVisibility(GONE);
            Toast.makeText(getContext(), "您关闭了锁屏功能", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void takePicture() {
        cameraSurface.takePicture((data, camera) -> onPictureTaken(data, camera));
    }

    @Override
    public void switchCamera() {
        // openCamera releases any camera still open itself; cameraFacing then records the new
        // facing.
        int targetCameraIndex = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraSurface.openCamera(targetCameraIndex, cameraSurface.getHolder());
        cameraFacing = targetCameraIndex;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (screenLocked) {
            // Returning true consumes the event without passing it to children or to onTouchEvent.
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean toggleFlash() {
        return cameraSurface.toggleFlash();
    }

    @Override
    public String describePictureSizes(int... sizes) {
        if (sizes == null)
            return "";

        if (sizes.length == 0)
            return "";

        Camera.Parameters parameters = cameraSurface.getSafeParameters();
        if (parameters == null) {
            return "";
        }

        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        StringBuilder builder = new StringBuilder();
        for (int size : sizes) {
            Camera.Size s = cameraSurface.chooseSize(pictureSizes, DisplayUtil.getAspectRatio(size, getResources()));
            if (s == null)
                s = pictureSizes.get(0);

            builder.append(s.width).append("x").append(s.height).append(",");
        }

        String s = builder.toString();
        if (builder.length() > 0)
            s = builder.substring(0, builder.length() - 1);

        return s;
    }

    public Camera getCamera() {
        return cameraSurface.camera;
    }

    public int getFrameRate() {
        Camera.Parameters parameters = cameraSurface.getSafeParameters();
        // 20 fps is the fallback when no camera is open or its parameters can't be read.
        if (parameters == null) return 20;

        List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
        return FrameRateUtil.chooseFrameRate(frameRates);
    }

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public SurfaceHolder getSurfaceHolder() {
        return cameraSurface.getHolder();
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        // Skipped while a capture is in progress or no camera is open; any exception thrown by
        // Camera.autoFocus is logged and dropped.
        if (cameraSurface.captureReady && cameraSurface.camera != null) {
            try {
                cameraSurface.camera.autoFocus(callback);
            } catch (Exception e) {
                Logger.warn(e);
            }
        }
    }

    public boolean isBackCamera() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public boolean isFlashOn() {
        return cameraSurface.isFlashOn();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The orientation sensor only runs while the view is attached, so after detaching
        // getRotationDegrees uses the last reading taken.
        orientationListener.enable();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        orientationListener.disable();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState: the superclass state is taken out and
        // passed on, and the saved photoMode replaces the value read from XML attributes in
        // initView.
        Bundle bundle = (Bundle) state;
        state = bundle.getParcelable("super_data");
        photoMode = bundle.getBoolean("photo_mode");

        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_data", p);
        bundle.putBoolean("photo_mode", photoMode);

        return bundle;
    }

    /**
     * With one pointer, a DOWN inside the focus ring that is still shrinking triggers the
     * double-click listener; otherwise the ring is moved to the tap and the camera focuses there.
     * Returning true keeps the rest of the gesture coming to this view. For example, a second tap
     * within about 300 ms of the ring's first draw, and within 100 px (both axes) of its centre,
     * counts as a double click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointCount = event.getPointerCount();
        switch (pointCount) {
            case 1:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        lastTouchTime = Long.MAX_VALUE;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        float x = event.getX();
                        float y = event.getY();

                        if (focusView.isInside(x, y)) {
                            if (doubleClickListener != null)
                                doubleClickListener.onDoubleClick();
                        } else {
                            focusView.showAt(x, y);

                            cameraSurface.focusAt(x, y);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        lastTouchTime = Long.MAX_VALUE;
                        break;
                }

                return true;
            default:
                if (pointCount >= 2)
                    return pinchZoomHelper.handleTouch(cameraSurface.camera, event);

                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setCameraRate(int rateDp) {
        // Stores the new aspect target and, if a camera is open, reopens it so configureParameters
        // picks sizes for that ratio.
        targetSize = DisplayUtil.getAspectRatio(rateDp, getResources());

        if (cameraSurface.camera == null)
            return;

        cameraSurface.openCamera(cameraFacing, cameraSurface.getHolder());
    }

    @Override
    public void setDoubleClick(DoubleClickListener clickListener) {
        doubleClickListener = clickListener;
    }

    @Override
    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public void hideControls() {
        // Sets the lock flag directly, without the label or toast from toggleScreenLock, so
        // touches are swallowed and brightness is frozen; then both bars are removed.
        screenLocked = true;
        if (brightnessBar != null) {
            removeView(brightnessBar);
        }

        if (exposureBar != null) {
            removeView(exposureBar);
        }
    }

    public void restartPreview() {
        cameraSurface.restartPreview();
    }

    /**
     * Owns the Camera instance and ties it to this surface's lifetime. Every camera operation
     * checks for a null camera first, so calls made before surfaceCreated or after
     * surfaceDestroyed do nothing.
     */
    private class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

        private Camera camera;
        /**
         * False from takePicture until restartPreview succeeds; focusAt, autoFocus and takePicture
         * do nothing while it is false.
         */
        private boolean captureReady = true;

        public CameraSurfaceView(Context context) {
            super(context);

            initHolder(context, null);
        }

        /**
         * Scales view coordinates linearly into the -1000..1000 range used by Camera.Area, with a
         * square side of f * 300. Example: on a 1080x1920 surface, a tap at (540, 480) with f = 1
         * gives a centre of (0, -500) and the rect (-150, -650, 150, -350). Because right and
         * bottom are clamped after left and top, the rect shrinks near the right or bottom edge: a
         * tap at x = 1080 gives left 850 and right 1000.
         */
        private Rect computeFocusRect(Point screenSize, float x, float y, float f) {
            int size = Float.valueOf(f * 300).intValue();

            int centerX = (int) ((x / screenSize.x) * 2000f - 1000f);
            int centerY = (int) ((y / screenSize.y) * 2000f - 1000f);

            int left = clamp(centerX - size / 2, -1000, 1000);
            int right = clamp(left + size, -1000, 1000);
            int top = clamp(centerY - size / 2, -1000, 1000);
            int bottom = clamp(top + size, -1000, 1000);

            return new Rect(left, top, right, bottom);
        }

        private int clamp(int x, int min, int max) {
            // Values at or above max return max; anything lower is raised to at least min.
            if (x < max)
                return Math.max(x, min);

            return max;
        }

        private boolean matchesAspect(Camera.Size size, float aspect) {
            // Accepts a size whose width/height ratio is within 0.2 of the target. For a target of
            // 1.778, 1920x1080 (1.778) matches, while 1440x1080 (1.333) does not.
            float radio = (size.width * 1.0f) / (size.height * 1.0f);

            return Math.abs(radio - aspect) <= 0.2;
        }

        /**
         * Returns null when no camera is open or getParameters throws; every caller treats null as
         * a reason to do nothing.
         */
        private Camera.Parameters getSafeParameters() {
            if (camera == null) {
                return null;
            }

            try {
                return camera.getParameters();
            } catch (Exception e) {
                Logger.warn(e);
            }

            return null;
        }

        private void initHolder(Context context, AttributeSet attrs) {
            SurfaceHolder holder = getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Registering this view as the holder callback is what makes surface creation, change
            // and destruction open, measure and release the camera.
            holder.addCallback(this);
        }

        //触屏后自动对焦
        private void requestAutoFocus() {
            autoFocus(this);
        }

        //为相机设置合适的 图片大小 和 显示分辨率
        private void configureParameters(boolean autoFocus) {
            if (camera == null) return;

            // Fills in the default aspect target when none has been set yet.
            if (targetSize == 0f) {
                targetSize = DisplayUtil.getAspectRatio(3, getResources());
            }

            Camera.Parameters parameters = getSafeParameters();
            if (parameters == null) {
                return;
            }

            // The caller passes true only when opening facing 0 (CAMERA_FACING_BACK), so only the
            // back camera gets FOCUS_MODE_AUTO.
            if (autoFocus)
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            parameters.setPictureFormat(ImageFormat.JPEG);

            // Picture size and preview size are chosen separately with the same aspect target; if
            // nothing matches, the camera keeps its own default for that size.
            Camera.Size size;
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            size = chooseSize(pictureSizes, targetSize);
            if (size != null) {
                parameters.setPictureSize(size.width, size.height);
                Logger.debug("picture size:", size.width, size.height);
            }

            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            size = chooseSize(previewSizes, targetSize);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                Logger.debug("preview size:", size.width, size.height);

                if (photoMode) {
                    // The display is rotated 90 degrees, so the preview's long side runs
                    // vertically: for a 1080 px wide view and a 1920x1080 preview, aspectRate is
                    // 1.778 and the height becomes 1920.
                    float aspectRate = size.width * 1.0f / size.height;

                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                    int w = CameraPreviewView.this.getMeasuredWidth();
                    lp.height = (int) (w * aspectRate);

                    lp.gravity = Gravity.CENTER;

                    Logger.debug(w, lp.height, aspectRate);
                }
            }

            // All the changes above take effect only here, in a single setParameters call.
            applyParameters(parameters);

            if (parameters.isZoomSupported()) {
                Logger.debug("max zoom", parameters.getMaxZoom());
            }
        }

        /**
         * setParameters failures are logged and swallowed, so the camera keeps its previous
         * settings and the caller is not told.
         */
        private void applyParameters(Camera.Parameters parameters) {
            if (camera == null) {
                return;
            }

            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                Logger.warn(e);
            }
        }

        //镜头追踪
        public void focusAt(float x, float y) {
            if (!captureReady) return;
            if (camera == null)
                return;

            // The metering rect is 1.5 times the side of the focus rect (450 vs 300), around the
            // same point.
            Rect focusRect = computeFocusRect(previewSize, x, y, 1.0f);
            Rect meteringRect = computeFocusRect(previewSize, x, y, 1.5f);
            Camera.Parameters parameters = getSafeParameters();
            if (parameters == null) {
                return;
            }

            // Each area is set only if the camera reports support for at least one; each uses the
            // maximum weight of 1000.
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 1000));

                parameters.setFocusAreas(focusAreas);
            }

            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meteringRect, 1000));

                parameters.setMeteringAreas(meteringAreas);
            }

            applyParameters(parameters);

            // Starts a focus run so the new areas take effect; this passes through the outer
            // autoFocus, which checks captureReady again.
            autoFocus(this);
        }

        //获取一个比较合适 的摄像画面数据大小，一定要和相机支持的大小相同，否则会出现BUG。
        Camera.Size chooseSize(List<Camera.Size> sizes, float targetSize) {
            int maxWidth = 0;
            Camera.Size selection = null;

            for (Camera.Size size : sizes) {
                if (size.height >= maxWidth && matchesAspect(size, targetSize)) {
                    maxWidth = size.height;
                    selection = size;
                }
            }

            return selection;
        }

        public boolean isFlashOn() {
            if (camera == null)
                return false;

            Camera.Parameters parameters = getSafeParameters();
            if (parameters == null) {
                return false;
            }

            String mode = parameters.getFlashMode();
            // Any mode other than FLASH_MODE_OFF, such as torch or auto, counts as on.
            return !Camera.Parameters.FLASH_MODE_OFF.equals(mode);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.debug("surfaceChanged", width, height);
            previewSize.set(width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.warn("surfaceCreated");

            // The surface must exist before the camera can be opened, because openCamera binds the
            // preview to this holder.
            openCamera(cameraFacing, holder);

            Camera.Parameters parameters = getSafeParameters();
            if (parameters == null) {
                return;
            }

            //获取相机支持的调节范围
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            int step = max - min;
            Logger.info(max, min, step);

            // Centres the bar on zero compensation: with min -3 and max 3, the bar gets max 6 and
            // progress 3. That setProgress call also runs the bar's listener, which applies
            // compensation 0.
            exposureBar.setMax(step);
            exposureBar.setProgress(0 - min);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }

            // Setting the field to null makes the null checks in the other methods skip camera
            // work until the surface is created again.
            camera = null;
            Logger.warn("surfaceDestroyed");
        }

        public void restartPreview() {
            if (camera == null) return;

            try {
                camera.stopPreview();
                camera.startPreview();
                // captureReady becomes true only if both the stop and the restart succeed.
                captureReady = true;
            } catch (Exception e) {
                Logger.warn(e);
            }
        }

        /**
         * targetCameraIndex is compared with CameraInfo.facing, so it is a facing constant, and
         * the first camera with that facing is opened. If none matches, Camera.open() is tried. An
         * open failure shows a Snackbar and leaves camera null. After that the preview is rotated,
         * bound to the holder, configured and started, and any failure in those steps releases the
         * camera again.
         */
        public void openCamera(int targetCameraIndex, SurfaceHolder surfaceHolder) {
            Logger.verbose("switchCamera", targetCameraIndex);
            if (surfaceHolder == null) {
                Logger.error("surfaceHolder is null");
                return;
            }

            try {
                //默认打开的是 CAMERA_FACING_BACK  后置摄像头
                int cameraCount = getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

                // Any camera that is still open is released before another is opened.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }

                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == targetCameraIndex) {
                        camera = Camera.open(i);
                        break;
                    }
                }

                if (camera == null) {
                    camera = Camera.open();
                }
            } catch (Exception e) {
                Logger.error(e);
                Snackbar.make(this, "摄像头启动失败，请检测是否有开启相机权限。" + e.getMessage(), Snackbar.LENGTH_LONG).show();
                return;
            }

            // The preview is rotated by a fixed 90 degrees for the portrait layout, whichever
            // camera is open.
            camera.setDisplayOrientation(90);

            try {
                camera.setPreviewDisplay(surfaceHolder);
                configureParameters(targetCameraIndex == 0);

                //开始预览
                camera.startPreview();
                captureReady = true;

                //初始设置自动对焦
                CameraPreviewView.this.postDelayed(() -> requestAutoFocus(), 500);
            } catch (Exception e) {
                Logger.error(e);
                camera.release();
                camera = null;
            }
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }

        //拍摄图片
        public void takePicture(Camera.PictureCallback jpegHandler) {
            if (camera == null || !captureReady)
                return;
            // Cleared before the call so further taps are ignored until restartPreview runs; only
            // a JPEG callback is passed, with no shutter or raw callback.
            captureReady = false;
            camera.takePicture(null, null, jpegHandler);
        }

        public boolean toggleFlash() {
            if (camera == null) return false;
            Camera.Parameters parameters = getSafeParameters();
            if (parameters == null) {
                return false;
            }

            boolean isOn = false;
            // Switches between OFF and TORCH (a steady light) only; any other current mode is
            // turned off. The return value is the requested state, and applyParameters does not
            // report whether the camera accepted it.
            if (Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                isOn = true;
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            applyParameters(parameters);

            return isOn;
        }
    }

    /**
     * Draws a white ring that shrinks and then disappears: showAt sets radius 100, and each onDraw
     * draws the ring and steps the radius down 100 → 85 → 70 → 0, redrawing after 150, 150 and 800
     * ms. The last redraw finds radius 0 and draws nothing.
     */
    private class FocusRingView extends View {
        Paint ringPaint;
        int centerX;
        int centerY;
        int radius;

        public FocusRingView(Context context) {
            super(context);

            ringPaint = createPaint();
        }

        private Paint createPaint() {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(6f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(175);
            paint.setColor(Color.WHITE);

            return paint;
        }

        public void showAt(float x, float y) {
            radius = 100;
            centerX = (int) x;
            centerY = (int) y;
            // Invalidates a square of 1.2 times the radius (120 px for radius 100) around the new
            // centre, so the 6 px stroke is included.
            int r = radius * 6 / 5;
            invalidate(centerX - r, centerY - r, centerX + r, centerY + r);
        }

        public boolean isInside(float x, float y) {
            // After the ring's last drawn step, radius is 0, so a tap stops counting as inside
            // even though the ring stays on screen for another 800 ms.
            if (radius < 70)
                return false;

            // The hit test is a square with half-side equal to the current radius, not a circle.
            return Math.abs(x - centerX) < radius && Math.abs(y - centerY) < radius;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (radius == 0)
                return;

            canvas.drawCircle(centerX, centerY, radius, ringPaint);
            if (radius == 100) {
                radius = 85;

                this.postInvalidateDelayed(150);
            } else if (radius == 85) {
                radius = 70;

                this.postInvalidateDelayed(150);
            } else if (radius == 70) {
                radius = 0;
                this.postInvalidateDelayed(800);
            }
        }
    }

    /**
     * Keeps the last known device orientation in degrees and turns it into a picture rotation for
     * onPictureTaken.
     */
    private class OrientationListener extends OrientationEventListener {
        private int orientation;

        OrientationListener(Context context) {
            super(context);
        }

        private int getRotationDegrees() {
            // (45, 135] gives 180 and (225, 325] gives 0. (135, 225] gives 270 for the back camera
            // and 90 for the front. All other angles (≤45 or >325) give 90 for the back camera and
            // 270 for the front. Example: orientation 100 gives 180.
            if (orientation <= 325 &&
                    orientation > 45) {
                if (orientation <= 135)
                    return 180;
                else if (orientation > 225)
                    return 0;
                else if (isBackCamera())
                    return 270;
                else
                    return 90;
            } else {
                if (isBackCamera())
                    return 90;
                else
                    return 270;
            }
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // -1 means the orientation is unknown (for example, the device is lying flat); it is
            // ignored so the previous value is kept.
            if (orientation == -1) {
                Logger.verbose("orientations", orientation);
                return;
            }
            this.orientation = orientation;
        }
    }
}
