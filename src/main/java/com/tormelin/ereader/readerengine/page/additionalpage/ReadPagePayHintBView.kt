package com.tormelin.ereader.readerengine.page.additionalpage

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.ImageRequest
import coil.size.ViewSizeResolver
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.ChapterPreviewNewShopInfo
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.ui.adapter.ReadPagePayHintBulkBuyAdapter
import com.tormelin.ereader.util.ExposureUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.ArrayList

/**
 * Pay hint page that offers recharge coin items, an SVIP card, daily coin bundle cards and payment
 * options, and reports which of them are exposed.
 */
class ReadPagePayHintBView(context: Context) : ReadPagePayHintBaseView(context) {

    private var isAutoBuyNextChapter: Boolean = false
    private var isDailyCoinsBundleShown: Boolean = false
    private var hasBulkBuy: Boolean = false
    private var svipCardInfo: SVIPCardInfo? = null
    private var hasPaymentSelected: Boolean = false
    private var bulkBuyAdapter: ReadPagePayHintBulkBuyAdapter? = null
    private var chapterPreviewPage: ChapterPreviewPage? = null
    private var chapterInfo: ReadPageChapterInfo? = null
    private var bookInfo: ReadPageBookInfo? = null
    var paymentTypeInfo: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)
    private val mReadPageHintRechargeCoinAdapter: ReadPageHintRechargeCoinAdapter by lazy {
        ReadPageHintRechargeCoinAdapter(CDApplication.CONTEXT)
    }
    private var coinShopItems: ArrayList<CoinShopItem> = ArrayList()

    //每日币值捆绑卡
    private var dailyCoinsBundleCards: ArrayList<DailyCoinsBundleBCardInfo> = ArrayList()
    private val mDailyCoinsBundleAdapter: CoinShopBundleCardBAdapter by lazy {
        CoinShopBundleCardBAdapter(CDApplication.CONTEXT)
    }

    private val paddingPx = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 16f)

    /**
     * Read once when the view is built, so later changes to the user are not reflected.
     */
    private val isCoinShopBUser: Boolean = UserManager.user?.isCoinShopBUser ?: false

    // Reports the visible coin shop items once scrolling has stopped
    private val mCoinRecyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val coinShopRecycleView = findViewById<RecyclerView>(R.id.coinShopRecycleView)
                if (coinShopRecycleView != null && coinShopRecycleView.visibility == View.VISIBLE) {
                    val positions = ExposureUtil.getVisiblePositions(coinShopRecycleView)
                    val exposeKeys = ArrayList<String>()
                    val trackPositions = ArrayList<String>()
                    for (position in positions) {
                        // Positions past the adapter data are skipped. Only items flagged
                        // needExpose add a cost key, but every item adds its track position.
                        val item = mReadPageHintRechargeCoinAdapter.data.getOrNull(position) ?: continue
                        if (item.needExpose) {
                            exposeKeys.add(item.costKey)
                        }
                        trackPositions.add(item.cdTrackPosition)
                    }
                    if (exposeKeys.isNotEmpty()) {
                        LiveEventBus.get<Any>("readPagePayHintRechargeCoinItemExpose").post(exposeKeys)
                    }
                    // While the list is visible this reports even when trackPositions is empty.
                    SensorsDataHelper.reportCDExposure(50220000L, trackPositions)
                }
            }
        }
    }

    private var autoBuyCheckView: ImageView? = null

    /**
     * Property initializers declared above run before this, so the listener and padding already
     * exist during inflation.
     */
    init {
        inflateLayout(context)
    }

    private fun onRechargeCoinItemClick(shopInfo: ChapterPreviewNewShopInfo?, position: Int) {
        // A click on a position outside the adapter data is ignored.
        val item = mReadPageHintRechargeCoinAdapter.data.getOrNull(position) ?: return
        ReportManager.reportEvent("ClickNewRechargeItem", HashMap(), 2)
        SensorsDataHelper.reportCDClick(item.cdTrackPosition)
        // Needs chapterPreviewPage to be set. Fixed price chapters send buy type 101, all others
        // -1.
        val buyType = if (chapterPreviewPage!!.isFixedPriceBuy) 101 else -1
        payWithItem(
            item.code,
            PayRequestItem(
                item.id,
                item.itemId,
                item.shopItemId.toString(),
                item.price.toString(),
                "",
                "0",
                shopInfo?.paySource ?: "",
                item.payCustomData
            ),
            paymentTypeInfo,
            buyType,
            ""
        )
    }

    private fun postAutoBulkBuyStatus() {
        // Needs chapterPreviewPage to be set.
        LiveEventBus.get<Any?>("readPageUpdateAutoBulkBuyStatus").post(chapterPreviewPage!!.autoBulkBuyStatus)
    }

    private fun toggleAutoBuyNextChapter() {
        val autoBuyNextChapterView = findViewById<ImageView>(R.id.autoBuyNextChapterView)
        // Only the view's selected state is flipped here. isAutoBuyNextChapter is left as it is.
        autoBuyNextChapterView.isSelected = !autoBuyNextChapterView.isSelected
    }

    // Posts the cost keys of the SVIP card, visible coin items and current daily bundle that need exposure
    private fun reportRechargeItemExpose() {
        // Any failure, such as a view missing from the layout, drops the whole report instead of
        // crashing.
        try {
            val exposeKeys = ArrayList<String>()
            if (findViewById<ConstraintLayout>(R.id.svipCardGroupView).visibility == View.VISIBLE) {
                if (svipCardInfo != null && svipCardInfo!!.needExpose) {
                    exposeKeys.add(svipCardInfo!!.costKey)
                }
            }
            for (position in ExposureUtil.getVisiblePositions(findViewById<RecyclerView>(R.id.coinShopRecycleView))) {
                val item = mReadPageHintRechargeCoinAdapter.data.getOrNull(position)
                if (item != null && item.needExpose) {
                    exposeKeys.add(item.costKey)
                }
            }
            // Only the bundle card on the current pager page counts as exposed.
            if (findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility == View.VISIBLE) {
                val info = mDailyCoinsBundleAdapter.getCardInfo(
                    findViewById<ViewPager2>(R.id.dailyCoinsBundleViewPager).currentItem
                )
                if (info != null && info.needExpose) {
                    exposeKeys.add(info.costKey)
                }
            }
            if (exposeKeys.isNotEmpty()) {
                LiveEventBus.get<Any>("readPagePayHintRechargeCoinItemExpose").post(exposeKeys)
            }
        } catch (_: Exception) {
        }
    }

    private fun reportCoinShopExposure() {
        try {
            // Nothing is reported while there are no coin shop items.
            if (!coinShopItems.isNullOrEmpty()) {
                val trackPositions = ArrayList<String>()
                for (position in ExposureUtil.getVisiblePositions(findViewById<RecyclerView>(R.id.coinShopRecycleView))) {
                    // The list positions are looked up in coinShopItems, so this list must be in
                    // the same order as the coin list's items.
                    val item = coinShopItems.getOrNull(position) ?: continue
                    trackPositions.add(item.cdTrackPosition)
                }
                SensorsDataHelper.reportCDExposure(50220000L, trackPositions)
            }
        } catch (_: Exception) {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showRulePopup(anchor: View, rule: String?) {
        // A null or blank rule shows no popup.
        if (rule.isNullOrBlank()) return
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        // This is the distance from the anchor's right edge to the screen's right edge. Screen
        // 1080, anchor x 900 and width 60 give 120. It is used as right padding so the popup text
        // ends under the anchor's right edge.
        val contentLeft = DisplayUtil.getScreenWidth(anchor.context) - location[0] - anchor.width
        val view =
            LayoutInflater.from(anchor.context)
                .inflate(com.tormelin.ereader3.en.R.layout.pop_window_svip_card_view, null, false)
        view.setPadding(0, 0, contentLeft, 0)
        val pop = PopupWindow(
            view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        view.findViewById<TextView>(com.tormelin.ereader3.en.R.id.ruleView).text = rule
        pop.showAsDropDown(anchor)
    }


    private fun bindPaymentOption(
        index: Int,
        container: View,
        selectView: ImageView,
        imageView: ImageView,
        tipView: TextView,
        info: PaymentTypeInfo?
    ) {
        // A null option hides its container and clears its selection and image, so no state from
        // an earlier bind remains.
        if (info == null) {
            container.visibility = GONE
            selectView.isSelected = false
            imageView.setImageDrawable(null)
        } else {
            container.visibility = VISIBLE
            container.setOnClickListener {
                selectPayment(index)
            }
            // Needs bookInfo to be set. The option shows as selected when its index is the book's
            // chosen payment index.
            selectView.isSelected = bookInfo!!.choosePaymentIndex == index
            if (info.tip.isNullOrBlank()) {
                tipView.visibility = GONE
            } else {
                tipView.visibility = VISIBLE
                tipView.text = info.tip
            }
            imageView.tag = info.imgUrl
            var imgWidth = 0
            var imgHeight = 0
            try {
                // The image URL may carry its pixel size as a "size" query value of width|height,
                // such as size=120|40. A missing or malformed value leaves both at 0.
                val size = Uri.parse(info.imgUrl).getQueryParameter("size")
                if (!size.isNullOrBlank()) {
                    val wh = size.split("|")
                    imgWidth = wh[0].toInt()
                    imgHeight = wh[1].toInt()
                }
            } catch (_: Exception) {
            }
            val lp = imageView.layoutParams
            // The image keeps its aspect ratio at the fixed layout height. With a height of 60 and
            // size=120|40, the width is 60 / 40 * 120 = 180. Without a usable size it falls back
            // to a square.
            if (imgWidth > 0 && imgHeight > 0) {
                lp.width = (lp.height * 1F / imgHeight * imgWidth).toInt()
            } else {
                lp.width = lp.height
            }
            val request = ImageRequest.Builder(imageView.context)
                .data(info.imgUrl)
                .size(ViewSizeResolver(imageView))
                .target(ImageViewLoadCallback(imageView))
                .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(false)
                .build()
            Coil.imageLoader(imageView.context).enqueue(request)
        }
    }
}
