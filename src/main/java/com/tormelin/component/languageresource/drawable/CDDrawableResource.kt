/*
 * Lets a language replace the app's drawables. A wrapped context's resources answer getDrawable
 * with "<entry name>.png" from paths when that file decodes, and otherwise with the app's own
 * drawable. Decoded drawables are cached by entry name until clearCache is called.
 */
package com.tormelin.component.languageresource.drawable

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Drawables of a language: an image file "<entry name>.png" under paths stands in for the app's
 * drawable of that name.
 */
class CDDrawableResource(private val mRawResources: Resources, private val paths: String) : CDResource {

    private val cache = ConcurrentHashMap<String, Drawable>()

    override fun clearCache() = cache.clear()

    override fun wrapBaseContext(context: Context): Context = object : ContextWrapper(context) {
        private val wrapped by lazy { wrapResource(context.resources) }

        override fun getResources(): Resources = wrapped
    }

    @Suppress("DEPRECATION")
    override fun wrapResource(resources: Resources): Resources =
        object : Resources(resources.assets, resources.displayMetrics, resources.configuration) {
            override fun getDrawable(id: Int, theme: Theme?): Drawable =
                localDrawable(resources, id) ?: resources.getDrawable(id, theme)

            // The one-argument form goes through the themed one with no theme, so both forms look
            // for the local file.
            override fun getDrawable(id: Int): Drawable = getDrawable(id, null)
        }

    private fun localDrawable(resources: Resources, id: Int): Drawable? {
        val name = try {
            mRawResources.getResourceEntryName(id)
        } catch (e: Resources.NotFoundException) {
            return null
        }
        // A cached hit hands out a new drawable from its constant state, so callers don't share
        // one instance's bounds or state.
        cache[name]?.let { return it.constantState?.newDrawable(resources) ?: it }
        val file = File(paths, "$name.png")
        // A missing or undecodable file returns null and caches nothing, so the app's drawable is
        // used and the file is checked again next time.
        if (!file.isFile) return null
        val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return null
        return BitmapDrawable(resources, bitmap).also { cache[name] = it }
    }
}
