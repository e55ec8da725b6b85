/*
 * Runs the system settings screen: toggles for push messages, JPEG repair, the no-location dialog,
 * automatic login and mobile-network upload, plus entries that open other screens, clear the cache
 * or log out. Each toggle's state lives in its view's selected flag, which initView reads from
 * preferences and every tap writes back. Cache clearing deletes the same directories whose sizes
 * updateCacheSize adds up. It does this on an io thread, then returns to the UI thread to refresh
 * the size and show a notice.
 */
package com.telrevex.cloud.ui.center;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.AccountUtil;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.login.NotarySelectActivity;
import com.zenvatro.log.Logger;

import common.util.FileUtils;
import common.util.FileUtil;
import common.util.ActivityUtils;
import common.util.CacheUtils;
import common.util.PrefUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.Objects;

/**
 * 个人中心 系统设置
 */
public class SystemSettingActivity extends BaseActivity {

	@BindView(R.id.iv_message)
	ImageView ivMessage;
	@BindView(R.id.iv_jpeg)
	ImageView ivJpeg;
	@BindView(R.id.iv_location)
	ImageView ivLocation;
	@BindView(R.id.iv_auto_login)
	ImageView ivAutoLogin;
	@BindView(R.id.tv_cache_size)
	TextView tvCacheSize;
	@BindView(R.id.mobile_upload_status)
	ImageView mobileUploadStatus;
	@BindView(R.id.tv_notary)
	TextView tvNotary;


	@OnClick({R.id.iv_message, R.id.layout_message, R.id.layout_jpeg_deal, R.id.iv_jpeg, R.id.iv_location, R.id.layout_location_deal
			, R.id.layout_change_psw, R.id.layout_about_us, R.id.layout_cancel, R.id.iv_auto_login, R.id.layout_auto_login, R.id.btn_exit_login
			, R.id.layout_switch_notary, R.id.layout_clear_cache, R.id.layout_cert_set, R.id.mobile_upload, R.id.layout_evid_restore, R.id.layout_evid_clear})
	void onClick(View v) {
		// Each toggle has two ids, the icon and its row, so tapping either one flips the same
		// setting.
		switch (v.getId()) {
			case R.id.iv_message:
			case R.id.layout_message:
				// The new value is the inverse of the current selected state; it is applied to the
				// view first and then saved.
				boolean newSelected = !ivMessage.isSelected();
				ivMessage.setSelected(newSelected);
				FileUtil.setPushEnabled(newSelected, getApplicationContext());
				break;
			case R.id.layout_jpeg_deal:
			case R.id.iv_jpeg:
				newSelected = !ivJpeg.isSelected();
				ivJpeg.setSelected(newSelected);
				PrefUtils.putBoolean("file_user", "needJpegRepair", newSelected);
				break;
			case R.id.iv_location:
			case R.id.layout_location_deal:
				newSelected = !ivLocation.isSelected();
				ivLocation.setSelected(newSelected);
				PrefUtils.putBoolean("file_user", "showNoLocationDialog", newSelected);
				break;
			case R.id.iv_auto_login:
			case R.id.layout_auto_login:
				newSelected = !ivAutoLogin.isSelected();
				ivAutoLogin.setSelected(newSelected);
				PrefUtils.putBoolean("file_user", "isUserSetAutomaticLogin", newSelected);
				break;
			case R.id.layout_change_psw:
				openChangePassword();
				break;
			case R.id.layout_about_us:
				openAboutApp();
				break;
			case R.id.layout_clear_cache:
				startClearCache();
				break;
			case R.id.layout_cancel:
				ActivityUtils.start(getActivity(), SetAccountCancelActivity.class);
				break;
			case R.id.layout_cert_set:
				ActivityUtils.start(getActivity(), SetCertificateActivity.class);
				break;
			case R.id.layout_evid_restore:
				// 证据恢复
				ActivityUtils.start(getActivity(), EvidRestoreActivity.class);
				break;
			case R.id.layout_evid_clear:
				// 证据清理
				ActivityUtils.start(getActivity(), EvidClearActivity.class);
				break;
			case R.id.btn_exit_login:
				confirmLogout();
				break;
			case R.id.layout_switch_notary:
				switchNotary();
				break;
			case R.id.mobile_upload:
				// toggles between state 2 and state 1
				int status = Objects.equals(mobileUploadStatus.getTag(), 1) ? 2 : 1;
				updateUploadStatus(status);
				setMobileUploadSetting(this, status);
				break;
		}
	}

	/**
	 * Saves the mobile-network upload value and broadcasts it under the same extra name, limited
	 * to this app's package, so receivers in the app can react.
	 */
	public static void setMobileUploadSetting(Context context,  int v) {
		PrefUtils.putInt("file_common", "use_mobile_network", v);
		Intent intent = new Intent("action.NOTIFICATION_OPENED");
		intent.putExtra("use_mobile_network", v);
		intent.setPackage("com.telrevex.cloud");
		context.sendBroadcast(intent);
	}

