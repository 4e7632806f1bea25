// Stand-in for BaseRecyclerViewAdapterHelper 2.x: a plain load-more row (a line of text), built in code;
// a failed load is retried by a tap on it.
package com.chad.library.adapter.base.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The library's row inflates a layout with a progress bar and separate state views; this stub
 * builds one text line in code.
 */
public class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public View createView(ViewGroup parent) {
        Context context = parent.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(new TextView(context));
        return row;
    }

    @Override
    public void convert(BaseViewHolder holder) {
        LinearLayout row = (LinearLayout) holder.itemView;
        int status = getLoadMoreStatus();
        ((TextView) row.getChildAt(0)).setText(
                status == STATUS_LOADING ? "Loading…" : status == STATUS_FAIL ? "Failed to load, tap to retry" : "");
    }
}
