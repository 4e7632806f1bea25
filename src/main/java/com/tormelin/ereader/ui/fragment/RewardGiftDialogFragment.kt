/*
 * A bottom dialog that lets the reader pick a gift and a count and send it to a book's author,
 * paying with coins, with points, or by watching an ad. Setup wires the views, subscribes to the
 * event bus and view model, shows a progress dialog and requests the page for bookId. Each
 * successful page replaces giftPage and runs bindView, which refills the gift grid, records, count
 * popup, author header and balances. The send button branches on the gift type, and the recharge,
 * ad-reward and send-result events feed back into a new page request. selectedGiftInfo and
 * selectedCountInfo are shared by every path and must be followed by updateSendButton.
 */
package com.tormelin.ereader.ui.fragment

import state.ResourceState
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Interpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.LocalSendRewardGiftResult
import com.tormelin.ereader.model.RewardGiftCountInfo
import com.tormelin.ereader.model.RewardGiftInfo
import com.tormelin.ereader.model.RewardGiftPage
import com.tormelin.ereader.model.SendRewardGiftResult
import com.tormelin.ereader.repository.biz.AppBizHandlerManager
import com.tormelin.ereader.ui.adapter.RewardGiftAdapter
import com.tormelin.ereader.ui.adapter.RewardGiftRecordAdapter
import com.tormelin.ereader.ui.widget.RewardCountPopupWindow
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.viewmodel.RewardDialogViewModel
import com.tormelin.ereader.widget.PageIndicatorView
import com.tormelin.ereader.widget.ScrollableEdgeRecyclerView
import com.tormelin.ereader.widget.pagergrid.PagerGridLayoutManager
import com.tormelin.ereader.widget.pagergrid.PagerGridSnapHelper
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject

class RewardGiftDialogFragment : BottomDialogFragment(), View.OnClickListener {

    companion object {
        /**
         * The fragment framework rebuilds fragments with the no-argument constructor, so bookId
         * set here survives recreation only through onSaveInstanceState and onCreate.
         */
        fun newInstance(fileId: String): RewardGiftDialogFragment {
            val dialogFragment = RewardGiftDialogFragment()
            dialogFragment.bookId = fileId
            return dialogFragment
        }
    }

    /**
     * Read once in doOnViewCreated and subtracted from the screen height in both the measurement
     * test and the seatView height.
     */
    private var statusBarHeight: Int = 0
    // 内容区域的测量高度
    private var recordHeightSum: Int = 0
    /**
     * Record list height applied last, or -1 when the list was hidden. It starts at 0, so the
     * first computed height always differs from it and is applied.
     */
    private var lastRecordHeight: Int = 0
    // 滚动的礼物记录脚标,每滚动一个就标记一下脚标
    private var scrollIndex = 0
    // 是否有空间展示3条礼物记录,为null时表示尚未测量
    private var shouldScrollRecord: Boolean? = null
    // 选择的礼物
    private var selectedGiftInfo: RewardGiftInfo? = null
    /**
     * Taken from countPopupWindow.currentItem after every count change. Its value multiplies the
     * gift price only for gifts that support editing the count, and 1 is used when it is null.
     */
    private var selectedCountInfo: RewardGiftCountInfo? = null
    // 自定义进度
    private lateinit var progressDialog: SimpleProgressDialog
    /**
     * Runs the record auto-scroll and the sending timeout. Both runnables are removed in
     * onDestroyView so they cannot touch views afterwards.
     */
    private val handler: Handler by lazy { Handler() }
    private var bookId: String = ""
    /**
     * 礼物打赏页数据
     */
    private var giftPage = RewardGiftPage()

    private val viewModel: RewardDialogViewModel by lazy {
        getViewModel(RewardDialogViewModel::class.java)
    }

    /**
     * Height of one record row. It is the distance of each auto-scroll and the unit for the list
     * height, for example 3 rows × 37dp.
     */
    private val scrollStepPx: Int = 37.dp

    // 礼物记录adapter
    private val giftRecordAdapter by lazy { RewardGiftRecordAdapter() }

    // 礼物列表layoutManager
    private val giftLayoutManager by lazy { PagerGridLayoutManager() }

