/*
 * When the image loader finishes, the drawable is shown to the right of the row's moreBtn; started
 * and failed loads leave the view alone.
 */
package com.tormelin.ereader.ui.adapter

import imageloader.LinkOpener
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.en.R

class MoreIconLoadListener(
    val holder: BaseViewHolder
) : LinkOpener {

    override fun onLoadStarted(placeholder: Drawable?) {

    }

    override fun onLoadFailed(errorDrawable: Drawable?) {

    }

    override fun onResourceReady(result: Drawable?) {
        // Errors are caught and dropped; a null result just removes the right-hand drawable.
        runCatching {
            holder.getView<TextView>(R.id.moreBtn).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                result,
                null
            )
        }
    }
}
