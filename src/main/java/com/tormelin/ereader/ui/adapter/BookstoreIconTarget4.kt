/*
 * Puts a loaded drawable on the right edge of a row's moreBtn when the image loader reports
 * success; the other callbacks are empty.
 */
package com.tormelin.ereader.ui.adapter

import imageloader.LinkOpener
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.en.R

class BookstoreIconTarget4(
    val holder: BaseViewHolder
) : LinkOpener {
    override fun onResourceReady(result: Drawable?) {
        // runCatching discards any thrown exception, so a bad lookup never escapes the callback.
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
