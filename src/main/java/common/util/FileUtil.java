/*
 * Static helpers that the screens share: number parsing, typed-text checks and input filters,
 * permission requests and their results, device and network state, files opened through the file
 * provider, media length, toasts and the foreground notification. Nothing is kept between calls
 * apart from the precompiled patterns. Permission results go to DialogHelper, whose close listener
 * the requesting screen sets beforehand. Several helpers depend on the Context being of a
 * particular kind: an Activity for requestPermissions, and a Service for showNotification.
 */
package common.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.telrevex.cloud.R;
import com.umeng.umcrash.UMCrash;
import com.zenvatro.log.Logger;
import com.zenvatro.util.NumberUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Checks of typed text, permissions, files, media and device state that the screens share. */
public class FileUtil {

    /** Characters a name may not hold: it becomes a file name. */
    private static final Pattern ILLEGAL = Pattern.compile("[\\\\/:*?\"<>|\\r\\n\\t]");
    /**
     * The two fixed pages that styleAgreementText links to, in this order.
     */
    private static final String USER_AGREEMENT = "https://api.notarycloud.example/api/registerGZYApp.action";
    private static final String PRIVACY = "https://api.notarycloud.example/api/privacy.action";

    public static int parseInt(String text) {
        // The fraction is dropped by the cast, so "7.9" gives 7 and "-7.9" gives -7.
        return (int) NumberUtil.toDouble(text);
    }

    public static double parseDouble(String text) {
        return NumberUtil.toDouble(text);
    }

    /** The number in text, whole numbers without a fraction: "12.0" gives 12, "0.5" gives 0.5. */
    public static Number toNumber(String text) {
        double d = NumberUtil.toDouble(text);
        // Both branches are cast to Number because otherwise the conditional operator would
        // promote the long to double, and the result would always be a Double. A value outside the
        // long range, or NaN, fails the equality test and stays a Double.
        return d == (long) d ? (Number) (long) d : (Number) d;
    }

    /** Logs the message and sends it with the crash reports as a custom log. */
    public static void report(Context context, String msg) {
        Logger.warn("report", msg);
        // The same message goes both to the local log and to the crash reporter's custom log.
        UMCrash.generateCustomLog(msg, "report");
    }

    public static void logError(Context context, Throwable e) {
        Logger.error(e);
        UMCrash.generateCustomLog(e, "error");
    }

