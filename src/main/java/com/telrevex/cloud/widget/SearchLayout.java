/*
 * A search box that starts collapsed to a search icon and expands into a full-width text field
 * with a search button once the field gains focus. Clicks on the container or on the field call
 * showKeyboard, which turns on search mode before requesting focus. Focus changes on the field
 * then switch the mode back and forth through setSearchMode. The keyboard's search action and the
 * button both go through performSearch, which hands the query to the one registered editor-action
 * listener and then collapses the box and hides the keyboard.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.cloud.R;
import common.util.ActivityUtils;

public class SearchLayout extends FrameLayout {
    TextView editText;
    View searchButton;
    /**
     * The single outside receiver for search requests; it may stay null, and then a search only
     * collapses the box.
     */
    TextView.OnEditorActionListener editorActionListener;

    public SearchLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Search mode must be set first because the field is made focusable there, and requestFocus on
     * a view that is not focusable does not take focus, so the keyboard would have nothing to type
     * into.
     */
    private void showKeyboard() {
        setSearchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Expands the field and shows the search button, or collapses it back to the search icon. */
    private void setSearchMode(boolean searchMode) {
        LayoutParams params = (LayoutParams) editText.getLayoutParams();
        if (searchMode) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            searchButton.setVisibility(VISIBLE);
            params.width = LayoutParams.MATCH_PARENT;
        } else {
            searchButton.setVisibility(GONE);
            editText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_main_search, 0, 0, 0);
            params.width = LayoutParams.WRAP_CONTENT;
        }
        // The params object is changed in place, so it is set back on the field to make the new
        // width take effect.
        editText.setLayoutParams(params);
        // While collapsed the field cannot take focus, so a tap on it reaches onEditClick instead
        // of placing a cursor.
        editText.setFocusable(searchMode);
        editText.setFocusableInTouchMode(searchMode);
    }

    private void init(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this container
        // before the lookups below.
        LayoutInflater.from(context).inflate(R.layout.search_layout, SearchLayout.this, true);
        this.setBackgroundResource(R.drawable.edit_text_bg2);
        // The container itself is focusable so hideKeyboard has somewhere to move focus when the
        // field gives it up.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Goes through super because this class's own setOnClickListener override always throws.
        super.setOnClickListener(this::onContainerClick);
        editText = (TextView) ActivityUtils.findView(this, R.id.et_search);
        editText.setOnClickListener(this::onEditClick);
        searchButton = ActivityUtils.findView(this, R.id.btn_search);
        searchButton.setOnClickListener(this::onSearchClick);
        // Gaining focus expands the box and losing it collapses it, so any focus move keeps the
        // look in step.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setSearchMode(hasFocus);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    private void onContainerClick(View view) {
        showKeyboard();
    }

    private void onEditClick(View view) {
        showKeyboard();
    }

    private void onSearchClick(View view) {
        performSearch();
    }

    private void performSearch() {
        if (editorActionListener != null) {
            // The listener gets the field, the search action id and a null KeyEvent, the same
            // arguments as an IME search; its return value is not used.
            editorActionListener.onEditorAction(editText, EditorInfo.IME_ACTION_SEARCH, null);
        }
        // Runs whether or not a listener is set, so every search ends collapsed.
        hideKeyboard();
    }

    public void clear() {
        editText.setText(null);
    }

    public void hideKeyboard() {
        setSearchMode(false);
        // Focus moves to the container, so the field loses focus and its focus listener collapses
        // it as well.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Always throws, so outside code cannot replace the container's click handling; init
        // installs its own through super.
        throw new RuntimeException("this function doesn't use");
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        this.editorActionListener = editorActionListener;
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public SearchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
