/*
 * Runs as a nearly empty screen that does one of two jobs and then finishes. If the intent carries
 * an APK path, it obtains the install-unknown-apps permission where the platform needs it and
 * hands the file to the package installer. Otherwise mode 3 walks the screen-recording setup:
 * runtime permissions, then overlay permission, then the system's screen capture consent, whose
 * MediaProjection is passed to ScreenRecordService. Any failure along that chain shows a dialog
 * whose dismissal stops the service and closes the screen; other modes finish at once.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.ui.BaseActivity;
import com.zenvatro.log.Logger;

import common.util.DialogHelper;
import common.util.FileUtil;

import java.io.File;

/**
 * 录屏界面
 */
public class ForceActivity extends BaseActivity {
  public static final String TARGET_PACKAGE = "com.telrevex.auto";

  private static final String EXTRA_MODE = "MODE";


  private static final int REQUEST_UNKNOWN_SOURCES = 0x1;
  public static final int REQUEST_SCREEN_CAPTURE = 0x3;
  private static final int REQUEST_OVERLAY_PERMISSION = 0x4; //悬浮框，录屏


  private MediaProjectionManager projectionManager;

  private String apkPath;

  @Override
  protected int getLayoutId() {
    // No layout is inflated; initView installs a bare view instead.
    return 0;
  }

  public static void start(Context context, int type) {
		// Marks app-wide that this screen is on its way before the launch.
		App.setForceActivityStarting(true);
    Intent intent = new Intent(context, ForceActivity.class);
    intent.putExtra(EXTRA_MODE, type);
    // Starting an activity from a non-activity context needs a new task.
    if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
  }


  @Override
  protected void initView(Bundle savedInstanceState) {
    apkPath = getIntent().getStringExtra("apk_file");
    if (!TextUtils.isEmpty(apkPath)) {
      // From Android O the app needs the user's per-app install permission; without it the
      // settings page is opened, and onActivityResult retries the install only on RESULT_OK.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (getPackageManager().canRequestPackageInstalls()) {
          installApk(apkPath);
        } else {
          Uri packageURI = Uri.parse("package:com.telrevex.cloud");
          Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
          startActivityForResult(intent, REQUEST_UNKNOWN_SOURCES);
        }
      } else {
        installApk(apkPath);
      }
      // The APK path skips the blank close view below.
      return;
    } else {
      int type = getIntent().getIntExtra(EXTRA_MODE, 0);
      Logger.info("type", type);
      switch (type) {
        case 3: //录屏
          String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE};

          FileUtil.requestPermissions(this, getString(R.string.take_screen2), REQUEST_SCREEN_CAPTURE, permissions);
          break;
        default:
          finish();
          break;
      }
    }

    // A full-screen blank view that finishes the screen when tapped.
    View view = new View(this);
    view.setOnClickListener(v -> onCloseClick(v));
    setContentView(view);

  }

  private void onCloseClick(View view) {
    finish();
  }

  private void installApk(String path) {
    final Intent intent;
    // Android N and later use the dedicated install action; older versions fall back to a plain
    // view action.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
    else
      intent = new Intent(Intent.ACTION_VIEW);

    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setDataAndType(FileUtil.getUriForFile(this, intent, new File(path)), "application/vnd.android.package-archive");
    startActivity(intent);
    finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQUEST_UNKNOWN_SOURCES:
        if (resultCode == RESULT_OK)
          installApk(apkPath);
        break;
      // REQUEST_SCREEN_CAPTURE serves both the permission request and the capture consent; they
      // arrive through different callbacks, so the codes do not clash.
      case REQUEST_SCREEN_CAPTURE:
        try {
          // projectionManager is only set by requestScreenCapture; a null manager or a refused
          // consent, which yields a null projection, counts as denied.
          MediaProjection code = projectionManager == null ? null : projectionManager.getMediaProjection(resultCode, data);
          if (code == null) {
            showPermissionDenied();
          } else {
            //录屏
            ScreenRecordService.onProjectionGranted(code);
            finish();
          }
        } catch (Exception e) {
          e.printStackTrace();
          showErrorDialog("录屏开启异常");
        }
        break;
      case REQUEST_OVERLAY_PERMISSION:
        // The overlay settings screen returns no meaningful result, so the permission is checked
        // again directly.
        if (!FileUtil.canDrawOverlays(this)) {
          showPermissionDenied();
        } else {
          requestScreenCapture();
        }
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // After the base call, a listener is registered on the shared DialogHelper before FileUtil
    // handles the result, so dismissing that helper's dialog finishes this screen.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 点击dialog确定或取消时结束当前界面 
    DialogHelper.getInstance().setOnDismissListener(dialog -> onDismissFinish(dialog));
    FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case REQUEST_SCREEN_CAPTURE:
        // The chain only continues when every requested permission is granted; otherwise nothing
        // further happens in this method.
        if (FileUtil.isAllGranted(permissions, grantResults)) {
          if (!FileUtil.canDrawOverlays(ForceActivity.this)) { //没有悬浮框权限时 
            MessageDialog tip = new MessageDialog();
            tip.setTitle("提示");
            tip.setMessage("是否开启悬浮框功能?");
            tip.setNegativeButton("取消", (dialog, which) -> onOverlayPromptCancelled(dialog, which));
            tip.setPositiveButton("去开启", (dialog, which) -> openOverlaySettings(dialog, which));
            tip.show(this);
          } else {
            requestScreenCapture();
          }
        }
        break;
      default:
    }
  }

  private void onDismissFinish(DialogInterface dialog) {
    finish();
  }

  private void openOverlaySettings(DialogInterface dialog, int which) {
    startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
      Uri.parse("package:com.telrevex.cloud")), REQUEST_OVERLAY_PERMISSION);
  }

  private void onOverlayPromptCancelled(DialogInterface dialog, int which) {
    showPermissionDenied();
  }

  private void requestScreenCapture() {
    projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
  }

  private void showPermissionDenied() {
    showErrorDialog("相机、录音、文件存储、录屏或悬浮框权限申请失败，您将不能使用录屏功能");
  }




  private void showErrorDialog(String content) {
    // Dismissal by any route, including the single button, stops the recording service with code 1
    // and finishes.
    new MessageDialog().setTitle("温馨提示").setMessage(content)
      .setOnDismissListener(dialog -> onStartRecordingConfirmed(dialog))
      .setSingleButton(null, null)
      .show(getActivity());
  }

  private void onStartRecordingConfirmed(DialogInterface dialog) {
    ScreenRecordService.stopWithCode(1);
    finish();
  }
}
