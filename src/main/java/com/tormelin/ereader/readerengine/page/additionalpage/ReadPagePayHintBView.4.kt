package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.CommonGridSpaceItemDecoration
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.pay.CoinShopBundleCardBAdapter
import com.tormelin.ereader.pay.SpacesItemDecoration
import com.tormelin.ereader.ui.adapter.ReadPageHintRechargeCoinAdapter
import com.tormelin.ereader.ui.adapter.ReadPagePayHintBulkBuyAdapter
import com.tormelin.ereader.widget.bindItemClick
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Pay-hint view that builds the daily coin bundle pager, the coin shop row and the bulk-buy list.
 * Each setup method reads chapterPreviewPage, which is lateinit, so it must be assigned before any
 * setup runs or the read throws.
 */
class ReadPagePayHintBView(
    context: Context,
) : ReadPagePayHintBaseView(context) {


    // 批量购买相关
    private var hasBulkBuy = false
    private lateinit var bulkBuyAdapter: ReadPagePayHintBulkBuyAdapter
    private var autoBuyCheckView: ImageView? = null


    private var coinShopItems = ArrayList<CoinShopItem>()


    private val mCoinRecyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
    }
    private val mReadPageHintRechargeCoinAdapter by lazy { ReadPageHintRechargeCoinAdapter() }


    private var svipCardInfo: SVIPCardInfo? = null

    // 支付方式
    private var paymentTypeInfo: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    // 章节预览信息
    private lateinit var chapterPreviewPage: ChapterPreviewPage

    // 每日金币礼包卡片
    private var dailyCoinsBundleCards = ArrayList<DailyCoinsBundleBCardInfo>()
    private val mDailyCoinsBundleAdapter by lazy { CoinShopBundleCardBAdapter() }
    private var isDailyCoinsBundleShown = false

    private var autoBuyOpen = false

    fun setupDailyCoinsBundle() {
        val previewInfo = chapterPreviewPage.previewInfo
        val shopInfo = previewInfo.newShopInfo
        // With no shop info or no cards, the whole bundle group is hidden and no adapter or pager
        // is configured.
        if (shopInfo == null || dailyCoinsBundleCards.isEmpty()) {
            findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility = View.GONE
            return
        }

        findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility = View.VISIBLE

        mDailyCoinsBundleAdapter.setItemClickListener(object : CoinShopBundleCardBAdapter.CardActionListener {
            override fun onCardClick(adapter: CoinShopBundleCardBAdapter, view: View, position: Int) {
                val item = adapter.getItem(position) ?: return
                when (view.id) {
                    R.id.giftContentViewGroup,
                    R.id.illustrateIconView -> {
                        val extParams = hashMapOf<String, Any?>(
                            "modulename" to "阅读半屏页",
                            "type" to 4,
                            "bookname" to bookInfo.name,
                            "bookid" to bookInfo.id,
                            "chapterid" to chapterInfo.chapter.id,
                            "itemcount" to item.price,
                            "moduleid" to UserManager.userGroupType
                        )
                        // The two tappable areas of a card report different positions. Both then
                        // open the same gift view.
                        if (view.id == R.id.illustrateIconView) {
                            extParams["position"] = 50230100L
                        } else {
                            extParams["position"] = 50230200L
                        }
                        SensorsDataHelper.reportCDClick(extParams)
                        LiveEventBus.get<DailyCoinsBundleBCardInfo>("readPageShowDailyCoinsBundleGiftView").post(item)
                    }
                    R.id.rootView -> {
                        SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                        // The pay source passed on is 101 for fixed-price chapters, otherwise -1.
                        // The coin shop items and the coin-shop footer use the same rule.
                        val isFixedPriceBuy = chapterPreviewPage.isFixedPriceBuy()
                        payWithItem(
                            item.code,
                            PayRequestItem(item.id, item.itemId, item.shopItemId.toString(), item.price.toString(), "", "0", shopInfo.paySource ?: "", item.payCustomData),
                            paymentTypeInfo,
                            if (isFixedPriceBuy) 101 else -1,
                            "rechargeExtParamCoinBundle"
                        )
                    }
                }
            }

            // chapterInfo is lateinit, and reading it unassigned throws. The countdown can end
            // before it is set, so the index is posted only when it exists.
            override fun onCountdownEnd() {
                if (::chapterInfo.isInitialized) {
                    LiveEventBus.get<Any>("readPageRechargeItemCountdownFinished").post(chapterInfo.chapterIndex)
                }
            }
        })

        findViewById<ViewPager2>(R.id.dailyCoinsBundleViewPager).apply {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // 禁用剪裁以显示两侧卡片边缘
            clipChildren = false
            // Keeps up to three pages on each side laid out, so the partly visible side cards are
            // drawn.
            offscreenPageLimit = 3

            adapter = mDailyCoinsBundleAdapter
            // ViewPager2's only child is its internal RecyclerView. Padding it with clipToPadding
            // off lets the neighbouring cards' edges show on both sides of the current card.
            val rv = getChildAt(0) as RecyclerView
            rv.clipToPadding = false
            rv.clipChildren = false
            rv.setPadding(paddingPx, 0, paddingPx, 0)
            // 卡片间距
            val pageMarginPx = DisplayUtil.dp2pxInt(context, 15f)
            val marginTransformer = SpacesItemDecoration(pageMarginPx)
            rv.addItemDecoration(marginTransformer)
        }
        // A single-card layout is used only when no card has isTla. With one isTla card the group
        // is 161 design units tall (70 + 12 + 79) instead of 152.
        val isSingleCard = !dailyCoinsBundleCards.any { it.isTla }
        findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).updateLayoutParams<ViewGroup.LayoutParams> {
            // Heights are given in units of a 360-based design size and converted to pixels, not
            // plain dp.
            height = DisplayUtil.dp2pxIntInStrictDesignSize(context, 360, if (isSingleCard) {
                152f
            } else {
                (70 + 12 + 79).toFloat()
            })
        }
        mDailyCoinsBundleAdapter.setItems(dailyCoinsBundleCards)
        findViewById<ViewPager2>(R.id.dailyCoinsBundleViewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Selection counts as shown, and sends exposure, only while the bundle is enabled.
                // Exposure is sent only for items flagged needExpose.
                if (isDailyCoinsBundleEnabled) {
                    markDailyCoinsBundleShown()
                    val item = mDailyCoinsBundleAdapter.getItem(position) ?: return
                    if (item.needExpose) {
                        LiveEventBus.get<List<String>>("readPagePayHintRechargeCoinItemExpose").post(listOf(item.costKey))
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

    }

    /**
     * This is a property initializer, so it runs during construction despite its position in the
     * file. The setup methods, which run after construction, always see the value.
     */
    private val paddingPx = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 16.0f)

    fun setupCoinShop() {
        val previewInfo = chapterPreviewPage.previewInfo
        val shopInfo = previewInfo.newShopInfo

        // Without shop info or items, the coin row is hidden and keeps whatever adapter it had
        // before.
        if (shopInfo == null || coinShopItems.isEmpty()) {
            findViewById<RecyclerView>(R.id.coinShopRecycleView).gone()
            return
        }
        mReadPageHintRechargeCoinAdapter.setNewData(coinShopItems)
        mReadPageHintRechargeCoinAdapter.setCountdownCallback(object : ReadPageHintRechargeCoinAdapter.CountdownCallback {
            override fun onCountdownEnd() {
                // Same guard as the bundle cards: no countdown event is posted until chapterInfo
                // has been assigned.
                if (::chapterInfo.isInitialized) {
                    LiveEventBus.get<Any>("readPageRechargeItemCountdownFinished").post(chapterInfo.chapterIndex)
                }
            }
        })
        mReadPageHintRechargeCoinAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as CoinShopItem
            val rechargeExtParam = ReadPagePayExtParamConfig.getRechargeCoinExtParam(context, shopInfo, item)
            // Video-ad items never start a payment; they only report the click and post the item.
            if (item.isWatchAdVideoItem()) {
                val positionArray = arrayOf(50280201, 50280202, 50280203)
                // watchVideoIndex is 1-based: 1, 2 and 3 map to the three positions. Any other
                // index, such as 0 or 4, falls back to 50280203.
                SensorsDataHelper.reportCDClick("position" to positionArray.getOrElse(item.watchVideoIndex - 1) { 50280203 } )
                LiveEventBus.get<CoinShopItem>("readPagePayViewVideoItemClicked")
                    .broadcast(item.cloneValue())
            } else {
                payWithItem(
                    item.code,
                    PayRequestItem(item.id, item.itemId, item.shopItemId.toString(), item.price.toString(), "", "0", shopInfo.paySource ?: "", item.payCustomData),
                    paymentTypeInfo,
                    if (chapterPreviewPage.isFixedPriceBuy()) {
                        101
                    } else {
                        -1
                    },
                    rechargeExtParam,
                )
            }
        }

        // Existing footers are removed first, so calling this setup again yields at most one
        // coin-shop footer.
        mReadPageHintRechargeCoinAdapter.removeAllFooterView()
        if (shopInfo.shopEntranceIsShow) {
            // The parent is passed only so the footer gets matching layout params. attachToRoot is
            // false because the adapter adds the view itself.
            val footerView = LayoutInflater.from(context).inflate(R.layout.read_page_hint_recharge_coin_foot_view, findViewById(R.id.coinShopRecycleView), false)
            autoBuyCheckView = footerView.findViewById(R.id.coinShopGotoBtn)
            if (mReadBookControl.isNightStyle()) {
                autoBuyCheckView?.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_goto_coin_shop_night_bg)
                autoBuyCheckView?.setImageResource(R.drawable.read_page_pay_hint_recharge_goto_coin_shop_arrow_night_icon)
            } else {
                autoBuyCheckView?.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_goto_b_bg)
                autoBuyCheckView?.setImageResource(R.drawable.read_page_pay_hint_coin_shop_goto_arrow_icon)
            }
            autoBuyCheckView?.throttleClick({
                SensorsDataHelper.reportCDClick(hashMapOf<String, Any?>(
                    "position" to 50270100L,
                    "modulename" to "阅读半屏页",
                    "bookname" to bookInfo.name,
                    "bookid" to bookInfo.id,
                    "chapterid" to chapterInfo.chapter.id,
                    "moduleid" to UserManager.userGroupType
                ))
                LiveEventBus.get<Int>("readPagePayHintShowCoinShopView").post(
                    if (chapterPreviewPage.isFixedPriceBuy()) {
                        101
                    } else {
                        -1
                    },
                )
            })
            mReadPageHintRechargeCoinAdapter.addFooterView(footerView, -1, LinearLayout.HORIZONTAL)
        }

        findViewById<RecyclerView>(R.id.coinShopRecycleView)?.apply {
            visible()
            adapter = mReadPageHintRechargeCoinAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addOnScrollListener(mCoinRecyclerViewScrollListener)
        }
    }

    fun setupBulkBuy() {
        bulkBuyAdapter = ReadPagePayHintBulkBuyAdapter()
        bulkBuyAdapter.bindItemClick({ adapter, view, position ->
            val item = bulkBuyAdapter.getItem(position)
            item?.let {
                SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                LiveEventBus.get<ChapterDiscountInfo>("readPagePayViewBulkBuy")
                    .post(it)
            }
        })

        findViewById<RecyclerView>(R.id.bulkBuyRecyclerView).apply {
            addItemDecoration(CommonGridSpaceItemDecoration(2, 14, 20))
            adapter = bulkBuyAdapter
        }
        val subList = chapterPreviewPage.discountInfoList
        // At most the first four discount entries are shown. With six entries, indices 0 to 3 are
        // used.
        if (subList.size > 4) {
            bulkBuyAdapter.setNewData(subList.subList(0, 4))
        } else {
            bulkBuyAdapter.setNewData(subList.toList())
        }
        updateAutoBulkBuyView()

        findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).setOnClickListener { view ->
            onAutoBulkBuyClick(view)
        }
    }

}
