/*
 * Shows the .jpg images in the same folder as a given file as swipeable pages, starting on that
 * file, and lets the user drop the current page through the recording service. initView reads the
 * path from the launching intent, loads the folder into the adapter, jumps to the matching page
 * and registers a receiver. The receiver reloads the folder when a new shot arrives and closes the
 * screen when recording ends or the manager panel opens. filePath and currentIndex are shared by
 * the loading, selection and page-change code, and the title bar is rebuilt from the adapter
 * whenever the page or the list changes.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidShotBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.ScaleImageView;
import com.zenvatro.log.Logger;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

import common.util.ToastUtils;

import java.io.File;

public class ShotPreviewActivity extends BaseActivity {

    /**
     * Filled in by ShotPreviewActivity_ViewBinding and set back to null by its unbind, which is
     * why selectFile and deleteCurrentFile check it for null.
     */
    @BindView(R.id.view_pager)
    ViewPager2 viewPager2;
    @BindView(R.id.empty_hint_view)
    View emptyHintView;

    private PreviewAdapter previewAdapter;
    /**
     * Path passed by start under the "url" extra; its parent folder is the source of every page,
     * and while it is null the list is never loaded.
     */
    private String filePath;
    /**
     * Page to show; set by swipes and by selectFile, and left at 0 when no file name matches.
     */
    private int currentIndex = 0;


    /**
     * Each action is matched by exact string and anything else is ignored; the receiver only acts
     * between registration in initView and onDestroy.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();

            if ("com.telrevex.cloud.screen_shot.action".equals(action)) {//一张缩略图保存好了
                // Rereads the folder so the newly saved shot gets a page.
                reloadFiles();
            } else if ("com.telrevex.cloud.screen_end.action".equals(action)) {//录制结束
                finish();
            } else if ("com.telrevex.cloud.screen_manager.action".equals(action)) {//管理面板
                finish();
            }
        }
    };


    /**
     * Callers pass the full path of one shot; the screen opens on it and lists the other shots in
     * its folder.
     */
    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, ShotPreviewActivity.class);
        intent.putExtra("url", filePath);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shot_preview_activity;
    }


    private static class PreviewAdapter extends BaseRecyclerAdapter<File> {
        private final Activity activity;

        private PreviewAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            // ViewPager2 requires its pages to fill the pager, hence MATCH_PARENT in both
            // directions; the 10 px side padding leaves a gap between pages.
            ImageView imgView = new ScaleImageView(activity);
            imgView.setPadding(10, 0, 10, 0);
            imgView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imgView;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, File item, int pos) {

            ImageView imageView = (ImageView) holder.itemView;

            // dontTransform stops Glide from cropping or fitting the bitmap, leaving scaling to
            // the image view.
            Glide.with(activity)
                    .load(item)
                    .apply(new RequestOptions().dontTransform())
                    .into(imageView);
        }
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        previewAdapter = new PreviewAdapter(getActivity());
        viewPager2.setAdapter(previewAdapter);
        // Keeps currentIndex and the title in step with swipes.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentIndex = position;
                refreshTitleBar();
            }
        });

        filePath = getIntent().getStringExtra("url");
        // Files must be loaded before selectFile, which searches the adapter by name; the hint is
        // set after both so it reflects the loaded list.
        reloadFiles();
        File targetFile = filePath == null ? null : new File(filePath);
        selectFile(targetFile);
        emptyHintView.setVisibility(previewAdapter.isEmpty() ? View.VISIBLE : View.GONE);

        //接收广播，刷新预览
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telrevex.cloud.screen_shot.action");
        filter.addAction("com.telrevex.cloud.screen_end.action");
        filter.addAction("com.telrevex.cloud.screen_manager.action");
        registerReceiver(screenReceiver, filter);
    }

    private void reloadFiles() {
        if (filePath == null) {
            return;
        }
        // For "/d/shots/a.jpg" every name ending in ".jpg" inside "/d/shots" becomes a page. The
        // match is case-sensitive, so ".JPG" files are skipped, and the order is whatever
        // File.listFiles returns, which Java does not guarantee. A missing folder leaves the
        // current list as it was.
        File parentDir = new File(filePath).getParentFile();
        if (parentDir == null || !parentDir.exists()) {
            return;
        }

        File[] files = parentDir.listFiles((file, name) -> name.endsWith(".jpg"));
        previewAdapter.setData(files);
    }

    /**
     * Matches on file name only, not the full path; the first equal name wins, and with no match
     * the earlier currentIndex is kept. The size check stops setCurrentItem from pointing past the
     * end when the list is shorter than the index.
     */
    private void selectFile(File targetFile) {
        if (targetFile == null) return;
        String name = targetFile.getName();

        int count = previewAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            File itemFile = previewAdapter.getItem(i);
            if (TextUtils.equals(name, itemFile.getName())) {
                currentIndex = i;
                break;
            }
        }
        if (null != viewPager2) {
            if (previewAdapter.getItemCount() > currentIndex) {
                viewPager2.setCurrentItem(currentIndex);
            }
        }
    }

    /**
     * An empty list clears the title and right text; otherwise the title shows the current file's
     * name with a delete icon. The range check skips the update when the pager position falls
     * outside the list.
     */
    private void refreshTitleBar() {
        if (previewAdapter.isEmpty()) {
            getTitleBar().setTitle("");
            getTitleBar().setRightText("");
            return;
        }
        int currentItem = viewPager2.getCurrentItem();
        if (currentItem < 0 || currentItem >= previewAdapter.getItemCount()) return;

        File shotFile = previewAdapter.getItem(currentItem);
        getTitleBar().setTitle(shotFile.getName());
        getTitleBar().setRightImage(R.mipmap.delete);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView; Android throws when unregistering a receiver
        // that was never registered, so the two must stay together.
        unregisterReceiver(screenReceiver);
    }


    @Override
    protected void onRightClick(View v) {
        // Refused with a dialog unless the service reports it is running; deleteCurrentFile checks
        // again because the service can stop while the confirm dialog is open.
        if (!ScreenRecordService.isRunning()){
            new MessageDialog().setMessage("当前不在屏幕录制中，不能删除")
                    .setNegativeButton("我知道了",null).show(getActivity());
            return;
        }
        new MessageDialog().setMessage("确定删除？\n删除后不能找回!")
                .setPositiveButton(null, (dialog, which) -> onDeleteConfirmed(dialog, which))
                .show(getActivity());
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
		deleteCurrentFile();

	}

    private void deleteCurrentFile() {
        // Stops here with a toast when recording is not running.
        if (ToastUtils.showIf(!ScreenRecordService.isRunning(), "不在屏幕录制中，不能删除")) {
            return;
        }
        if (ScreenRecordService.getInstance() == null) {
            return;
        }
        if ( null == viewPager2 || isFinishing() || previewAdapter.isEmpty()){
            return;
        }
        ScreenRecordService service = ScreenRecordService.getInstance();
        int currentItem = viewPager2.getCurrentItem();
        // The current pager position picks the file; its path, name and MD5 go to the service. The
        // page is removed only if tryAddShot returns true, otherwise nothing changes on screen.
        File file = previewAdapter.getItem(currentItem);
        EvidShotBean shotBean = new EvidShotBean();
        shotBean.filePath = file.getPath();
        shotBean.fileName = file.getName();

        shotBean.md5 = com.zenvatro.util.HashUtil.Md5.getFileMd5(file);
        if (service.tryAddShot(shotBean)) {
            previewAdapter.removeItem(currentItem);
            // The hint and title are rebuilt from the shorter list.
            emptyHintView.setVisibility(previewAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            refreshTitleBar();
            ToastUtils.show("删除成功");
            Logger.debug("=======================current ", viewPager2.getCurrentItem() , "old cur",currentItem);
        }

    }

}
