/*
 * Runs a camera screen that saves photos as location-tagged evidence. A shutter tap or a double
 * tap on the preview asks the camera view for a picture, and its image listener passes the JPEG
 * bytes to savePhoto. savePhoto decodes them, rotates by device orientation, caps the long side,
 * writes a file in the background, then hands the file and the location read at capture time to
 * AccountUtil.saveEvidence. isProcessing gates the shutter so photos are handled one at a time,
 * and savedPaths collects paths from the location-check callback so deleteNoLocationPics can
 * delete their database records. Leaving the screen reports a result when a picture was saved or
 * picked in preview.
 */
package com.telrevex.cloud.ui.evid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.telrevex.cloud.AccountUtil;
import com.telrevex.cloud.App;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.LocationHelper.LocationInfo;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.evid.detail.EvidDetailHelper;
import com.telrevex.cloud.widget.CameraPreviewView;

import com.zenvatro.log.Logger;

import common.util.DateUtils;
import common.util.FileUtils;
import common.util.ToastUtils;
import lib.util.screen.ScreenUtils;
import common.util.ImageUtils;
import common.util.PrefUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 拍照
 */

public class TakePhotoActivity extends BaseActivity {

    /**
     * Request code for the preview screen; its result carries a path that replaces the thumbnail.
     */
    private static final int REQUEST_CODE_PREVIEW = 1;
    @BindView(R.id.camera_view)
    CameraPreviewView mCameraPreviewView;
    @BindView(R.id.iv_show_picture)
    ImageView mIvShowThumb;
    @BindView(R.id.tv_no_location)
    View mTvNoLocationTip;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    /**
     * Path shown in the thumbnail button; null or empty means the placeholder image is used.
     */
    private String picturePath;
    private boolean hasPicture;
    /**
     * Screen rotation in effect before onResume locks it to 0; restored in onPause.
     */
    private int savedOrientation;
    private OrientationHelper orientationHelper;

    /**
     * Set when savePhoto starts and cleared by resetProcessing or the error handler; while set,
     * takePhoto refuses new shots.
     */
    private boolean isProcessing;   // 拍照处理中
    /**
     * Read from preferences in onCreate, defaulting to true; chooses between the two JPEG writers
     * in savePhoto.
     */
    private boolean needJpegRepair;
    private LocationHelper locationManager;
    /**
     * Dialog returned by the last location check, passed back into the next check and used to
     * judge whether location is present.
     */
    private MessageDialog pendingLocation;
    private boolean showNoLocationDialog = true;

    /**
     * Paths of saved photos whose database records are still to be deleted; an entry stays until a
     * matching record is found.
     */
    private final HashSet<String> savedPaths = new HashSet<>();

    private class OrientationHelper extends OrientationEventListener {

        private int orientation;

        public OrientationHelper() {
            super(TakePhotoActivity.this);
        }

        @Override
        public void onOrientationChanged(int orientations) {
            this.orientation = orientations;
        }

        private int computeRotation() {
            Logger.info("orientations", orientation);
            // Maps device orientation to a bitmap rotation, with the front camera opposite the
            // back camera in the upright and upside-down ranges. Example: orientation 200 with the
            // back camera falls in 135 to 225 and gives 270; 90 gives 180 for either camera;
            // values above 225 up to 325, and the unknown value -1, give 0.
            int rotation = 0;
            if (orientation > 325 || orientation <= 45) {   // 上半球
                if (mCameraPreviewView.isBackCamera()) {
                    rotation = 90;
                } else {
                    rotation = 270;
                }
            } else if (orientation > 45 && orientation <= 135) {    // 右半球
                rotation = 180;
            } else if (orientation > 135 && orientation <= 225) {   // 下半球
                if (mCameraPreviewView.isBackCamera()) {
                    rotation = 270;
                } else {
                    rotation = 90;
                }
            } else {
                rotation = 0;
            }
            return rotation;
        }
    }

