/*
 * A web view that fixes its own settings, web client and chrome client when it is built, and sends
 * custom-scheme links to native screens. A page navigation passes through shouldOverrideUrlLoading
 * into handleUrl. handleUrl either starts an activity (through the fragment when setFragment was
 * called, otherwise through the context activity) or hands a tapped link to the registered
 * WebViewListener. File upload and long-press image saving each take two steps: first a permission
 * request, then the host forwards onRequestPermissionsResult and onActivityResult to this view,
 * which completes the pending callback or saves the image. The fields shared between these steps
 * are the two file callbacks, cameraImageFile, allowMultiple and downloadImageUrl.
 */
package com.telrevex.cloud.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.dialog.CertifyLauncher;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.center.AddressManageActivity;
import com.telrevex.cloud.ui.center.OrderManageActivity;
import com.telrevex.cloud.ui.center.RechargeActivity;
import com.telrevex.cloud.ui.center.SetCertificateActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.zenvatro.log.Logger;
import com.zenvatro.table.Unproguard;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.utils.FileDownloader;
import common.util.FileUtil;
import common.util.FileUtils;
import common.util.ToastUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

@SuppressWarnings("deprecation")//禁止所有deprecation警告 (因为基类有些已弃用函数);
public class X5WebView extends WebView {

    private static final String VOUCHER_URL_PREFIX = "gzy://voucher?";  // 证据页面
    private static final String RECHARGE_URL = "gzy://recharge";  // 充值
    private static final String ALL_CASE_URL = "pro://allcase";  // 订单管理
    private static final String WEIXIN_PAY_URL_PREFIX = "weixin://wap/pay?";  // 微信支付
    private static final String CERTIFICATE_SETTINGS_URL = "pro://settings?t=cunzheng";  // 存证设置
    private static final String ADDRESS_LIST_URL = "gzy://address_list";  // 地址管理
    private static final String CUSTODY_LIST_URL = "gzy://custody_list";  // 保管
    /**
     * The host passes results back to this view, and these codes tell them apart, so they must
     * stay distinct. FILE_CHOOSER_REQUEST_CODE is used twice: for the permission request and for
     * the chooser activity result that follows it.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1002;
    private static final int ADDRESS_REQUEST_CODE = 23;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 24;

    /**
     * Each callback is set when the page asks for a file and cleared right after it receives a
     * value, so a callback is answered at most once.
     */
    private ValueCallback<Uri> fileCallback;  // Android < 5.0
    private ValueCallback<Uri[]> filePathCallback;  //Android >= 5.0
    private boolean allowMultiple;  //是否允许选择多个文件。默认false
    /**
     * Created anew by getMatchIntent before each chooser launch. If a successful result has no
     * data intent, this file existing means the camera wrote the photo here.
     */
    private File cameraImageFile;   //拍照生成的图片
    /**
     * Set by onLongClick and read later by saveImageToGallery, once storage permission has been
     * granted.
     */
    private String downloadImageUrl;
    private WebViewListener webViewListener;
    private boolean progressBarVisible = true; // 默认显示进度栏
    private ProgressBar progressBar;
    /**
     * When set, activities are started through this fragment, so their results arrive in the
     * fragment's onActivityResult.
     */
    private Fragment fragment;

