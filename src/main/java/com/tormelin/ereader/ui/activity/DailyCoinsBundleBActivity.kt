/*
 * Shows a daily coins bundle purchase page. It reads the launch extras and asks the view model for
 * the page, then binds each successful result into the title, the subscription hint, the marquee,
 * the payment-method list, the horizontal bundle cards and the rules. The raw `cards` from the
 * page are filtered against `selectedPayment` into `displayCards`, which is what the bundle
 * adapter shows, and choosing another payment method reruns that filter. Tapping a card that is
 * not bought starts payment with request code 298765. The page is requested again when that
 * request returns, when a bundle countdown ends, and the view model is asked to refresh on a
 * `rechargeSuccess` event. Visible cards are reported to analytics and sent to the view model as
 * exposed; the view model's answer clears their `needExpose` flags and rebuilds the list.
 */
package com.tormelin.ereader.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import state.ResourceState
import app.tracking.pageload.PageLoadReporter
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.ActiveCardInfo
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.DailyCoinsBundleBInfo
import com.tormelin.ereader.model.DailyCoinsBundlePage
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.MarqueeMsg
import com.tormelin.ereader.model.PaymentCorrespondingSkuItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.DailyCoinsBundleBListAdapter
import com.tormelin.ereader.ui.adapter.DailyCoinsBundleBPaymentListAdapter
import com.tormelin.ereader.ui.adapter.DailyCoinsBundleBRulesAdapter
import com.tormelin.ereader.ui.adapter.SubscribedBundleListAdapter
import com.tormelin.ereader.ui.fragment.DailyCoinsBundleGiftDialogFragment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.viewmodel.DailyCoinsBundleViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.web.ServiceContactListener
import com.tormelin.ereader.web.SpanClickTagHandler
import com.tormelin.ereader3.en.R
import com.gongwen.marqueen.MarqueeView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.util.HashMap

/**
 * Acts as its own `View.OnClickListener`, so `hasSubscribedContentView` and the three underlined
 * legal links all go through `onClick`.
 */
class DailyCoinsBundleBActivity : BaseBusActivity(), View.OnClickListener {

    companion object {
        /**
         * When `activity` is null, nothing is started. The extra keys written here are the ones
         * `doOnCreated` reads back, where a missing `rechargeTarget` becomes -1.
         */
        fun start(
            activity: Activity?,
            from: String?,
            bookId: String?,
            sendId: String?,
            rechargeTarget: Int
        ) {
            activity?.apply {
                val intent = Intent(this, DailyCoinsBundleBActivity::class.java).apply {
                    putExtra("from", from)
                    putExtra("bookId", bookId)
                    putExtra("sendId", sendId)
                    putExtra("rechargeTarget", rechargeTarget)
                }
                startActivity(intent)
            }
        }
    }

    /**
     * `startTime` is stamped in `doOnCreated` and read once in `onResume`. `hasReportedLoadTiming`
     * makes that timing report happen only once per instance, even though `onResume` runs many
     * times.
     */
    private var startTime = 0L
    private var hasReportedLoadTiming = false
    private lateinit var rulesRecyclerView: RecyclerView
    private lateinit var marqueeView: MarqueeView<LinearLayout, MarqueeMsg>
    private lateinit var marqueeViewGroup: ViewGroup
    private lateinit var paymentRecyclerView: RecyclerView
    private lateinit var paymentGroupView: ViewGroup
    private lateinit var freeCoinsTipView: TextView
    private lateinit var bundleRecyclerView: RecyclerView
    private lateinit var hasSubscribedContentView: TextView
    private lateinit var notSubscribedHintView: TextView
    private lateinit var cardTitleView: TextView
    private lateinit var cardInfoViewGroup: ViewGroup
    private lateinit var progressDialog: SimpleProgressDialog

    private var fromSource = ""
    private var bookId = ""
    /**
     * Stays -1 when the extra is absent, and is passed unchanged to `PayBizManager.payByType`.
     */
    private var rechargeTarget = -1

