/*
 * Helpers that start activities and set up views. start and the two startForResult overloads build
 * an explicit Intent for a screen class. The link helpers wrap ranges of a SpannableString in
 * ClickableSpans with a given colour and then install LinkMovementMethod so taps reach those
 * spans. recycle releases a receiver or closeable and answers null, so callers can clear their
 * field in the same statement.
 */
package common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/** Starting screens and small view helpers. */
public class ActivityUtils {

    public static void start(Context context, Class<?> screen) {
        Intent intent = new Intent(context, screen);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, Class<?> screen, int requestCode) {
        activity.startActivityForResult(new Intent(activity, screen), requestCode);
    }

    public static void startForResult(Fragment fragment, Class<?> screen, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), screen), requestCode);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }

    /** A view of the screen that context is. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Context context, int id) {
        // Throws ClassCastException when context is not an Activity.
        return (T) ((Activity) context).findViewById(id);
    }

    /** Null-safe setVisibility. */
    public static void setVisibility(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /** Dims the view while it is pressed. */
    @SuppressLint("ClickableViewAccessibility")
    public static void addClickEffect(View view) {
        view.setOnTouchListener((v, e) -> {
            int action = e.getActionMasked();
            // Alpha goes to 0.6 on down and stays as it is during moves; up, cancel and any other
            // action restore 1.
            v.setAlpha(action == MotionEvent.ACTION_DOWN ? 0.6f : action == MotionEvent.ACTION_MOVE ? v.getAlpha() : 1f);
            // Answering false leaves the event unconsumed, so normal click handling still runs.
            return false;
        });
    }

    /** Unregisters a receiver or closes a worker the caller holds; answers null for its field. */
    public static <T> T recycle(Context context, T held) {
        try {
            // Typical use is receiver = recycle(context, receiver); unregistering a receiver that
            // is not registered throws IllegalArgumentException.
            if (held instanceof BroadcastReceiver) context.unregisterReceiver((BroadcastReceiver) held);
            else if (held instanceof AutoCloseable) ((AutoCloseable) held).close();
        } catch (Exception e) {
            // Failures are logged rather than thrown, and the method answers null either way.
            com.zenvatro.log.Logger.warn("recycle", e);
        }
        return null;
    }

    /** Shows text with text[start, end) a link in that colour. */
    public static void setClickSpan(TextView view, String text, int start, int end, int color, boolean underline, View.OnClickListener listener) {
        SpannableString span = new SpannableString(text);
        link(span, start, end, color, underline, listener);
        show(view, span);
    }

    /** Shows text with each phrase found in it a link to its listener. */
    public static void setClickableText(TextView view, String text, String[] phrases, int color, View.OnClickListener[] listeners) {
        SpannableString span = new SpannableString(text);
        for (int i = 0; i < phrases.length; i++) {
            // Only the first occurrence of each phrase becomes a link; phrases and listeners are
            // paired by index, and a phrase not found is skipped.
            int start = text.indexOf(phrases[i]);
            if (start >= 0) link(span, start, start + phrases[i].length(), color, false, listeners[i]);
        }
        show(view, span);
    }

    private static void link(SpannableString span, int start, int end, int color, boolean underline, View.OnClickListener listener) {
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The listener is captured when the span is made and called with the TextView that
                // was tapped.
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overriding updateDrawState replaces the default link colour and underline with
                // the given ones.
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void show(TextView view, SpannableString span) {
        view.setText(span);
        // Without LinkMovementMethod the TextView would draw the spans but never pass taps to
        // them.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
