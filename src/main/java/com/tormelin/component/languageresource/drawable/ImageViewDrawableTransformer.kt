/*
 * Swaps ImageView drawables for src and background attributes, each given as a resource id.
 * transform walks the attribute-to-id map and sends each recognised key to the image or the
 * background setter through updateDrawable. Keys outside the supported set match no branch and are
 * skipped.
 */
package com.tormelin.component.languageresource.drawable

import android.graphics.drawable.Drawable
import android.widget.ImageView
import dev.b3nedikt.reword.transformer.AbstractViewTransformer

object ImageViewDrawableTransformer : AbstractViewTransformer<ImageView>() {

    private const val ATTRIBUTE_SRC = "src"
    private const val ATTRIBUTE_ANDROID_SRC = "android:src"
    private const val ATTRIBUTE_BACKGROUND = "background"
    private const val ATTRIBUTE_ANDROID_BACKGROUND = "android:background"

    override val viewType: Class<ImageView> = ImageView::class.java
    /**
     * Both the bare and the "android:"-prefixed spellings are listed, so either form reaches the
     * same setter.
     */
    override val supportedAttributes: Set<String> = setOf(
        ATTRIBUTE_SRC,
        ATTRIBUTE_ANDROID_SRC,
        ATTRIBUTE_BACKGROUND,
        ATTRIBUTE_ANDROID_BACKGROUND,
    )

    override fun transform(view: ImageView, attributes: Map<String, Int>) {
        // Entries are applied in map order: if both src and android:src are present, the later one
        // is the drawable left showing.
        attributes.forEach {
            when (it.key) {
                ATTRIBUTE_SRC, ATTRIBUTE_ANDROID_SRC ->
                    updateDrawable(view, it.value) { drawable -> view.setImageDrawable(drawable) }

                ATTRIBUTE_BACKGROUND, ATTRIBUTE_ANDROID_BACKGROUND ->
                    updateDrawable(view, it.value) { drawable -> view.background = drawable }
            }
        }
    }

    // Loads the drawable for the given resource id and hands it to the setter
    private fun updateDrawable(view: ImageView, resId: Int, update: (Drawable) -> Unit) {
        // The id is resolved through the view's own Resources; an id that does not exist makes
        // getDrawable throw Resources.NotFoundException.
        update(view.resources.getDrawable(resId))
    }

}
