/*
 * Caps a FlexboxLayoutManager at a number of lines by trimming the computed line list, while
 * reporting no maximum to the base class. setMaxLine stores the cap, and any value of zero or
 * below, including the default -1, leaves every line in place.
 */
package com.tormelin.ereader.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

public class FlexboxLayoutManagerWithMaxLines extends com.google.android.flexbox.FlexboxLayoutManager {

    public FlexboxLayoutManagerWithMaxLines(Context context) {
        super(context);
    }

    public FlexboxLayoutManagerWithMaxLines(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 超出最大行数的行被移除
    @Override
    public List<FlexLine> getFlexLinesInternal() {
        List<com.google.android.flexbox.FlexLine> lines = super.getFlexLinesInternal();
        int size = lines.size();
        if(maxLines > 0 && size > maxLines){
            lines.subList(maxLines,size).clear();
        }
        return lines;
    }

    public int maxLines = -1;

    @Deprecated
    @Override
    public int getMaxLine() {
        return -1;
    }

    @Override
    public void setMaxLine(int i) {
        maxLines = i;
    }
}
