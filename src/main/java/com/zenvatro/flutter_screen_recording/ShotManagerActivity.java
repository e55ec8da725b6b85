/*
 * Shows the .jpg files of one directory as a thumbnail grid and, after a tap, as a full-screen
 * pager with a delete button. Both adapters read the shared shotFiles array. reloadShots refills
 * that array and sorts it by modification time on resume, on a new intent and on one broadcast
 * action; the other action finishes the activity. The directory arrives as the intent's
 * EXTRA_TEXT, and a path to a file is replaced by its parent. Deleting the current page asks
 * ScreenRecordService, and only when it returns true is the entry dropped from the array and both
 * views refreshed.
 */
package com.zenvatro.flutter_screen_recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.recorder.AppUtil;
import app.recorder.DimenResources;
import app.recorder.GridSpacingDecoration;
import app.recorder.ImageLoader;
import app.recorder.LayoutIds;
import app.recorder.ViewIds;

import com.telrevex.cloud.dialog.MessageDialog;
import com.zenvatro.log.Logger;

import common.util.ActivityUtils;
import common.util.FileUtil;
import common.util.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ShotManagerActivity extends FragmentActivity implements View.OnClickListener {
    public ViewPager viewPager;
    public ImagePagerAdapter pagerAdapter;
    public RecyclerView recyclerView;
    public View deleteButton;
    public TextView emptyView;
    public File shotDir;
    /**
     * Single source of data for both the grid and the pager; every count, index and title lookup
     * reads this array, so it must be replaced rather than left stale after files change.
     */
    public File[] shotFiles;
    public ShotGridAdapter gridAdapter;
    public TextView titleView;

    /**
     * NEW_TASK lets a non-activity context such as a service start this screen. SINGLE_TOP sends a
     * repeat launch to onNewIntent instead of creating a second instance, and NO_HISTORY drops the
     * activity once the user leaves it.
     */
    public static void start(Context context, String strDir) {
        Intent intent = new Intent(context, ShotManagerActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, strDir);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }



    public final BroadcastReceiver shotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                // A screenshot broadcast switches back to grid mode and reloads, so a new file
                // shows up while the screen is open; the end broadcast closes the screen.
                if ("com.telrevex.cloud.screen_shot.action".equals(action)) {
                    showGrid();
                } else if ("com.telrevex.cloud.screen_end.action".equals(action)) {
                    finish();
                }

            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setStatusBarColor(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        setContentView(LayoutIds.shotManager);
        initViews();

        Intent intent = getIntent();
        String strDir = intent.getStringExtra(Intent.EXTRA_TEXT);
        // An empty or missing path returns before shotDir is set and before the receiver is
        // registered, so reloadShots later only shows the empty view.
        if (strDir == null || strDir.length() == 0) {
            return;
        }

        File shotDir = new File(strDir);
        if (!shotDir.exists()) {
            return;
        }
        // A path pointing at a single image still lists its siblings, because the containing
        // directory is used.
        this.shotDir = shotDir.isFile() ? shotDir.getParentFile() : shotDir;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telrevex.cloud.screen_shot.action");
        intentFilter.addAction("com.telrevex.cloud.screen_end.action");
        // The receiver is registered only after a valid directory is found. onDestroy unregisters
        // it through ActivityUtils.recycle even when it was never registered.
        registerReceiver(shotReceiver, intentFilter);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extra is not read; a repeat launch only returns to the grid and reloads
        // the same directory.
        showGrid();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first listing happens here rather than in onCreate, and it repeats on every return
        // to the screen, so files added or removed elsewhere are picked up.
        reloadShots();
    }

    @Override
    public void onDestroy() {
        ActivityUtils.recycle(this, shotReceiver);
        super.onDestroy();
    }

    public final void showGrid() {
        viewPager.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        reloadShots();
    }

    /**
     * pos must be a valid index into shotFiles; it is called with pager positions, which come from
     * the same array.
     */
    public final void setTitleAt(int pos) {
        titleView.setText(shotFiles[pos].getName());
    }

    public final void reloadShots() {
        // emptyView is set by initViews, so a null value means the views are not ready yet; a
        // finishing activity is not refreshed.
        if (emptyView == null || isFinishing()) {
            return;
        }
        if (shotDir == null || !shotDir.exists()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // listFiles returns null when the path is not a readable directory, and both adapters then
        // report zero items. The suffix test in isJpg is case-sensitive.
        shotFiles = shotDir.listFiles(f -> isJpg(f));
        // Below API 24 the sort is skipped and the order returned by listFiles is kept, so grid
        // order can differ between devices.
        if (shotFiles != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Arrays.sort(shotFiles, Comparator.comparingLong(File::lastModified));
        }
        // The empty view follows the refreshed array before the adapters are notified, since
        // getItemCount reads shotFiles directly.
        emptyView.setVisibility(gridAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        pagerAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
        titleView.setText("证据管理");

    }

    public final void initViews() {
        findViewById(ViewIds.backButton).setOnClickListener(this);
        deleteButton = findViewById(ViewIds.deleteButton);
        deleteButton.setOnClickListener(this);
        recyclerView = findViewById(ViewIds.shotGrid);
        viewPager = findViewById(ViewIds.shotPager);
        titleView = findViewById(ViewIds.titleText);
        emptyView = findViewById(ViewIds.emptyText);
        Drawable emptyDrawable = loadEmptyDrawable();
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyDrawable, null, null);

        // Example: a 1080px-wide screen at density 3 is 360dp, and 360/150 gives 2, raised to the
        // minimum of 3 columns. With 5dp = 15px spacing, each thumbnail is 1080/3 - 15 = 345px
        // tall.
        int space = FileUtil.dp2px(this, 5f);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // At least 3 columns, roughly one per 150dp of screen width
        int columns = Math.max((int) (metrics.widthPixels / metrics.density / 150f), 3);
        int itemHeight = metrics.widthPixels / columns - space * 1;
        recyclerView.setLayoutManager(new GridLayoutManager(this, columns));
        recyclerView.addItemDecoration(new GridSpacingDecoration(space, space));
        gridAdapter = new ShotGridAdapter(itemHeight);
        recyclerView.setAdapter(gridAdapter);
        viewPager.setAdapter(pagerAdapter = new ImagePagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitleAt(position);
            }
        });
    }

    /**
     * The asset is scaled as if it were drawn for density 320. Any read failure returns null, and
     * the empty text then shows without a top image.
     */
    public final Drawable loadEmptyDrawable() {
        try {
            InputStream is = getAssets().open("smart_refresh_empty.png");
            BitmapDrawable d = new BitmapDrawable(is);
            d.setTargetDensity(320);
            return d;
        } catch (Exception ignore) {
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // In pager mode, back returns to the grid instead of leaving the activity.
        if (viewPager.getVisibility() == View.VISIBLE) {
            showGrid();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.backButton) {
            onBackPressed();
        } else if (id == ViewIds.deleteButton) {
            // Deletion only runs after the user confirms in the dialog; dismissing it leaves the
            // file list unchanged.
            MessageDialog dialog = new MessageDialog();
            dialog.setMessage("确定删除？\n删除后不能找回!");
            dialog.setPositiveButton("删除", (di, which) -> onDeleteConfirmed(di, which));
            dialog.show(this);
        }
    }

    public static boolean isJpg(File file) {
        // Only files whose name ends in lowercase ".jpg" are listed; ".JPG" or ".jpeg" files are
        // ignored.
        return file.getName().endsWith(".jpg");
    }

    private void onDeleteConfirmed(DialogInterface di, int which) {
        deleteCurrent();
    }

    public final void deleteCurrent() {
        // Without a running ScreenRecordService instance, nothing is removed and no message is
        // shown.
        ScreenRecordService service = ScreenRecordService.getInstance();
        if (service == null) {
            return;
        }
        if (viewPager == null || isFinishing()) {
            return;
        }
        final ScreenRecordService srv = ScreenRecordService.getInstance();
        // The pager's current page is the item being removed; the grid adapter resolves it from
        // the same shotFiles array.
        int pos = viewPager.getCurrentItem();
        if (srv.checkFileValid(gridAdapter.getFile(pos))) {
            // Only the in-memory array shrinks here. No re-listing of the directory follows, so
            // the views reflect this array until the next reloadShots.
            shotFiles = AppUtil.removeAt(shotFiles, pos);
            emptyView.setVisibility(gridAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            ToastUtils.show("删除成功");
            Logger.debug("=======================current ", viewPager.getCurrentItem(), "old cur", pos);
            // Removing the last image leaves the pager with nothing to show, so the screen returns
            // to grid mode, which also reloads from disk.
            if (gridAdapter.getItemCount() == 0) {
                showGrid();
            } else {
                gridAdapter.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();
                // Because getItemPosition returns POSITION_NONE, the pager rebuilds its pages, and
                // the title is read from whatever item is current after that refresh.
                setTitleAt((viewPager.getCurrentItem()));
            }
        } else {
            Logger.error("======================= Screen Shot delete fail");
        }
    }

    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null array (no directory or a failed listing) counts as zero pages.
            return shotFiles == null ? 0 : shotFiles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createImageView(container, position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the ImageViews themselves, so the key object can be cast back and cleared
            // to release its bitmap.
            ImageView iv = (ImageView) object;
            iv.setImageBitmap(null);
            container.removeView(iv);
        }

        public final View createImageView(ViewGroup container, int position) {
            ImageView iv = new ImageView(container.getContext());
            File file = shotFiles[position];
            // Each page decodes the full image file at its original size. A failed decode gives a
            // null bitmap and a blank page.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            iv.setImageBitmap(bitmap);
            return iv;
        }

        // Forces all pages to be recreated after notifyDataSetChanged
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    public class ShotGridAdapter extends RecyclerView.Adapter<ShotViewHolder> implements AdapterView.OnItemClickListener {
        /**
         * A value of 0 makes thumbnails wrap their content height instead of using a fixed height.
         */
        public final int thumbHeight;
        public final ImageLoader imageLoader;

        public ShotGridAdapter(int itemHeight) {
            this.thumbHeight = itemHeight;
            imageLoader = new ImageLoader(ShotManagerActivity.this);
        }


        @NonNull
        @Override
        public ShotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = createThumbnailView(parent, viewType);
            // Each holder forwards clicks to this adapter's onItemClick, which switches to pager
            // mode.
            return new ShotViewHolder(view).setItemClickListener(this);
        }

        public final View createThumbnailView(ViewGroup container, int position) {

            ImageView iv = new ImageView(container.getContext());
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    thumbHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : thumbHeight);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setLayoutParams(lp);
            iv.setBackgroundResource(DimenResources.dimenResId);
            iv.setPadding(0, 2, 0, 2);

            return iv;
        }

        @Override
        public void onBindViewHolder(@NonNull ShotViewHolder holder, int position) {
            File file = getFile(position);
            bindThumbnail(holder, file, position);

        }

        public final void bindThumbnail(ShotViewHolder holder, File file, int position) {
            ImageView imageView = (ImageView) holder.itemView;

            // ImageLoader fills the recycled ImageView from the file; the position is not used for
            // binding.
            imageLoader.load(imageView, file);
        }

        @Override
        public int getItemCount() {
            return shotFiles == null ? 0 : shotFiles.length;
        }

        public final File getFile(int position) {
            // Returns null for a null or empty array; otherwise position must be within range, or
            // the array access throws.
            return shotFiles == null || shotFiles.length == 0 ? null : shotFiles[position];
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Pager mode hides the grid and shows the delete button; the pager opens at the same
            // index because both views use shotFiles.
            viewPager.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(position);
        }
    }

    public static class ShotViewHolder extends RecyclerView.ViewHolder {

        public ShotViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Adapts a plain view click to the AdapterView listener signature, passing a null parent,
         * the holder's current adapter position and the view's id. It returns the holder so it can
         * be chained at creation.
         */
        public ShotViewHolder setItemClickListener(AdapterView.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(null, v, getAdapterPosition(), v.getId());
                }
            });
            return this;
        }
    }
}
