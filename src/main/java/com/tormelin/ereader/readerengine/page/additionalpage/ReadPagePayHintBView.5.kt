package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.PaymentCorrespondingSkuItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.jeremyliao.liveeventbus.LiveEventBus

class ReadPagePayHintBView : ReadPagePayHintBaseView {

    private var svipCardInfo: SVIPCardInfo? = null
    private var hasPaymentSelected = false
    private var chapterPreviewPage: ChapterPreviewPage? = null
    private var chapterInfo: ReadPageChapterInfo? = null
    private var bookInfo: ReadPageBookInfo? = null

    private lateinit var viewCache2: MutableMap<Int, View>
    private fun updateAutoBulkBuyView() {
        // 0 shows the option unchecked, 1 shows it checked, and 2 or any other value hides the
        // whole group.
        when (chapterPreviewPage!!.autoBulkBuyStatus) {
            0 -> {
                findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.autoBulkBuyCheckboxView).isSelected = false
            }
            1 -> {
                findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.autoBulkBuyCheckboxView).isSelected = true
            }
            2 -> {
                findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).visibility = View.GONE
            }
            else -> {
                findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).visibility = View.GONE
            }
        }
    }


    /**
     * Inflated into this view, so initView must run afterwards for findViewById to reach the
     * children.
     */
    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context)
            .inflate(com.tormelin.ereader3.en.R.layout.read_page_pay_hint_b_view, this)
        initView()
    }


    /**
     * Exposure counts only while the card is visible; a hidden card sends nothing.
     */
    private fun reportSvipCardExposure() {
        if (findViewById<ConstraintLayout>(R.id.svipCardGroupView).visibility != View.VISIBLE) {
            return
        }
        chapterPreviewPage!!.previewInfo.newShopInfo?.svipItem?.let {
            SensorsDataHelper.reportCDExposure(chapterPreviewPage!!.previewInfo.newShopInfo!!.svipItem!!.cdTrackPosition)
        }
    }

    /**
     * Re-selecting the already selected payment returns early and does not post another reload
     * event. An index outside 0..2 changes no checkmarks but is still stored and still triggers a
     * reload.
     */
    private fun selectPayment(index: Int) {
        if (index == 0 && findViewById<ImageView>(R.id.payment1SelectView).isSelected) {
            return
        }
        if (index == 1 && findViewById<ImageView>(R.id.payment2SelectView).isSelected) {
            return
        }
        if (index == 2 && findViewById<ImageView>(R.id.payment3SelectView).isSelected) {
            return
        }
        when (index) {
            0 -> {
                findViewById<ImageView>(R.id.payment1SelectView).isSelected = true
                findViewById<ImageView>(R.id.payment2SelectView).isSelected = false
                findViewById<ImageView>(R.id.payment3SelectView).isSelected = false
            }
            1 -> {
                findViewById<ImageView>(R.id.payment1SelectView).isSelected = false
                findViewById<ImageView>(R.id.payment2SelectView).isSelected = true
                findViewById<ImageView>(R.id.payment3SelectView).isSelected = false
            }
            2 -> {
                findViewById<ImageView>(R.id.payment1SelectView).isSelected = false
                findViewById<ImageView>(R.id.payment2SelectView).isSelected = false
                findViewById<ImageView>(R.id.payment3SelectView).isSelected = true
            }
        }
        // Both the stored index and the reload event drive the page refresh; the checkmarks above
        // only change the visible state.
        bookInfo!!.choosePaymentIndex = index
        LiveEventBus.get("readPageReloadData")
            .post(Unit)
    }


    /**
     * The view's tag must be a String action. Any other tag, or a null tag, throws on the cast and
     * is only logged.
     */
    private fun onItemClick(v: View) {
        try {
            val get = v.tag as String
            // Fixed-price chapters pass the extra 101 argument; all others use the default form.
            if (chapterPreviewPage!!.isFixedPriceBuy) {
                handleNdAction(
                    get,
                    101
                )
            } else {
                handleNdAction(
                    get
                )
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }


    /**
     * Only the card on the pager's current page is reported. A null item at that position skips
     * the report.
     */
    private fun reportDailyCoinsBundleExposure() {
        if (findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility != View.VISIBLE) {
            return
        }
        val item = getMDailyCoinsBundleAdapter().getItem(
            findViewById<ViewPager2>(
                R.id.dailyCoinsBundleViewPager
            ).currentItem
        )
            ?: return
        val listOf = listOf(item.cdTrackPosition)
        SensorsDataHelper.reportCDExposure(50230000L, listOf)
        // The reward exposure is sent only when the card has at least one extra reward.
        item.extCardRewards?.takeIf {
            it.isNotEmpty()
        }?.let {
            val attributeHashMap = HashMap<String, Any?>()
            attributeHashMap["position"] = 50230200L
            attributeHashMap["modulename"] = "\u9605\u8bfb\u534a\u5c4f\u9875"
            attributeHashMap["type"] = 4
            attributeHashMap["bookname"] = bookInfo!!.name
            attributeHashMap["bookid"] = bookInfo!!.id
            attributeHashMap["chapterid"] = chapterInfo!!.chapter.id
            attributeHashMap["itemcount"] = item.price
            attributeHashMap["moduleid"] = UserManager.userGroupType
            SensorsDataHelper.reportCDExposureWithMapToSingleList(50230200L, attributeHashMap)
        }
    }

    /**
     * Nothing is reported when the balance already covers the chapter or the list is GONE. An
     * INVISIBLE list still reports.
     */
    private fun reportCoinShopExposure() {
        if (chapterPreviewPage!!.isMoneyEnough) {
            return
        }
        if (findViewById<RecyclerView>(R.id.coinShopRecycleView).visibility == View.GONE) {
            return
        }
        // Deferred with post so item exposure runs on a later message, after layout currently
        // pending for the list.
        post {
            reportCoinShopItemsExposure(this)
        }
        // The entrance is reported only when the shop info exists and marks the entrance as shown,
        // independent of the item report above.
        val newShopInfo = chapterPreviewPage!!.previewInfo.newShopInfo ?: return
        if (newShopInfo.shopEntranceIsShow) {
            val attributeHashMap = HashMap<String, Any?>()
            attributeHashMap["position"] = 50270100L
            attributeHashMap["modulename"] = "\u9605\u8bfb\u534a\u5c4f\u9875"
            attributeHashMap["bookname"] = bookInfo!!.name
            attributeHashMap["bookid"] = bookInfo!!.id
            attributeHashMap["chapterid"] = chapterInfo!!.chapter.id
            attributeHashMap["moduleid"] = UserManager.userGroupType
            SensorsDataHelper.reportCDExposure(attributeHashMap)
        }
    }

    private var paymentTypeInfo = PaymentTypeInfo(isUnspecified = true)
    private var coinShopItems: ArrayList<CoinShopItem> = arrayListOf()
    private var dailyCoinsBundleCards: ArrayList<DailyCoinsBundleBCardInfo> = arrayListOf()

    /**
     * Rebuilds the coin shop, daily bundle and SVIP lists for the current payment type. For each
     * entry the first SKU whose code matches the payment code wins; with no match the entry is
     * kept and only its code is replaced.
     */
    private fun refreshShopData() {
        val aShopInfo = chapterPreviewPage!!.previewInfo.newShopInfo ?: return
        coinShopItems.clear()
        for (itemRaw in aShopInfo.itemList) {
            var correspondingSkuItem: PaymentCorrespondingSkuItem? = null
            // Entries priced below the payment type's minimum are dropped. For example, with
            // minMoney 4.99 an item priced 1.99 never reaches the adapter.
            if (paymentTypeInfo.minMoney > itemRaw.price) {
                continue
            }
            for (skuItem in itemRaw.correspondingSkuItemList) {
                if (skuItem.code == paymentTypeInfo.code) {
                    correspondingSkuItem = skuItem
                    break
                }
            }
            val coinShopItem = if (correspondingSkuItem == null) {
                itemRaw.copy(code = paymentTypeInfo.code)
            } else {
                itemRaw.copy(
                    id = correspondingSkuItem.id,
                    code = correspondingSkuItem.code,
                    itemId = correspondingSkuItem.itemId,
                    tips = correspondingSkuItem.tip,
                    shopPayType = correspondingSkuItem.shopPayType,
                    discountTips = correspondingSkuItem.percentage,
                    deduction = correspondingSkuItem.extStr
                )
            }
            coinShopItems.add(coinShopItem)
        }
        dailyCoinsBundleCards.clear()
        for (oItem in aShopInfo.newDailyCoinsBundleList) {
            var correspondingSkuItem: PaymentCorrespondingSkuItem? = null
            if (paymentTypeInfo.minMoney > oItem.price) {
                continue
            }
            for (skuItem in oItem.correspondingSkuItemList) {
                if (skuItem.code == paymentTypeInfo.code) {
                    correspondingSkuItem = skuItem
                    break
                }
            }
            val coinShopItem = if (correspondingSkuItem == null) {
                oItem.copy(code = paymentTypeInfo.code)
            } else {
                oItem.copy(
                    id = correspondingSkuItem.id,
                    itemId = correspondingSkuItem.itemId,
                    code = correspondingSkuItem.code
                )
            }
            dailyCoinsBundleCards.add(coinShopItem)
        }
        // Cleared before the early returns so a card from an earlier payment type is not kept when
        // the SVIP item is now absent or too cheap.
        svipCardInfo = null
        if (aShopInfo.svipItem == null) {
            return
        }
        if (paymentTypeInfo.minMoney > aShopInfo.svipItem!!.price) {
            return
        }
        var correspondingSkuItem: PaymentCorrespondingSkuItem? = null
        for (item in aShopInfo.svipItem!!.correspondingSkuItemList) {
            if (item.code == paymentTypeInfo.code) {
                correspondingSkuItem = item
                break
            }
        }
        val paymentItem = if (correspondingSkuItem == null) {
            aShopInfo.svipItem!!.copy(code = paymentTypeInfo.code)
        } else {
            aShopInfo.svipItem!!.copy(
                itemId = correspondingSkuItem.itemId,
                btnString = correspondingSkuItem.btnString,
                specialPrice = correspondingSkuItem.subTitle,
                svipType = correspondingSkuItem.svipType,
                code = correspondingSkuItem.code
            )
        }
        svipCardInfo = paymentItem
    }

    override fun setTextSizeScale(scale: Float) {
        if (findViewById<ReadPagePayHintWatchAdProgressView>(R.id.watchAdTaskBtn).visibility == View.VISIBLE) {
            findViewById<ReadPagePayHintWatchAdProgressView>(R.id.watchAdTaskBtn).setProgress(scale)
        }
    }


    /**
     * Exposure flags are updated before refreshShopData so the adapters get lists rebuilt
     * afterwards. The SVIP item is stamped whenever it still needs exposure. Shop and bundle items
     * are stamped only when their costKey appears in payHintTextList.
     */
    override fun setHintTexts(payHintTextList: ArrayList<String>) {
        val newShopInfo = chapterPreviewPage!!.previewInfo.newShopInfo ?: return
        newShopInfo.svipItem?.takeIf {
            it.needExpose
        }?.let {
            it.lastUpdateTime = System.currentTimeMillis()
            it.needExpose = false
        }
        for (item in newShopInfo.itemList) {
            if (!item.needExpose) {
                continue
            }
            if (!payHintTextList.contains(item.costKey)) {
                continue
            }
            item.needExpose = false
            item.lastUpdateTime = System.currentTimeMillis()
        }
        for (oItem in newShopInfo.newDailyCoinsBundleList) {
            if (!oItem.needExpose) {
                continue
            }
            if (!payHintTextList.contains(oItem.costKey)) {
                continue
            }
            oItem.needExpose = false
            oItem.lastUpdateTime = System.currentTimeMillis()
        }
        // Depends on paymentTypeInfo, so the lists reflect whichever payment type is current at
        // this call.
        refreshShopData()
        refreshSVIPCardCountdown()
        getMReadPageHintRechargeCoinAdapter().setNewData(coinShopItems)
        getMDailyCoinsBundleAdapter().setNewData(dailyCoinsBundleCards)
    }

}
