package net.rallerex.qr.flutterqr;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;

import com.journeyapps.barcodescanner.BarcodeView;

/**
 * BarcodeView whose framing rects are shifted up by scanAreaOffset, clamped to the view (the
 * preview rect to the preview) and cached.
 */
public class ScanView extends BarcodeView {

    /**
     * The caches are cleared when the offset changes and are recomputed when super returns a
     * different rect, for example after a layout change.
     */
    public Rect framingRectCache = null;
    public Rect previewFramingRectCache = null;

    private Rect framingRectSource = null;
    private Rect previewFramingRectSource = null;

    public int scanAreaOffset;

    public ScanView(Context context) {
        super(context);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Shifts the rect up by offset and clamps top and bottom to height (the view's, or the
    // preview's for a rect in preview pixels).
    public final Rect applyScanAreaOffset(@NonNull Rect in, int offset, int height){
        Rect out = new Rect(in);
        out.offset(0,-offset);
        // Example: height 1000, offset 200, rect top 100 bottom 500. After the shift, top is -100
        // and is clamped to 0, and bottom is 300. Left and right are not clamped.
        if (out.top <= 0){
            out.top = 0;
        }
        if (out.top >= height){
            out.top = height;
        }
        if (out.bottom <= 0){
            out.bottom = 0;
        }
        if (out.bottom >= height){
            out.bottom = height;
        }
        return out;
    }

    @Override
    public Rect getFramingRect(){

        Rect old = super.getFramingRect();
        if (framingRectCache == null || old == null || !old.equals(framingRectSource)){
            // A null from super is not cached, so the next call asks super again.
            framingRectSource = old == null ? null : new Rect(old);
            framingRectCache = old == null ? null : applyScanAreaOffset(old, scanAreaOffset, getHeight());
        }

        return framingRectCache;
    }

    @Override
    public Rect getPreviewFramingRect(){

        Rect old = super.getPreviewFramingRect();
        if (previewFramingRectCache == null || old == null || !old.equals(previewFramingRectSource)){
            previewFramingRectSource = old == null ? null : new Rect(old);
            // The offset is in view pixels; the preview rect is scaled from the view's framing rect.
            previewFramingRectCache = old == null ? null : applyScanAreaOffset(old,
                    scanAreaOffset * old.height() / super.getFramingRect().height(), getPreviewSize().height);
            // Logs framingRectCache as it currently stands, which may still be null if
            // getFramingRect has not run yet.
            Log.d("flutter","getPreviewFramingRect scanAreaOffset=" + scanAreaOffset + ",old=" + old + ",new=" + previewFramingRectCache + ",framingRect=" + framingRectCache + ",w=" + getWidth() + ",h" + getHeight());
        }

        return previewFramingRectCache;
    }

    public void setScanAreaOffset(int offset){
        // Setting the same offset keeps the cached rects. Any change forces both to be recomputed
        // from super.
        if (scanAreaOffset != offset) {
            scanAreaOffset = offset;
            framingRectCache = null;
            previewFramingRectCache = null;
        }
    }
}
