// Stand-in for Reword: after a view is inflated, its string-valued text and hint, and whatever the added transformers
// handle, are set again through the view's resources, so Restring's strings reach the views of layouts.
package dev.b3nedikt.reword

import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import dev.b3nedikt.reword.transformer.AbstractViewTransformer

object Reword {

    private val textTransformer = object : AbstractViewTransformer<TextView>() {
        override val viewType = TextView::class.java
        override val supportedAttributes = setOf("text", "android:text", "hint", "android:hint")

        override fun transform(view: TextView, attributes: Map<String, Int>) {
            attributes.forEach { (name, id) ->
                if (name.endsWith("text")) view.text = view.resources.getText(id) else view.hint = view.resources.getText(id)
            }
        }
    }

    private val transformers = mutableListOf<AbstractViewTransformer<*>>(textTransformer)

    fun addViewTransformer(transformer: AbstractViewTransformer<*>) {
        transformers.add(transformer)
    }

    /**
     * Unlike Reword, whose public reword(view) rewords a whole view tree on demand, this stub only
     * rewords each view as ViewPump inflates it, using that view's own layout attributes.
     */
    internal fun reword(view: View, attrs: AttributeSet) {
        transformers.forEach { transformer ->
            if (!transformer.viewType.isInstance(view)) return@forEach
            val found = LinkedHashMap<String, Int>()
            for (i in 0 until attrs.attributeCount) {
                val name = attrs.getAttributeName(i)
                if (name !in transformer.supportedAttributes) continue
                val id = attrs.getAttributeResourceValue(i, 0)
                if (id != 0) found[name] = id
            }
            if (found.isNotEmpty()) apply(transformer, view, found)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> apply(transformer: AbstractViewTransformer<T>, view: View, attributes: Map<String, Int>) {
        transformer.transform(view as T, attributes)
    }
}
