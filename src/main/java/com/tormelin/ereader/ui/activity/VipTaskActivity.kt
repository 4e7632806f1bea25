/*
 * Shows one VIP reading task page fetched through ActivitiesRepository and lets the user open a
 * listed book or collect that book's reward. Every onResume calls loadPage, which stores the
 * result in page and binds the title, the HTML description and the book list. collectReward sends
 * the stored page's cfgId with the tapped book's id, and on success calls loadPage again so the
 * list shows the server's new state. A failure from either request shows the exception message as
 * a toast and leaves the screen as it was.
 */
package com.tormelin.ereader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.VipTaskPage
import com.tormelin.ereader.repository.ActivitiesRepository
import com.tormelin.ereader.ui.adapter.VipTaskRewardBookListAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.launch

/**
 * The VIP reading task: the books to read, each with its reward to collect once it may be
 * collected; a cover opens the book. Loaded again when shown after reading.
 */
class VipTaskActivity : BaseBusActivity() {

    companion object {
        fun start(activity: Activity?) {
            // A null activity starts nothing.
            activity ?: return
            activity.startActivity(Intent(activity, VipTaskActivity::class.java))
        }
    }

    private val repository = ActivitiesRepository()
    private val bookAdapter = VipTaskRewardBookListAdapter()
    /**
     * The last page loaded, starting as an empty page; collectReward reads its cfgId, so a reward
     * tap uses whichever page was bound most recently.
     */
    private var page = VipTaskPage()

    override fun getLayoutResId() = R.layout.activity_vip_task

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        bookAdapter.setOnItemChildClickListener { _, view, position ->
            val book = bookAdapter.getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                // Opens the detail link, or the online reading link when the detail link is blank
                // (empty or whitespace only).
                R.id.bookCoverView -> NdActionUtil.openAction(this, book.detailUrl.ifBlank { book.readOnlineUrl })
                R.id.collectRewardBtn -> collectReward(book.bookId.toString())
            }
        }
        findViewById<RecyclerView>(R.id.bookRecyclerView).adapter = bookAdapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so the page is fetched again each time the
        // screen comes back.
        loadPage()
    }

    private fun loadPage() {
        launch {
            when (val result = repository.getVipTask()) {
                is RequestResult.Success -> {
                    // A success with no value binds a freshly built empty page instead of keeping
                    // the old one.
                    page = result.value ?: VipTaskPage()
                    findViewById<TextView>(R.id.taskTitleView).text = page.title
                    // Html.fromHtml renders the markup in the description rather than showing the
                    // tags as text.
                    findViewById<TextView>(R.id.taskDescriptionView).text = Html.fromHtml(page.description)
                    bookAdapter.setNewData(page.bookList)
                }
                is RequestResult.Error -> ToastUtil.showToast(this@VipTaskActivity, result.exception.message)
            }
        }
    }

    private fun collectReward(bookId: String) {
        launch {
            when (val result = repository.collectVipTaskReward(page.cfgId, bookId)) {
                is RequestResult.Success -> {
                    ToastUtil.showToast(this@VipTaskActivity, result.description)
                    // Fetches the page again so the collected book's state comes from the server.
                    loadPage()
                }
                is RequestResult.Error -> ToastUtil.showToast(this@VipTaskActivity, result.exception.message)
            }
        }
    }
}
