/*
 * Callbacks for one row's image load: on success the drawable becomes the right compound drawable
 * of moreBtn, and nothing happens on start or failure.
 */
package com.tormelin.ereader.ui.adapter

import imageloader.LinkOpener
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.en.R

class ButtonIconTargetH1(
    val holder: BaseViewHolder
) : LinkOpener {
    override fun onResourceReady(result: Drawable?) {
        runCatching {
            // A null result clears the right-hand drawable.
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
