/*
 * Builds the VIP membership screen from one server page and sends taps on to other screens.
 * doOnCreated wires the back and task buttons and the card and book taps, then attaches four
 * adapters to their lists. Every onResume fetches the page from a new ActivitiesRepository, and
 * bindPage hands each list to its adapter and hides the category and book headings when their
 * lists are empty. A card tap opens VipsBuyDialogFragment for that card's type, a recommended book
 * tap opens the book detail screen, and a failed fetch shows the error message as a toast.
 */
package com.tormelin.ereader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.VipsMembershipPage
import com.tormelin.ereader.repository.ActivitiesRepository
import com.tormelin.ereader.ui.adapter.VipsMembershipBenefitListAdapter
import com.tormelin.ereader.ui.adapter.VipsMembershipCardAdapter
import com.tormelin.ereader.ui.adapter.VipsMembershipLibraryCategoryListAdapter
import com.tormelin.ereader.ui.adapter.VipsMembershipRecommendBookListAdapter
import com.tormelin.ereader.ui.fragment.VipsBuyDialogFragment
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.launch

/**
 * The VIP membership page: the user's VIP and SVIP cards (a card's button opens the plans to buy),
 * the VIP tasks, the benefits, the VIP library and recommended books. Loaded again when shown after
 * a purchase.
 */
class VipsMembershipActivity : BaseBusActivity() {

    companion object {
        fun start(activity: Activity?) {
            // Without an activity nothing is started.
            activity ?: return
            activity.startActivity(Intent(activity, VipsMembershipActivity::class.java))
        }
    }

    private val cardAdapter = VipsMembershipCardAdapter()
    private val benefitAdapter = VipsMembershipBenefitListAdapter()
    private val categoryAdapter = VipsMembershipLibraryCategoryListAdapter()
    private val bookAdapter = VipsMembershipRecommendBookListAdapter()

    override fun getLayoutResId() = R.layout.activity_vips_membership

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<View>(R.id.vipTaskBtn).setOnClickListener { VipTaskActivity.start(this) }
        cardAdapter.setOnItemClickListener(object : VipsMembershipCardAdapter.OnItemClickListener {
            override fun onItemClick(vipsMembershipCardAdapter: VipsMembershipCardAdapter, itemView: View?, position: Int) {
                // No dialog opens when the adapter has no VIP info for the tapped position.
                val info = cardAdapter.getVipInfo(position) ?: return
                // The buy dialog gets the card's type, which decides which plans it offers; the
                // tag names it in supportFragmentManager.
                VipsBuyDialogFragment.newInstance(info.type).show(supportFragmentManager, "vipsBuyDialogFragment")
            }
        })
        bookAdapter.setOnItemClickListener { _, _, position ->
            val book = bookAdapter.getItem(position) ?: return@setOnItemClickListener
            // A missing cover URL is passed as an empty string, so the detail screen always gets a
            // non-null cover.
            BookDetailActivity.startWithBook(this, book.bookId, book.name, book.coverUrl.orEmpty())
        }
        findViewById<RecyclerView>(R.id.cardRecyclerView).adapter = cardAdapter
        findViewById<RecyclerView>(R.id.benefitRecyclerView).adapter = benefitAdapter
        findViewById<RecyclerView>(R.id.categoryRecyclerView).adapter = categoryAdapter
        findViewById<RecyclerView>(R.id.bookRecyclerView).adapter = bookAdapter
    }

    override fun onResume() {
        super.onResume()
        // A new repository is made on each resume; a success without a value binds a freshly built
        // page rather than leaving the previous data in place.
        launch {
            when (val result = ActivitiesRepository().getVipsMembership()) {
                is RequestResult.Success -> bindPage(result.value ?: VipsMembershipPage())
                is RequestResult.Error -> ToastUtil.showToast(this@VipsMembershipActivity, result.exception.message)
            }
        }
    }

    private fun bindPage(page: VipsMembershipPage) {
        // Cards are set with setVipInfoList, and the card tap above reads them back by position
        // with getVipInfo.
        cardAdapter.setVipInfoList(page.vipInfoList)
        benefitAdapter.setNewData(page.benefitList)
        categoryAdapter.setNewData(page.vipLibraryCategoryList)
        bookAdapter.setNewData(page.recommendBookList)
        // GONE removes the heading from the layout when its list is empty, and the next bind shows
        // it again once the list has items.
        findViewById<View>(R.id.categoryTitleView).visibility = if (page.vipLibraryCategoryList.isEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.bookTitleView).visibility = if (page.recommendBookList.isEmpty()) View.GONE else View.VISIBLE
    }
}
