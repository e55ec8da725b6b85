/*
 * Runs a sequence of device checks before a screen evidence capture. It shows their progress in a
 * list, writes a text report and uploads a pass or fail outcome. onCreate builds an RxJava
 * Observable whose body runs on an io thread. That body emits step indexes as it checks the clock,
 * root, SIM, WiFi, VPN and installed apps, appends failure text to list rows, and emits -1 when
 * anything failed. On the main thread each index becomes checkIndex, which CheckAdapter reads to
 * draw every row; on completion uploadResult sends the outcome and calls ResultListener. runCheck
 * reuses the same writers to produce a report with no UI.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.ScreenInspectionBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.google.gson.JsonObject;
import com.zenvatro.log.Logger;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.LinearLayoutManager;
import com.zenvatro.widget.RecyclerHolder;

import app.recorder.DeviceInfo;
import app.recorder.MergedMessage;
import common.util.DateUtils;
import common.util.FileUtils;
import common.util.PrefUtils;
import common.util.ToastUtils;
import pathprovider.EnvironmentChecker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class CheckDialog extends Dialog {
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.title)
    TextView mTipTitle;
    @BindView(R.id.tv_content)
    TextView mTipContent;
    @BindView(R.id.dialog_tip)
    View mDialogView;
    @BindView(R.id.btn_single)
    TextView mTipBtnSingle;
    @BindView(R.id.btnCancel)
    TextView mTipBtnCancel;
    @BindView(R.id.btnOk)
    TextView mTipBtnOk;
    @BindView(R.id.checking)
    View mChecking;
    @BindView(R.id.check_result)
    View mCheckResult;
    @BindView(R.id.check_logo)
    ImageView mCheckLogo;
    @BindView(R.id.check_title)
    TextView mCheckTitle;
    @BindView(R.id.check_subtitle)
    TextView mCheckSubTitle;
    @BindView(R.id.check_reason)
    TextView mCheckReason;
    @BindView(R.id.tvOk)
    TextView mCheckOk;
    @BindView(R.id.toast)
    View mCheckToast;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Reference time in milliseconds given through setup and compared with the device clock; while
     * it is 0 (setup never called) no report file is opened and the clock check fails.
     */
    private long beijingTime;

    private CheckAdapter adapter;
    private DeviceInfo deviceInfo;
    /**
     * Index of the row drawn as running: rows above it are finished, rows below are waiting. -1
     * marks a failed run, so every row index is greater and all rows take the waiting branch.
     */
    private int checkIndex = 0;

    /**
     * dir is the directory that receives report.txt. save is stored in saveReport, which during
     * the check also decides whether SIM and WiFi failures are forgiven.
     */
    public CheckDialog(@NonNull Context context, String dir, boolean save) {
        super(context, R.style.DialogTransparent);
        saveReport = save;
        reportDir = dir;
    }

    /**
     * Open only while a check is writing; writeLine ignores calls while it is null, so checks
     * still run without a report directory.
     */
    private FileOutputStream reportStream;
    /**
     * The check body runs on an io thread, so toasts are posted through this main-looper handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 判断当前是否正在使用代理
     */
    private boolean isProxyUsed() {
        // Reads JVM system properties, not Android settings. A missing port becomes -1 and counts
        // as no proxy; a non-numeric port makes parseInt throw NumberFormatException.
        String proxyHost = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        int proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        return (!TextUtils.isEmpty(proxyHost)) && (proxyPort != -1);
    }

    // 每个检查步骤停留1秒，失败标记(-1)不停留
    static Integer delayStep(Integer step) throws Exception {
        // Runs inside map on the io scheduler, so the sleep blocks that worker and not the UI. A
        // passing run emits 0, 1, 2, 2, 3, 4, which adds at least six seconds.
        if (step.intValue() != -1) {
            Thread.sleep(1000L);
        }
        return step;
    }

    private void onOkClicked(View.OnClickListener okListener, View v) {
        // The tip panel is hidden before the listener runs, so a listener that calls showRetryTip
        // again (a retry that fails again) makes the panel visible anew.
        mDialogView.setVisibility(View.GONE);
        if (okListener != null) {
            okListener.onClick(v);
        }
    }

    private void onCancelClicked(View.OnClickListener cancelListener, View v) {
        mDialogView.setVisibility(View.GONE);
        if (cancelListener != null) {
            cancelListener.onClick(v);
        }
    }

    private void showRetryTip(String msg, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // Each call replaces both button listeners and hides the single-button row, so the panel
        // always offers exactly retry and cancel.
        mTipTitle.setText("检查信息保存失败");
        mTipContent.setText(msg);
        mTipBtnOk.setText("重试");
        mTipBtnOk.setOnClickListener(v -> onOkClicked(okListener, v));

        mTipBtnCancel.setText("取消取证");
        mTipBtnCancel.setOnClickListener(v -> onCancelClicked(cancelListener, v));
        ((View) mTipBtnSingle.getParent()).setVisibility(View.GONE);
        mDialogView.setVisibility(View.VISIBLE);
    }

    private int getWindowType() {
        // TYPE_APPLICATION_OVERLAY replaces TYPE_SYSTEM_ALERT for overlays from Android O on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    private void uploadResult(long startTime, String reason) {
        // A leading slash in a File child still resolves under reportDir, so this is the same
        // report.txt the check writes.
        File file = new File(reportDir, "/report.txt");
        String evid_id = PrefUtils.getString("file_common", "screen_evid_id");
        // The pass payload is sent only when no reason was given and the report exists. Example: a
        // passing check with no report directory has no file, so the failure payload goes out with
        // a null failedReason.
        boolean pass = reason == null && file.exists();
        Observable<JsonObject> request;
        if (!pass) {
            JsonObject json = new JsonObject();
            json.addProperty("evidId", evid_id);
            json.addProperty("checkResult", "0");
            json.addProperty("failedReason", reason);
            request = ApiClient.create(ApiService2.class).uploadCheckResult(json);
        } else {
            ScreenInspectionBean bean = ScreenInspectionBean.getPassBean(evid_id, startTime, file);
            request = ApiClient.create(ApiService2.class).uploadPassResult(bean);
        }
        // Shown for the whole request; onFinish hides it again.
        mProgressBar.setVisibility(View.VISIBLE);
        request.compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    private void retry(long startTime, View v) {
                        // Only reachable from the pass branch. It re-runs uploadResult with a null
                        // reason, which recomputes pass from the report file.
                        uploadResult(startTime, null);
                    }

                    private void onCancelRetry(View v) {
                        notifyResult();
                        CheckDialog.this.dismiss();
                    }

                    private void notifyResult() {
                        if (resultListener != null) {
                            resultListener.onResult(CheckDialog.this, false);
                        }
                    }

                    @Override
                    protected void onCancel() {
                        super.onCancel();
                        notifyResult();
                        CheckDialog.this.dismiss();
                    }

                    @Override
                    public void onFinish() {
                        // The view is checked for null before it is hidden.
                        ProgressBar progressBar = mProgressBar;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(JsonObject result) {
                        // onCreate made the dialog non-cancelable; only a finished upload (or a
                        // failed failure upload) lets the user close it.
                        setCancelable(true);
                        setCanceledOnTouchOutside(true);
                        // success comes from reason alone, so a run with no report file that
                        // uploaded the failure payload still reports true here.
                        boolean success = reason == null;
                        if (resultListener != null) {
                            resultListener.onResult(CheckDialog.this, success);
                        }
                        // The toast view is shown only on success; its click listener, set when
                        // the check completes, dismisses the dialog.
                        mCheckToast.setVisibility(success ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(int errType, String errMsg) {
                        // Only pass uploads are retried. A failed failure upload makes the dialog
                        // cancelable, reports false and leaves error display to the base observer.
                        if (pass) {
                            showRetryTip("原因：" + errMsg, v -> retry(startTime, v), v -> onCancelRetry(v));
                        } else {
                            setCancelable(true);
                            setCanceledOnTouchOutside(true);
                            notifyResult();
                            super.onError(errType, errMsg);
                        }
                    }

                });
    }

    private void writeLine(String txt) {
        // Ignores calls while no stream is open. Each line is written as UTF-8 followed by CR (13)
        // and LF (10); write errors are logged and writing continues.
        if (reportStream == null) {
            return;
        }
        try {
            reportStream.write(txt.getBytes("utf-8"));
            reportStream.write(13);
            reportStream.write(10);
        } catch (IOException ex) {
            Logger.error(ex);
        }
    }

    private void writeInstalledApps() {
        // Writes one block per installed package, separated by an empty line. A signature that
        // cannot be read appears as the text "null".
        writeLine("\r\n----------------------已安装软件列表-------------------------");
        PackageManager pm = getContext().getPackageManager();
        List<PackageInfo> infos = pm.getInstalledPackages(0);
        for (PackageInfo info : infos) {
            writeLine("软件名称:" + info.applicationInfo.loadLabel(pm));
            writeLine("软件版本:" + info.versionName);
            writeLine("包名:" + info.packageName);
            writeLine("应用签名:" + getAppSignatureSha1(pm, info.packageName));
            writeLine("安装路径:" + info.applicationInfo.sourceDir);
            writeLine("安装时间:" + DateUtils.formatTime(info.firstInstallTime));
            writeLine("更新时间:" + DateUtils.formatTime(info.lastUpdateTime));
            String source = pm.getInstallerPackageName(info.packageName);
            // A package with no installer package name is labelled as a system app.
            if (source == null) {
                source = "系统应用";
            }
            writeLine("安装来源:" + source);
            writeLine("");
        }
    }

    @SuppressLint("MissingPermission")
    private boolean writeSimInfo() {
        writeLine("\r\n----------------------移动网络信息-----------------------");
        // With no operator code, only the header is written and false is returned; the check
        // treats that as a SIM failure.
        String operator = deviceInfo.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return false;
        }

        writeLine("是否插入SIM卡：有");

        String name;
        // The operator code is MCC plus MNC; listed codes map to carrier names and any other code
        // to the unknown label.
        switch (operator) {
            case "46000":
            case "46002":
            case "46007":
                name = "中国移动";
                break;
            case "46001":
            case "46006":
                name = "中国联通";
                break;
            case "46003":
            case "46005":
            case "46011":
                name = "中国电信";
                break;
            default:
                name = "未知";
                break;
        }
        writeLine("运营商：" + name);
        writeLine("运营商代码：" + operator);

        String network = "未知";
        // Unlisted types stay "未知".
        switch (deviceInfo.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                network = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                network = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                network = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                network = "5G";
                break;
        }
        writeLine("网络制式：" + network);
        return true;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private boolean checkPhoneInfo() {
        // The first report section, so its header has no leading blank line. It returns false only
        // when EnvironmentChecker reports root, which the check counts as a failure.
        writeLine("------------------------手机信息-------------------------");
        writeLine("手机型号：" + Build.MODEL);
        writeLine("序列号：" + DeviceInfo.getDeviceSerial());
        writeLine("IMEI：" + DeviceInfo.getImei());
        writeLine("Android版本：" + Build.VERSION.RELEASE);
        writeLine("内核版本：" + getKernelVersion());
        writeLine("基带版本：" + getBasebandVersion());
        EnvironmentChecker checker = new EnvironmentChecker();
        boolean hasRoot = checker.isRooted();
        writeLine("Root情况：" + (hasRoot ? "已ROOT" : "没有ROOT"));
        return !hasRoot;
    }

    private boolean writeWifiInfo() {
        writeLine("\r\n----------------------无线网络信息-----------------------");
        // Switches WiFi off if it is on. Returns true when WiFi was already off or
        // setWifiEnabled(false) returned true, and false otherwise.
        WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        boolean disableWifi = true;
        if (wifi.isWifiEnabled()) {
            disableWifi = wifi.setWifiEnabled(false);
        }
        writeLine("\r\nWIFI:" + (disableWifi ? "已关闭" : "未关闭"));
        // Logs the negation of the returned flag.
        Logger.debug("setWifiEnabled:", !disableWifi);
        return disableWifi;
    }

    private boolean saveReport;
    private String reportDir;
    private ResultListener resultListener;

    public static void runCheck(Context context, File out) {
        // The dialog is never shown; it only holds the stream and deviceInfo that the writers use.
        // Return values are ignored, so root, SIM and WiFi outcomes only appear as report text,
        // and WiFi is still switched off.
        CheckDialog dialog = new CheckDialog(context, out.getParent(), true);
        try {
            dialog.reportStream = new FileOutputStream(out);
            dialog.deviceInfo = new DeviceInfo(context);
            dialog.checkPhoneInfo();
            dialog.writeSimInfo();
            dialog.writeWifiInfo();
            dialog.writeInstalledApps();
            dialog.reportStream.flush();
        } catch (Exception ex) {
        } finally {
            App.closeQuietly(dialog.reportStream);
        }
    }

    private String getBasebandVersion() {

        String version = "";
        try {
            // Calls the hidden SystemProperties.get(key, default) by reflection. An unset property
            // yields "no message"; a reflection failure leaves the empty string.
            Class cl = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method m = cl.getMethod("get", new Class[]{String.class, String.class});
            Object result = m.invoke(null, new Object[]{"gsm.version.baseband", "no message"});
            version = (String) result;
        } catch (Exception e) {
            Logger.error(e);
        }
        return version;
    }

    private String getKernelVersion() {

        // Reads /proc/version through a shell command; empty output gives "" and output ending in
        // "denied" gives a fixed message.
        String procVersionStr = EnvironmentChecker.execCommand("cat /proc/version");

        if (TextUtils.isEmpty(procVersionStr)) {
            return "";
        }
        if (procVersionStr.endsWith("denied")) {
            return "Permission denied";
        }

        // Example: "Linux version 4.14.117 (builder)" has "version" at 6, so the start is 14 and
        // the end is the space at 22, giving "4.14.117". Output without "version" starts at 7, and
        // output with no later space makes substring throw.
        int startIndex = procVersionStr.indexOf("version");
        startIndex += 8;
        int endIndex = procVersionStr.indexOf(" ", startIndex + 1);
        String kernelVersion = procVersionStr.substring(startIndex, endIndex);
        return kernelVersion;

    }

    private String getAppSignatureSha1(PackageManager pm, String pkgname) {
        try {
            // Only the first signature is hashed. SHA-1 of the certificate bytes is written as
            // uppercase hex pairs joined by colons; bytes 0x0A, 0xFF build ":0A:FF", and
            // substring(1) drops the leading colon to give "0A:FF". An unknown package yields
            // null.
            PackageInfo info = pm.getPackageInfo(pkgname, PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest mdg = MessageDigest.getInstance("SHA1");
            byte[] publicKey = mdg.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                hexString.append(":");
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
            }
            String result = hexString.toString();
            return result.substring(1);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean hasExecPermission(String file) {

        // Reads the owner execute slot of an "ls -l" mode string: "-rwxr-xr-x" has 'x' at index 3,
        // and "-rwsr-xr-x" has the setuid 's', which also counts. Empty or shorter output gives
        // false.
        String permission = EnvironmentChecker.execCommand("ls -l " + file);

        if (!TextUtils.isEmpty(permission)) {
            if (permission.length() >= 4) {
                char flag = permission.charAt(3);
                return flag == 's' || flag == 'x';
            }
        }

        return false;

    }

    public static boolean isVpnUsed() {
        try {
            // Interfaces that are down or have no addresses are skipped. Any up interface named
            // tun0 or ppp0 counts as a VPN, and any Throwable during the scan gives false.
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();

            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    String msg = "isVpnUsed() NetworkInterface Name: " + intf.getName();
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true; // The VPN is up
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    CheckDialog setup(long time, ResultListener listener) {
        // time is the reference clock in milliseconds that onCreate compares with the device
        // clock. Returns this so it can be chained before show().
        resultListener = listener;
        beijingTime = time;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_dialog);
        ButterKnife.bind(this);
        // Stays non-cancelable until uploadResult re-enables cancelling.
        setCancelable(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CheckAdapter();
        mRecyclerView.setAdapter(adapter);
        // The row order here fixes what the step indexes 0 to 4 and the updateItem indexes refer
        // to.
        adapter.setData(MergedMessage.createItems());

        // Must be set before the check runs, since writeSimInfo reads it.
        deviceInfo = new DeviceInfo(getContext());
        // Captured on the main thread before any check; used for the clock comparison and passed
        // to the upload.
        final long startTime = System.currentTimeMillis();
        Observable.create(new ObservableOnSubscribe<Integer>() {

                            private void updateItem(int index, CharSequence msg) {
                                // Out-of-range indexes skip the row update but still show the
                                // toast.
                                if (index >= 0 && index < adapter.getItemCount()) {
                                    adapter.getData().get(index).append(msg.toString());
                                }
                                mainHandler.post(() -> ToastUtils.show(msg));
                            }

                            @Override
                            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                boolean pass = true;
                                // Copies saveReport; when true, SIM and WiFi failures below leave
                                // pass unchanged.
                                boolean canDelete = saveReport;
                                File dst = null;
                                try {
                                    // The report is opened only with a positive reference time and
                                    // a directory; otherwise every writeLine call does nothing.
                                    if (beijingTime > 0 && !TextUtils.isEmpty(reportDir)) {
                                        dst = new File(reportDir + "/report.txt");
                                        reportStream = new FileOutputStream(dst);
                                    }
                                    emitter.onNext(0);
                                    // Example: a device clock 11 minutes ahead differs by 660000
                                    // ms, which is above 600000, so row 0 fails.
                                    final long TIME_OFFSET = 10 * 60 * 1000;//10分钟内差异
                                    if (Math.abs(startTime - beijingTime) > TIME_OFFSET) {
                                        updateItem(0, "手机时间与北京时间\n" +
                                                "偏差大于10分钟");
                                        pass = false;
                                    }

                                    emitter.onNext(1);

                                    if (!checkPhoneInfo()) {
                                        updateItem(1, "手机经过root");
                                        pass = false;
                                    }

                                    emitter.onNext(2);

                                    // SIM卡和WiFi检测失败仅在 saveReport 为 false 时判定为不通过
                                    if (!writeSimInfo()) {
                                        updateItem(2, "SIM卡检测失败");
                                        pass = pass && canDelete;
                                    }

                                    // Index 2 is emitted twice, so row 2 stays running through the
                                    // SIM, WiFi and VPN checks; each emission still costs a second
                                    // in delayStep.
                                    emitter.onNext(2);

                                    if (!writeWifiInfo()) {
                                        updateItem(2, "WiFi未关闭");
                                        pass = pass && canDelete;
                                    }

                                    // An active VPN always fails the check, whatever saveReport
                                    // is.
                                    if (isVpnUsed()) {
                                        updateItem(2, "您开启了VPN连接");
                                        pass = false;
                                    }

                                    emitter.onNext(3);

                                    writeInstalledApps();

                                    emitter.onNext(4);
                                } catch (Exception ex) {
                                    // Any exception from a check, such as an unparseable kernel
                                    // version, counts as a failure.
                                    Logger.error(ex);
                                    pass = false;
                                }
                                // The stream is closed before the outcome is emitted; on a pass
                                // the report stays on disk for uploadResult.
                                App.closeQuietly(reportStream);
                                if (!pass) {
                                    checkIndex = -1;
                                    emitter.onNext(-1);
                                    // Deleting the report on failure makes uploadResult send the
                                    // failure payload.
                                    if (dst != null) {
                                        dst.delete();
                                    }
                                }
                                emitter.onComplete();
                            }
                        }
        ).map(CheckDialog::delayStep).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer res) throws Exception {
                        // The whole list is redrawn because every row's state depends on
                        // checkIndex.
                        checkIndex = res;
                        adapter.notifyDataSetChanged();
                    }
                }, Functions.emptyConsumer(), new Action() {
                    private void onResultClicked(View v) {
                        dismiss();
                    }

                    private void onToastClicked(View v) {
                        dismiss();
                    }

                    @Override
                    public void run() throws Exception {
                        mChecking.setVisibility(View.GONE);
                        // Both the result panel and the success toast close the dialog when
                        // tapped.
                        mCheckResult.setOnClickListener(v -> onResultClicked(v));
                        mCheckToast.setOnClickListener(v -> onToastClicked(v));
                        // A full pass ends with checkIndex 4; a failed run ends with -1, which
                        // takes the failure branch.
                        if (checkIndex > 0) {
                            uploadResult(startTime, null);
                        } else {
                            StringBuilder sb = new StringBuilder("失败原因：\n");
                            int index = 1;
                            // Numbers each row whose state field is 4. Example: two such rows give
                            // "失败原因：\n1、A；2、B；".
                            for (MergedMessage item : adapter.getData()) {
                                if (item.state == 4) {
                                    sb.append(index);
                                    sb.append("、");
                                    sb.append(item.content);
                                    sb.append("；");
                                    ++index;
                                }
                            }
                            mCheckResult.setVisibility(View.VISIBLE);
                            mCheckTitle.setText("检查失败");
                            mCheckReason.setText(sb);
                            uploadResult(startTime, sb.toString());
                        }
                    }
                });
    }

    public interface ResultListener {
        void onResult(CheckDialog dialog, boolean success);
    }

    @Override
    public void show() {

        if (!(getContext() instanceof Activity)) {
            getWindow().setType(getWindowType());
        }

        super.show();
    }

    /**
     * Inner class, so each bind reads the dialog's current checkIndex.
     */
    private class CheckAdapter extends BaseRecyclerAdapter<MergedMessage> {

        LayoutInflater inflater;

        CheckAdapter() {
            // Uses the dialog's inflater, so rows inflate with the dialog's theme.
            inflater = getLayoutInflater();
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.check_dialog_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, MergedMessage item, int pos) {
            TextView mStatus = holder.getTextView(R.id.status);
            TextView mName = holder.getTextView(R.id.name);
            ImageView mLogo = holder.getImageView(R.id.logo);
            View line = holder.getView(R.id.line);
            TextView pos_txt = holder.getTextView(R.id.pos);
            mName.setText(item.title);
            // The divider line is hidden on the last row only.
            line.setVisibility(pos == this.getItemCount() - 1 ? View.GONE : View.VISIBLE);
            // Rows after checkIndex show their 1-based number and wait; the row at checkIndex
            // shows running. Earlier rows show finished when isDone() is false, and failed with
            // item.messages as the reason when it is true.
            if (checkIndex < pos) {
                pos_txt.setText(String.valueOf(pos + 1));
                mStatus.setText("待进行");
                mLogo.setImageResource(R.mipmap.check_wait);
            } else {
                pos_txt.setText("");
                if (checkIndex == pos) {
                    mStatus.setText("进行中");
                    mLogo.setImageResource(R.mipmap.check_running);
                } else {
                    if (!item.isDone()) {
                        mStatus.setText("已完成");
                        mLogo.setImageResource(R.mipmap.check_finish);
                    } else {
                        mStatus.setText("未通过");
                        mLogo.setImageResource(R.mipmap.check_error);
                        mName.setText("原因：" + item.messages);
                    }
                }
            }
        }
    }
}
