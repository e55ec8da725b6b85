/*
 * Shows one image full screen from the URL in the "url" extra, with a close button that behaves
 * like the back key. Before loading, appendToken adds the signed-in user's token as a query
 * parameter unless the URL already carries a non-empty one. Glide then loads the result
 * asynchronously into a ScaleImageView, with a placeholder and no animation.
 */
package com.telrevex.cloud.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.widget.ScaleImageView;

public class MediaActivity extends Activity {

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra("url", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen flag is added before super.onCreate and setContentView so the window
        // starts without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        ScaleImageView imageView = new ScaleImageView(this);
        frameLayout.addView(imageView);
        ImageView close = new ImageView(this);
        close.setImageResource(R.mipmap.ic_clear);
        // This padding is in raw pixels, while MediaVideoActivity converts its padding from dp.
        close.setPadding(20, 20, 20, 20);
        close.setOnClickListener(v -> {
            onCloseClick(v);
        });
        // Added after the image so it is drawn on top, at the FrameLayout's default top-left
        // position.
        frameLayout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(frameLayout);

        String path = getIntent().getStringExtra("url");
        path = appendToken(path);
        Glide.with(this).load(path)
                .apply(new RequestOptions().placeholder(R.mipmap.img_load_wait).dontAnimate())
                .into(imageView);
    }

    private String appendToken(String url) {
        Uri uri = Uri.parse(url);
        String token = uri.getQueryParameter("token");
        UserBean userBean = App.getAccount();
        // For example, "a.jpg?x=1" has no token, so it becomes "a.jpg?x=1&token=abc". A present
        // but empty token gets a second token parameter appended. With no signed-in user, the
        // appended token value is empty.
        if (token == null || token.length() == 0) {
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("token", userBean == null ? "" : userBean.token);
            url = builder.build().toString();
        }
        return url;
    }

    private void onCloseClick(View view) {
        // Closing goes through back handling, so both exits behave the same.
        onBackPressed();
    }
}
