/*
 * Supplies the three pages of a ViewPager2 purchase record screen, building a new fragment for
 * each position when the pager asks for it.
 */
package com.tormelin.ereader.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.tormelin.ereader.ui.fragment.PurchaseAutoSubscriptionFragment
import com.tormelin.ereader.ui.fragment.PurchaseHistoryFragment
import com.tormelin.ereader.ui.fragment.RewardGiftHistoryFragment

class PurchaseRecordViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        // Positions 0 to 2 map to purchase history, auto subscription and reward gift history, and
        // any other position falls back to purchase history.
        return when (position) {
            0 -> PurchaseHistoryFragment.newInstance()
            1 -> PurchaseAutoSubscriptionFragment.newInstance()
            2 -> RewardGiftHistoryFragment.newInstance()
            else -> PurchaseHistoryFragment.newInstance()
        }
    }
}
