// Stand-in for MagicIndicator: a horizontal scroll view that reports its scrolling and when it stops.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

    /** Scroll listener: onScrollChanged on each scroll step, onScrollStopped once scrolling has stopped. */
    public interface OnScrollListener {
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);

        void onScrollStopped(ObservableHorizontalScrollView scrollView);
    }

    private static final long STOP_DELAY_MS = 100;

    private OnScrollListener listener;
    private final Runnable stopCheck = () -> {
        if (listener != null) listener.onScrollStopped(this);
    };

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
        if (listener == null) removeCallbacks(stopCheck);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener == null) return;
        listener.onScrollChanged(this, x, y, oldx, oldy);
        removeCallbacks(stopCheck);
        postDelayed(stopCheck, STOP_DELAY_MS);
    }
}
