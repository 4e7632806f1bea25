/*
 * Keeps horizontal swipes inside this RecyclerView when it sits in a NoScrollableViewPager, by
 * turning the pager's gesture paging off while a drag is mostly sideways. The pager is found on
 * the first touch and cached, and downX and downY hold the press point between events.
 */
package com.tormelin.ereader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalRecyclerViewInViewPager extends RecyclerView {
    public float downX;
    public float downY;
    public NoScrollableViewPager viewPager;

    public HorizontalRecyclerViewInViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves one step up before testing, then recurses until a NoScrollableViewPager is found or
     * the parent chain ends at null.
     */
    public final void findParentViewPager(ViewParent view) {
        if (view == null) return;
        view = view.getParent();
        if (view instanceof NoScrollableViewPager) {
            viewPager = (NoScrollableViewPager) view;
            return;
        }
        findParentViewPager(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (viewPager == null) {
            findParentViewPager(getParent());
        }
        if (viewPager == null) {
            return super.dispatchTouchEvent(ev);
        }
        // Paging is re-enabled on every event, so only a sideways MOVE turns it off. For a press
        // at (100,100) and a move to (130,110), 30 >= 10 disables it.
        viewPager.setIsGesturePagingEnable(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float x2 = ev.getX();
                float y2 = ev.getY();
                if (Math.abs(x2 - downX) >= Math.abs(y2 - downY)) {
                    viewPager.setIsGesturePagingEnable(false);
                } else {
                    viewPager.setIsGesturePagingEnable(true);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                // Releasing the finger clears the press point and hands paging back to the pager.
                viewPager.setIsGesturePagingEnable(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
