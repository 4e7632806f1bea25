package com.tormelin.ereader.ui.fragment

import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.pay.CoinShopBundleCardBAdapter
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.viewmodel.ReadPageRechargeDialogViewModel
import com.tormelin.ereader3.en.R

class ReadPageRechargeDialogFragment : BaseNoTitleDialogFragment() {

    override val layoutResId: Int
        get() = R.layout.fragment_dialog_read_page_recharge

    /**
     * Built directly on first access rather than through a ViewModel provider, so each fragment
     * instance gets its own, not one kept across recreation.
     */
    val mViewModel: ReadPageRechargeDialogViewModel by lazy {
        ReadPageRechargeDialogViewModel()
    }

    val mCardAdapter: CoinShopBundleCardBAdapter by lazy {
        CoinShopBundleCardBAdapter()
    }

    val mReadBookControl: ReadBookControl by lazy {
        ReadBookControl.getInstance()
    }
}
