/*
 * Runs a series of device environment checks inside a dialog and can write what it finds to a
 * plain-text report file. onCreate binds the views, builds a CheckAdapter of check rows and starts
 * CheckTask. On a background thread, that task compares the clock with the supplied start time,
 * reports phone and root status, SIM and network type, turns WiFi off, looks for a VPN interface,
 * lists installed packages and verifies a target app's signature. Every check writes through
 * writeLine into reportStream, and failures are appended to adapter rows and shown as toasts.
 * currentStep, published by the task, decides how the adapter draws each row, and onPostExecute
 * reports the outcome to the ResultListener given to configure.
 */
package com.zenvatro.flutter_screen_recording;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.recorder.AppUtil;
import app.recorder.DeviceInfo;
import app.recorder.DrawableIds;
import app.recorder.LayoutIds;
import app.recorder.MergedMessage;
import app.recorder.StyleResources;
import app.recorder.ViewIds;

import pathprovider.EnvironmentChecker;

import com.telrevex.cloud.App;
import com.zenvatro.log.Logger;

import common.util.DateUtils;
import common.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("ConstantConditions")
public class CheckDialog extends Dialog {
    /**
     * Bound to the main looper so recordResult can show toasts from the background task.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final String outputDir;//报告文件路径
    public final boolean saveReport;
    public ListView listView;
    public View checkingView;
    public View failureLayout;
    public View closeButton;
    public ImageView statusIcon;
    public TextView titleText;
    public TextView subtitleText;
    public TextView reasonText;
    public TextView hintText;
    public ProgressBar progressBar;
    public View footerView;
    public TextView labelText;
    public TextView tipText;
    public TextView noteText;
    public TextView statusText;
    public TextView countText;
    public View startButton;
    public CheckAdapter adapter;
    public long startTime;//北京时间
    public boolean canOpenSettings;
    /**
     * Index of the check row in progress. Rows below it are drawn as finished and rows above it as
     * pending. It is set to -1 when the check fails.
     */
    public int currentStep = 0;
    public ResultListener listener;
    public String appName;
    public String targetPackage;
    public String expectedSignature;
    public DeviceInfo deviceInfo;
    /**
     * Null unless CheckTask opened a report file. writeLine silently skips writing while it is
     * null.
     */
    public FileOutputStream reportStream;

    public CheckDialog(Context context, String outputDir, boolean saveReport, String appName, String targetPackage, String expectedSignature) {
        super(context, StyleResources.styleResId);
        this.saveReport = saveReport;
        this.outputDir = outputDir;
        this.appName = appName;
        this.targetPackage = targetPackage;
        this.expectedSignature = expectedSignature;
    }

