// Stand-in for zhpan BannerViewPager: a row of page marks (one drawable per page, another for the current one)
// that follows a ViewPager2.
package com.zhpan.bannerview.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class DrawableIndicator extends View {

    private Drawable normal;
    private Drawable checked;
    private int gap;
    private int pageCount;
    private int current;
    private ViewPager2 pager;
    private RecyclerView.Adapter<?> observedAdapter;

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            current = position;
            invalidate();
        }
    };

    private final RecyclerView.AdapterDataObserver countObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            setPageCount(observedAdapter.getItemCount(), current);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public DrawableIndicator(Context context) {
        super(context);
    }

    public DrawableIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableIndicator setIndicatorGap(int gapPx) {
        gap = gapPx;
        requestLayout();
        return this;
    }

    public DrawableIndicator setIndicatorDrawable(int normalRes, int checkedRes) {
        return setIndicatorDrawable(getContext().getDrawable(normalRes), getContext().getDrawable(checkedRes));
    }

    /** The same with drawables in hand. */
    public DrawableIndicator setIndicatorDrawable(Drawable normal, Drawable checked) {
        this.normal = normal;
        this.checked = checked;
        requestLayout();
        return this;
    }

    /** Shows one mark per page of the pager and follows its current page. */
    public void setupWithViewPager(ViewPager2 viewPager) {
        if (pager != null) pager.unregisterOnPageChangeCallback(pageCallback);
        if (observedAdapter != null) observedAdapter.unregisterAdapterDataObserver(countObserver);
        pager = viewPager;
        observedAdapter = viewPager.getAdapter();
        if (observedAdapter != null) observedAdapter.registerAdapterDataObserver(countObserver);
        viewPager.registerOnPageChangeCallback(pageCallback);
        setPageCount(observedAdapter == null ? 0 : observedAdapter.getItemCount(), viewPager.getCurrentItem());
    }

    /** Sets how many marks there are and which is current. */
    public void setPageCount(int count, int currentPage) {
        pageCount = count;
        current = currentPage;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        current = currentPage;
        invalidate();
    }

    private int markWidth(Drawable d) {
        return d == null ? 0 : Math.max(d.getIntrinsicWidth(), 0);
    }

    private int markHeight(Drawable d) {
        return d == null ? 0 : Math.max(d.getIntrinsicHeight(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (int i = 0; i < pageCount; i++) {
            width += markWidth(i == current ? checked : normal) + (i > 0 ? gap : 0);
        }
        int height = Math.max(markHeight(normal), markHeight(checked));
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = getPaddingLeft();
        for (int i = 0; i < pageCount; i++) {
            Drawable d = i == current ? checked : normal;
            if (d == null) continue;
            int w = markWidth(d), h = markHeight(d);
            int top = (getHeight() - h) / 2;
            d.setBounds(x, top, x + w, top + h);
            d.draw(canvas);
            x += w + gap;
        }
    }
}
