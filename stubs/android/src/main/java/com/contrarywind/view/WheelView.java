// Stand-in for Android-PickerView's WheelView (com.contrarywind): a vertical wheel of text items, dragged or
// flung, that settles on the item in its middle row.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private GestureDetector gestureDetector;
    private int itemHeight;
    private int textColorCenter = Color.BLACK;
    private int textColorOut = Color.GRAY;
    private int dividerColor = Color.LTGRAY;
    /** scroll offset in pixels: item i sits in the middle row when offset == i * itemHeight */
    private int offset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        // The library derives row height from text height times a line spacing multiplier; this
        // stub starts at a fixed 44dp.
        itemHeight = dp(44);
        setTextSize(18);
        // The library's wheel wires its own fling listener here; in this stub flings do nothing
        // until setGestureListener supplies one whose onFling calls scrollBy.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
    }

    /** The listener whose onFling turns a fling into wheel motion. */
    public void setGestureListener(GestureDetector.OnGestureListener listener) {
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        setCurrentItem(0);
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        offset = Math.max(0, Math.min(index, items.size() - 1)) * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        if (items.isEmpty()) return 0;
        int index = Math.round(offset / (float) itemHeight);
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    public void setTextSize(float sp) {
        // The library scales the size by screen density and ignores values not above zero; this
        // stub converts from sp, so the font scale applies, and takes any value.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
            getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setItemHeight(int px) {
        int current = getCurrentItem();
        itemHeight = Math.max(1, px);
        setCurrentItem(current);
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /** Flings the wheel with the given vertical velocity (pixels per second); it stops on an item. */
    public void scrollBy(float velocityY) {
        scroller.forceFinished(true);
        scroller.fling(0, offset, 0, (int) -velocityY, 0, 0, 0, maxOffset());
        int end = snap(scroller.getFinalY());
        scroller.setFinalY(end);
        postInvalidateOnAnimation();
    }

    private int maxOffset() {
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    private int snap(int y) {
        int clamped = Math.max(0, Math.min(y, maxOffset()));
        return Math.round(clamped / (float) itemHeight) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = Math.max(0, Math.min(offset + (int) (lastY - event.getY()), maxOffset()));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scroller.startScroll(0, offset, 0, snap(offset) - offset);
                postInvalidateOnAnimation();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerTop = (getHeight() - itemHeight) / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, paint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, paint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int current = getCurrentItem();
        for (int i = 0; i < items.size(); i++) {
            float top = centerTop + i * itemHeight - offset;
            if (top + itemHeight < 0 || top > getHeight()) continue;
            String text = items.get(i);
            paint.setColor(i == current ? textColorCenter : textColorOut);
            float baseline = top + (itemHeight - fm.bottom - fm.top) / 2f;
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2f, baseline, paint);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
            getResources().getDisplayMetrics());
    }
}
