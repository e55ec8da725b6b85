/*
 * Entry screen offering login or registration. Tapping register reveals an overlay with person and
 * organization choices; each choice hides the overlay and opens its registration screen. Tapping
 * the overlay or pressing back dismisses it. Back with the overlay hidden asks for confirmation
 * and, once confirmed, launches RootActivity with the value 2. In the personal version the
 * register button is hidden.
 */
package com.telrevex.cloud.ui.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.AccountUtil;
import com.telrevex.cloud.R;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.RootActivity;

import common.util.ActivityUtils;

public class LoginRegisterActivity extends BaseActivity {

    @BindView(R.id.register_layout)
    View mLayout;

    @OnClick({R.id.image_view_register_person,
            R.id.image_view_register_organization,
            R.id.button_login,
            R.id.button_register,
            R.id.register_layout
    })
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                ActivityUtils.start(this, LoginActivity.class);
                break;
            case R.id.button_register:
                // The overlay, not a new screen, holds the two registration choices.
                mLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.image_view_register_person:
                // Hidden before starting the next screen so the overlay is closed on return.
                mLayout.setVisibility(View.GONE);
                ActivityUtils.start(this, RegisterPersonActivity.class);
                break;
            case R.id.image_view_register_organization:
                mLayout.setVisibility(View.GONE);
                ActivityUtils.start(this, RegisterOrgActivity.class);
                break;
            // A tap on the overlay itself dismisses it without choosing.
            case R.id.register_layout:
                mLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the overlay is shown, back closes it instead of asking to exit.
        if (mLayout.getVisibility() == View.VISIBLE) {
            mLayout.setVisibility(View.GONE);
        } else {
            new MessageDialog()
                    .setTitle("程序退出")
                    .setMessage("确定要退出程序？")
                    .setPositiveButton(null, (dialogInterface, i) -> {
                        onExitConfirmed(dialogInterface, i);
                    })
                    .show(this);
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        RootActivity.launch(getActivity(), 2);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // No up arrow, since this is the screen the user starts from.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (AccountUtil.isPersonalVersion()) {
            // Looked up by id on the spot because the activity has no field for this button.
            findViewById(R.id.button_register).setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_register_activity;
    }
}
