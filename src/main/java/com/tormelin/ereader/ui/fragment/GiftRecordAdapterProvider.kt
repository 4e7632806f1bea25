/*
 * Each call returns a new RewardGiftRecordAdapter, so callers never share adapter state; private
 * to this file.
 */
package com.tormelin.ereader.ui.fragment

import com.tormelin.ereader.ui.adapter.RewardGiftRecordAdapter

@Suppress("ClassName")
private object GiftRecordAdapterProvider : () -> RewardGiftRecordAdapter {

    override fun invoke(): RewardGiftRecordAdapter {
        return RewardGiftRecordAdapter()
    }
}
