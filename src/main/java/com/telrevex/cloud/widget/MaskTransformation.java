/*
 * A TextView TransformationMethod: the view shows the masked text while the text it stores stays
 * unchanged.
 */
package com.telrevex.cloud.widget;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows an ID or licence number with all but its first and last four characters as '*'.
 */
public class MaskTransformation implements TransformationMethod {
    /**
     * The number of characters left visible at each end.
     */
    private static final int SHOWN = 4;

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedText(source);
    }

    /**
     * Does nothing, because the masking does not depend on focus.
     */
    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }

    /** A live view of the text, so that typing shows masked too. */
    private static class MaskedText implements CharSequence {
        private final CharSequence source;

        MaskedText(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            // For a 10-character source, indexes 4 and 5 become '*' (4 <= i < 6). At 8 characters
            // or fewer the range is empty and nothing is masked.
            return index >= SHOWN && index < length() - SHOWN ? '*' : source.charAt(index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Builds the result one character at a time through charAt, so any sub-sequence is
            // masked the same way as the whole text.
            StringBuilder text = new StringBuilder();
            for (int i = start; i < end; i++) {
                text.append(charAt(i));
            }
            return text.toString();
        }

        @Override
        public String toString() {
            return subSequence(0, length()).toString();
        }
    }
}
