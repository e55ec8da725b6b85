/*
 * Shows the .jpg screenshots of one folder in a grid and opens a preview when one is tapped. The
 * folder comes from the url extra: a file's parent, or the directory itself. While the folder is
 * valid, a receiver refreshes the grid when a new shot is announced and closes the screen when
 * recording ends. The list is also reloaded on each resume.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseActivity;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.zenvatro.widget.SpaceItemDecoration;

import common.util.FileUtil;
import common.util.ImageLoader;

import java.io.File;

public class ShotManagerActivity extends BaseActivity {
    public static void start( Context context, String path ) {
        Intent intent = new Intent(context, ShotManagerActivity.class);
        intent.putExtra("url", path);
        // These flags bring a running instance to the front instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    //------------------------------------------------------------------------------------------//

    private File shotDir;
    private ShotGridAdapter adapter;
    /**
     * Lets onDestroy unregister only a receiver that initView registered.
     */
    private boolean receiverRegistered;

    @BindView(R.id.empty_hint_view) View emptyView;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    //------------------------------------------------------------------------------------------//

    private void refreshShots() {
        // Skips the work once views are unbound or the activity is closing, since broadcasts can
        // still arrive then.
        if( emptyView == null || isFinishing() ) return;
        // shotDir stays null when the url extra is missing or points at nothing, leaving only the
        // empty hint visible.
        if( shotDir == null || !shotDir.exists() ) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // Only .jpg files count, and they appear in whatever order listFiles returns.
        File[] files = shotDir.listFiles(file -> file.getName().endsWith(".jpg"));
        adapter.setData(files);
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onDestroy() {
        // initView returns before registering on a missing url or path.
        if( receiverRegistered ) unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重新加载数据
        refreshShots();
    }

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            String action = intent.getAction();
            if ("com.telrevex.cloud.screen_shot.action".equals(action)) {
                refreshShots();
            } else if ("com.telrevex.cloud.screen_end.action".equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.shot_manager_activity;
    }

    @Override
    protected void initView( Bundle savedInstanceState ) {
        // A 5dp gap in pixels, used as the item spacing and also subtracted from each cell's size.
        int diff = FileUtil.dp2px(getContext(), 5.0F);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // 按每列约 150dp 计算列数
        int space = (int) (displayMetrics.widthPixels / displayMetrics.density / 150.0F);
        // There are never fewer than three columns. A 1080px screen at density 2.75 is about
        // 392dp, which gives 2 columns, raised to 3, so each cell is 360px minus the gap. An
        // 800dp-wide screen gives 5 columns. The result is passed as the item height, so cells
        // come out roughly square.
        int width = displayMetrics.widthPixels / Math.max(space, 3) - diff;
        recyclerView.setLayoutManager(new GridLayoutManager(this, Math.max(space, 3)));
        recyclerView.addItemDecoration(new SpaceItemDecoration(diff, diff));
        recyclerView.setAdapter(adapter = new ShotGridAdapter(getContext(), width));
        final String url = getIntent().getStringExtra("url");
        if( url == null || url.length() == 0 ) {
            return;
        }
        File file = new File(url);
        if (!file.exists()) return;//打开有误
        // A file path means the shots live in that file's folder; a directory path is used as it
        // is.
        shotDir = file.isFile() ? file.getParentFile() : file;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telrevex.cloud.screen_shot.action");
        filter.addAction("com.telrevex.cloud.screen_end.action");
        // Registered only once a valid folder exists, so updates never arrive for a screen with
        // nothing to show.
        registerReceiver(screenReceiver, filter);
        receiverRegistered = true;
    }

    //------------------------------------------------------------------------------------------//

    private static class ShotGridAdapter extends BaseRecyclerAdapter<File> {
        private final Activity activity;
        private final int itemHeight;

        // 视图定义
        @Override
        public View onCreateItemView( ViewGroup parent, int viewType ) {
            // A height of 0 falls back to wrap_content; otherwise every cell gets the fixed height
            // computed in initView.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : itemHeight);
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(R.drawable.btn_blue_border_round2);
            imageView.setPadding(0, 2, 0, 2);
            return imageView;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, File model, int position ) {
            ImageView imgView = (ImageView) holder.itemView;
            ImageLoader.load(activity, imgView, model);
        }

        @Override
        public void onItemClick( AdapterView<?> parent, View itemView, int position, long id ) {
            // Opens the preview for the tapped shot, passing its file path.
            ShotPreviewActivity.start(activity, getItem(position).getPath());
        }

        private ShotGridAdapter(Activity activity, int height) {
            this.activity = activity;
            itemHeight = height;
        }
    }
}
