/*
 * Shows the current user's saved photos, newest first, as a horizontal thumbnail strip above a
 * swipeable full-size pager, and lets the user delete the photo on screen. The paths are read from
 * the local database once, in initView, and held only by ThumbAdapter. PageAdapter takes its count
 * and items from that same adapter, so every removal there must be followed by a pager refresh.
 * Selecting a page or tapping a thumbnail keeps the two views in step, with the current thumbnail
 * drawn at full scale. After a deletion, going back returns the newest remaining path to the
 * caller.
 */
package com.telrevex.cloud.ui.evid;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.request.RequestOptions;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.evid.detail.EvidDetailHelper;
import com.telrevex.cloud.widget.EmptyHintView;
import com.telrevex.cloud.widget.ScaleImageView;
import com.zenvatro.table.TableDao;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

import common.util.FileUtil;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 照片预览
 *
 */
public class TakePhotoPreviewActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.empty_hint_view)
    EmptyHintView mEmptyView;
    @BindView(R.id.iv_delete)
    View mIvDelete;
    /**
     * Single source of photo paths for both the strip and the pager. It is assigned in initView
     * before the pager adapter is attached.
     */
    private ThumbAdapter thumbAdapter;
    /**
     * Set on the first deletion and never cleared. It decides whether onBackPressed returns a
     * result.
     */
    private boolean pageChanged;

    private void updateEmptyState() {
        // Hiding the delete button along with the pager keeps a delete from starting when there is
        // no current photo to look up.
        if (thumbAdapter.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mIvDelete.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            mIvDelete.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void removePage(int position) {
        pageChanged = true;
        // The path is removed before the pager is notified, so getCount already reports the
        // smaller size. Because PageAdapter returns POSITION_NONE, every page is rebuilt and later
        // photos shift down one slot.
        thumbAdapter.removeItem(position);
        mViewPager.getAdapter().notifyDataSetChanged();
        updateEmptyState();
    }

    private void onPhotoDeleted(int position) {
        removePage(position);
    }

    private List<String> loadPreviewPaths() {
        List<String> paths = new ArrayList<>();
        // Produces select path from <table> where user_id=? and type=5 order by time desc. Only
        // the user id is bound as a parameter, and the locale affects only how %d renders the 5.
        String sql = String.format(Locale.CHINA, "select %s from %s where %s=? and %s=%d order by %s desc", "path", TableDao.getTableName(EvidBean.class), "user_id", "type", 5, "time");
        Cursor cursor = App.getDb().rawQuery(sql, new String[]{App.getAccount().userId});
        while (cursor.moveToNext()) {
            // Column 0 is path, the only selected column. An empty result leaves the list empty.
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }

    @Override
    public void onBackPressed() {
        // When nothing was deleted, no result is set, so the caller keeps the default canceled
        // result.
        if (pageChanged) {
            Intent intent = new Intent();
            // Item 0 is the newest remaining photo because of the query's descending time order.
            // Null is sent when no photos remain.
            intent.putExtra("text", thumbAdapter.isEmpty() ? null : thumbAdapter.getItem(0));
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @OnClick(R.id.iv_delete)
    void onCLick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                // showIf supplies both the message and the test, so a missing database stops the
                // delete before any lookup.
                if (ToastUtils.showIf(App.getDb() == null, "数据库信息空，请重新进入app")) {
                    return;
                }
                // The position is captured now and passed to the deleted callback, which removes
                // that slot whenever the delete completes.
                int position = mViewPager.getCurrentItem();
                String path = thumbAdapter.getItem(position);
                List<EvidBean> beans = App.getDb().query(EvidBean.class, String.format("%s=?", "path"), new String[]{path});
                EvidBean bean;
                // When no row matches the path, a message is shown but deletion still proceeds. It
                // uses a minimal bean holding only the path and the same type 5 used in the list
                // query.
                if (ToastUtils.showIf(beans.size() == 0, "数据库未查询到该图片信息")) {
                    bean = new EvidBean();
                    bean.evidType = 5;
                    bean.localPath = path;
                } else {
                    bean = beans.get(0);
                }
                // The UI is changed only from the deleted listener, not directly after this call.
                EvidDetailHelper.of(bean).delete(true).setOnDeletedListener(() -> onPhotoDeleted(position));

                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        List<String> paths = loadPreviewPaths();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(thumbAdapter = new ThumbAdapter());
        thumbAdapter.setData(paths);

        // Attached only after thumbAdapter holds the data, because PageAdapter.getCount reads from
        // it.
        mViewPager.setAdapter(new PageAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mRecyclerView.scrollToPosition(position);
                // Rebinds the selected thumbnail and its neighbours so their scale is recomputed.
                // For position 0 this covers items 0 to 2, and for position 4 items 3 to 5, which
                // includes the item just left after a single swipe.
                thumbAdapter.notifyItemRangeChanged(Math.max(position - 1, 0), 3);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs after the data load so an empty list shows the hint instead of blank views.
        updateEmptyState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.take_photo_preview;
    }

    private class ThumbAdapter extends BaseRecyclerAdapter<String> {

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Thumbnails are 50dp squares. At a density of 2 that is 100px, with a 30px top margin
            // and a left margin of 30 / 3 = 10px after integer division.
            int thumbWidth = FileUtil.dp2px(getActivity(), 50);
            ViewGroup.MarginLayoutParams lp = new RecyclerView.LayoutParams
                    (thumbWidth, thumbWidth);
            lp.topMargin = lp.leftMargin = FileUtil.dp2px(getActivity(), 15);
            lp.leftMargin /= 3;
            imageView.setLayoutParams(lp);
            return imageView;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, String data, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            // The thumbnail matching the pager's current item is drawn at full size; all others
            // are drawn at 80 percent.
            float scale = mViewPager.getCurrentItem() == position ? 1.0f : 0.8f;
            imageView.setScaleX(scale);
            imageView.setScaleY(scale);
            // thumbnail(0.1f) shows a tenth-size version first while the full image loads.
            com.bumptech.glide.Glide.with(getActivity()).load(data).thumbnail(0.1f).into(imageView);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The old position is read before switching, so both the old and the new thumbnail are
            // rebound and swap their scale.
            int lastPosition = mViewPager.getCurrentItem();
            mViewPager.setCurrentItem(position);
            notifyItemChanged(lastPosition);
            notifyItemChanged(position);
        }

    }

    private class PageAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        public int getCount() {
            // Taking the count from the thumbnail adapter keeps the pager and the strip the same
            // length.
            return thumbAdapter.getItemCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone on each notifyDataSetChanged. This forces a rebuild after
            // a deletion instead of leaving stale images at shifted positions.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ScaleImageView iv = new ScaleImageView(getActivity());
            // The padding is 10 raw pixels, not dp, and is applied on the left and right only.
            int padding = (int) 10.0f;
            iv.setPadding(padding, 0, padding, 0);
            iv.setCanRotate(false);
            com.bumptech.glide.Glide.with(getActivity()).load(thumbAdapter.getItem(position)).apply(new RequestOptions()
                    .fitCenter()).into(iv);
            container.addView(iv);
            return iv;
        }

    }

}
