/*
 * Maps ViewPager pages to items for a looping or plain banner. Subclasses build each page view,
 * and getItem turns a page back into its item. Page views are added to and removed from the
 * container directly. Every page is rebuilt after setData.
 */
package com.telrevex.cloud.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Banner pages for {@link LoopViewPager}. When looping with more than one item, a copy of the last item leads and
 * a copy of the first item trails, so n items give n + 2 pages and page 1 shows item 0.
 */
public abstract class LoopPagerAdapter<T> extends PagerAdapter {

    /**
     * Package-visible, so code in this package can read or change it.
     */
    boolean loop;
    private T[] data;

    public LoopPagerAdapter(boolean loop) {
        this.loop = loop;
    }

    public abstract View createBannerView(ViewGroup container, int position);

    public void setData(T[] data) {
        this.data = data;
        notifyDataSetChanged();
    }

    private int itemCount() {
        return data == null ? 0 : data.length;
    }

    /** The item shown on a page. */
    public T getItem(int position) {
        int count = itemCount();
        // Example with 3 items looping: page 0 gives (0-1+3)%3 = 2, the last item; page 1 gives 0;
        // page 4 gives (4-1+3)%3 = 0, the first item again. When not looping, or with only one
        // item, the page number is the index.
        return data[loop && count > 1 ? (position - 1 + count) % count : position];
    }

    @Override
    public int getCount() {
        int count = itemCount();
        // A single item never loops, so it gets one page and cannot be swiped around; with no data
        // the count is 0.
        return loop && count > 1 ? count + 2 : count;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // createBannerView gets the page position, not the item index; getItem turns one into the
        // other.
        View view = createBannerView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, since a page keeps
        // no link to its item.
        return POSITION_NONE;
    }
}