    /** Appends a line to the app's log file. */
    public static void appendLog(Context context, String line) {
        // The writer is opened in append mode and closed by try-with-resources after each line. An
        // I/O failure is only logged.
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "app.log"), true)) {
            // The pattern ends with a space so that the time and the line are separated.
            out.write(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss ") + line + "\n");
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    /** The phone, system and app version in one line. */
    public static String describe(Context context) {
        String version = "";
        try {
            // If the package lookup fails, the version stays "" and the description is still
            // built.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return String.format("%s %s, Android %s (%d), app %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, version);
    }

    /** A meta-data value of the manifest's application; "" when it has none. */
    public static String getValue(String key) {
        try {
            Context context = com.telrevex.cloud.App.getContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application element declares no meta-data at all.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Lets the screen draw under a see-through status bar. */
    public static void initWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view has focus, because there is no window token to hide the
        // keyboard from.
        if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel for positive values. For example, at density 3,
        // 1.5dp gives 4.5 + 0.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A mainland mobile number: 11 digits from 13 to 19. */
    public static boolean isPhoneNumber(String text) {
        // String.matches needs the whole text to match, so spaces, a leading "+86" or a twelfth
        // digit are rejected.
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** 6 to 16 letters or digits. */
    public static boolean isValidPassword(String text) {
        return text != null && text.matches("[A-Za-z0-9]{6,16}");
    }

    public static boolean isLetterOrDigit(String text) {
        return text != null && text.matches("[A-Za-z0-9]+");
    }

    /** An invitation code: six letters or digits. */
    public static boolean isInviteCode(String text) {
        return text != null && text.matches("[A-Za-z0-9]{6}");
    }

    /** An 18-character resident ID number whose check digit is right. */
    public static boolean isIdCardNumber(String text) {
        if (text == null || !text.matches("\\d{17}[0-9Xx]")) return false;
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Each of the first 17 digits is multiplied by its weight. The sum modulo 11 picks the
        // expected last character from the string below; for example, a remainder of 2 requires an
        // 'X'. Lowercase 'x' is accepted through toUpperCase.
        for (int i = 0; i < 17; i++) sum += (text.charAt(i) - '0') * weight[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(text.charAt(17));
    }

    /** True when text is no licence or credit code number (15 or 18 letters and digits). */
    public static boolean isInvalidIdNumber(String text) {
        // The sense is reversed: true means the text should be rejected, and so does null. Lengths
        // 16 and 17 fail.
        return text == null || !text.matches("[0-9A-Za-z]{15}|[0-9A-Za-z]{18}");
    }

    public static boolean containsIllegalChar(String text) {
        return text != null && ILLEGAL.matcher(text).find();
    }

    public static String filterName(String text) {
        return text == null ? null : ILLEGAL.matcher(text).replaceAll("");
    }

    /** Drops the characters a name may not hold as they are typed. */
    public static InputFilter inputFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            String typed = source.subSequence(start, end).toString();
            // In InputFilter, returning null keeps the typed text as it is. Returning the stripped
            // text replaces it, so a pasted string loses only the forbidden characters.
            return containsIllegalChar(typed) ? filterName(typed) : null;
        };
    }

    /** Keeps at most max characters, showing the tip when typing goes past it. */
    public static InputFilter maxLengthFilter(int max, String tip) {
        return new InputFilter.LengthFilter(max) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                CharSequence out = super.filter(source, start, end, dest, dstart, dend);
                // LengthFilter returns null when everything fits, so the tip appears only when
                // some input was cut or refused.
                if (out != null) ToastUtils.show(tip);
                return out;
            }
        };
    }

    public static String join(String[] items) {
        return TextUtils.join(",", items);
    }

    /** Links each 《…》 of the agreement text: the first to the user agreement, the second to the privacy policy. */
    public static void styleAgreementText(TextView view) {
        String text = view.getText().toString();
        SpannableString span = new SpannableString(text);
        Matcher m = Pattern.compile("《[^》]*》").matcher(text);
        String[] urls = {USER_AGREEMENT, PRIVACY};
        // The loop ends after two links or when no bracketed title is left. A third title stays
        // plain, and with only one title the privacy link is never set.
        for (int i = 0; i < urls.length && m.find(); i++) {
            span.setSpan(new android.text.style.URLSpan(urls[i]), m.start(), m.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);
        // Without LinkMovementMethod the URL spans would be drawn but taps would not open them.
        view.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
    }

    public static void requestPermissions(Context context, String rationale, int requestCode, String... permissions) {
        // The cast means this overload works only when the Context is an Activity; any other
        // Context throws ClassCastException.
        Activity activity = (Activity) context;
        if (rationale != null) {
            for (String p : permissions) {
                // The rationale toast is shown at most once per call, for the first permission
                // that needs it, and the request is made whether or not it was shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    ToastUtils.show(rationale);
                    break;
                }
            }
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermissions(Fragment fragment, String rationale, int requestCode, String... permissions) {
        if (rationale != null) {
            for (String p : permissions) {
                if (fragment.shouldShowRequestPermissionRationale(p)) {
                    ToastUtils.show(rationale);
                    break;
                }
            }
        }
        fragment.requestPermissions(permissions, requestCode);
    }

    /** Tells the user which asked permissions were refused. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isAllGranted(permissions, grantResults)) DialogHelper.getInstance().show("权限被拒绝，可在系统设置中开启");
    }

    public static boolean isAllGranted(String[] permissions, int[] grantResults) {
        // An empty result array, as delivered when the request is interrupted, counts as refused,
        // so the notice is shown.
        if (grantResults == null || grantResults.length == 0) return false;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean canDrawOverlays(Context context) {
        // Before Android 6 the overlay permission is granted at install, so there is nothing to
        // check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location is enough for this to be true.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** ConnectivityManager's type of the active network (TYPE_WIFI is 1); -1 without one. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static boolean isNetworkConnected(Context context) {
        // Based on the -1 that getNetworkType returns when there is no connected network.
        return getNetworkType(context) != -1;
    }

    public static void callPhone(Activity activity, String number) {
        // ACTION_DIAL only fills in the dialer and leaves placing the call to the user, so no call
        // permission is needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is null because only the text matters to whatever pastes it.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtils.show("已复制");
    }

    /** Stores a contact of that name and number. */
    public static void addContact(Context context, String name, String number) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Null account type and name create a contact that belongs to no synced account. This raw
        // contact has to be the first operation, because the rows below point back to index 0.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number).build());
        try {
            // The batch is applied as a whole. Failures, such as a missing contacts permission,
            // are only logged, so the caller cannot tell whether the contact was stored.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /** A recording was stopped for the network it switched to: the screens of its screenshots close. */
    public static void onRecordAborted(Activity activity) {
        // setPackage keeps the broadcast inside this app, so only its own receivers close their
        // screens.
        activity.sendBroadcast(new Intent("com.telrevex.cloud.screen_end.action").setPackage(activity.getPackageName()));
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** A content uri of the app's file provider for file, granted to whoever the intent reaches. */
    public static Uri getUriForFile(Context context, Intent intent, File file) {
        // The read grant is added to the caller's intent, so it takes effect only if that same
        // intent is the one launched.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match the provider declared as "<package>.fileprovider", and the file
        // must lie under one of its configured paths, or FileProvider throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** An intent that shows the file in an app of its type. */
    public static Intent getOpenIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        // The extension is lowercased because MimeTypeMap matches it exactly, so "PDF" would
        // otherwise find no type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        intent.setDataAndType(getUriForFile(context, intent, file), type == null ? "*/*" : type);
        return intent;
    }

    public static void openFile(Context context, File file) {
        try {
            context.startActivity(getOpenIntent(context, file));
        } catch (android.content.ActivityNotFoundException e) {
            ToastUtils.show("没有可以打开该文件的应用");
        }
    }

    /** The length of a video or audio file in milliseconds; 0 when it cannot be read. */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return (long) NumberUtil.toDouble(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // release is itself wrapped because it can throw, and a failure there must not
                // replace the duration already being returned.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** The length of a media file in milliseconds. */
    public static int getMediaDuration(File file) {
        // The millisecond length is narrowed to int, which is enough for about 24 days of media.
        return (int) getVideoDuration(file.getPath());
    }

    /** The length of a media file in whole seconds. */
    public static int getDuration(File file) {
        // Whole seconds are truncated, so 90,500 ms gives 90.
        return (int) (getVideoDuration(file.getPath()) / 1000);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, Exception e) {
        Logger.error(e);
        // String.valueOf turns a null message into the text "null" rather than throwing.
        showToast(context, String.valueOf(e.getMessage()));
    }

    /** Runs the service in the foreground with an ongoing notification (as screen capture from Android 10 on). */
    public static void showNotification(Service service, int id, String text) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification needs a channel. Creating one that already exists
            // leaves it unchanged, so repeating this on every call is harmless.
            nm.createNotificationChannel(new NotificationChannel("service", "service", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(service, "service")
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(service.getString(R.string.app_name))
                .setContentText(text).setOngoing(true).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 a service that captures the screen has to declare the
            // media-projection type when it enters the foreground.
            service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            service.startForeground(id, notification);
        }
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** Turns the message push on or off; the settings screen reads file_user/msg_push back. */
    public static void setPushEnabled(boolean enabled, Context context) {
        // The context parameter is not used; the value is written through PrefUtils.
        PrefUtils.putBoolean("file_user", "msg_push", enabled);
    }

    /** The device's facts that some calls send: app version, device type, system and model. */
    public static java.util.Map<String, String> buildParams(Context context) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        // The version and device type are fixed strings, not read from the package or the context,
        // so they do not change with the installed build.
        params.put("appVersion", "4395");
        params.put("deviceType", "8");
        params.put("os", "Android " + android.os.Build.VERSION.RELEASE);
        params.put("model", android.os.Build.MODEL);
        return params;
    }
}