    /**
     * `cards` is the page's unfiltered list, and `displayCards` is the filtered list shown by
     * `bundleListAdapter`. `filterCards` clears and refills `displayCards` in place, so every
     * change to it must be followed by `setNewData(displayCards)`.
     */
    private var cards = ArrayList<DailyCoinsBundleBCardInfo>()
    private var paymentList = ArrayList<PaymentTypeInfo>()
    private var displayCards = ArrayList<DailyCoinsBundleBCardInfo>()
    /**
     * Starts as an unspecified payment, and goes back to it whenever a page arrives with no
     * payment list; `filterCards` reads its `code` and `minMoney`.
     */
    private var selectedPayment = PaymentTypeInfo(isUnspecified = true)

    private val viewModel: DailyCoinsBundleViewModel by lazy {
        getViewModel(DailyCoinsBundleViewModel::class.java)
    }
    /**
     * Both keep their empty defaults until the first successful `bindPage`, so a tap on the
     * subscribed view before then finds no active cards and shows no popup.
     */
    private var page = DailyCoinsBundlePage()
    private var bundleInfo = DailyCoinsBundleBInfo()
    private val bundleListAdapter by lazy { DailyCoinsBundleBListAdapter() }
    private val paymentListAdapter by lazy { DailyCoinsBundleBPaymentListAdapter() }
    private val rulesAdapter by lazy { DailyCoinsBundleBRulesAdapter() }

    override fun getLayoutResId(): Int = R.layout.activity_daily_coins_bundle_b

