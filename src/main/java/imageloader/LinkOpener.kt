package imageloader

import android.graphics.drawable.Drawable
import coil.target.Target

/**
 * Receives an image request's drawable (a coil target): the placeholder when it starts, the
 * image when it is loaded, the error drawable when it fails.
 */
interface LinkOpener : Target {
    fun onResourceReady(result: Drawable?)

    fun onLoadStarted(placeholder: Drawable?)

    fun onLoadFailed(errorDrawable: Drawable?)

    override fun onStart(placeholder: Drawable?) = onLoadStarted(placeholder)

    override fun onSuccess(result: Drawable) = onResourceReady(result)

    override fun onError(error: Drawable?) = onLoadFailed(error)
}
