/*
 * ViewPager adapter that creates one fragment per tab item and picks the fragment class from the
 * tab's channelType. It keeps the fragments that are currently instantiated in a SparseArray keyed
 * by position. Channel fragments get the state listener when they are instantiated and lose it
 * when destroyed. Whichever fragment the pager makes primary is stored in currentFragment. The
 * resume-only-current behavior means only that primary fragment reaches the resumed state.
 */
package com.tormelin.ereader.ui.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.tormelin.ereader.model.LocalBookstoreTabItem
import com.tormelin.ereader.ui.fragment.BookstoreCategoryFragment
import com.tormelin.ereader.ui.fragment.BookstoreChannelFragment
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import com.tormelin.ereader.ui.fragment.BookstoreRankFragment

class BookstorePagerAdapter(
    val tabItems: ArrayList<LocalBookstoreTabItem>,
    private val fragmentType: Int,
    private val stateListener: BookstoreFragment.StateListener,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Holds only live positions: an entry is added in instantiateItem and removed in destroyItem.
     */
    private val fragments: SparseArray<Fragment> = SparseArray()
    var currentFragment: Fragment? = null

    override fun getCount() = tabItems.size


    /**
     * The listener is cleared before super tears the fragment down, so a destroyed channel
     * fragment keeps no reference to it. Any exception from that step is swallowed, so it never
     * blocks destruction.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        fragments.remove(position)
        try {
            (`object` as? Fragment)?.let {
                if (it is BookstoreChannelFragment) {
                    it.setBookstoreFragment(null)
                }
            }
        } catch (e: Exception) {
        }
        super.destroyItem(container, position, `object`)
    }

    override fun getItem(position: Int): Fragment {
        // For example, channelType 2 gives a category fragment and 3 gives a rank fragment. Any
        // other value, such as 1, gives a channel fragment that also receives fragmentType and
        // extData.
        return when (tabItems[position].channelType) {
            2 -> BookstoreCategoryFragment.newInstance(tabItems[position].channelId)
            3 -> BookstoreRankFragment.newInstance(tabItems[position].channelId)
            else -> {
                BookstoreChannelFragment.newInstance(
                    tabItems[position].channelId,
                    fragmentType,
                    tabItems[position].extData
                )
            }
        }
    }

    /**
     * super may return a fragment restored from saved state without calling getItem. The listener
     * is therefore attached here rather than in getItem, so restored channel fragments get it too.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment: Fragment = super.instantiateItem(container, position) as Fragment
        if (fragment is BookstoreChannelFragment) {
            fragment.setBookstoreFragment(stateListener)
        }
        fragments.put(position, fragment)
        return fragment
    }

    /**
     * The pager can call this many times for the same page. If the object is not a Fragment,
     * currentFragment becomes null.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        currentFragment = try {
            `object` as Fragment
        } catch (e: Exception) {
            null
        }
    }


}
