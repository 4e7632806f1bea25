/*
 * Shows a successfully loaded drawable in an optional ImageView and ignores start and error
 * events.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * 图片加载监听器
 */
class ImageViewLoadCallback(
    private val imageView: ImageView?
) : ImageLoader2.DrawableLoadCallback {

    override fun onStart(placeholder: Drawable?) {}

    override fun onError(errorDrawable: Drawable?) {}

    override fun onSuccess(drawable: Drawable?) {
        try {
            // A null view makes this a no-op, and any exception is swallowed.
            imageView?.setImageDrawable(drawable)
        } catch (e: Exception) {
        }
    }
}
