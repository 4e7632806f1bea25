/*
 * Holds the two mutable bookshelf top-area pages, both starting as null.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookshelfTopArea(
    var recommendPage: BookshelfTopRecommendPage? = null,
    var watchAdTaskPage: BookshelfWatchAdTaskPage? = null
): Serializable {
    /**
     * True only when both pages have been set.
     */
    fun isAllValid(): Boolean {

        return recommendPage != null && watchAdTaskPage != null
    }
}
