package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.pay.CoinShopBundleCardBAdapter
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.ui.adapter.ReadPageHintRechargeCoinAdapter
import com.tormelin.ereader.ui.adapter.ReadPagePayHintBulkBuyAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.AdMobAdsUtils

class ReadPagePayHintBView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : ReadPagePayHintBaseView(context, attributeSet, defStyleAttr) {
    private var autoBuyCheckView: ImageView? = null
    private var isAutoBuyNextChapter = false
    private var isDailyCoinsBundleShown = false
    private var hasBulkBuy = false
    private var svipCardInfo: SVIPCardInfo? = null
    private var hasPaymentSelected = false
    private var bulkBuyAdapter: ReadPagePayHintBulkBuyAdapter? = null
    /**
     * refresh() reads these three lateinit fields, so they must be assigned before it runs, or the
     * read throws UninitializedPropertyAccessException.
     */
    private lateinit var chapterPreviewPage: ChapterPreviewPage
    private lateinit var chapterInfo: ReadPageChapterInfo
    private lateinit var bookInfo: ReadPageBookInfo
    var viewCache2: MutableMap<Int, View> = LinkedHashMap()
    private var paymentTypeInfo: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)
    private val mReadPageHintRechargeCoinAdapter by lazy {
        ReadPageHintRechargeCoinAdapter()
    }
    private var coinShopItems = arrayListOf<CoinShopItem>()
    private var dailyCoinsBundleCards = arrayListOf<DailyCoinsBundleBCardInfo>()
    private val mDailyCoinsBundleAdapter by lazy {
        CoinShopBundleCardBAdapter()
    }
    private val coinShopBUser = UserInitGroupUtil.getCoinShopBUser()
    private val mCoinRecyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
    }

    /**
     * Each cast below throws if its id is missing from this view's layout, since a null result
     * cannot be cast to a non-null view type.
     */
    override fun onUnbindLifecycle() {
        (findCachedViewById(R.id.svipCardCountdownView) as SimpleCountdownView).stopCountdown()
        mDailyCoinsBundleAdapter.setItemClickListener(null)
        (findCachedViewById(R.id.dailyCoinsBundleViewPager) as ViewPager2).adapter = null
        (findCachedViewById(R.id.coinShopRecycleView) as RecyclerView).removeOnScrollListener(
            mCoinRecyclerViewScrollListener
        )
        mReadPageHintRechargeCoinAdapter.setCountdownCallback(null)
    }

    override fun isAutoBuyNextChapterChecked(): Boolean {
        // The answer comes from the check view's selected state, not from the isAutoBuyNextChapter
        // field.
        return (findCachedViewById(R.id.autoBuyNextChapterView) as ImageView).isSelected
    }

    override fun refreshTheme() {
        applyTheme()
    }

    override fun onPageHidden() {
    }

    override fun handleTouch(f: Float, f1: Float, event: MotionEvent): Boolean {
        return false
    }

    override fun getClickableView(): ArrayList<View> {
        val clickableViewList = arrayListOf<View>(
            findCachedViewById(R.id.refreshBtn) as FrameLayout,
            findCachedViewById(R.id.unlockChapterByCouponBtn) as TextView,
            findCachedViewById(R.id.watchVideoAdBtn) as LinearLayout,
            findCachedViewById(R.id.watchAdTaskBtn) as ReadPagePayHintWatchAdProgressView,
            findCachedViewById(R.id.payment1View) as LinearLayout,
            findCachedViewById(R.id.payment2View) as LinearLayout,
            findCachedViewById(R.id.payment3View) as LinearLayout,
            findCachedViewById(R.id.payBtn) as TextView,
            findCachedViewById(R.id.payOptionsGroupView) as LinearLayout,
            findCachedViewById(R.id.footLink1Btn) as TextView,
            findCachedViewById(R.id.footLink2Btn) as TextView,
            findCachedViewById(R.id.footLink3Btn) as TextView,
            findCachedViewById(R.id.autoBuyNextChapterGroupView) as LinearLayout,
            findCachedViewById(R.id.autoBulkBuyGroupView) as LinearLayout,
        ).apply { autoBuyCheckView?.let { add(it) }}
        if (hasBulkBuy) {
            val recyclerView = findCachedViewById(R.id.bulkBuyRecyclerView) as RecyclerView
            // childCount covers only the rows currently attached, so rows scrolled out of view are
            // not in the list until it is built again.
            for (i in 0 until recyclerView.childCount) {
                recyclerView.getChildAt(i)?.let { clickableViewList.add(it) }
            }
        }
        return clickableViewList
    }

    override fun refresh() {
        // Serial rules: a normal watch-ad gets 2, a multi-task ad keeps 1, a point-task ad gets 3,
        // and any other task type gets 0. It is only reported when the ad is valid.
        var serial = 1
        // Set to true on every refresh, whether or not any bundle cards are present.
        isDailyCoinsBundleShown = true

        val previewAd = chapterPreviewPage.previewAd
        if (previewAd != null && previewAd.isAdValid) {
            if (previewAd.isNormalWatchAdType) {
                serial = 2
            } else {
                if (previewAd.isWatchAdTaskTypeMulti) {
                    // multi-task ads keep serial 1
                } else if (previewAd.isWatchAdTaskTypePoint) {
                    serial = 3
                } else {
                    serial = 0
                }
            }

            val map = HashMap<String, Any?>()
            map["position"] = 50330000L
            map["modulename"] = "rewardAd"
            map["type"] = 6
            map["serial"] = serial
            SensorsDataHelper.reportCDExposure(map)

            AdMobAdsUtils.adsExposureReport(
                "admob_enter_scene",
                "07",
                "screen_half_reward"
            )
        }

        // Exactly one of these two exposures is sent per refresh. Only the not-enough-money event
        // carries "source".
        if (chapterPreviewPage.isMoneyEnough) {
            val map = HashMap<String, Any?>()
            map["position"] = 50250000L
            map["modulename"] = "阅读半屏页"
            map["bookname"] = bookInfo.name
            map["bookid"] = bookInfo.id
            map["chapterid"] = chapterInfo.chapter.id
            map["moduleid"] = UserManager.userGroupType
            SensorsDataHelper.reportCDExposure(map)
        } else {
            val map = HashMap<String, Any?>()
            map["position"] = 50270000L
            map["modulename"] = "阅读半屏页"
            map["bookname"] = bookInfo.name
            map["bookid"] = bookInfo.id
            map["chapterid"] = chapterInfo.chapter.id
            map["moduleid"] = UserManager.userGroupType
            map["source"] = chapterPreviewPage.userGroup
            SensorsDataHelper.reportCDExposure(map)
        }

        reportSvipCardExposure()
        reportDailyCoinsBundleExposure()
        reportCoinShopExposure()

        if (isAutoBuyNextChapter) {
            SensorsDataHelper.reportCDExposure(50400000L)
        }

        // Posted so the visibility check runs on a later turn of the main thread, not inside
        // refresh itself.
        postVisibleExposure()

        refreshSVIPCardCountdown()

        mReadPageHintRechargeCoinAdapter.notifyDataSetChanged()

        mDailyCoinsBundleAdapter.notifyDataSetChanged()
    }

    fun postVisibleExposure() {
        post { reportVisibleExposure(this) }
    }

    // Looks a child view up once and keeps it for later calls.
    fun findCachedViewById(id: Int): View? {
        var view = viewCache2[id]
        if (view == null) {
            view = findViewById<View>(id)
            // A null lookup is not cached, so an absent id is searched for again on every call.
            if (view != null) {
                viewCache2[id] = view
            }
        }
        return view
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
