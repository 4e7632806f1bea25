/*
 * Connects one image load to a row's moreBtn: the result is set as the right compound drawable,
 * while the start and failure hooks are empty.
 */
package com.tormelin.ereader.ui.adapter

import imageloader.LinkOpener
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.en.R

class MoreIconTarget(
    val holder: BaseViewHolder
) : LinkOpener {

    override fun onLoadStarted(placeholder: Drawable?) {

    }

    override fun onLoadFailed(errorDrawable: Drawable?) {

    }

    override fun onResourceReady(result: Drawable?) {
        // runCatching keeps a failed view lookup from escaping the callback.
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
