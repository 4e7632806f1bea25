/*
 * Each call returns a new RewardGiftAdapter instance; private, so only this file can use it.
 */
package com.tormelin.ereader.ui.fragment

import com.tormelin.ereader.ui.adapter.RewardGiftAdapter

@Suppress("ClassName")
private object RewardGiftAdapterProvider : () -> RewardGiftAdapter {

    override fun invoke(): RewardGiftAdapter {
        return RewardGiftAdapter()
    }
}
