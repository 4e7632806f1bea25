// Stand-in for gongwen marqueen: turns a list of items into the views a MarqueeView flips through.
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MarqueeFactory<T extends View, E> {

    protected final Context mContext;
    private final List<T> views = new ArrayList<>();
    private MarqueeView<T, E> marqueeView;

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    /** Builds the view that shows one item. */
    protected abstract T generateMarqueeItemView(E data);

    /** Replaces the items; a MarqueeView showing this factory shows the new views. */
    public void setData(List<E> data) {
        views.clear();
        if (data != null) {
            for (E item : data) views.add(generateMarqueeItemView(item));
        }
        if (marqueeView != null) marqueeView.showViews(views);
    }

    /** The item views, one per item. */
    public List<T> getMarqueeViews() {
        return views;
    }

    void attach(MarqueeView<T, E> view) {
        marqueeView = view;
    }
}
