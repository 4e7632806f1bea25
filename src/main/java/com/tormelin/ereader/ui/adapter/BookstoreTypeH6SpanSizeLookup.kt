/*
 * Makes grid item 0 span two columns while every later item spans one.
 */
package com.tormelin.ereader.ui.adapter

import androidx.recyclerview.widget.GridLayoutManager

/**
 * 第一个位置占2格，其余位置占1格
 */
class BookstoreTypeH6SpanSizeLookup() : GridLayoutManager.SpanSizeLookup(){
    override fun getSpanSize(position: Int): Int {
        return if (position == 0) 2 else 1
    }

}
