/*
 * Image-load listener bound to one row holder; start and failure are no-ops, and success places
 * the drawable on the right of moreBtn at its intrinsic size.
 */
package com.tormelin.ereader.ui.adapter

import imageloader.LinkOpener
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.en.R

class MoreIconCallback(
    val holder: BaseViewHolder
) : LinkOpener {
    override fun onLoadStarted(placeholder: Drawable?) {

    }

    override fun onLoadFailed(errorDrawable: Drawable?) {

    }

    override fun onResourceReady(result: Drawable?) {
        // Any exception here is swallowed by runCatching.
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
