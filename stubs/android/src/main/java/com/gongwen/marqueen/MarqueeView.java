// Stand-in for gongwen marqueen: a flipper that scrolls its factory's item views up one after another.
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

public class MarqueeView<T extends View, E> extends ViewFlipper {

    private static final long ANIMATION_MS = 500;

    public MarqueeView(Context context) {
        this(context, null);
    }

    /**
     * This stub reads none of the library's own XML attributes, so items always slide up over 500
     * ms.
     */
    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(ANIMATION_MS);
        return a;
    }

    public void setMarqueeFactory(MarqueeFactory<T, E> factory) {
        factory.attach(this);
        showViews(factory.getMarqueeViews());
    }

    void showViews(List<T> views) {
        removeAllViews();
        for (T view : views) {
            if (view.getParent() != null) ((android.view.ViewGroup) view.getParent()).removeView(view);
            addView(view);
        }
    }
}
