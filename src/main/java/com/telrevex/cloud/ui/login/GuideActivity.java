/*
 * Shows onboarding as a swipeable series of full-screen images. Once the last page is reached, it
 * reveals a button that opens LoginRegisterActivity. The image array drives both the adapter's
 * page count and the last-page test, so adding or removing an entry changes both together.
 */
package com.telrevex.cloud.ui.login;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseActivity;

import common.util.ActivityUtils;

public class GuideActivity extends BaseActivity {
    /**
     * Array order is page order: position n shows guideImages[n].
     */
    private int[] guideImages = {R.mipmap.help_guide1, R.mipmap.help_guide2, R.mipmap.help_guide3, R.mipmap.help_guide4};
    @BindView(R.id.btn_next)
    View btnNext;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    @OnClick({R.id.btn_next})
    void onCLick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                ActivityUtils.start(this, LoginRegisterActivity.class);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide_activity;
    }

    @Override
    protected void initView(Bundle bundle) {
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // With four images the button is visible only at position 3, and moving back from
                // that page hides it again.
                btnNext.setVisibility(position == guideImages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });

    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added, since that view is the page
            // object.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(guideImages[position]);
            // FIT_XY stretches the image to the page size without keeping its aspect ratio.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(iv);
            return iv;
        }
    }
}
