/*
 * Loads the bulk-buy options and the user's coins into a bottom sheet, then buys in two taps. The
 * first tap on buy asks the server to confirm the selected option and shows its message; the
 * second tap buys that same option. confirmedItem links the two taps. Picking another option
 * clears it, so a changed choice needs a fresh confirmation. Errors go through showError, which
 * toasts the message; for the not-enough-coins code it also opens recharge and closes the sheet.
 * The hosting activity hears the outcome only if it implements BuyListener.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.http.CDHttpException
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.BulkBuyInfo
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.BulkBuyDialogListAdapter
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.launch

/**
 * Buys several chapters at once, from the given chapter on: the server's options (how many
 * chapters, for how many coins), then its confirmation, then the purchase. Without enough coins
 * the purchase is refused and recharge opens.
 */
class BulkBuyDialogFragment : BottomDialogFragment() {

    /** Told when a purchase ends; the host implements it. */
    interface BuyListener {
        fun onPurchaseResult(bookId: String, isSuccess: Boolean)
    }

    private val repository by lazy { BookRepository() }
    /**
     * These three are read from the arguments in doOnViewCreated and are empty when missing. from
     * is later passed to recharge as its source.
     */
    private var bookId = ""
    private var chapterId = ""
    private var from = ""
    /**
     * Set in doOnViewCreated, before any click can reach onBuyClick or the item listener.
     */
    private lateinit var listAdapter: BulkBuyDialogListAdapter
    private lateinit var contentView: TextView
    private lateinit var buyBtn: TextView
    /** the option whose confirmation is shown; a second tap on buy buys it */
    private var confirmedItem: BulkBuyInfo? = null

    override fun getLayoutResId(): Int = R.layout.fragment_dialog_bulk_buy

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        bookId = arguments?.getString("bookId") ?: ""
        chapterId = arguments?.getString("chapterInfo") ?: ""
        from = arguments?.getString("from") ?: ""
        // The adapter is told the reader's night mode so it can match the reading screen.
        listAdapter = BulkBuyDialogListAdapter(arguments?.getBoolean("nightMode") ?: false)
        listAdapter.setOnItemClickListener { _, _, position ->
            listAdapter.setSelectedPosition(position)
            // Changing the option restarts the two-tap flow: the button goes back from confirm to
            // buy.
            confirmedItem = null
            buyBtn.setText(R.string.buy_dialog_buy)
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = listAdapter
        }
        contentView = view.findViewById(R.id.contentView)
        buyBtn = view.findViewById(R.id.buyBtn)
        buyBtn.setOnClickListener { onBuyClick() }
        view.findViewById<View>(R.id.closeBtn).setOnClickListener { dismiss() }
        val balanceView = view.findViewById<TextView>(R.id.balanceCoinView)
        launch {
            when (val result = repository.getBulkBuyInfo(bookId, chapterId)) {
                is RequestResult.Success -> {
                    // A success with no body leaves the sheet empty, with nothing selected.
                    val page = result.value ?: return@launch
                    balanceView.text = getString(R.string.buy_dialog_balance, page.userCoins.toString())
                    contentView.text = page.freeMessage
                    listAdapter.setNewData(page.bulkBuyInfoList)
                    // With no default option, indexOfFirst passes -1.
                    listAdapter.setSelectedPosition(page.bulkBuyInfoList.indexOfFirst { it.isDefault })
                }
                is RequestResult.Error -> showError(result.exception)
            }
        }
    }

    private fun onBuyClick() {
        // With nothing selected, the tap does nothing.
        val item = listAdapter.selectedItem ?: return
        launch {
            // A tap on an option that is not yet confirmed only asks for confirmation. The
            // comparison uses BulkBuyInfo's equals.
            if (confirmedItem != item) {
                when (val result = repository.requestBulkBuyConfirmInfo(bookId, chapterId, item.autoId)) {
                    is RequestResult.Success -> {
                        confirmedItem = item
                        // The confirmation message replaces the free message. A null message
                        // leaves the view empty.
                        contentView.text = result.value?.content?.message
                        buyBtn.setText(R.string.confirm)
                    }
                    is RequestResult.Error -> showError(result.exception)
                }
                return@launch
            }
            // Reached only on a second tap with the confirmed option still selected.
            when (val result = repository.bulkBuyAfterConfirmed(bookId, chapterId, item.autoId)) {
                is RequestResult.Success -> {
                    ToastUtil.showToast(context, R.string.buy_success)
                    (activity as? BuyListener)?.onPurchaseResult(bookId, true)
                    dismiss()
                }
                is RequestResult.Error -> {
                    // For the not-enough-coins code, showError has already opened recharge and
                    // dismissed the sheet before the host hears false.
                    showError(result.exception)
                    (activity as? BuyListener)?.onPurchaseResult(bookId, false)
                }
            }
        }
    }

    private fun showError(error: Exception) {
        // Only a non-blank message is toasted; other errors show nothing but can still open
        // recharge below.
        if (!error.message.isNullOrBlank()) ToastUtil.showToast(context, error.message!!)
        // 10011: not enough coins
        if (error is CDHttpException && error.errorCode == 10011) {
            PayBizManager.startRecharge(activity, source = from)
            dismiss()
        }
    }

    companion object {
        /**
         * chapterInfo is stored under the key that doOnViewCreated reads back as the chapter id.
         */
        fun newInstance(bookId: String, chapterInfo: String, nightMode: Boolean, from: String) =
            BulkBuyDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putString("chapterInfo", chapterInfo)
                    putBoolean("nightMode", nightMode)
                    putString("from", from)
                }
            }
    }
}
