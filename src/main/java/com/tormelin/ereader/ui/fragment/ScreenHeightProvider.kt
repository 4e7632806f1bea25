/*
 * Returns the screen height through DisplayUtil using the application context, and reads it again
 * on every call.
 */
package com.tormelin.ereader.ui.fragment

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil

@Suppress("ClassName")
private object ScreenHeightProvider : () -> Int {

    override fun invoke(): Int {
        return DisplayUtil.getScreenHeight(CDApplication.CONTEXT)
    }
}