    override fun initSystemBar() {
        val color = Color.parseColor("#fafafa")
        setupCommonSystemBar(color)
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // Taken before any view setup, so the load timing reported in `onResume` covers all of
        // `doOnCreated`.
        startTime = System.currentTimeMillis()
        fromSource = intent?.getStringExtra("from") ?: ""
        bookId = intent?.getStringExtra("bookId") ?: ""
        rechargeTarget = intent?.getIntExtra("rechargeTarget", -1) ?: -1
        findViewById<View>(R.id.backBtn).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        cardTitleView = findViewById(R.id.cardTitleView)
        cardInfoViewGroup = findViewById(R.id.cardInfoViewGroup)
        notSubscribedHintView = findViewById(R.id.notSubscribedHintView)
        hasSubscribedContentView = findViewById<TextView>(R.id.hasSubscribedContentView)
        hasSubscribedContentView.setOnClickListener(this)
        freeCoinsTipView = findViewById(R.id.freeCoinsTipView)
        paymentGroupView = findViewById(R.id.paymentGroupView)
        paymentRecyclerView = findViewById(R.id.paymentRecyclerView)
        marqueeViewGroup = findViewById(R.id.marqueeViewGroup)
        marqueeView = findViewById(R.id.marqueeView)
        rulesRecyclerView = findViewById(R.id.rulesRecyclerView)

        // When a card's countdown runs out, the whole page is requested again so bought state and
        // prices come fresh from the view model.
        bundleListAdapter.setEndListener(object : DailyCoinsBundleBListAdapter.CountdownEndListener {
            override fun onCountdownEnd() {
                viewModel.requestPage(fromSource, bookId)
            }
        })
        // Both branches report a click with the card's price as `serial`. 40190300 marks the gift
        // area and 40190200 marks the card body, the same codes `reportExposure` uses.
        bundleListAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = bundleListAdapter.getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.giftContentViewGroup -> {
                    DailyCoinsBundleGiftDialogFragment.newInstance(false, item)
                        .show(supportFragmentManager, "dailyCoinsBundleGiftDialogFragment")
                    val bundle = HashMap<String, Any>()
                    bundle["position"] = 40190300L
                    bundle["serial"] = item.price
                    SensorsDataHelper.reportCDClick(bundle)
                }

                R.id.rootView -> {
                    val bundle = HashMap<String, Any>()
                    bundle["position"] = 40190200L
                    bundle["serial"] = item.price
                    SensorsDataHelper.reportCDClick(bundle)
                    // The click is reported before this check, so taps on bought cards are still
                    // counted but never start a payment.
                    if (item.hasBuy) return@setOnItemChildClickListener
                    // The request code 298765 is the one `onActivityResult` waits for. The `id`,
                    // `itemId` and `code` come from the displayed copy, which `filterCards` has
                    // already swapped to the SKU that matches `selectedPayment`.
                    PayBizManager.payByType(
                        this,
                        298765,
                        item.code,
                        PayRequestItem(
                            item.id,
                            item.itemId,
                            item.shopItemId.toString(),
                            item.price.toString(),
                            "",
                            "0",
                            page.paySource,
                            item.payCustomData
                        ),
                        selectedPayment,
                        rechargeTarget,
                        "rechargeExtParamCoinBundle",
                        fromSource,
                        bookId
                    )
                }
            }
        }
        bundleRecyclerView = findViewById(R.id.bundleRecyclerView)
        bundleRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@DailyCoinsBundleBActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = bundleListAdapter
        }

        // Choosing a payment method moves the selection marker, then refilters and rebinds the
        // cards, because price limits and SKU ids depend on the method.
        paymentListAdapter.setOnItemClickListener { adapter, view, position ->
            paymentListAdapter.getItem(position)?.let { item ->
                paymentListAdapter.setSelectedPosition(position)
                selectedPayment = item
                filterCards()
                bundleListAdapter.setNewData(displayCards)
            }
        }
        paymentRecyclerView.adapter = paymentListAdapter
        paymentRecyclerView.setHasFixedSize(true)
        rulesRecyclerView.adapter = rulesAdapter

        // The HTML string is parsed with `SpanClickTagHandler`. A click whose type is 1 opens the
        // store's subscription-management URL from server config, and nothing happens when that
        // URL is null or blank.
        val contractSpan = Html.fromHtml(resources.getString(R.string.auto_renewal_content_hint), null, SpanClickTagHandler(object : ServiceContactListener {
            override fun onContactClick(view: View?, type: Int) {
                if (type == 1) {
                    //跳转订阅管理页
                    val manageUrl = ServerConfigManager.getServerConfig().googlePlaySubscriptionManagerUrl
                    if (!manageUrl.isNullOrBlank()) {
                        CDWebViewActivity.start(this@DailyCoinsBundleBActivity, manageUrl)
                    }
                }
            }
        }))
        // `LinkMovementMethod` is what makes the clickable spans respond to taps. `isFocusable =
        // false` is set before it.
        findViewById<TextView>(R.id.autoRenewalContentView).apply {
            text = contractSpan
            isFocusable = false
            movementMethod = LinkMovementMethod.getInstance()
        }

        findViewById<TextView>(R.id.termsOfServiceView).apply {
            // Assigning `paint.flags` replaces every existing flag with underline alone, which is
            // why anti-aliasing is switched back on in the next line; the same pair is repeated
            // for the other two links.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            setOnClickListener(this@DailyCoinsBundleBActivity)
        }

        findViewById<TextView>(R.id.privacyPolicyView).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            setOnClickListener(this@DailyCoinsBundleBActivity)
        }

        findViewById<TextView>(R.id.autoRenewalAgreementView).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            setOnClickListener(this@DailyCoinsBundleBActivity)
        }
        // In Simplified Chinese only, the auto-renewal title, text and agreement link are hidden;
        // Traditional Chinese keeps them.
        if (CDConfigs.isChineseLanguage && !CDConfigs.isTraditionalChinese) {
            findViewById<View>(R.id.autoRenewalContentTitleView).visibility = View.GONE
            findViewById<View>(R.id.autoRenewalContentView).visibility = View.GONE
            findViewById<View>(R.id.autoRenewalAgreementView).visibility = View.GONE
        }

        // Observers are registered before the first `requestPage` below, so the first page state
        // and any recharge events reach this activity.
        startObserving()

        // The dialog is dismissed by the first `pageState` emission of any kind, so a failed load
        // also removes it.
        progressDialog = SimpleProgressDialog(this)
        progressDialog.show()

        PageLoadReporter.chargeBonusPending = true
        // The helper passes visible adapter positions of `bundleRecyclerView`. Each callback first
        // reports analytics for those positions, then asks the view model to mark the cards that
        // still need exposing.
        RecyclerViewExposureHelper(bundleRecyclerView, 1, object : RecyclerViewExposureHelper.ExposureCallback {
            override fun onExposure(visibleItems: ArrayList<Int>) {
                reportExposure(visibleItems)
                exposeCards(visibleItems)
            }
        }, this)

        viewModel.requestPage(fromSource, bookId)

        // PV 上报
        SensorsDataHelper.reportCDExposure(40190000L)
    }

    override fun onResume() {
        super.onResume()
        // Measures from `doOnCreated` to the first resume. Later resumes are skipped by the flag.
        if (!hasReportedLoadTiming) {
            hasReportedLoadTiming = true
            val loadTiming = System.currentTimeMillis() - startTime
            SensorsDataHelper.reportPageViewLoadTiming(40000012L, loadTiming)
        }
    }

    override fun onStart() {
        super.onStart()
        // Flipping resumes only while the marquee is shown with more than one message.
        if (marqueeViewGroup.visibility == View.VISIBLE && marqueeView.childCount > 1) {
            marqueeView.startFlipping()
        }
    }

    override fun onStop() {
        // Flipping is stopped before `super.onStop()` and only while the marquee is shown;
        // `bindPage` stops it itself when hiding the marquee.
        if (marqueeViewGroup.visibility == View.VISIBLE) {
            marqueeView.stopFlipping()
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any return from the payment flow started with 298765 reloads the page, whatever
            // `resultCode` is, so bought state reflects what the server now says.
            298765 -> {
                viewModel.requestPage(fromSource, bookId)
            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        val view = v ?: return
        when (view.id) {
            R.id.hasSubscribedContentView -> {
                if (bundleInfo.activeCards.isNullOrEmpty()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    return
                }
                showSubscribedPopup(cardInfoViewGroup, bundleInfo.activeCards)
                SensorsDataHelper.reportCDClickPosition(40190100L)
            }
            R.id.termsOfServiceView -> {
                CDWebViewActivity.start(this, AppBizUtils.getTermsOfServiceUrl2())
            }
            R.id.privacyPolicyView -> {
                CDWebViewActivity.start(this, AppBizUtils.getPrivacyPolicyUrl2())
            }
            R.id.autoRenewalAgreementView -> {
                CDWebViewActivity.start(this, AppBizUtils.getAutoRenewalAgreementUrl2())
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)

    }

    private fun startObserving() {
        // A successful recharge asks the view model to refresh the page; `pageState` then carries
        // the new data into `bindPage`.
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java).observe(this) {
            viewModel.refreshAfterRecharge(fromSource, bookId)
        }

        LiveEventBus.get("rechargeFailed", LocalRechargeResult::class.java).observe(this) {
        }

        LiveEventBus.get("rechargeCancel", LocalRechargeResult::class.java).observe(this) {
        }

        // Dismisses the progress dialog on every emission. Success binds non-null data, an error
        // shows a toast only for a non-blank message, and other states are ignored.
        viewModel.pageState.observe(this) { state ->
            progressDialog.dismiss()
            when (state) {
                is ResourceState.Success -> {
                    state.data?.let {
                        bindPage(it)
                    }
                }
                is ResourceState.ErrorState -> {
                    state.error?.let {
                        if (!it.message.isNullOrBlank()) ToastUtil.showToast(this, it.message!!)
                    }
                }
                else -> {}
            }
        }
        // Null or empty lists are ignored, so only real exposure results cause a rebuild.
        viewModel.exposedCardsLiveData.observe(this) {
            if (!it.isNullOrEmpty()) applyExposedCards(it)
        }
    }

    /**
     * Clears `needExpose` and stamps `lastUpdateTime` on each card whose `costKey` is in the list,
     * then refilters and rebinds. For example, with the list ["k1"] and cards k1 and k2 both
     * needing exposure, only k1 is cleared.
     */
    private fun applyExposedCards(list: ArrayList<String>) {
        cards.forEach {
            if (it.needExpose && list.contains(it.costKey)) {
                it.needExpose = false
                it.lastUpdateTime = System.currentTimeMillis()
            }
        }
        filterCards()
        bundleListAdapter.setNewData(displayCards)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showSubscribedPopup(anchor: View?, list: ArrayList<ActiveCardInfo>?) {
        if (list.isNullOrEmpty()) return
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_subscribed_bundle_view, null)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val bundleRv = contentView.findViewById<RecyclerView>(R.id.bundleRv)
        val adapter = SubscribedBundleListAdapter()
        adapter.setNewData(list)
        bundleRv.adapter = adapter
        bundleRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        popupWindow.isTouchable = true
        popupWindow.showAsDropDown(anchor)
    }

    /**
     * Replaces `page` and `bundleInfo` first, because the card click handler reads
     * `page.paySource` and `onClick` reads `bundleInfo.activeCards`. It then binds each section
     * from the same payload.
     */
    private fun bindPage(info: DailyCoinsBundlePage) {
        page = info
        bundleInfo = info.dailyCoinsBundleBInfo
        info.dailyCoinsBundleBInfo.title?.let {
            if (!it.isNullOrBlank()) cardTitleView.text = info.dailyCoinsBundleBInfo.title
        }

        // With no active cards, the plain hint shows with its subtitle, kept only when non-blank.
        // Otherwise the tappable subscribed view shows the subtitle as it is and opens the popup
        // of active cards.
        if (info.dailyCoinsBundleBInfo.activeCards.isNullOrEmpty()) {
            notSubscribedHintView.visibility = View.VISIBLE
            hasSubscribedContentView.visibility = View.GONE
            info.dailyCoinsBundleBInfo.subTitle?.let {
                if (!it.isNullOrBlank()) notSubscribedHintView.text = info.dailyCoinsBundleBInfo.subTitle
            }
        } else {
            notSubscribedHintView.visibility = View.GONE
            hasSubscribedContentView.visibility = View.VISIBLE
            hasSubscribedContentView.text = info.dailyCoinsBundleBInfo.subTitle
        }

        // A new factory is built on every bind. Flipping starts only when it made more than one
        // view, matching the rule in `onStart`.
        if (info.dailyCoinsBundleBInfo.marquee.isNotEmpty()) {
            marqueeViewGroup.visibility = View.VISIBLE
            val factory = BundleMarqueeFactory(this, info.dailyCoinsBundleBInfo.signCardBundleInfoGain)
            factory.setData(info.dailyCoinsBundleBInfo.marquee)
            marqueeView.setMarqueeFactory(factory)
            if (factory.marqueeViews.size > 1) {
                marqueeView.startFlipping()
            }
        } else {
            marqueeView.stopFlipping()
            marqueeViewGroup.visibility = View.GONE
        }

        paymentList = info.paymentList
        cards = info.dailyCoinsBundleBInfo.cards

        // With no payment methods, the filter is skipped and every card is shown unchanged. With
        // one method the picker stays hidden but that method is still selected; with more the
        // picker is shown. Every bind resets the selection to position 0.
        if (paymentList.isNullOrEmpty()) {
            paymentGroupView.visibility = View.GONE
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
            displayCards.clear()
            displayCards.addAll(cards)
        } else {
            if (paymentList.size == 1) {
                paymentGroupView.visibility = View.GONE
            } else {
                if (paymentGroupView.visibility != View.VISIBLE) {
                    paymentGroupView.visibility = View.VISIBLE
                }
            }
            paymentListAdapter.setNewData(paymentList)
            paymentListAdapter.setSelectedPosition(0)
            selectedPayment = paymentList[0]
            filterCards()
        }

        bundleListAdapter.setNewData(displayCards)

        try {
            // The two leading spaces leave room for the icon. The `ImageSpan` covers only index 0,
            // so the first space is drawn as the drawable and the second stays as a gap. If
            // building the span throws, the plain string is shown instead.
            val span = SpannableString("  ${getString(R.string.daily_coins_bundle_diffworth_use)}")
            val drawable = resources.getDrawable(R.drawable.daily_coins_bundle_free_coins_tip_bg)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val imageSpan = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER)
            span.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            freeCoinsTipView.text = span
        } catch (e: Exception) {
            freeCoinsTipView.text = getString(R.string.daily_coins_bundle_diffworth_use)
        }

        for (card in displayCards) {
            if (card.hasBuy) {

            }
        }

        // Rules are hidden when the list is null or empty. Otherwise they are bound from
        // `bundleInfo`, which was set from this same `info` above.
        if (info.dailyCoinsBundleBInfo.dailyCoinsBundleRules.isNullOrEmpty()) {
            rulesRecyclerView.visibility = View.GONE
        } else {
            rulesRecyclerView.visibility = View.VISIBLE
            rulesAdapter.setNewData(bundleInfo.dailyCoinsBundleRules)
        }
    }

    /**
     * Collects the `costKey` of each visible card whose `needExpose` is still set, and skips
     * positions with no item. The view model is called only when at least one key was found.
     */
    private fun exposeCards(visibleItems: ArrayList<Int>) {
        val exposedTags = ArrayList<String>()
        val iterator = visibleItems.iterator()
        while (iterator.hasNext()) {
            val adapterItem = bundleListAdapter.getItem(iterator.next())
            if (adapterItem != null && adapterItem.needExpose) {
                exposedTags.add(adapterItem.costKey)
            }
        }
        if (exposedTags.isNotEmpty()) {
            viewModel.markExposed(exposedTags)
        }
    }

    /**
     * Each visible card gives a 40190200 entry. Only cards with non-empty `extCardRewards` also
     * give a 40190300 gift entry. For example, if the visible positions are [0, 1] and only card 1
     * has rewards, two card entries and one gift entry are sent.
     */
    private fun reportExposure(visibleItems: ArrayList<Int>) {
        val mapList = ArrayList<HashMap<String, Any>>()
        val giftMapList = ArrayList<HashMap<String, Any>>()
        val iterator = visibleItems.iterator()
        while (iterator.hasNext()) {
            val adapterItem = bundleListAdapter.getItem(iterator.next())
            if (adapterItem != null) {
                val map = HashMap<String, Any>()
                map["position"] = 40190200L
                map["serial"] = adapterItem.price
                mapList.add(map)

                if (adapterItem.extCardRewards.isNullOrEmpty()) continue
                val giftMap = HashMap<String, Any>()
                giftMap["position"] = 40190300L
                giftMap["serial"] = adapterItem.price
                giftMapList.add(giftMap)
            }
        }
        if (mapList.isNotEmpty()) {
            SensorsDataHelper.reportCDExposureWithMapList(40190200L, mapList)
        }
        if (giftMapList.isNotEmpty()) {
            SensorsDataHelper.reportCDExposureWithMapList(40190300L, giftMapList)
        }
    }

    /**
     * Rebuilds `displayCards` from `cards` for `selectedPayment`. Bought cards are always kept,
     * with only their `code` replaced. A card not yet bought is dropped when its price is below
     * the method's `minMoney`. Otherwise the first SKU with the same code supplies `id`, `itemId`
     * and `code`, and if there is none only `code` is replaced.
     */
    private fun filterCards() {
        displayCards.clear()
        cards.forEach {
            if (it.hasBuy) {
                displayCards.add(it.copy(code = selectedPayment.code))
            } else {
                // For example, with `minMoney` 5 a card priced 3 is left out, while a card priced
                // 5 or more passes on to the SKU lookup.
                if (selectedPayment.minMoney > it.price) return@forEach
                var current: PaymentCorrespondingSkuItem? = null
                for (item in it.correspondingSkuItemList) {
                    if (item.code == selectedPayment.code) {
                        current = item
                        break
                    }
                }
                displayCards.add(
                    if (current == null) it.copy(code = selectedPayment.code)
                    else it.copy(
                        id = current.id,
                        itemId = current.itemId,
                        code = current.code
                    )
                )
            }
        }
    }
}
