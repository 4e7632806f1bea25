/*
 * Routes a finished image load to one row's moreBtn, setting the drawable as its right compound
 * drawable at its intrinsic size; load start and failure leave the view untouched.
 */
package com.tormelin.ereader.ui.adapter

import imageloader.LinkOpener
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.en.R

class BookstoreIconTarget2(
    val holder: BaseViewHolder
) : LinkOpener {
    override fun onResourceReady(result: Drawable?) {
        // Failures inside this block are caught and dropped.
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
