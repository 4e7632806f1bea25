/*
 * Image-load callbacks for one list row: the loaded drawable is placed on the right of the row's
 * moreBtn, and the start and failure callbacks do nothing.
 */
package com.tormelin.ereader.ui.adapter

import imageloader.LinkOpener
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.en.R

class BookstoreIconTarget(
    val holder: BaseViewHolder
) : LinkOpener {
    override fun onResourceReady(result: Drawable?) {
        // Any exception from the view lookup or update is discarded.
        runCatching {
            holder.getView<TextView>(R.id.moreBtn).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                result,
                null
            )
        }
    }

    override fun onLoadStarted(placeholder: Drawable?) {}

    override fun onLoadFailed(errorDrawable: Drawable?) {

    }

}