    // 礼物adapter
    private val giftAdapter by lazy { RewardGiftAdapter() }

    // 打赏次数选择框
    private lateinit var countPopupWindow: RewardCountPopupWindow

    private val screenWidth by lazy { DisplayUtil.getScreenWidth(CDApplication.CONTEXT) }
    /**
     * Used both to decide how many record rows fit and to size seatView.
     */
    private val screenHeight by lazy { DisplayUtil.getScreenHeight(CDApplication.CONTEXT) }

    private lateinit var rootView: FrameLayout
    private lateinit var contentRootView: ConstraintLayout
    private lateinit var giftRecordRecyclerView: ScrollableEdgeRecyclerView
    private lateinit var headView: ImageView
    private lateinit var authorNameView: TextView
    private lateinit var authorSaidView: TextView
    private lateinit var authorTagView: TextView
    private lateinit var giftRecyclerView: RecyclerView
    private lateinit var pageIndicatorView: PageIndicatorView
    private lateinit var countGroupView: LinearLayout
    private lateinit var countTextView: TextView
    private lateinit var countImageView: ImageView
    private lateinit var sendGiftView: FrameLayout
    private lateinit var sendGiftTextView: TextView
    private lateinit var coinView: TextView
    private lateinit var pointsView: TextView
    private lateinit var editGroupView: FrameLayout
    private lateinit var inputNumberView: EditText
    private lateinit var confirmEditButton: TextView
    // 占位View, 当有record列表时是动态的
    private lateinit var seatView: FrameLayout

