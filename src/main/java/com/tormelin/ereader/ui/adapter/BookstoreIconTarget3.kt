/*
 * Image-load callbacks for one row holder; only a successful load has an effect, drawing the
 * result to the right of moreBtn.
 */
package com.tormelin.ereader.ui.adapter

import imageloader.LinkOpener
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.en.R

class BookstoreIconTarget3(
    val holder: BaseViewHolder
) : LinkOpener {
    override fun onResourceReady(result: Drawable?) {
        runCatching {
            // Passing null for left, top and bottom leaves only the right-hand drawable, sized to
            // its intrinsic bounds.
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