    /**
     * Uses Glide to download downloadImageUrl into DCIM under a name of "fx_" plus a 14-digit
     * timestamp plus ".jpg". On success it broadcasts a media scan so the saved file is indexed;
     * on failure it only shows a toast.
     */
    private void saveImageToGallery() {
        Logger.info(downloadImageUrl);
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String fileName = "fx_" + DateUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
        File imageFile = new File(directory, fileName);
        Glide.with(this).load(downloadImageUrl).into(new FileDownloader.FileTarget(imageFile)).setCallback(new FileDownloader.Callback() {
            @Override
            public void onFailure() {
                ToastUtils.show("文件下载失败");
            }

            @Override
            public void onSuccess(File resource) {
                ToastUtils.show("图片保存在您的相册中");
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + resource.getPath()));
                getContext().sendBroadcast(scanIntent);
            }
        });
    }

    /**
     * Enables JavaScript, DOM storage, zoom and file access. It disables both caches, so every
     * load goes to the network.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings(WebSettings settings, Context context) {
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);//支持手动控制放大缩小
        settings.setUseWideViewPort(true);//html标签viewport属性是否有效
        settings.setLoadWithOverviewMode(true);//都缩放到屏幕大小
        settings.setSupportMultipleWindows(false);//不支持多窗口
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String old = settings.getUserAgentString();
        // Appends to the existing agent string rather than replacing it; for example "UA" becomes
        // "UA;androidApp".
        settings.setUserAgentString(old + ";androidApp");
        // getDir with mode 0 (private) creates the directory if it does not exist yet.
        settings.setDatabasePath(context.getDir("databases", 0).getPath());

        // X5位置
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(context.getDir("geolocation", 0).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);//插件是否按需加载
    }

    /**
     * Installed only through super.setWebViewClient in init, because the public setter does
     * nothing.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false while detached lets the WebView load the URL itself, with no custom
            // handling.
            if (!isAttachedToWindow())
                return false;
            // An empty URL, a URL ending in "exit", or one containing "exit.htm" closes the host
            // activity instead of loading. For example, ".../user/exit" closes the screen.
            if (TextUtils.isEmpty(url) || url.endsWith("exit") || url.contains("exit.htm")) {
                //该界面需要finish
                finishActivity();
                return true;
            }
            return handleUrl(view, url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resends the form data without asking the user.
            resend.sendToTarget();//重做表单
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            if (webViewListener != null) {
                webViewListener.onPageFinished(webView, url);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            if (webViewListener != null) {
                webViewListener.onPageStarted(webView, url, bitmap);
            }
        }

        /**
         * SSL证书获取异常，交由默认处理（取消加载）
         */
        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    /**
     * 自定义页面导航类
     *
     * @return true 表示页面自己去处理，false由webView处理
     */
    private boolean handleUrl(WebView view, String url) {
        // Exact-match schemes are checked first, then the voucher and payment prefixes; anything
        // else falls through to the hit-test check.
        if (ADDRESS_LIST_URL.equals(url)) {
            Intent intent = new Intent(getContext(), AddressManageActivity.class);
            intent.putExtra("choiceItem", true);
            // Started for a result so that onActivityResult can pass the chosen address back to
            // the page through addressCallback.
            startIntentForResult(intent, ADDRESS_REQUEST_CODE);
            return true;
        } else if (CUSTODY_LIST_URL.equals(url)) {
            Intent intent = new Intent(getContext(), OrderManageActivity.class);
            intent.putExtra("choice", true);
            startIntent(intent);
            return true;
        } else if (RECHARGE_URL.equals(url)) {
            startIntent(new Intent(getContext(), RechargeActivity.class));
            return true;
        } else if (ALL_CASE_URL.equals(url)) {
            // Starts from the context even when a fragment is set, unlike startIntent.
            ActivityUtils.start(getContext(), OrderManageActivity.class);
            return true;
        } else if (url.startsWith(VOUCHER_URL_PREFIX)) {
            url = url.substring(VOUCHER_URL_PREFIX.length());
            // The context must be a BaseActivity for this link to open.
            CertifyLauncher.openVoucher((BaseActivity) getContext(), url);
            return true;
        } else if (url.startsWith(WEIXIN_PAY_URL_PREFIX)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                startIntent(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.show("没有可以完成支付的应用");
            }
            return true;
        } else if (CERTIFICATE_SETTINGS_URL.equals(url)) {
            ActivityUtils.start(getContext(), SetCertificateActivity.class);
            return true;
        } else {
            // A non-empty hit extra with a non-zero type means the user tapped a link, and only
            // then does the listener decide. Redirects, and taps with no listener set, return
            // false so the WebView loads the URL.
            WebView.HitTestResult hit = view.getHitTestResult();
            if (!TextUtils.isEmpty(hit.getExtra()) && hit.getType() != 0) {
                //这是一个超链接
                if (null != webViewListener) {
                    return webViewListener.shouldOverrideUrl(view, url);
                }
            } else {
                Logger.debug("重定向，hit.getExtra =", hit.getExtra(), " hit.getType =", hit.getType(), "webView.getUrl =", view.getUrl(), "webView.getOriginalUrl =", view.getOriginalUrl());
            }
        }
        return false;
    }

    /**
     * Does nothing when the view is not hosted directly by an Activity.
     */
    private void finishActivity() {
        Context context = getContext();
        if (context instanceof Activity)
            ((Activity) context).finish();
    }

    private void startIntent(Intent intent) {
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            getContext().startActivity(intent);
        }
    }

    /**
     * Without a fragment, the context must be an Activity. The result returns to that host, which
     * has to forward it to onActivityResult here.
     */
    private void startIntentForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            ((Activity) getContext()).startActivityForResult(intent, requestCode);
        }
    }

    private class MyWebChromeClient extends WebChromeClient implements Unproguard {
        // 这里可以控制进度条，也可以加载对话框提示H5加载进度
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // While hidden, progress updates are ignored and the bar stays gone.
            if (!progressBarVisible) {
                return;
            }
            // 100 hides the bar, and any lower value shows it again, so a new load after a
            // finished one brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(webView, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            if (webViewListener != null) {
                webViewListener.onReceivedTitle(webView, title);
            }
        }

        //向filePathCallback赋值 供图库回调使用
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback< Uri[] > filePathCallback, FileChooserParams FileChooserParams) {
            // Returning true tells the WebView that a value will be delivered later through this
            // stored callback.
            X5WebView.this.filePathCallback = filePathCallback;
            // Kept so getMatchIntent can set EXTRA_ALLOW_MULTIPLE on the content picker.
            allowMultiple = FileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
            openImageChooserActivity();
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback< Uri > uploadMsg, String acceptType, String capture) {
            X5WebView.this.fileCallback = uploadMsg;
            openImageChooserActivity();
        }

        /**
         * Only asks for camera and read-storage permission. The chooser itself is launched in
         * onRequestPermissionsResult, once the host forwards the grant with
         * FILE_CHOOSER_REQUEST_CODE.
         */
        private void openImageChooserActivity() {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
            if (fragment != null) {
                FileUtil.requestPermissions(fragment, fragment.getString(R.string.web_file), FILE_CHOOSER_REQUEST_CODE, permissions);
            } else {
                // Without a fragment, the context must be a FragmentActivity.
                FragmentActivity activity = (FragmentActivity) getContext();
                FileUtil.requestPermissions(activity, activity.getString(R.string.web_file), FILE_CHOOSER_REQUEST_CODE, permissions);
            }
        }
    }

    /**
     * Every constructor ends in init, so the settings, progress bar and clients are in place
     * however the view is created.
     */
    public X5WebView(Context context) {
        super(context);
        init(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * init registers this view as its own long-press listener through super, and this no-op keeps
     * outside code from replacing the image-saving behaviour.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        //禁止自定义长按listener
    }

    /**
     * init installs CustomWebViewClient through super, which bypasses this override.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        //外部不能自定义 WebViewClient
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        //外部不能自定义 WebChromeClient
    }

    /**
     * The progress bar is created and added before the chrome client is installed, so
     * onProgressChanged always finds it.
     */
    private void init(Context context) {
        WebSettings settings = getSettings();
        configureSettings(settings, context);

        //init进度条
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A full-width bar 13 pixels high, pinned to the top edge of the view.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 13,Gravity.TOP);
        progressBar.setLayoutParams(layoutParams);
        Drawable progressDrawable = ContextCompat.getDrawable(context.getApplicationContext(),
                R.drawable.progressbar_background);
        progressBar.setProgressDrawable(progressDrawable);
        addView(progressBar);

        super.setWebViewClient(new CustomWebViewClient());
        super.setWebChromeClient(new MyWebChromeClient());
        super.setOnLongClickListener(this);
    }

    // 长按点击事件
    @Override
    public boolean onLongClick(View view) {
        // Acts only when the top activity is a WebActivity. It returns true in every case, so the
        // long press is always consumed.
        Activity activity = App.getTopActivity();
        if (activity instanceof WebActivity) {
            HitTestResult hitTestResult = getHitTestResult();
            int type = hitTestResult.getType();  //长按内容的类型
            if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                downloadImageUrl = hitTestResult.getExtra();// 获取图片url
                // Saving continues in onRequestPermissionsResult under
                // STORAGE_PERMISSION_REQUEST_CODE, reading the URL stored just above.
                FileUtil.requestPermissions((BaseActivity) activity, null, STORAGE_PERMISSION_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return true;
    }

    /**
     * shouldOverrideUrl's return value becomes the result of shouldOverrideUrlLoading, but only
     * for tapped links that no custom scheme matched.
     */
    public interface WebViewListener {
        void onPageFinished(WebView webView, String url);

        void onPageStarted(WebView webView, String url, Bitmap bitmap);

        void onReceivedTitle(WebView webView, String title);

        boolean shouldOverrideUrl(WebView view, String url);
    }

    public void setOnWebViewClientListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    // 显示或隐藏进度条
    public void setProgressBarVisibility(boolean visible) {
        // Setting true shows nothing at once; the bar appears on the next progress value below
        // 100.
        progressBarVisible = visible;
        if (!visible) {
            progressBar.setVisibility(GONE);
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The host must call this from its own onActivityResult. For an address, each field is
     * JSON-quoted before it goes into the script, so a name like O"Neil becomes "O\"Neil" and the
     * call stays valid JavaScript.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == ADDRESS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                VoucherDetailBean bean = (VoucherDetailBean) intent.getSerializableExtra("AddressBean");
                String str = "javascript:addressCallback({"
                        + "\"name\":" + JSONObject.quote(bean.addressee) + ","
                        + "\"mobile\":" + JSONObject.quote(bean.contact) + ","
                        + "\"province\":" + JSONObject.quote(bean.province) + ","
                        + "\"city\":" + JSONObject.quote(bean.city) + ","
                        + "\"area\":" + JSONObject.quote(bean.area) + ","
                        + "\"detail\":" + JSONObject.quote(bean.detail) + "})";
                loadUrl(str);
            }
            return;
        }
        // The array callback is checked first. For the single-Uri callback, a successful result
        // with no data intent is taken as a camera capture.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (filePathCallback != null) {
                handleChooserResult(resultCode, intent);
            } else if (fileCallback != null) {
                Uri result = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null)
                        result = intent.getData();
                    else if (cameraImageFile.exists()) {
                        result = Uri.fromFile(cameraImageFile);
                    }
                }
                // A cancelled or failed pick delivers null, which releases the page's pending file
                // input.
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
        // FileUtil sees every result first, before the two request codes used here are handled.
        FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            if (FileUtil.isAllGranted(permissions, grantResults)) {
                saveImageToGallery();
            } else {
                ToastUtils.show("没有存储权限，图片保存失败");
            }
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (FileUtil.isAllGranted(permissions, grantResults)) {
                Intent intent = getMatchIntent();
                if (intent == null) {
                    ToastUtils.show("没有对应的应用可以选择文件上传");
                    return;
                }
                startIntentForResult(intent, FILE_CHOOSER_REQUEST_CODE);
            } else {
                // When permission is denied, both callbacks receive null and are cleared, so the
                // page is never left waiting.
                ToastUtils.show("没有拍照或者读文件权限");
                if (filePathCallback != null) {//5.0+的回调方式
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);//<5.0的调用方式
                    fileCallback = null;
                }
            }
        }
    }

    /**
     * Offers the camera capture as an extra initial choice alongside a picker for any openable
     * file type. If nothing resolves the chooser, it falls back to the picker alone, then to the
     * camera alone, and finally returns null.
     */
    private Intent getMatchIntent() {
        Intent mediaIntent = new Intent(Intent.ACTION_GET_CONTENT); //文件选取Action(Intent.ACTION_OPEN_DOCUMENT 只支持4.4以上版本)
        mediaIntent.addCategory(Intent.CATEGORY_OPENABLE);
        mediaIntent.setType("*/*"); //文件类型
        mediaIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple); //是否多选
        if (cameraImageFile != null && cameraImageFile.exists())
            cameraImageFile.delete();//先删除之前的拍照文件
        cameraImageFile = new File(FileUtils.getRootDir(), String.format("web%s.jpg", DateUtils.formatNow("yyyyMMddHHmmssSSS")));//拍照生成的图片
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is told to write to the URI that FileUtil.getUriForFile builds for
        // cameraImageFile.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriForFile(getContext(), cameraIntent, cameraImageFile));
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        chooserIntent.putExtra(Intent.EXTRA_INTENT, mediaIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
        if (canResolveIntent(chooserIntent))
            return chooserIntent;
        if (canResolveIntent(mediaIntent))
            return mediaIntent;
        if (canResolveIntent(cameraIntent))
            return cameraIntent;
        return null;
    }

    private boolean canResolveIntent(Intent intent) {
        // True when at least one activity in the default category matches the intent.
        List< ResolveInfo > resolveActivities = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveActivities != null && resolveActivities.size() > 0;
    }

    /**
     * A successful result with no intent means a camera capture, and it is used only if the file
     * exists. Otherwise ClipData fills one Uri per item, but a non-null data string replaces that
     * with a single Uri. For example, three clip items and no data string give three Uris. Any
     * non-OK result gives null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleChooserResult(int resultCode, Intent intent) {
        Uri[] data = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                //看看这个相机生成的图片是否存在
                if (cameraImageFile.exists())
                    data = new Uri[]{Uri.fromFile(cameraImageFile)};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    data = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        data[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    data = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered and then cleared on every path, so the next file request starts
        // fresh.
        filePathCallback.onReceiveValue(data);
        filePathCallback = null;
    }
}