    /**
     * Kept as single instances so that removeCallbacks can cancel exactly the posts made with
     * them.
     */
    private val handleScrollRecord: Runnable = Runnable { autoScroll() }
    /**
     * Posted 5 s after sendGift starts. It is cancelled when a send result arrives or the view is
     * destroyed.
     */
    private val sendingTimeoutRunnable: Runnable = Runnable { showSendingToast() }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_reward_gift
    }

    /**
     * 收到礼物发送结果
     */
    private fun onSendRewardGiftResult(result: LocalSendRewardGiftResult) {
        // Cancels the 5s "still sending" tip so it cannot appear after the send has already
        // finished.
        handler.removeCallbacks(sendingTimeoutRunnable)
        // 发送成功时加载礼物动画
        if (result.sendSuccess) {
            // The view model loads the animation and emits on loadAnimationObservable, which opens
            // the success dialog. A failed send skips the animation but still refreshes.
            viewModel.handleLoadAnimation(result.gift)
        }
        // 重新拉下数据
        viewModel.getRewardGiftPageInfo(bookId)
    }

    /**
     * Reacts to the ad-reward event with the gift that is currently selected. If the selection was
     * cleared meanwhile, only the page is refreshed.
     */
    private fun onWatchAdRewardReported() {
        val giftInfo = selectedGiftInfo
        if (giftInfo != null) {
            // 加载礼物动画
            viewModel.handleLoadAnimation(giftInfo)
        }
        // 重新拉下数据
        viewModel.getRewardGiftPageInfo(bookId)
    }

    /**
     * The recharge result itself is not read. After a top-up, the send is retried with whatever
     * gift and count are selected at that moment.
     */
    private fun onRechargeSuccess(result: LocalRechargeResult) {
        // 发送礼物
        sendGift()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the id written by onSaveInstanceState. On a first creation the bundle is null
        // and the value from newInstance stays.
        savedInstanceState?.getString("bookId")?.let { bookId = it }
        // Must be called before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RewardGiftDialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("bookId", bookId)
    }

    /**
     * progressDialog and countPopupWindow are lateinit, so they are created first, before any
     * listener or observer can use them. The page request is sent last, after the observers are
     * attached.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        statusBarHeight = DisplayUtil.getStatusBarHeight(requireContext())
        progressDialog = SimpleProgressDialog(requireContext())
        countPopupWindow = RewardCountPopupWindow(requireContext())
        rootView = view.findViewById(R.id.rootView)
        contentRootView = view.findViewById(R.id.contentRootView)
        giftRecordRecyclerView = view.findViewById(R.id.giftRecordRecyclerView)
        view.findViewById<View>(R.id.closeBtn).setOnClickListener(this)
        headView = view.findViewById(R.id.headView)
        authorNameView = view.findViewById(R.id.authorNameView)
        authorSaidView = view.findViewById(R.id.authorSaidView)
        authorTagView = view.findViewById(R.id.authorTagView)
        giftRecyclerView = view.findViewById(R.id.giftRecyclerView)
        pageIndicatorView = view.findViewById(R.id.pageIndicatorView)
        countGroupView = view.findViewById(R.id.countGroupView)
        countGroupView.setOnClickListener(this)
        countTextView = view.findViewById(R.id.countTextView)
        countImageView = view.findViewById(R.id.countImageView)
        sendGiftView = view.findViewById(R.id.sendGiftView)
        sendGiftView.setOnClickListener(this)
        sendGiftTextView = view.findViewById(R.id.sendGiftTextView)
        coinView = view.findViewById(R.id.coinView)
        pointsView = view.findViewById(R.id.pointsView)
        view.findViewById<View>(R.id.outsideView).setOnClickListener(this)
        editGroupView = view.findViewById(R.id.editGroupView)
        inputNumberView = view.findViewById(R.id.inputNumberView)
        confirmEditButton = view.findViewById(R.id.confirmEditBtn)
        confirmEditButton.setOnClickListener(this)

        seatView = view.findViewById(R.id.seatView)

        // initView
        giftRecordRecyclerView.apply {
            // The user cannot drag the record list, so it moves only through autoScroll.
            setGestureScrollEnable(false)
            adapter = giftRecordAdapter
        }

        // 设置指示器点
        pageIndicatorView.setIndicatorItem(
            7.dp,
            intArrayOf(R.drawable.reward_gift_indicator_normal, R.drawable.reward_gift_indicator_selected),
            5.5f.dp
        )

        // 礼物item点击
        giftAdapter.setOnItemClickListener { _, _, position ->
            val giftInfo = giftAdapter.getItem(position) ?: return@setOnItemClickListener
            // 点击埋点
            SensorsDataHelper.reportCDClick(giftInfo.cdTrackPosition)
            // 判断下是否是点了相同的item
            val oldPosition = giftAdapter.getSelectedPosition()
            // Tapping the already selected gift deselects it, which hides the count group and
            // disables the send button in updateSendButton.
            if (oldPosition == position) {
                selectedGiftInfo = null
                giftAdapter.clearSelection()
            } else {
                selectedGiftInfo = giftInfo
                giftAdapter.setSelectedPosition(position)
            }
            // 切换礼物时重置打赏次数
            countPopupWindow.resetCustomCount()
            // After the reset the popup's current item is the default count, so the label shows
            // that count and not the one chosen for the previous gift.
            selectedCountInfo = countPopupWindow.currentItem
            // 每次点击item都更新下按钮文案状态
            updateSendButton()
        }

        // 设置PagerGridLayoutManager
        giftLayoutManager.apply {
            // 设置页面滚动监听
            setOnPageChangeListener(object : PagerGridLayoutManager.OnPageChangeListener {
                override fun onPageSelected(index: Int) {
                    pageIndicatorView.selectIndicator(index)
                }
            })
        }

        // 给礼物列表设置一个吸附帮助类
        PagerGridSnapHelper().attachToRecyclerView(giftRecyclerView)

        // 礼物列表
        giftRecyclerView.apply {
            // 先设置PagerGridLayoutManager再设置Adapter
            layoutManager = giftLayoutManager
            adapter = giftAdapter
        }

        // 礼物列表曝光
        RecyclerViewExposureHelper(
            giftRecyclerView,
            1,
            object : RecyclerViewExposureHelper.ExposureCallback {
                override fun onExposure(itemPositions: ArrayList<Int>) {
                    // Positions are resolved against giftPage.giftList, the same list that
                    // bindView gives to giftAdapter.
                    viewModel.reportGiftListExposure(giftPage.giftList, itemPositions)
                }
            }, viewLifecycleOwner
        )

        // 选择打赏次数监听
        countPopupWindow.apply {
            setListener(object : RewardCountPopupWindow.OnCountSelectedListener {
                override fun onCountSelected(countInfo: RewardGiftCountInfo, position: Int) {
                    // Type 1 is the custom entry. It opens the input panel, prefilled with the
                    // last custom value if one is set, and the count is committed only in
                    // confirmEditCount. Any other type is a preset that is applied at once.
                    if (1 == countInfo.type) {
                        // 输入框展示
                        editGroupView.visibility = View.VISIBLE
                        if (0 != countInfo.value) {
                            val content = countInfo.value.toString()
                            inputNumberView.setText(content)
                            inputNumberView.setSelection(content.length)
                        } else {
                            inputNumberView.setText("")
                        }
                        // 延迟弹出软键盘
                        inputNumberView.postDelayed({
                            inputNumberView.isFocusable = true
                            inputNumberView.isFocusableInTouchMode = true
                            CommonUtil.showInputMethodForce(inputNumberView)
                        }, 500)
                    } else {
                        countPopupWindow.selectPosition(position)
                        selectedCountInfo = countPopupWindow.currentItem
                        // 每次选择次数都更新下按钮文案状态
                        updateSendButton()
                    }
                }
            })
        }
        // Puts back the up arrow, undoing the down arrow set when the popup is opened from
        // countGroupView.
        countPopupWindow.setOnDismissListener {
            resetCountArrow()
        }
        // The keyboard's Done key goes through the same validation as the confirm button.
        inputNumberView.setOnEditorActionListener { _, actionId, _ ->
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                confirmEditCount()
                return@setOnEditorActionListener true
            }
            false
        }
        inputNumberView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Blank or whitespace-only text disables the button. Text that is not a number
                // still passes here and is rejected by confirmEditCount.
                confirmEditButton.isEnabled = !s.isNullOrBlank()
            }
        })

        // Both buttons start disabled until a gift is selected or text is typed.
        sendGiftView.isEnabled = false
        confirmEditButton.isEnabled = false

        // 订阅数据和事件
        observeLiveEvents()
        observeViewModel()

        // 展示默认进度框
        showProgressDialog()
        // 请求数据
        viewModel.getRewardGiftPageInfo(bookId)
        // 曝光埋点
        val sensorData = HashMap<String, Any>()
        // Reports that this dialog was shown, tagged with the book id.
        sensorData["position"] = 50801000L
        sensorData["bookid"] = bookId
        SensorsDataHelper.reportCDExposure(sensorData)
    }

    /**
     * Clears the shared sending flag on AppBizHandlerManager and cancels both pending runnables
     * before the views go away.
     */
    override fun onDestroyView() {
        // 重置礼物发送状态
        AppBizHandlerManager.sendingRewardGift = false
        handler.removeCallbacks(handleScrollRecord)
        handler.removeCallbacks(sendingTimeoutRunnable)
        dismissProgressDialog()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.let { window ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
            }
            // 软键盘弹出时调整布局大小
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

    }

    private fun observeLiveEvents() {
        // The observers are bound to viewLifecycleOwner, so they stop with the view and not with
        // the fragment.
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").observe(viewLifecycleOwner, { result ->
            onRechargeSuccess(result as LocalRechargeResult)
        })
        LiveEventBus.get<Any>("watchRewardAdReportSuccessTargetRewardGift").observe(viewLifecycleOwner, {
            onWatchAdRewardReported()
        })
        LiveEventBus.get<LocalSendRewardGiftResult>("sendRewardGiftResult").observe(viewLifecycleOwner, { result ->
            onSendRewardGiftResult(result as LocalSendRewardGiftResult)
        })
    }

    private fun observeViewModel() {
        // Every emission, Loading included, hides the progress dialog before the state is handled.
        viewModel.rewardGiftPageObservable.observe(viewLifecycleOwner, { result ->
            dismissProgressDialog()
            when (result) {
                is ResourceState.Loading -> {

                }
                is ResourceState.Success -> {
                    // A Success without data keeps the old page. The selection is cleared here and
                    // bindView then takes it back from the adapter after new data is set.
                    val page = result.data ?: return@observe
                    giftPage = page
                    selectedGiftInfo = null
                    selectedCountInfo = null
                    // 页面数据显示
                    bindView()
                }
                is ResourceState.ErrorState -> {
                    val error = result.error ?: return@observe
                    // 有错误信息时提示
                    val message = error.message
                    // Errors without a message are silent. The dialog closes only when no gifts
                    // were loaded yet, for example when the first request fails. A failed refresh
                    // after a send keeps the old page on screen.
                    if (!message.isNullOrBlank()) {
                        ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, message)
                        // 当前已经请求的数据是空的时才关闭当前弹窗
                        if (giftPage.giftList.isNullOrEmpty()) {
                            dismiss()
                        }
                    }
                }
            }
        })
        // Reply to getRewardGiftChargeInfo. Its ndAction opens the payment screen, and a null
        // reply only hides the progress dialog.
        viewModel.giftChargeObservable.observe(viewLifecycleOwner, { chargeInfo ->
            dismissProgressDialog()
            chargeInfo ?: return@observe
            // 拉起支付界面
            NdActionUtil.handleAction(activity, chargeInfo.ndAction)
        })
        // The success dialog combines the sent gift with the author picture and nickname from the
        // page currently held.
        viewModel.loadAnimationObservable.observe(viewLifecycleOwner, { result ->
            dismissProgressDialog()
            // 打开礼物赠送动画
            val rewardSentGiftSuccessDialogFragment = RewardGiftSendSuccessDialogFragment.newInstance(
                SendRewardGiftResult(
                    result.gift.giftIcon,
                    result.gift.giftEffect,
                    giftPage.authorInfo.img,
                    giftPage.authorInfo.nick
                ),
                result.animationFilePath
            )
            rewardSentGiftSuccessDialogFragment.show(
                parentFragmentManager,
                "rewardSentGiftSuccessDialogFragment"
            )
        })
    }

    /**
     * Rebuilds the whole dialog from giftPage. The scroll runnable is cancelled and the index
     * reset first, so no scroll from the old records runs against the new ones.
     */
    private fun bindView() {
        // 重置脚标
        scrollIndex = 0
        // 清空handler数据
        handler.removeCallbacks(handleScrollRecord)
        giftRecordRecyclerView.removeAllViews()
        // 设置礼物记录数据
        giftRecordAdapter.setRecords(giftPage.giftRecordList)
        // 首次显示时等布局测量完成后再确定记录列表的展示方式
        if (shouldScrollRecord == null) {
            // Heights are known only after layout, so the first bind waits for a pre-draw. The
            // listener removes itself so it runs once, and returning false cancels that frame
            // because the record list is resized right after.
            contentRootView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    contentRootView.viewTreeObserver.removeOnPreDrawListener(this)
                    try {
                        val measuredHeight = contentRootView.measuredHeight
                        recordHeightSum = measuredHeight
                        // 屏幕高度足够再展示3条记录时为true
                        shouldScrollRecord = screenHeight >= measuredHeight + statusBarHeight + scrollStepPx * 3
                        updateRecordListLayout()
                    } catch (e: Exception) {
                    }
                    return false
                }
            })
        } else {
            // 每次页面展示中需要带刷新下布局
            updateRecordListLayout()
        }

        // 更新礼物数据
        giftAdapter.setNewData(giftPage.giftList)

        // 礼物超过一页时显示指示器
        if (1 < giftLayoutManager.getTotalPageCount()) {
            pageIndicatorView.visibility = View.VISIBLE
            // 设置指示器总数量
            pageIndicatorView.setIndicatorCount(giftLayoutManager.getTotalPageCount())
        } else {
            pageIndicatorView.visibility = View.GONE
        }
        // 设置次数列表数据
        countPopupWindow.setCountData(giftPage.giftCountList)

        val author = giftPage.authorInfo
        // Coil shows the default head while loading, after an error, and as fallback when
        // author.img is null.
        val imageLoader: ImageLoader = Coil.imageLoader(headView.context)
        val request = ImageRequest.Builder(headView.context)
            .data(author.img)
            .target(headView)
            .placeholder(R.drawable.default_user_head)
            .error(R.drawable.default_user_head)
            .fallback(R.drawable.default_user_head)
            .build()
        imageLoader.enqueue(request)
        authorNameView.text = author.nick
        authorSaidView.text = author.subTitle
        authorTagView.text = author.tag
        // 设置余额信息
        coinView.text = giftPage.coinsBalance.toString()
        // Both balances are also the limits that updateSendButton and the send click compare the
        // total price against.
        pointsView.text = giftPage.pointsBalance.toString()
        selectedGiftInfo = giftAdapter.getSelectedItem()
        val selectedPosition = giftAdapter.getSelectedPosition()
        // -1 means nothing is selected. Otherwise the grid is scrolled to the selected gift 200 ms
        // later, so a refresh keeps its page in view.
        if (selectedPosition != -1) {
            giftRecyclerView.postDelayed({
                giftLayoutManager.scrollToPosition(selectedPosition)
            }, 200)
        }
        selectedCountInfo = countPopupWindow.currentItem
        // 刷新按钮文案
        updateSendButton()
        // The root becomes visible once a page has been bound.
        if (View.VISIBLE != rootView.visibility) {
            rootView.visibility = View.VISIBLE
        }
    }

    /**
     * 更新下发送按钮样式，按钮状态发生变化就要走这个方法
     * 以及默认次数展示时也需要走这里
     */
    private fun updateSendButton() {
        // A null gift hides the count group and disables the button with the plain send text.
        // Otherwise the label depends on whether price × count fits the matching balance. Example:
        // needPayNum 10 × count 5 = 50 against 40 coins gives the recharge-and-send text.
        val giftInfo = selectedGiftInfo
        if (null == giftInfo) {
            // 如果没有礼物选择就都不展示
            countGroupView.visibility = View.GONE
            sendGiftView.isEnabled = false
            sendGiftTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            sendGiftTextView.text = CDApplication.RESOURCE_CONTEXT.resources.getString(R.string.book_detail_reward_alert_sent)
        } else {
            if (giftInfo.isSupportEditCount()) {
                // A missing count is shown as x1, the same fallback used in the price check.
                countTextView.text = "x${selectedCountInfo?.value ?: 1}"
                countGroupView.visibility = View.VISIBLE
            } else {
                countGroupView.visibility = View.GONE
            }
            sendGiftView.isEnabled = true
            // Only types 1, 2 and 3 change the text and icon. Another type enables the button and
            // keeps the previous label.
            when (giftInfo.type) {
                1 -> {
                    // money
                    sendGiftTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    sendGiftTextView.text = CDApplication.RESOURCE_CONTEXT.resources.getString(
                        if ((selectedGiftInfo?.needPayNum ?: 0) * (if (selectedGiftInfo?.isSupportEditCount() == true) selectedCountInfo?.value
                                ?: 1 else 1) <= giftPage.coinsBalance
                        ) R.string.book_detail_reward_alert_sent
                        else R.string.book_detail_reward_alert_recharge_and_sent
                    )
                }
                2 -> {
                    // points
                    sendGiftTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    sendGiftTextView.text = CDApplication.RESOURCE_CONTEXT.resources.getString(
                        if ((selectedGiftInfo?.needPayNum ?: 0) * (if (selectedGiftInfo?.isSupportEditCount() == true) selectedCountInfo?.value
                                ?: 1 else 1) <= giftPage.pointsBalance
                        ) R.string.book_detail_reward_alert_sent
                        else R.string.book_detail_reward_alert_earn_point
                    )
                }
                3 -> {
                    // ad
                    sendGiftTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reward_gift_send_ad_icon, 0, 0, 0)
                    sendGiftTextView.text = CDApplication.RESOURCE_CONTEXT.resources.getString(R.string.book_detail_reward_alert_watch_ad)
                }
            }
        }
    }

    /**
     * Rules: no records gives -1 and hides the list, unmeasured or roomy gives up to 3 rows, and
     * cramped gives 1 row. seatView fills the rest of the screen. Example: 2400 − 1800 − 80 − 333
     * = 187 px.
     */
    private fun updateRecordListLayout() {
        handler.removeCallbacks(handleScrollRecord)

        // 确定新的高度
        val newHeight: Int
        val recordSize = giftPage.giftRecordList.size
        if (recordSize == 0) {
            newHeight = -1 // 没有记录时隐藏列表
        } else if (shouldScrollRecord != false) {
            // 计算实际高度：最多展示3行
            val itemCount = if (recordSize > 3) 3 else recordSize
            newHeight = itemCount * scrollStepPx
        } else {
            // 固定展示1行
            newHeight = scrollStepPx
        }

        // 仅在高度变化时更新
        if (newHeight != lastRecordHeight) {
            lastRecordHeight = newHeight

            // 更新 RecyclerView 高度
            if (newHeight > 0) {
                giftRecordRecyclerView.visibility = View.VISIBLE
                giftRecordRecyclerView.layoutParams.apply {
                    height = newHeight
                    giftRecordRecyclerView.layoutParams = this
                }
            } else {
                giftRecordRecyclerView.visibility = View.GONE
            }

            // 更新 seatView 的高度
            seatView.layoutParams.apply {
                height = screenHeight - recordHeightSum - statusBarHeight - newHeight
                seatView.layoutParams = this
            }
        }

        // 启动自动滚动
        if (shouldScrollRecord != null &&
            !giftPage.giftRecordList.isNullOrEmpty() &&
            ((shouldScrollRecord == true && giftPage.giftRecordList.size > 3) ||
                (shouldScrollRecord == false && giftPage.giftRecordList.size > 1))
        ) {
            handler.postDelayed(handleScrollRecord, 3000)
        }
    }

    /**
     * 确认编辑打赏数量
     */
    private fun confirmEditCount() {
        // Blank or non-numeric text becomes 0. Zero and values above 99 show a tip and leave the
        // panel open.
        val value = inputNumberView.text.toString().trim().toIntOrNull() ?: 0
        if (0 == value) {
            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.book_detail_reward_alert_input_zero_tip)
            return
        }
        if (99 < value) {
            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.book_detail_reward_alert_input_more_than_99_tip)
            return
        }
        // Stores the custom value in the popup and reads it back as the selected count, so the
        // label and later sends use it.
        countPopupWindow.setCustomCount(value)
        selectedCountInfo = countPopupWindow.currentItem
        // 每次选择次数都更新下按钮文案状态
        updateSendButton()
        CommonUtil.hideInputMethod(inputNumberView)
        editGroupView.visibility = View.GONE
    }

    /**
     * 自动滚动recyclerView
     * 滚动1条数据后等3s再滚动1条
     */
    private fun autoScroll() {
        // Does nothing until the room test has run. Each call scrolls one row over 300 ms and
        // reposts itself, so the chain runs until removeCallbacks cancels it.
        if (shouldScrollRecord == null) return

        scrollIndex++
        // 然后滚动
        giftRecordRecyclerView.smoothScrollBy(0, scrollStepPx, Interpolator { alpha ->
            updateItemAlpha(alpha)
        }, 300)
        handler.postDelayed(handleScrollRecord, 3000)
    }

    /**
     * 设置滚动过程当前item渐变消失
     */
    private fun updateItemAlpha(alpha: Float): Float {
        try {
            // Fades only within the adapter's item range and only when up to 3 rows are shown. Any
            // failure is swallowed so the scroll still runs.
            if (scrollIndex <= giftRecordAdapter.itemCount - 1 && shouldScrollRecord!!) {
                val view =
                    giftRecordRecyclerView.findViewHolderForAdapterPosition(scrollIndex)?.itemView
                view?.alpha = 1 - alpha / 2
            }
        } catch (e: Throwable) {
        }
        return alpha
    }

    /*----------------------------------对话框的一些操作Start--------------------------------------*/
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closeBtn -> {
                val sensorData = HashMap<String, Any>()
                // Reports the close button click with the book id.
                sensorData["position"] = 50801003L
                sensorData["bookid"] = bookId
                SensorsDataHelper.reportCDClick(sensorData)
                dismiss()
            }
            R.id.countGroupView -> {
                // The popup is measured unbounded to learn its height before it is shown.
                // showAsDropDown adds yOffset to the anchor's bottom, so with a 40 px group and a
                // 300 px popup, −340 puts the popup's bottom at the group's top.
                countPopupWindow.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val yOffset = -(countGroupView.height + countPopupWindow.contentView.measuredHeight)
                countPopupWindow.showAsDropDown(countGroupView, (-8).dp, yOffset)
                countImageView.setImageResource(R.drawable.reward_gift_count_arrow_down_icon)
            }
            R.id.sendGiftView -> {
                // With no gift selected the click does nothing.
                val giftInfo = selectedGiftInfo ?: return
                try {
                    // The tracking payload is the gift's own cdTrackPosition parsed as JSON, with
                    // position and item count added. A parse failure drops only the tracking, not
                    // the send.
                    val jo = JSONObject(giftInfo.cdTrackPosition)
                    jo.put("position", 50801002L)
                    jo.put("itemcount", if (selectedGiftInfo?.isSupportEditCount() == true) selectedCountInfo?.value ?: 1 else 1)
                    SensorsDataHelper.reportCDClick(jo.toString())
                } catch (e: Exception) {
                }
                // Each branch repeats the price test from updateSendButton, so the action matches
                // the label the user saw.
                when (giftInfo.type) {
                    1 -> {
                        // money
                        if ((selectedGiftInfo?.needPayNum ?: 0) * (if (selectedGiftInfo?.isSupportEditCount() == true) selectedCountInfo?.value
                                ?: 1 else 1) <= giftPage.coinsBalance
                        ) {
                            sendGift()
                        } else {
                            // 充值
                            // dialog展示view
                            showProgressDialog()
                            selectedGiftInfo?.let {
                                viewModel.getRewardGiftChargeInfo(
                                    bookId,
                                    it.giftId,
                                    if (it.isSupportEditCount()) selectedCountInfo?.value ?: 1 else 1
                                )
                            }
                        }
                    }
                    2 -> {
                        // points
                        if ((selectedGiftInfo?.needPayNum ?: 0) * (if (selectedGiftInfo?.isSupportEditCount() == true) selectedCountInfo?.value
                                ?: 1 else 1) <= giftPage.pointsBalance
                        ) {
                            sendGift()
                        } else {
                            // 赚积分(按钮文案Deeplink)
                            NdActionUtil.handleAction(activity, giftInfo.btnNdAction)
                            dismiss()
                        }
                    }
                    3 -> {
                        // ad
                        NdActionUtil.handleAction(
                            activity,
                            giftInfo.btnNdAction, extraParams = LocalNdActionExtraParams(
                                watchRewardAdFrom = "sendgift",
                                watchRewardAdTarget = "RewardGift"
                            )
                        )
                    }
                }
            }
            R.id.outsideView -> {
                // Tapping outside closes the input panel without committing the typed count.
                CommonUtil.hideInputMethod(inputNumberView)
                editGroupView.visibility = View.GONE
            }
            R.id.confirmEditBtn -> {
                confirmEditCount()
            }
        }
    }

    // 重置次数选择框箭头
    private fun resetCountArrow() {
        countImageView.setImageResource(R.drawable.reward_gift_count_arrow_up_icon)
    }

    /**
     * 发送礼物
     */
    private fun sendGift() {
        // dialog展示view
        val giftInfo = selectedGiftInfo ?: return
        // 展示发送等待中弹框
        showProgressDialog()
        handler.postDelayed(sendingTimeoutRunnable, 5000)
        AppBizHandlerManager.checkRewardGiftSentResult(bookId, giftInfo,
            if (selectedGiftInfo?.isSupportEditCount() == true) {
                selectedCountInfo?.value ?: 1
            } else {
                1
            })
    }

    private fun showProgressDialog() {
        // The guards make repeated show or dismiss calls from several observers harmless.
        if (!progressDialog.isShowing) {
            progressDialog.show()
        }
    }

    private fun dismissProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }
    /*----------------------------------对话框的一些操作End--------------------------------------*/

    private fun showSendingToast() {
        try {
            // Skipped while the fragment is being removed or detached, or the activity is
            // finishing, destroyed or being recreated. Otherwise it hides the progress and tells
            // the user the send is still pending.
            if (isDetached || isRemoving || activity?.isDestroyed == true || activity?.isFinishing == true || activity?.isChangingConfigurations == true) {
                return
            }
            dismissProgressDialog()
            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.book_detail_reward_alert_senting_tip)
        } catch (e: Throwable) {
        }
    }

}
