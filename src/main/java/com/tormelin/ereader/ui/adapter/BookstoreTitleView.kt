/*
 * Tab title that sets a bold typeface when its tab is selected and a normal one when deselected,
 * on top of ScaleTransitionPagerTitleView.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.graphics.Typeface

class BookstoreTitleView(context: Context) : ScaleTransitionPagerTitleView(context){

    override fun onSelected(index: Int, totalCount: Int) {
        typeface=Typeface.defaultFromStyle(Typeface.BOLD)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        typeface=Typeface.defaultFromStyle(Typeface.NORMAL)
    }
}
