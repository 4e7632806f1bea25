/*
 * Marks a chapter-end page that may hold an ad view, releases that view on recycle, and shares one
 * ad height.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader3.en.R

class ChapterEndAdPage : BaseAdditionalPage() {
    companion object {
        /**
         * Read once from the app context's dimension resource and truncated to whole pixels.
         */
        @JvmStatic
        val adHeight =
            CDApplication.CONTEXT.resources.getDimension(R.dimen.gnt_medium_template_view_height)
                .toInt()
    }


    var adView: ReadPageChapterEndAdView? = null
        get() {
            return field
        }

    /**
     * Does nothing when adView is null; the field keeps its reference after release.
     */
    override fun recycle() {
        adView?.onRelease()
    }
}
