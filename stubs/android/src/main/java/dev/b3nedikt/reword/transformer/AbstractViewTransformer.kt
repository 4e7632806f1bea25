// Stand-in for Reword: re-applies resource-valued attributes of one kind of view after it is inflated.
package dev.b3nedikt.reword.transformer

import android.view.View

abstract class AbstractViewTransformer<T : View> {
    abstract val viewType: Class<T>

    /** Attribute names as written in layouts, with or without the "android:" prefix. */
    abstract val supportedAttributes: Set<String>

    /** Applies the attributes (name to resource id) found on the view. */
    abstract fun transform(view: T, attributes: Map<String, Int>)
}