    /**
     * 代理是否开启
     *
     * @return true=是；false=否
     */
    public static boolean isVpnUsed() {
        // Only interfaces that are up and have at least one address are considered. A VPN is
        // assumed when one is named tun0 or ppp0. Any Throwable, including a failure to enumerate
        // interfaces, yields false.
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    Log.d("-----", "isVpnUsed() NetworkInterface Name: " + intf.getName());
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true; // The VPN is up
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Must be called before show, because CheckTask reads startTime, and onPostExecute reads the
     * listener through finishCheck. A startTime of 0 or less also disables the report file.
     */
    public CheckDialog configure(long startTime, boolean canOpenSettings, ResultListener listener) {
        this.listener = listener;
        this.startTime = startTime;
        this.canOpenSettings = canOpenSettings;
        return this;
    }

    /**
     * A null msg means success, so the success path passes null and the failure path passes the
     * built reason text.
     */
    public final void finishCheck(long fileTime, String msg) {
        boolean isSuccess = msg == null;
        if (listener != null) {
            listener.onResult(this, isSuccess);
        }
    }

    /**
     * 验证应用签名
     */
    public final int verifyAppSignature() {
        // Returns 0 when there is nothing to verify or the signature matches, 1 when the package
        // is not installed, and 2 on a signature mismatch. A mismatch returns before any details
        // are written, so the report gets only the section header.
        if (TextUtils.isEmpty(targetPackage)) return 0;
        writeLine("\r\n----------------------APP验真-------------------------");
        PackageManager pm = getContext().getPackageManager();
        try {
            // NameNotFoundException from this call is the only case mapped to "not installed". The
            // report then records the configured name and package in place of real package data.
            PackageInfo info = pm.getPackageInfo(targetPackage, PackageManager.GET_SIGNATURES);
            String sign = AppUtil.getSignature(info);
            if (!Objects.equals(sign, this.expectedSignature)) {
                return 2;
            }
            writeLine("软件名称:" + info.applicationInfo.loadLabel(pm));
            writeLine("软件版本:" + info.versionName);
            writeLine("包名:" + info.packageName);
            writeLine("应用签名:" + sign);
            writeLine("验真时间:" + DateUtils.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
            writeLine("验真结果:验真通过");
        } catch (PackageManager.NameNotFoundException e) {
            writeLine("软件名称:" + this.appName);
            writeLine("软件版本:");
            writeLine("应用签名:");
            writeLine("包名:" + this.targetPackage);
            writeLine("验真时间:" + DateUtils.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
            writeLine("验真结果:应用未安装");
            writeLine("");
            return 1;
        }
        writeLine("");
        return 0;
    }

    /**
     * Each line is encoded as UTF-8 and ended with CR LF. An IOException is logged and the check
     * carries on, so a failed write never stops the task.
     */
    public final void writeLine(String str) {
        if (reportStream == null) return;
        try {
            reportStream.write(str.getBytes(StandardCharsets.UTF_8));
            reportStream.write(0xd);
            reportStream.write(0xa);
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: bindViews must run before the adapter is set, because it assigns
        // listView. deviceInfo must exist before CheckTask starts, because checkMobileNetwork
        // reads it.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.checkDialog);
        bindViews();
        // The dialog cannot be dismissed while checks run. onPostExecute makes it cancelable only
        // on failure.
        setCancelable(false);
        listView.setAdapter(adapter = new CheckAdapter());
        deviceInfo = new DeviceInfo(getContext());
        new CheckTask().execute();
    }

    /**
     * Writes one block per package returned with signatures, each followed by a blank line. A null
     * installer name is reported as a system app.
     */
    public final void listInstalledApps() {
        writeLine("\r\n----------------------已安装软件列表-------------------------");
        PackageManager pm = getContext().getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_SIGNATURES)) {
            writeLine("软件名称:" + info.applicationInfo.loadLabel(pm));
            writeLine("软件版本:" + info.versionName);
            writeLine("包名:" + info.packageName);
            writeLine("应用签名:" + AppUtil.getSignature(info));
            writeLine("安装路径:" + info.applicationInfo.sourceDir);
            writeLine("安装时间:" + DateUtils.format("yyyy-MM-dd HH:mm:ss", info.firstInstallTime));
            writeLine("更新时间:" + DateUtils.format("yyyy-MM-dd HH:mm:ss", info.lastUpdateTime));
            String installer = pm.getInstallerPackageName(info.packageName);
            writeLine("安装来源:" + (installer == null ? "系统应用" : installer));
            writeLine("");
        }
    }

    @Override
    public void show() {
        // A non-Activity context has no window token for an ordinary dialog, so the window type
        // from AppUtil is applied first.
        if (!(getContext() instanceof Activity)) {
            Window window = getWindow();
            window.setType(AppUtil.getWindowType());
        }
        super.show();
    }

    @SuppressLint("MissingPermission")
    public final boolean checkMobileNetwork() {
        String operator, operatorName, networkType;
        writeLine("\r\n----------------------移动网络信息-----------------------");
        operator = deviceInfo.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return false;
        } else {  //SIM卡存在
            writeLine("是否插入SIM卡：有");
            // Operator codes not listed below fall into the default branch and are reported as
            // unknown.
            switch (operator) {
                case "46001":
                case "46006":
                    //如果是联通的话返回值
                    operatorName = "中国联通";
                    break;
                case "46003":
                case "46005":
                case "46011":
                    //如果是电信的话返回值
                    operatorName = "中国电信";
                    break;
                case "46002":
                case "46007":
                case "46000":
                    //如果是移动的话返回值
                    operatorName = "中国移动";
                    break;
                default:
                    //不是以上扇区代码，则返回未知
                    operatorName = "未知";
                    break;
            }
            writeLine("运营商：" + operatorName);
            writeLine("运营商代码：" + operator);
            // Each network type constant is grouped into a generation label. Any type not listed,
            // including an unknown type, is reported as unknown.
            switch (deviceInfo.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    networkType = "5G";
                    break;
                default:
                    networkType = "未知";
                    break;
            }
            writeLine("网络制式：" + networkType);
            return true;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public final boolean checkPhoneInfo() {
        writeLine("------------------------手机信息-------------------------");
        writeLine("手机型号：" + Build.MODEL);
        writeLine("序列号：" + DeviceInfo.getDeviceSerial());
        writeLine("IMEI：" + DeviceInfo.getImei());
        writeLine("Android版本：" + android.os.Build.VERSION.RELEASE);
        writeLine("内核版本：" + getKernelVersion());
        writeLine("基带版本：" + getBasebandVersion());
        //判断是否root
        EnvironmentChecker environmentChecker = new EnvironmentChecker();
        boolean isRoot = environmentChecker.isRooted();
        writeLine("Root情况：" + (isRoot ? "已ROOT" : "没有ROOT"));
        boolean developerModeEnabled = environmentChecker.isDeveloperModeEnabled(getContext());
        writeLine("开发者模式：" + (developerModeEnabled ? "已开启" : "关闭"));
        boolean adbEnabled = environmentChecker.isAdbEnabled(getContext());
        writeLine("ADB调试：" + (adbEnabled ? "已开启" : "关闭"));
        return !isRoot;
    }

    /**
     * Counts as success when WiFi is already off, or when setWifiEnabled(false) reports that the
     * request was accepted. The short-circuit means the disable call is only made while WiFi is
     * on.
     */
    public final boolean checkWifi() {
        writeLine("\r\n----------------------无线网络信息-----------------------");
        boolean success;
        WifiManager systemService = (WifiManager) getContext().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        // WiFi 已关闭，或者关闭成功
        success = !systemService.isWifiEnabled() || systemService.setWifiEnabled(false);
        writeLine("\r\nWIFI:" + (success ? "已关闭" : "未关闭"));
        Logger.debug("setWifiEnabled:", !success);
        return success;
    }

    public final void bindViews() {
        listView = findViewById(ViewIds.listView);
        listView.setDividerHeight(0);
        checkingView = findViewById(ViewIds.checkingLayout);
        failureLayout = findViewById(ViewIds.failureLayout);
        closeButton = findViewById(ViewIds.closeButton);
        statusIcon = findViewById(ViewIds.statusIcon);
        titleText = findViewById(ViewIds.titleText);
        subtitleText = findViewById(ViewIds.subtitleText);
        reasonText = findViewById(ViewIds.reasonText);
        hintText = findViewById(ViewIds.hintText);
        progressBar = findViewById(ViewIds.progressBar);
        footerView = findViewById(ViewIds.footerView);
        labelText = findViewById(ViewIds.labelText);
        tipText = findViewById(ViewIds.tipText);
        noteText = findViewById(ViewIds.noteText);
        statusText = findViewById(ViewIds.statusText);
        countText = findViewById(ViewIds.countText);
        startButton = findViewById(ViewIds.startButton);
        // Whatever canOpenSettings is, a click always dismisses the dialog. It first opens system
        // settings when no target package is set, and otherwise opens the target package.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canOpenSettings) {//跳转到设置页面
                    if (TextUtils.isEmpty(targetPackage)) {
                        AppUtil.openSettings(getContext());
                    } else {
                        AppUtil.openPackage(getContext(), getContext().getPackageManager(), targetPackage);
                    }
                }
                dismiss();
            }
        });
    }

    /**
     * Reads the gsm.version.baseband property through reflection on the hidden
     * SystemProperties.get, with "no message" as its default. Any reflection failure is logged and
     * an empty string is returned.
     */
    @SuppressLint("PrivateApi")
    public final String getBasebandVersion() {
        String firmwareVersion = "";
        try {
            Class<?> clsProperty = Class.forName("android.os.SystemProperties");
            Method mtdProperty = clsProperty.getMethod("get", String.class, String.class);
            firmwareVersion = (String) mtdProperty.invoke(null, "gsm.version.baseband", "no message");
        } catch (Exception e) {
            Logger.error(e);
        }
        return firmwareVersion;
    }

    /**
     * An empty command result gives "", and output ending in "denied" gives a fixed message.
     * Otherwise it takes the word after "version". For "Linux version 4.14.117 (b@h)":
     * indexOf("version") is 6, plus 7 plus 1 gives 14. The next space at or after 15 is at 22, so
     * substring(14, 22) is "4.14.117".
     */
    public final String getKernelVersion() {
        String kernelVersion = null;
        String line = EnvironmentChecker.execCommand("cat /proc/version");
        if (TextUtils.isEmpty(line)) {
            return "";
        }
        if (line.endsWith("denied")) {
            return "Permission denied";
        }
        int indexOfVersion = line.indexOf("version") + "version".length() + 1;
        int firstSpaceAfterVersion = line.indexOf(' ', indexOfVersion + 1);
        kernelVersion = line.substring(indexOfVersion, firstSpaceAfterVersion);
        return kernelVersion;
    }

    @SuppressLint("StaticFieldLeak")
    public class CheckTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * The phone's own clock, captured when the task is constructed. It is compared with the
         * outer startTime and passed to finishCheck as fileTime.
         */
        public final long startTime = System.currentTimeMillis();

        @Override
        public Integer doInBackground(Integer... params) {
            boolean success = true;
            int state;
            File f = null;
            try {
                // The report file is created only when a positive start time and an output
                // directory were both supplied.
                if (CheckDialog.this.startTime > 0 && !TextUtils.isEmpty(CheckDialog.this.outputDir)) {
                    f = new File(CheckDialog.this.outputDir, "/" + "report" + ".txt");
                    CheckDialog.this.reportStream = new FileOutputStream(f);
                }
                publishStep(0);
                // The limit is 10*60*1000 = 600000 ms. For example, a phone time of 1,000,000
                // against a supplied 300,000 differs by 700,000 and fails. A supplied start time
                // of 0 is compared the same way.
                if (Math.abs(startTime - CheckDialog.this.startTime) > 10 * 60 * 1000) {//北京时间与手机时间偏差太大
                    success = false;
                    recordResult(0, "手机时间与北京时间\n" +
                            "偏差大于10分钟");
                }
                publishStep(1);
                state = CheckDialog.this.checkPhoneInfo() ? 0 : 1;
                if (state == 1) {  // 手机经过root
                    success = false;
                    recordResult(1, "手机经过root");
                }
                publishStep(2);
                if (!CheckDialog.this.checkMobileNetwork()) {
                    recordResult(2, "SIM卡检测失败");
                    // SIM failure forces success to false only when saveReport is false. When
                    // saveReport is true, success keeps its earlier value.
                    success = success && CheckDialog.this.saveReport;
                }
                // When the plugin's paused flag is set, row 2's content is replaced and failure is
                // forced, whatever saveReport is.
                if (FlutterScreenRecordingPlugin.paused) {
                    adapter.getItem(2).content = "取证范围需选择“整个屏幕”";
                    recordResult(2, "取证范围需选择“整个屏幕”");
                    success = false;
                }
                publishStep(2);
                if (!CheckDialog.this.checkWifi()) {
                    recordResult(2, "WiFi未关闭");
                    // WiFi failure uses the same saveReport rule as the SIM check.
                    success = success && CheckDialog.this.saveReport;
                }
                if (isVpnUsed()) {
                    recordResult(2, "您开启了VPN连接");
                    success = false;
                }
                publishStep(3);
                CheckDialog.this.listInstalledApps();
                publishStep(4);
                // State 1 marks row 4 with state 5, which the adapter draws as "not installed",
                // without failing the check. State 2 fails it.
                state = CheckDialog.this.verifyAppSignature();
                if (state == 0) {
                    publishStep(5);
                } else if (state == 1) {
                    adapter.getItem(4).state = 5;
                    publishStep(5);
                } else {//状态为2
                    success = false;
                    recordResult(4, "应用验真未通过");
                }
            } catch (Exception e) {
                Logger.error(e);
                success = false;
                recordResult(1, AppUtil.getErrorMessage(e));
            }
            App.closeQuietly(CheckDialog.this.reportStream);
            // Publishing -1 and setting currentStep to -1 makes onPostExecute take its failure
            // branch, which is chosen by currentStep > 0. The partial report file is deleted. Both
            // paths return 5, and onPostExecute does not read that value.
            if (!success) {
                currentStep = -1;
                publishStep(-1);
                if (f != null) f.delete();
                return 5;
            }
            return 5;
        }

        @Override
        public void onPostExecute(Integer state) {
            // Success enables startButton so the user can continue to settings or the target app,
            // then notifies the listener.
            if (currentStep > 0) {//成功
                CheckDialog.this.startButton.setEnabled(true);
                CheckDialog.this.finishCheck(startTime, null);
            } else {//失败
                failureLayout.setOnClickListener(CheckTask.this::onFailureClick);
                closeButton.setOnClickListener(CheckTask.this::onCancelClick);
                setCancelable(true);
                setCanceledOnTouchOutside(true);
                // Numbers the rows whose state is 4. For example, two failing rows A and B give
                // "失败原因：\n1、A；2、B；", which is shown and passed on as the failure message.
                StringBuilder builder = new StringBuilder("失败原因：\n");
                int count = adapter.getCount();
                int index = 1;
                for (int i = 0; i < count; i++) {
                    MergedMessage item = adapter.getItem(i);
                    if (item.state == 4) {
                        builder.append(index++).append("、").append(item.content).append("；");
                    }
                }
                failureLayout.setVisibility(View.VISIBLE);
                checkingView.setVisibility(View.GONE);
                titleText.setText("检查失败");
                reasonText.setText(builder);
                finishCheck(startTime, builder.toString());
            }
        }

        @Override
        public void onProgressUpdate(Integer... params) {
            // Runs on the main thread. It stores the published step and redraws every row against
            // the new currentStep.
            currentStep = params[0];
            adapter.notifyDataSetChanged();
        }

        private void onFailureClick(View view) {
            dismiss();
        }

        private void onCancelClick(View view) {
            dismiss();
        }

        /**
         * Every step above 0 blocks the background thread for one second after publishing, which
         * spaces out the on-screen progress. Step 0 and the failure value -1 return immediately.
         */
        public void publishStep(int step) {
            super.publishProgress(step);
            if (step > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) { }
            }
        }

        private void showToast(final CharSequence msg) {
            ToastUtils.show(msg);
        }

        /**
         * Out-of-range steps skip the row update but still toast. This keeps a failure message
         * visible even when the adapter has fewer rows.
         */
        public final void recordResult(final int step, final CharSequence msg) {
            if (step >= 0 && step < adapter.getCount()) {
                MergedMessage item = adapter.getItem(step);
                item.append(msg.toString());
            }
            mainHandler.post(() -> showToast(msg));
        }
    }

    public class CheckAdapter extends BaseAdapter {
        public List<MergedMessage> items;
        public LayoutInflater inflater;

        /**
         * Rows come from MergedMessage.createItems. An extra verification row is appended only
         * when both appName and targetPackage are non-empty.
         */
        public CheckAdapter() {
            inflater = getLayoutInflater();
            items = MergedMessage.createItems();
            if (!TextUtils.isEmpty(CheckDialog.this.appName) &&
                    !TextUtils.isEmpty(CheckDialog.this.targetPackage)) {
                items.add(new MergedMessage(CheckDialog.this.appName + "验真", CheckDialog.this.appName + "验真未通过"));
            }
        }

        @Override
        public MergedMessage getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when given and inflates only when none is available.
            View contentView = convertView;
            if (contentView == null) {
                contentView = inflater.inflate(LayoutIds.checkItem, null, false);
            }
            TextView status = contentView.findViewById(ViewIds.itemStatus);
            TextView title = contentView.findViewById(ViewIds.itemTitle);
            ImageView statusIcon = contentView.findViewById(ViewIds.itemIcon);
            View divider = contentView.findViewById(ViewIds.itemDivider);
            TextView indexView = contentView.findViewById(ViewIds.itemIndex);
            MergedMessage item = getItem(position);
            title.setText(item.title);
            // The divider is hidden on the last row only.
            divider.setVisibility(position == (getCount() - 1) ? View.GONE : View.VISIBLE);
            // Rows ahead of currentStep show their 1-based number as pending. The current row
            // shows running. Earlier rows show not-installed for state 5, success when isDone() is
            // false, and otherwise failure, with their messages in place of the title.
            if (currentStep < position) {
                indexView.setText(String.valueOf(position + 1));
                status.setText("待进行");
                statusIcon.setImageResource(DrawableIds.iconPending);
            } else {
                indexView.setText("");
                if (currentStep == position) {
                    status.setText("进行中");
                    statusIcon.setImageResource(DrawableIds.iconRunning);
                } else if (item.state == 5) {
                    status.setText("应用未安装");
                    statusIcon.setImageResource(DrawableIds.iconFailure);
                } else if (!item.isDone()) {
                    status.setText("已完成");
                    statusIcon.setImageResource(DrawableIds.iconSuccess);
                } else {
                    status.setText("未通过");
                    statusIcon.setImageResource(DrawableIds.iconFailure);
                    title.setText("原因：" + item.messages);
                }
            }
            return contentView;
        }
    }

    /**
     * The shouldClose argument receives the success flag computed in finishCheck.
     */
    public interface ResultListener {
        void onResult(CheckDialog dialog, boolean shouldClose);
    }
}