	private void updateUploadStatus(int status) {
			mobileUploadStatus.setSelected(status == 1);
			// The icon is selected only for 1. The tag is a boxed Integer, so the Objects.equals
			// check against 1 in onClick matches it.
			mobileUploadStatus.setTag(status);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.system_setting_activity;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// The push flag defaults to false when absent, while the other three default to true.
		boolean push = PrefUtils.getBoolean("file_user", "msg_push");
		boolean jpegDeal = PrefUtils.getBoolean("file_user", "needJpegRepair", true);
		boolean location = PrefUtils.getBoolean("file_user", "showNoLocationDialog", true);
		boolean autoLogin = PrefUtils.getBoolean("file_user", "isUserSetAutomaticLogin", true);
		ivMessage.setSelected(push);
		ivJpeg.setSelected(jpegDeal);
		ivLocation.setSelected(location);
		ivAutoLogin.setSelected(autoLogin);

		// A missing value gives 0, which leaves the upload icon unselected.
		int status = PrefUtils.getInt("file_common", "use_mobile_network", 0);
		updateUploadStatus(status);


		// Notary switching is hidden when the notary is fixed, and account cancellation is hidden
		// for child accounts.
		if (AccountUtil.isNotaryFixed()) {
			findViewById(R.id.layout_switch_notary).setVisibility(View.GONE);
		}

		if (OrgBean.isChildAccount()) {
			findViewById(R.id.layout_cancel).setVisibility(View.GONE);
		}

		updateCacheSize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a notary changed on another screen shows on return;
		// skipped while there is no account or no org info.
		if (App.getAccount() != null && App.getAccount().orgInfo != null) {
			tvNotary.setText(App.getAccount().orgInfo.orgName);
		}
	}

	private void startClearCache() {
		showLoading("请稍后...");
		// Runs on the UI thread before the background deletion starts.
		CacheUtils.clear();
		Observable.create(this::clearCacheFiles)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.subscribe(this::onCacheClearFinished, this::onCacheClearFinished);
	}

	/**
	 * Sums nine locations that match the ones clearCacheFiles deletes; keep the two lists in step
	 * when adding a directory.
	 */
	private void updateCacheSize() {
		File fRoot = FileUtils.getRootDir();
		File fTmp = FileUtils.getTempDir();
		File glideTempDir = Glide.getPhotoCacheDir(this);
		long size = FileUtils.getSize(fTmp);
		size += FileUtils.getSize(glideTempDir);
		size += FileUtils.getSize(getCacheDir());
		size += FileUtils.getSize(new File(fRoot, "download"));
		size += FileUtils.getSize(FileUtils.getMediaDir());
		size += FileUtils.getSize(new File(fRoot, "gzyLog"));
		size += FileUtils.getSize(new File(fRoot, "gzySdkLog"));
		size += FileUtils.getSize(new File(fRoot, "Person"));
		size += FileUtils.getSize(FileUtils.getExportDir());

		// A total of 0 leaves the label empty rather than showing a zero size.
		String text = "";
		if (size > 0) {
			text = FileUtils.formatSize(this, size);
		}
		File photoCacheDir = Glide.getPhotoCacheDir(this);
		Logger.debug("=============Glide.getPhotoCacheDir(this) ", photoCacheDir == null ? null : photoCacheDir.getPath());
		if (tvCacheSize != null) {
			tvCacheSize.setText(text);
		}
	}

	private void onCacheClearFinished(Object o) throws Exception {
		// Called on the io thread, so the UI work is posted back to the main thread.
		runOnUiThread(this::onCacheCleared);
	}

	private void onCacheCleared() {
		hideLoading();
		updateCacheSize();
		showClearedDialog();
	}

	private void clearCacheFiles(ObservableEmitter<Object> e) throws Exception {
		File fRoot = FileUtils.getRootDir();
		File fTmp = FileUtils.getTempDir();
		// The second deleteDir argument is false only for the Glide photo cache and the app cache
		// directory.
		FileUtils.deleteDir(fTmp, true);
		FileUtils.deleteDir(Glide.getPhotoCacheDir(this), false);
		FileUtils.deleteDir(getCacheDir(), false);
		FileUtils.deleteDir(new File(fRoot, "download"), true);
		FileUtils.deleteDir(FileUtils.getMediaDir(), true);
		// logs
		FileUtils.deleteDir(new File(fRoot, "gzyLog"), true);
		FileUtils.deleteDir(new File(fRoot, "gzySdkLog"), true);
		FileUtils.deleteDir(new File(fRoot, "Person"), true);
		FileUtils.deleteDir(FileUtils.getExportDir(), true);
		// Emitting one item is what triggers onCacheClearFinished; onComplete alone would not call
		// it.
		e.onNext(true);
		e.onComplete();
	}

	private void openChangePassword() {
		ActivityUtils.start(this, ChangePasswordActivity.class);
	}

	private void openAboutApp() {
		ActivityUtils.start(this, AboutAppActivity.class);
	}

	private void switchNotary() {
		Intent intent = new Intent(getApplicationContext(), NotarySelectActivity.class);
		intent.putExtra("IsSwitchNotary", true);
		startActivity(intent);
	}

	private void showClearedDialog() {
		new MessageDialog().setTitle("提示").setMessage("已清除完缓存").setPositiveButton(null, null).show(this);
	}

	private void confirmLogout() {
		new MessageDialog().setTitle("提示").setMessage("确定退出当前账号吗？")
				.setPositiveButton(null, this::onLogoutConfirmed).show(this);
	}

	private void onLogoutConfirmed(DialogInterface dialog, int which) {
		// The auto-login flag and the stored password are cleared before control passes to
		// RootActivity.
		PrefUtils.putBoolean("file_user", "isAutomaticLogin", false);
		PrefUtils.putString("file_user", "loginPassword", "");
		RootActivity.launch(this, 3);
	}

}
