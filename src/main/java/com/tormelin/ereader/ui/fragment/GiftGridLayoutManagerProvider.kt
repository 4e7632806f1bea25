/*
 * Each call makes a new PagerGridLayoutManager with arguments 2, 3, 1; being private, only this
 * file can reach it.
 */
package com.tormelin.ereader.ui.fragment

import com.tormelin.ereader.widget.pagergrid.PagerGridLayoutManager

@Suppress("ClassName")
private object GiftGridLayoutManagerProvider : () -> PagerGridLayoutManager {

    override fun invoke(): PagerGridLayoutManager {
        return PagerGridLayoutManager(2, 3, 1)
    }
}