    @OnClick({R.id.back, R.id.btn_take_picture, R.id.iv_carema_switch, R.id.iv_show_picture})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_take_picture:
                takePhoto();
                break;
            case R.id.iv_carema_switch:
                mCameraPreviewView.switchCamera();
                break;
            case R.id.iv_show_picture:
                startActivityForResult(new Intent(this, TakePhotoPreviewActivity.class), REQUEST_CODE_PREVIEW);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.take_photo_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        needJpegRepair = PrefUtils.getBoolean("file_user", "needJpegRepair", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (locationManager != null) {
            locationManager.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationHelper.disable();
        // Puts back the rotation saved in onResume, undoing the lock to 0.
        ScreenUtils.setRotation(this, savedOrientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // orientationHelper is created in initView, so this depends on initView having run before
        // the first resume.
        orientationHelper.enable();
        savedOrientation = ScreenUtils.getRotation(this);
        // Remembers the current rotation, then locks it to 0 while the camera is visible.
        ScreenUtils.setRotation(this, 0);
    }

    private void showThumbnail() {
        // Can be reached from save callbacks that finish after the screen closes, so it does
        // nothing once the activity is finishing or destroyed.
        if (getActivity() == null || getActivity().isFinishing() || isDestroyed()) {
            return;
        }

        if (TextUtils.isEmpty(picturePath)) {
            // With no path, the placeholder is set after a 500 ms delay rather than at once.
            mIvShowThumb.postDelayed(this::showDefaultThumb, 500);
        } else {
            Glide.with(this).load(picturePath).into(mIvShowThumb);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        mProgressBar.setVisibility(View.GONE);

        // With at most one camera, the switch icon's parent container is hidden so the whole
        // control disappears.
        if (mCameraPreviewView.getNumberOfCameras() <= 1) {
            View view = (View) findViewById(R.id.iv_carema_switch).getParent();
            view.setVisibility(View.GONE);
        }

        locationManager = new LocationHelper();
        locationManager.start(this, this::updateLocation);

        orientationHelper = new OrientationHelper();

        mCameraPreviewView.setDoubleClick(this::takePhoto);
        // A one-second delayed check reads the last known location, so the tip is set even if no
        // update has arrived yet.
        mCameraPreviewView.postDelayed(this::checkLocation, 1000);
        showNoLocationDialog = PrefUtils.getBoolean("file_user", "showNoLocationDialog", true);

        mCameraPreviewView.setImageListener(this::onPictureTaken);
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    private void updateLocation(@Nullable LocationInfo locationInfo) {
        if (locationInfo == null && locationManager != null) {
            locationInfo = locationManager.getLocation();
        }

        // Only strictly positive latitude and longitude count as a fix; a missing location or a
        // zero or negative value in either shows the no-location tip.
        updateNoLocationTip(locationInfo != null && locationInfo.getLatitude() > 0 && locationInfo.getLongitude() > 0);
    }

    private void updateNoLocationTip(boolean locationEnable) {
        // Without the tip view, a missing location is reported by a toast instead, unless the
        // screen is closing.
        if (mTvNoLocationTip == null && !locationEnable) {
            if (!isFinishing() && !isDestroyed()) {
                ToastUtils.show("当前取证无定位信息");
            }
            return;
        }

        if (mTvNoLocationTip != null) {
            mTvNoLocationTip.setVisibility(locationEnable ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void deleteNoLocationPics() {
        Logger.debug("no location delete pic evidence size", savedPaths.size());

        // When the database is null this returns early and keeps savedPaths for a later pass.
        if (ToastUtils.showIf(App.getDb() == null, "数据库信息为空，证据未删除")) {
            return;
        }

        boolean needChangePic = false;
        // The iterator removes handled paths during the loop; paths with no matching record stay
        // in the set and are tried again on the next call.
        Iterator<String> iterator = savedPaths.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            List<EvidBean> evidList = App.getDb().query(EvidBean.class, String.format("%s=?", "path"), new String[]{path});
            if (evidList != null && evidList.size() > 0) {

                // Becomes true once any deleted path equals the current thumbnail path, and stays
                // true.
                if (!needChangePic) {
                    needChangePic = path.equals(picturePath);
                }

                // Only the first record found for a path is deleted.
                EvidDetailHelper.of(evidList.get(0)).delete(false);
                iterator.remove();
            }
        }

        if (needChangePic) {
            // If the thumbnail's file no longer exists after deletion, the path is cleared so
            // showThumbnail falls back to the placeholder.
            if (picturePath != null && !(new File(picturePath).exists())) {
                picturePath = null;
            }

            showThumbnail();
        }
    }

    private void showDefaultThumb() {
        mIvShowThumb.setImageResource(R.mipmap.take_picture_no);
    }

    private void checkLocation() {
        updateLocation(null);
    }

    /**
     * The orientation argument is not used; rotation comes from orientationHelper during the save.
     */
    private void onPictureTaken(byte[] data, int orientation) {
        savePhoto(data);
    }

    private void onAutoFocus(boolean success, Camera camera) {
        takePhoto();
    }

    private void takePhoto() {
        if (isProcessing) {
            ToastUtils.show("图片还在处理中，请稍候...");
            return;
        }

        mCameraPreviewView.takePicture();
    }

    private void savePhoto(final byte[] data) {
        if (locationManager == null) {
            return;
        }
        // The location read here, before the background work starts, is what saveEvidence
        // receives.
        final LocationInfo locationInfo = locationManager.getLocation();

        // Set before the work is scheduled so a shutter press during saving is refused by
        // takePhoto.
        isProcessing = true;
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A 100 KB (102,400-byte) scratch buffer for the decoder.
                opts.inTempStorage = new byte[100 * 1024]; // 100K存放temp
                opts.inPurgeable = true;
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                float scale = 0;

                int rotation = orientationHelper.computeRotation();
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                // Example: a 4000 by 3000 image has max 4000, above 2600, so scale is 0.65 and the
                // output is 2600 by 1950; at or below 2600 scale stays 0, meaning no scaling.
                int max = Math.max(width, height);
                // 长边超过2600像素时缩放
                if (max > 2600) {
                    scale = 2600f / max;
                }

                Logger.debug("rotation", rotation, scale);
                if (rotation != 0 || scale != 0) {
                    Matrix matrix = new Matrix();
                    // preScale after setRotate applies the scale before the rotation; createBitmap
                    // builds the transformed copy with filtering and the original is recycled.
                    if (rotation != 0) {
                        matrix.setRotate(rotation, 0, 0);
                    }

                    if (scale != 0) {
                        matrix.preScale(scale, scale);
                    }
                    Bitmap newBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

                    bmp.recycle();
                    bmp = newBitmap;
                }

                // The file name is a fixed prefix plus the current time to the millisecond.
                File file = new File(FileUtils.getPictureDir(), String.format("xjpz%s.jpg", DateUtils.formatNow("yyyyMMddHHmmssSSS")));

                if (needJpegRepair) {
                    // Both writers use quality 95; the repair writer's boolean result is only
                    // logged.
                    boolean repair = ImageUtils.saveJpeg(file, bmp, 95, true);
                    Logger.debug("save bitmap skip icc = ", repair);
                } else {
                    FileUtils.saveBitmap(file, bmp, Bitmap.CompressFormat.JPEG, 95);
                    bmp.recycle();
                }
                emitter.onNext(file);
                emitter.onComplete();
            }
        }).compose(ApiClient.applySchedulers()).subscribe(new Consumer<File>() {

            private void recordSavedPath(File file) {
                savedPaths.add(file.getPath());
                // While a save is still in progress, deletion is left to resetProcessing;
                // otherwise it runs right away.
                if (!isProcessing) {    // 仍在处理中时，由处理结束后统一删除
                    deleteNoLocationPics();
                }
            }

            private void showSavedPhoto(File pictureFile, com.google.gson.JsonObject response) throws Exception {
                // Skips the update when the screen is already finishing, leaving hasPicture and
                // picturePath unchanged.
                if (getActivity() == null || getActivity().isFinishing()) {
                    Logger.error("TakePhoto activity is finish");
                    return;
                }

                hasPicture = true;
                picturePath = pictureFile.getPath();
                Glide.with(getActivity()).load(picturePath).into(mIvShowThumb);
            }

            private void resetProcessing() {
                // Deletes the collected paths first, then hides the progress bar and reopens the
                // shutter.
                deleteNoLocationPics();
                mProgressBar.setVisibility(View.GONE);
                isProcessing = false;
            }

            @Override
            public void accept(File pictureFile) throws Exception {
                mProgressBar.setVisibility(View.VISIBLE);

                // The returned dialog is stored so the next check receives it; the lambda adds
                // this file's path to savedPaths.
                pendingLocation = EvidActions.checkLocation(locationManager, showNoLocationDialog, pendingLocation, () -> recordSavedPath(pictureFile), null);

                // 存图片时，应判断定位状态
                updateNoLocationTip(showNoLocationDialog ? pendingLocation == null
                        : locationManager != null && locationManager.getLocation().getLatitude() > 0);

                // On a response, showSavedPhoto updates the thumbnail; resetProcessing is passed
                // as the final callback.
                AccountUtil.saveEvidence(pictureFile, locationInfo, response -> showSavedPhoto(pictureFile, response), this::resetProcessing);

            }
        }, throwable -> {
            // A decode or write failure only clears the processing flag so the shutter works
            // again.
            Logger.error("save photo failed: " + throwable);
            isProcessing = false;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the location helper first; the preview result is then checked
        // separately.
        if (locationManager != null) {
            locationManager.onActivityResult(this, requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == RESULT_OK && data != null) {
            // The preview returns the chosen picture's path in the extra named text, and it
            // becomes the thumbnail.
            picturePath = data.getStringExtra("text");
            hasPicture = true;
            showThumbnail();
        }
    }

    @Override
    public void onBackPressed() {
        // The event and RESULT_OK are sent only if a picture was saved or chosen in preview during
        // this visit.
        if (hasPicture) {
            EventCenter.getInstance().post(12, 5);
            setResult(RESULT_OK);
        }
        // Release runs on every exit, whether or not a picture was taken.
        AccountUtil.release(getApplicationContext());
        finish();
    }
}
