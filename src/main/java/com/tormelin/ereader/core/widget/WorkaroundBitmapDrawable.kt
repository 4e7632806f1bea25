/*
 * A BitmapDrawable whose draw does nothing when its bitmap is null or recycled, because drawing a
 * recycled bitmap makes Canvas throw. Every constructor forwards unchanged to the matching
 * BitmapDrawable constructor.
 */
package com.tormelin.ereader.core.widget

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import java.io.InputStream

class WorkaroundBitmapDrawable : BitmapDrawable {
    constructor()
    constructor(res: Resources?) : super(res)

    constructor(bitmap: Bitmap?) : super(bitmap)
    constructor(res: Resources?, bitmap: Bitmap?) : super(res, bitmap)

    constructor(filepath: String?) : super(filepath)
    constructor(res: Resources?, filepath: String?) : super(res, filepath)

    constructor(`is`: InputStream?) : super(`is`)
    constructor(res: Resources?, `is`: InputStream?) : super(res, `is`)

    override fun draw(canvas: Canvas) {
        val bitmap = bitmap
        if (bitmap != null && !bitmap.isRecycled) {
            super.draw(canvas)
        }
    }
}
