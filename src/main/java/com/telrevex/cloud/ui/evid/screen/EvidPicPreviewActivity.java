/*
 * Shows one evidence record's JPEG screenshots as a swipeable full-size pager with a horizontal
 * thumbnail strip, and lets the user delete the current shot on the server. Both adapters read the
 * same list held by the thumbnail adapter, so a pager index is also a thumbnail index. Page
 * changes update the strip's highlight and the title, and thumbnail taps move the pager. initView
 * must build the thumbnail adapter and load the list before the pager adapter is attached and
 * refreshUi runs.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.bumptech.glide.request.RequestOptions;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidShotBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.widget.ScaleImageView;
import com.google.gson.JsonObject;
import com.zenvatro.log.Logger;
import common.util.FileUtil;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

import common.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 截图详情预览界面
 */
public class EvidPicPreviewActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    @BindView(R.id.tips)
    TextView tvTips; //顶部提示
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    /**
     * Owns the displayed screenshot list; the pager adapter reads its count and items from here.
     */
    private ThumbnailAdapter thumbAdapter;
    private PicPagerAdapter pagerAdapter;

    /**
     * Read from the launching intent in loadScreenshots; null when the extra is missing, which
     * refreshUi treats as status 0.
     */
    private EvidBean evidBean;
    private boolean screenshotDeleted;

    /**
     * shotPosition indexes the bean's full screenshot list, not the filtered list shown here;
     * loadScreenshots translates it.
     */
    public static void start(BaseActivity activity, EvidBean bean, int shotPosition, int requestCode) {
        Intent intent = new Intent(activity.getApplicationContext(), EvidPicPreviewActivity.class);
        intent.putExtra("evidBean", bean);
        intent.putExtra("position", shotPosition);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is only set after a successful deletion, so the caller knows to reload;
        // otherwise the caller gets the default canceled result.
        if (screenshotDeleted) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.evid_pic_preview_activity;
    }


    @Override
    protected void onRightClick(View view) {
        if(evidBean == null) return;
        // Offline records cannot be deleted from the server, so only a toast is shown.
        if (evidBean.isOfflineEvid()) {
            ToastUtils.show("当前证据为离线证据，无法删除");
        } else {
            new MessageDialog().setTitle("温馨提示")
                    .setMessage("您确定删除该截图证据吗？")
                    .setPositiveButton(null, (dialog, which) -> onDeleteConfirmed(dialog, which))
                    .show(getActivity());
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteCurrentShot();
    }

    private void deleteCurrentShot() {
        showLoading("删除中...");
        // The index is captured before the request, so the success callback removes the shot that
        // was on screen when the user confirmed, even if they swiped meanwhile.
        int index = mViewPager.getCurrentItem();
        EvidShotBean shot = thumbAdapter.getItem(index);
        ApiClient.create(ApiService2.class).deleteScreenshot(evidBean.evidId, shot.id + "")
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onError(int code, String msg) {
                        hideLoading();
                        super.onError(code, msg);
                    }

                    @Override
                    public void onSuccess(JsonObject basicResp) {
                        hideLoading();
                        screenshotDeleted = true;
                        // The thumbnail list is shrunk first because the pager adapter's count is
                        // read from it; PicPagerAdapter returns POSITION_NONE, so the pager then
                        // rebuilds every page against the shorter list.
                        thumbAdapter.removeItem(index);
                        pagerAdapter.notifyDataSetChanged();
                        EvidActions.removeScreenshot(evidBean,shot);
                        // Re-checks emptiness and re-syncs the highlight and title with the
                        // pager's current item.
                        refreshUi();
                        ToastUtils.show("删除成功");
                    }
                });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        //截图列表条
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.thumbAdapter = new ThumbnailAdapter();
        mRecyclerView.setAdapter(thumbAdapter);

        //加载截图列表
        int inx = loadScreenshots();
        //加载viewpage
        pagerAdapter = new PicPagerAdapter();
        mViewPager.setAdapter(pagerAdapter);
        //选中当前position
        mViewPager.setCurrentItem(inx);
        // inx is -1 when the requested shot did not survive the filter or no list exists.
        mRecyclerView.scrollToPosition(inx);

        //监听ViewPager变化
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                thumbAdapter.setSelectedPosition(position);
                mRecyclerView.scrollToPosition(position);
                // Rebinds the new page's thumbnail and its two neighbours so the old highlight
                // clears on a one-page swipe; for example, moving to page 4 rebinds items 3, 4 and
                // 5.
                thumbAdapter.notifyItemRangeChanged(position - 1, 3);
                getTitleBar().setTitle(thumbAdapter.getItem(position).fileName);
            }



					@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
					@Override public void onPageScrollStateChanged(int state) {}
        });

        refreshUi();
    }

    //刷新
    private void refreshUi() {
        // A missing record counts as status 0, which neither shows the tip nor sets the delete
        // icon.
        int evidStatus = evidBean == null?0:evidBean.getStatus();
        if (thumbAdapter.isEmpty()) {
            //没有截图证据
            tvTips.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            // The top tip only appears for records with status 3.
            tvTips.setVisibility(evidStatus == 3?View.VISIBLE:View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }

        //update index
        int pos = mViewPager.getCurrentItem();
        int count = thumbAdapter.getItemCount();
        thumbAdapter.setSelectedPosition(pos);
        //update title
        if (pos >= 0 && pos < count) {
            getTitleBar().setTitle(thumbAdapter.getItem(pos).fileName);
            // The delete icon is only set for status 1; this method never removes it in the
            // non-empty branch.
            if (evidStatus == 1) {
                getTitleBar().setRightImage(R.mipmap.delete);
            }
        } else {
            getTitleBar().setTitle("预览");
            getTitleBar().setRightText(null);
        }
    }

    /**
     * @return 指定position
     */
    private int loadScreenshots() {
        evidBean = (EvidBean) getIntent().getSerializableExtra("evidBean");
        int position = getIntent().getIntExtra("position", 0);
        int pos = -1;
        if (evidBean != null && evidBean.screenshots != null && evidBean.screenshots.size() != 0) {
            int origSize = evidBean.screenshots.size();
            List<EvidShotBean> tmp = new ArrayList<>();

            // Keeps only .jpg shots whose file exists locally, but always keeps the requested shot
            // even if its file is missing, and converts the requested index into the filtered
            // list. Example: with a.jpg present, b.mp4, c.jpg missing and d.jpg present, and
            // position 2, the kept list is a, c, d and pos becomes 1.
            for (int i = 0; i < origSize; i++) {
                EvidShotBean shot = evidBean.screenshots.get(i);
                if (shot.fileName.endsWith(".jpg")) { //only show jpg
                    File file = shot.getShotFile(evidBean.startTime);
                    if (file.exists() || position == i) {
                        tmp.add(shot);
                        if (position == i) {
                            pos = tmp.size() - 1;
                        }
                    }
                }
            }
            Logger.debug("screen shot list position", position, "show pic index", pos);

            // When the record or its list is missing or empty, the adapter's data is never set
            // here.
            thumbAdapter.setData(tmp);
        }

        return pos;
    }

    /**
     * Draws each shot as a square thumbnail and marks the one at selectedPosition, which must be
     * kept in step with the pager.
     */
    private class ThumbnailAdapter extends BaseRecyclerAdapter<EvidShotBean> {
        private final int thumbSize;
        private final int thumbMargin;

        private int selectedPosition;

        public ThumbnailAdapter() {
            // Sizes are converted from dp to pixels once: a 50dp square with 15dp top spacing, and
            // a left gap of a third of that spacing by integer division.
            this.thumbSize = FileUtil.dp2px(getActivity(), 50.0F);
            this.thumbMargin = FileUtil.dp2px(getActivity(), 15.0F);
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            final int padding = FileUtil.dp2px(getActivity(), 1.0F);
            final ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(thumbSize, thumbSize);
            lp.topMargin = thumbMargin;
            lp.leftMargin = thumbMargin / 3;

            iv.setPadding(padding, padding, padding, padding);
            iv.setLayoutParams(lp);
            return iv;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, EvidShotBean item, int position) {
            ImageView iv = (ImageView) holder.itemView;
            boolean isSelecter = selectedPosition == position;
            // The selected thumbnail is drawn full size on a blue background, which shows through
            // the 1dp padding as a frame; the others shrink to 80% on white.
            float s = isSelecter ? 1 : 0.8f; //放大居中
            iv.setScaleX(s);
            iv.setScaleY(s);
            iv.setBackgroundResource(isSelecter ? R.color.blue_bg : R.color.white);


            com.bumptech.glide.Glide.with(getActivity())
                    .load(item.getShotFile(evidBean.startTime))
                    .thumbnail(0.1f)
                    .into(iv);
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Changing the pager page fires onPageSelected, which stores the new selection; the
            // two notifies redraw the old and new thumbnails.
            int current = mViewPager.getCurrentItem();
            mViewPager.setCurrentItem(position);
            notifyItemChanged(current);
            notifyItemChanged(position);
        }
    }

    /**
     * Builds one zoomable full-size page per shot in the thumbnail adapter's list, loaded without
     * any Glide transformation.
     */
    private class PicPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return thumbAdapter.getItemCount();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all
            // pages, so a deletion never leaves a stale image at a shifted index.
            return POSITION_NONE;
        }

				@NonNull
				@Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ScaleImageView iv = new ScaleImageView(getActivity());
            iv.setPadding(1, 0, 1, 0);
            iv.setCanRotate(false);
            com.bumptech.glide.Glide.with(getActivity())
                    .load(thumbAdapter.getItem(position).getShotFile(evidBean.startTime))
                    .apply(new RequestOptions().dontTransform())
                    .into(iv);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

}
