/*
 * Plays a local video file full screen and hands the playback position back to the caller on exit.
 * When started with the edit flag, it looks up the EvidBean whose path equals the file path and
 * offers a "修改" label. A rename first calls the server, then updates the local row and the cached
 * bean, and marks the activity as modified. onBackPressed puts the position into the RESULT_OK
 * intent, plus the index and new name after a successful rename; both the close button and the
 * system back key lead there.
 */
package com.telrevex.cloud.ui.web;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.InputDialog;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.ui.BaseFragment;
import common.util.FileUtil;

import common.util.ToastUtils;
import common.util.LogUtils;

import java.io.File;
import java.util.List;

public class MediaVideoActivity extends Activity {
    private VideoView videoView;
    /**
     * Non-null only after createEditLabel found a matching database row.
     */
    private EvidBean evidence;
    /**
     * Set only by updateEvidName, after the server accepted a rename.
     */
    private boolean modified = false;

    public static void startForResult(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, MediaVideoActivity.class);
        intent.putExtra("url", path);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFromFragment(BaseFragment fragment, String path, int position, boolean canEdit, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), MediaVideoActivity.class);
        intent.putExtra("url", path);
        // On the way in, "title" carries the boolean edit permission; the result intent reuses
        // "title" for the new name as a String.
        intent.putExtra("title", canEdit);
        intent.putExtra("index", position);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        if (videoView != null) {
            Intent intent = new Intent();
            // The position is always returned under "text"; index and name are added only after a
            // successful rename.
            intent.putExtra("text", videoView.getCurrentPosition());
            if (modified && evidence != null){
                intent.putExtra("index",getIntent().getIntExtra("index", 0));
                intent.putExtra("title", evidence.evidName);
            }
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The immersive flags are applied before super.onCreate so the video starts with the
        // system bars hidden.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("url");
        boolean canUpdate = getIntent().getBooleanExtra("title", false);
        // A missing file only shows a toast: setup continues, and the error listener then logs the
        // failure.
        if (!new File(path).exists())
            ToastUtils.show("视频文件不存在，无法预览");

        FrameLayout frameLayout = new FrameLayout(this);

        MediaController mediaController = new MediaController(this);
        mediaController.setPadding(0, 0, 0, 60);

        videoView = new VideoView(this);//创建一个VideoView对象
        videoView.setVideoPath(path);
        videoView.setMediaController(mediaController);
        videoView.seekTo(1);
        videoView.setZOrderOnTop(true);
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own. The log records the codes, the path and whether the file exists.
        videoView.setOnErrorListener((mp, what, extra) -> {
            LogUtils.error("VideoView:" + what + "," + extra + "," + path + "," + new File(path).exists());
            return true;
        });
        videoView.setKeepScreenOn(true);//保持屏幕常亮
        videoView.start();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        frameLayout.addView(videoView, lp);

        ImageView close = new ImageView(this);
        close.setImageResource(R.mipmap.ic_clear);
        int padding = FileUtil.dp2px(getApplicationContext(), 20);
        // The top padding is twice the other sides.
        close.setPadding(padding, padding * 2, padding, padding);
        close.setOnClickListener(v -> {
            onCloseClick(v);
        });
        frameLayout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        View editLabel = createEditLabel(path, canUpdate);
        // The label exists only when editing is allowed and the file has a database row.
        if (editLabel != null) {
            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rlp.gravity = Gravity.END | Gravity.TOP;
            frameLayout.addView(editLabel, rlp);
        }

        setContentView(frameLayout);
        ((View) videoView.getParent()).setBackgroundColor(Color.BLACK);
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private View createEditLabel(String path, boolean canUpdate) {
        // Without edit permission or an open database, no label is created and evidence stays
        // null.
        if (!canUpdate || App.getDb() == null)
            return null;
        List<EvidBean> evids = App.getDb().query(EvidBean.class, "path=?", new String[]{path});
        // When several rows share the path, only the first one is used.
        if (evids.size() == 0) {
            return null;
        }
        evidence = evids.get(0);
        TextView textView = new TextView(this);
        int paddingH = FileUtil.dp2px(this, 12);
        int paddingV = FileUtil.dp2px(this, 8);
        textView.setPadding(paddingH, paddingV, paddingH, paddingV);
        textView.setText("修改");
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(getResources().getColor(R.color.black_translucence_background));
        textView.setOnClickListener(v -> {
            showRenameDialog(path, v);
        });
        return textView;
    }

    private void showRenameDialog(String path, View view) {
        // The old name is captured before the dialog opens so the confirm handler can detect an
        // unchanged name.
        String lastTitle = evidence.evidName;
        InputDialog dialog = new InputDialog(this, "修改证据名称：");
        dialog.setInput(evidence.evidName, "请输入证据名称").setPositiveButton(null, (d, w) -> {
            onRenameConfirmed(lastTitle, path, d, w);
        }).show();
    }

    private void onRenameConfirmed(String lastTitle, String path, DialogInterface dialog, int which) {
        InputDialog inputDialog = (InputDialog) dialog;
        String title = inputDialog.getInputText();
        // Empty input returns before dismiss, leaving only the toast.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show("请输入证据名称");
            return;
        }
        dialog.dismiss();
        // An unchanged name sends no request, so modified stays false and no name is returned.
        if (!lastTitle.equals(title)) {
            // map runs updateEvidName only on a successful emission, so the local row and the bean
            // change only after the server accepts the rename.
            ApiClient.create(ApiService2.class)
                    .renameEvid(evidence.evidId, title)
                    .map(o -> updateEvidName(title, path, o))
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ApiObserver<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            ToastUtils.show("修改成功");
                        }
                    });
        }
    }

    private Object updateEvidName(String name, String path, Object o) throws Exception {
        // Updates the "name" column of every row with this path, then the cached bean, so the
        // returned name matches the database.
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        App.getDb().update(EvidBean.class, contentValues, "path=?", new String[]{path});
        evidence.evidName = name;
        modified = true;
        return o;
    }
}
