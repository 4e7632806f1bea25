// Stand-in for zhpan BannerViewPager: a ViewPager2 banner that pages its items through a BaseBannerAdapter, with page
// marks, page clicks, side reveal of the neighbouring pages, a page transformer and optional timed paging.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.indicator.DrawableIndicator;

import java.util.List;

public class BannerViewPager<T> extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private final ViewPager2 pager;
    private final DrawableIndicator indicator;
    private BaseBannerAdapter<T> adapter;
    private OnPageClickListener pageClickListener;
    private ViewPager2.PageTransformer transformer;
    private float pageStyleScale = 1f;
    private int revealWidth;
    private boolean autoPlay;
    private int interval = 3000;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (autoPlay && count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
                postDelayed(this, interval);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new DrawableIndicator(context);
        int dot = (int) (6 * getResources().getDisplayMetrics().density);
        indicator.setIndicatorDrawable(dot(0x80FFFFFF, dot), dot(0xFFFFFFFF, dot));
        indicator.setIndicatorGap(dot);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dot;
        addView(indicator, lp);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPage(position);
            }
        });
    }

    private static GradientDrawable dot(int color, int size) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        d.setSize(size, size);
        return d;
    }

    public void setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.pageClickListener = pageClickListener;
    }

    public BaseBannerAdapter<T> getAdapter() {
        return adapter;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
        if (adapter != null) adapter.pageClickListener = listener;
    }

    /** Shows the items, one page each (setAdapter comes first). */
    public void create(List<? extends T> data) {
        adapter.setData(data);
        if (pager.getAdapter() != adapter) pager.setAdapter(adapter);
        applyPageLook();
        indicator.setPageCount(adapter.getItemCount(), pager.getCurrentItem());
        startTimedPaging();
    }

    /** Shows a new list of items in the same banner. */
    public void refreshData(List<? extends T> data) {
        adapter.setData(data);
        indicator.setPageCount(adapter.getItemCount(), pager.getCurrentItem());
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        pager.setCurrentItem(item, smoothScroll);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pager.registerOnPageChangeCallback(callback);
    }

    /** Whether the pages turn by themselves every interval. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay) startTimedPaging(); else removeCallbacks(nextPage);
    }

    /** Whether the user may swipe between pages. */
    public void setUserInputEnabled(boolean userInputEnabled) {
        pager.setUserInputEnabled(userInputEnabled);
    }

    /** The time in milliseconds between timed page turns. */
    public void setInterval(int intervalMs) {
        interval = intervalMs;
    }

    /** Visibility of the page marks. */
    public void setIndicatorVisibility(int visibility) {
        indicator.setVisibility(visibility);
    }

    /** How far (px) the neighbouring pages show at each side of the current one. */
    public void setRevealWidth(int revealWidthPx) {
        revealWidth = revealWidthPx;
        applyPageLook();
    }

    /** The transformer of pages as they move; null for none. */
    public void setPageTransformer(ViewPager2.PageTransformer pageTransformer) {
        transformer = pageTransformer;
        applyPageLook();
    }

    /** A style other than 0 shows the neighbouring pages, scaled down to pageScale. */
    public void setPageStyle(int pageStyle, float pageScale) {
        pageStyleScale = pageStyle == 0 ? 1f : pageScale;
        applyPageLook();
    }

    private void applyPageLook() {
        View child = pager.getChildAt(0);
        if (child instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) child;
            list.setPadding(revealWidth, 0, revealWidth, 0);
            list.setClipToPadding(false);
        }
        pager.setOffscreenPageLimit(revealWidth > 0 ? 1 : ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        if (transformer != null) {
            pager.setPageTransformer(transformer);
        } else if (pageStyleScale < 1f) {
            float min = pageStyleScale;
            pager.setPageTransformer((page, position) -> {
                float scale = 1f - (1f - min) * Math.min(1f, Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
            });
        } else {
            pager.setPageTransformer(null);
        }
    }

    /** Timed paging pauses while the lifecycle is not resumed and stops when it is destroyed. */
    public void setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) startTimedPaging();
            else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) removeCallbacks(nextPage);
        });
    }

    private void startTimedPaging() {
        removeCallbacks(nextPage);
        if (autoPlay) postDelayed(nextPage, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
