/*
 * A same-named subclass of androidx LinearLayoutManager that keeps its default vertical
 * orientation.
 */
package com.zenvatro.widget;

import android.content.Context;

/**
 * Vertical list layout of the screens that import it from this package.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
