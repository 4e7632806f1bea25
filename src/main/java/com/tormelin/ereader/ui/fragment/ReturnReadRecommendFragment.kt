/*
 * Shows a bottom dialog of recommended books, topped by one of three layouts: a continue-reading
 * panel, a reward panel or a plain title. newInstance puts the options in the arguments, and
 * doOnViewCreated binds the views and draws a first layout from them before asking the view model
 * for data. When the view model reports success, that page replaces the shown state: showType and
 * hasReward are taken again from the server values, the layout is bound again and the book list is
 * filled. The two panels sit in ViewStubs that are inflated once, on first use. Each button click
 * reports analytics, then dismisses the dialog, finishes the host activity or opens a link.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReturnReadRecommendPage
import com.tormelin.ereader.model.ReturnReadRecommendRewardInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.adapter.ReturnReadRecommendAdapter
import com.tormelin.ereader.ui.adapter.ReturnReadRecommendRewardAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader.viewmodel.ReturnReadRecommendViewModel
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import state.ResourceState
import java.util.ArrayList
import java.util.HashMap

class ReturnReadRecommendFragment : BottomDialogFragment(), View.OnClickListener{

    companion object {
        /**
         * Only showType and hasReward are also set on the new instance itself; the other four
         * values are reached only through the arguments.
         */
        fun newInstance(
            serial: String,
            source: String,
            showType: Int,
            hasReward: Boolean,
            style: String,
            actionUrl: String
        ): ReturnReadRecommendFragment = ReturnReadRecommendFragment().apply {
            // showType and hasReward are also stored straight into fields. doOnViewCreated reads
            // the values to pick the first layout and to request data.
            this.showType = showType
            this.hasReward = hasReward
            // Kept in the arguments, so a dialog that the system re-creates has them too.
            arguments = Bundle().apply {
                putString("serial", serial)
                putString("source", source)
                putInt("showType", showType)
                putBoolean("hasReward", hasReward)
                putString("style", style)
                putString("actionUrl", actionUrl)
            }
            // Only the fragment flag is set here. doOnViewCreated later turns off cancelling and
            // outside touches on the dialog itself.
            setCancelable(true)
        }
    }

    private val mReadBookControl by lazy {
        ReadBookControl.getInstance()
    }
    private val mViewModel by lazy {
        getViewModel(ReturnReadRecommendViewModel::class.java)
    }
    private val mBookListAdapter by lazy {
        ReturnReadRecommendAdapter()
    }

    /**
     * Padding for the close button: 21 above and below in the plain layout, 11 above and below and
     * 18 at the sides in either panel layout.
     */
    private val bottomMargin = getDp(21)
    private val verticalPadding = getDp(11)
    private val horizontalPadding = getDp(18)

    /**
     * Null until rewardViewStub is inflated; a non-null rewardGroupView is what marks that
     * inflation as done.
     */
    private var rewardListView: RecyclerView? = null
    private var rewardBtn: TextView? = null
    private var rewardSubTitleView: TextView? = null
    private var rewardTitleView: TextView? = null
    private var rewardGroupView: View? = null
    private lateinit var rewardViewStub: ViewStub

    /**
     * Null until continueViewStub is inflated; a non-null continueGroupView is what marks that
     * inflation as done.
     */
    private var continueBtn: TextView? = null
    private var continuePointView: TextView? = null
    private var continueSubTitleView: TextView? = null
    private var continueTitleView: TextView? = null
    private var continueGroupView: View? = null
    private lateinit var continueViewStub: ViewStub

    private lateinit var bookListView: RecyclerView
    private lateinit var bookListTitleView: TextView
    private lateinit var subTitleView: TextView
    private lateinit var titleView: TextView
    private lateinit var titleGroupView: View
    private lateinit var closeBtn: ImageView
    private lateinit var topMaskView: View
    private lateinit var rootView: View
    /**
     * An empty string when the argument is missing, so it can be passed to loadData and to
     * analytics without null checks.
     */
    private val serial: String by lazy { arguments?.getString("serial") ?: "" }
    private val source: String by lazy { arguments?.getString("source") ?: "" }
    /**
     * Two blank entries, shown in the reward list when hasReward is true but the server sent no
     * items.
     */
    private var defaultRewardList: ArrayList<ReturnReadRecommendRewardInfo> = arrayListOf(
        ReturnReadRecommendRewardInfo(),
        ReturnReadRecommendRewardInfo()
    )
    private val style: String by lazy { arguments?.getString("style") ?: "" }
    private val actionUrl: String by lazy { arguments?.getString("actionUrl") ?: "" }
    private var hasReward = false
    private var showType = 0
    /**
     * Starts as an empty page, so the first bind shows blank texts until data arrives.
     */
    private var page = ReturnReadRecommendPage()

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Argument values win over the fields, with the fields as defaults, so a re-created
        // fragment gets back the values newInstance set.
        arguments?.let {
            showType = it.getInt("showType", showType)
            hasReward = it.getBoolean("hasReward", hasReward)
        }
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        rootView = view.findViewById(R.id.rootView)
        topMaskView = view.findViewById(R.id.topMaskView)
        closeBtn = view.findViewById<ImageView>(R.id.closeBtn)
            .also {
                it.setOnClickListener(this)
            }
        titleGroupView = view.findViewById(R.id.titleGroupView)
        titleView = view.findViewById(R.id.titleView)
        subTitleView = view.findViewById(R.id.subTitleView)
        bookListTitleView = view.findViewById(R.id.bookListTitleView)

        // A tap with no item behind it does nothing. Otherwise the dialog is dismissed first and
        // the book's detail action is then run, tagged with "returnReadRecommend".
        mBookListAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mBookListAdapter.getItem(position) ?: return@setOnItemClickListener
            dismiss()
            NdActionUtil.handleNdAction(
                activity,
                item.bookDetailNdStringStr,
                LocalNdActionExtraParams(
                    "returnReadRecommend",
                    item.bookDetailNdStringStr
                )
            )
        }

        bookListView = view.findViewById<RecyclerView>(R.id.bookListView).apply {
            this.layoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
            this.adapter = mBookListAdapter
        }
        // The fragment's current showType is read at each exposure, so once data has loaded the
        // reports carry the server's showType, not the one from the arguments.
        RecyclerViewExposureHelper(bookListView, 1, object : RecyclerViewExposureHelper.ExposureCallback{
            override fun onExposure(
                positions: ArrayList<Int>
            ) {
                mViewModel.reportExposure(this@ReturnReadRecommendFragment.showType, mBookListAdapter.data, positions)
            }

        }, this)

        // The stubs are only looked up here; updateRewardStyle inflates one of them when its
        // layout is first needed.
        continueViewStub = view.findViewById(R.id.continueViewStub)
        rewardViewStub = view.findViewById(R.id.rewardViewStub)

        mViewModel.rewardState.observe(viewLifecycleOwner) {
            when(it) {
                is ResourceState.Loading -> {
                }
                is ResourceState.Success -> {
                    if (it.data != null) {
                        page = it.data
                        // A page marked not to show closes the dialog and finishes the host
                        // activity; the return skips the binding and reporting below.
                        if (!page.isShow) {
                            dismiss()
                            activity?.finish()
                            return@observe
                        }
                        showType = page.showType
                        // hasReward is false only when pointsInfo and its list both exist and the
                        // list is empty. For example, a null pointsInfo gives true, so
                        // bindRewardView falls back to defaultRewardList.
                        hasReward = !(page.pointsInfo != null && page.pointsInfo!!.rewardInfoList != null && page.pointsInfo!!.rewardInfoList!!.isEmpty())
                        // Binding again may switch layouts; each bind function hides the groups
                        // that belong to the other layouts.
                        updateRewardStyle()
                        mBookListAdapter.setNewData(page.bookList)

                        //展示
                        val map = HashMap<String, Any>()
                        // Exposure event for the dialog. Here "serial" carries the serial string,
                        // whereas the click events use 0 or 1.
                        map["position"] = 50010501L
                        map["type"] = 1
                        map["serial"] = serial
                        map["style"] = showType
                        SensorsDataHelper.reportCDExposure(map)

                    } else {
                        // Success with no data is handled like a page that must not show.
                        dismiss()
                        activity?.finish()
                    }

                }
                is ResourceState.ErrorState -> {
                    if (it.error != null) {
                        val errorMsg = it.error.message
                        if (!errorMsg.isNullOrBlank()) {
                            ToastUtil.showToast(context, errorMsg)
                        }
                    }
                }
            }
        }

        // Night colours for the views that are always present. The stub layouts set their own
        // night colours when they inflate.
        if (mReadBookControl.isNight) {
            rootView.setBackgroundResource(R.drawable.return_read_recommend_night_bg)
            closeBtn.setImageResource(R.drawable.return_read_recommend_close_night_icon)
            topMaskView.visibility = View.GONE
            titleView.setTextColor(Color.parseColor("#deffffff"))
            subTitleView.setTextColor(Color.parseColor("#61ffffff"))
            bookListTitleView.setTextColor(Color.parseColor("#deffffff"))

        }
        // The first bind uses showType from the arguments and the empty page, so the layout shows
        // at once; loadData then feeds rewardState above.
        updateRewardStyle()
        mViewModel.loadData(serial, source)
    }

    /**
     * Maps showType to a layout: 1 gives the continue panel, 2 the reward panel, and any other
     * value, 0 included, only the book list and its title.
     */
    private fun updateRewardStyle() {
        when(showType) {
            1 -> bindContinueView()
            2 -> bindRewardView()
            else -> bindBookListOnly()
        }
    }

    private fun bindRewardView() {
        topMaskView.visibility = View.GONE
        titleGroupView.visibility = View.GONE
        closeBtn.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        continueGroupView?.visibility = View.GONE

        // Inflates only on the first call; after that it returns at once and the views found then
        // are reused.
        inflateRewardView()

        val highlightColor = if (mReadBookControl.isNight) {
            Color.parseColor("#923061")
        } else {
            Color.parseColor("#ea328d")
        }
        rewardTitleView?.text = SpanUtil.highlightText(
            text = page.pointsInfo?.title ?: "",
            highlightColor = highlightColor,
        )
        rewardSubTitleView?.text = page.pointsInfo?.subTitle ?: ""
        // Picks the rows to show. For example, a null list with hasReward true shows the two blank
        // default rows, while an empty list with hasReward false hides the list.
        var list = page.pointsInfo?.rewardInfoList ?: arrayListOf()
        if (list.isEmpty() && hasReward) {
            list = defaultRewardList
        }
        if (list.isEmpty()) {
            rewardListView?.visibility = View.GONE
        } else {
            // A new adapter and layout manager are set on each bind, so rows from an earlier page
            // are replaced.
            val adapter = ReturnReadRecommendRewardAdapter()
            adapter.setNewData(list)
            rewardListView?.let {
                it.visibility = View.VISIBLE
                it.layoutManager = LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
                it.adapter = adapter
            }
        }
        // The book list gets its own heading here because the reward panel replaces the title
        // group.
        bookListTitleView.visibility = View.VISIBLE
    }

    /**
     * Day mode shows the top mask and night mode hides it, the same as the night setup in
     * doOnViewCreated.
     */
    private fun bindBookListOnly() {
        if (mReadBookControl.isNight) {
            topMaskView.visibility = View.GONE
        } else {
            topMaskView.visibility = View.VISIBLE
        }
        titleGroupView.visibility = View.VISIBLE
        continueGroupView?.visibility = View.GONE
        rewardGroupView?.visibility = View.GONE
        bookListTitleView.visibility = View.GONE

        // This layout keeps the title group, so the close button gets the larger 21 vertical
        // padding.
        closeBtn.setPadding(horizontalPadding, bottomMargin, horizontalPadding, bottomMargin)
    }

    private fun bindContinueView() {
        topMaskView.visibility = View.GONE
        titleGroupView.visibility = View.GONE
        closeBtn.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        rewardGroupView?.visibility = View.GONE

        inflateContinueView()

        val highlightColor = if (mReadBookControl.isNight) {
            Color.parseColor("#923061")
        } else {
            Color.parseColor("#ea328d")
        }
        continueTitleView?.text = SpanUtil.highlightText(
            text = page.pointsInfo?.title ?: "",
            highlightColor = highlightColor,
        )
        // The reward tip goes through SpanUtil.sizedText with 13; the title above is highlighted
        // with the day or night colour.
        continuePointView?.text = SpanUtil.sizedText(page.pointsInfo?.rewardTip ?: "", 13)
        continueSubTitleView?.text = page.pointsInfo?.subTitle ?: ""
        bookListTitleView.visibility = View.VISIBLE
    }

    /**
     * ViewStub.inflate may only succeed once, because the stub takes itself out of the tree; the
     * null check on rewardGroupView keeps it from being called again.
     */
    private fun inflateRewardView() {
        if (rewardGroupView != null) {
            // 已inflate
            return
        }
        try {
            rewardViewStub.inflate().also {
                rewardGroupView = it.findViewById(R.id.rewardGroupView)
                rewardTitleView = it.findViewById(R.id.rewardTitleView)
                rewardSubTitleView = it.findViewById(R.id.rewardSubTitleView)
                rewardBtn = it.findViewById(R.id.rewardBtn)
                rewardListView = it.findViewById(R.id.rewardListView)
                rewardBtn?.setOnClickListener(this)
            }
            // This sets the list's first visibility from hasReward; bindRewardView then sets it
            // again from the list it resolves.
            if (hasReward) {
                rewardListView?.visibility = View.VISIBLE
            } else {
                rewardListView?.visibility = View.GONE
            }
            if (mReadBookControl.isNight) {
                rewardGroupView!!.setBackgroundResource(R.drawable.return_read_recommend_reward_night_bg)
                rewardTitleView!!.setTextColor(Color.parseColor("#e2e2e2"))
                rewardSubTitleView!!.setTextColor(Color.parseColor("#666666"))
                rewardBtn!!.setTextColor(Color.parseColor("#e2e2e2"))
                rewardBtn!!.setBackgroundResource(R.drawable.return_read_recommend_btn_bg_night)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Works the same way as inflateRewardView, on the continue stub and its views.
     */
    private fun inflateContinueView() {
        if (continueGroupView != null) {
            // 已inflate
            return
        }
        try {
            continueViewStub.inflate().also {
                continueGroupView = it.findViewById(R.id.continueGroupView)
                continueTitleView = it.findViewById(R.id.continueTitleView)
                continueSubTitleView = it.findViewById(R.id.continueSubTitleView)
                continuePointView = it.findViewById(R.id.continuePointView)
                continueBtn = it.findViewById(R.id.continueBtn)
                continueBtn?.setOnClickListener(this)
            }
            if (mReadBookControl.isNight) {
                continueGroupView!!.setBackgroundResource(R.drawable.return_read_recommend_continue_night_bg)
                continueTitleView!!.setTextColor(Color.parseColor("#e2e2e2"))
                continueSubTitleView!!.setTextColor(Color.parseColor("#666666"))
                continuePointView!!.setTextColor(Color.parseColor("#923061"))
                continuePointView!!.setBackgroundResource(R.drawable.return_read_recommend_continue_point_night_bg)
                continueBtn!!.setTextColor(Color.parseColor("#e2e2e2"))
                continueBtn!!.setBackgroundResource(R.drawable.return_read_recommend_btn_bg_night)
            }
        } catch (e: Exception) {
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_return_read_recommend

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clicks on closeBtn, rewardBtn and continueBtn all arrive here, because the fragment
     * registers itself as their listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Continue reports a click with serial 0 and posts an event on the
            // "readPageReturnReadRecommendContinueRead" bus key. It only dismisses the dialog and
            // leaves the host activity running.
            R.id.continueBtn -> {
                val map = HashMap<String, Any>()
                map["position"] = 50010401L
                map["serial"] = 0
                map["style"] = showType
                SensorsDataHelper.reportCDClick(map)


                LiveEventBus.get<Unit>("readPageReturnReadRecommendContinueRead").post(Unit)
                dismiss()
            }
            // Reward opens the page's link when there is one, reports serial 1 and finishes the
            // host activity; it never calls dismiss itself.
            R.id.rewardBtn -> {
                val link = page.pointsInfo?.link ?: ""
                if (link.isNotEmpty()) {
                    NdActionUtil.handleNdAction(
                        activity,
                        link
                    )
                }

                val map = HashMap<String, Any>()
                map["position"] = 50010401L
                map["serial"] = 1
                map["style"] = showType
                SensorsDataHelper.reportCDClick(map)
                activity?.finish()
            }
            R.id.closeBtn -> {

                // The flag is read before the dialog closes and before either branch below sets
                // it, so the bookshelf check sees its earlier state.
                val hasBookshelfJumped = AppBizUtils.isDay0CloseLinkHandled()

                SensorsDataHelper.reportCDClickPosition(50010300L)

                dismiss()

                // Without an actionUrl, the bookshelf opens only when style isn't empty and the
                // flag wasn't yet set; setting the flag keeps later closes from opening it again.
                // With an actionUrl, the flag is set and the URL is opened.
                if (this.actionUrl.isNullOrBlank()) {
                    if (!this.style.isNullOrEmpty() && !hasBookshelfJumped) {
                        SensorsDataHelper.reportCDExposure(50010600L)
                        MainActivity.startBookshelf(context)
                        AppBizUtils.setDay0CloseLinkHandled()
                    }
                } else {
                    AppBizUtils.setDay0CloseLinkHandled()
                    NdActionUtil.handleNdAction(
                        activity,
                        actionUrl
                    )
                }
                // Every close ends by finishing the host activity, after any bookshelf start or
                // action has been sent.
                activity?.finish()
            }
        }
    }
}
