/*
 * Shows a dialog with a bundle's total, an optional remark and a swipeable, scaled carousel of
 * extra rewards. Both inputs come from the arguments that newInstance writes and are read lazily
 * on first use. doOnViewCreated binds the views, fills the texts and sets up the pager and
 * adapter. It then switches to the dark assets only when both night checks pass. The close button
 * dismisses the dialog.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.ui.adapter.DailyCoinsBundleExtGiftAdapter
import com.tormelin.ereader3.en.R

class DailyCoinsBundleGiftDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    private var giftRecyclerView: RecyclerView? = null
    private lateinit var viewPagerContainer: ViewGroup
    private lateinit var dividerGroup: ViewGroup
    private lateinit var dividerRight: ImageView
    private lateinit var dividerLeft: ImageView
    private lateinit var extraText: TextView
    private lateinit var totalEndText: TextView
    private lateinit var totalText: TextView
    private lateinit var itemNameText: TextView
    private lateinit var remarkText: TextView
    private lateinit var closeBtn: ImageView
    private lateinit var giftViewPager: ViewPager2
    private lateinit var topMaskView: View
    private lateinit var rootView: ViewGroup
    /**
     * If the arguments are missing or hold another type, an empty default instance is used
     * instead, so later reads never see null.
     */
    private val cardInfo: DailyCoinsBundleBCardInfo by lazy {
        arguments?.getSerializable("cardInfo") as? DailyCoinsBundleBCardInfo ?: DailyCoinsBundleBCardInfo()
    }
    private val isNightMode: Boolean by lazy { arguments?.getBoolean("isNightMode") ?: false }
    /**
     * Used as the scale bounds by the page transformer: the centred page is drawn at full size and
     * pages one slot or more away at 80%.
     */
    private val maxScale = 1.0f
    private val minScale = 0.8f

    /*
    设置文本渐变色
     */
    private fun setGradientTextColor(
        view: TextView,
        startColor: Int,
        endColor: Int
    ) {
        // The gradient width is estimated as text size times character count. For example, 40px
        // text holding "120 " gives 160px. CLAMP keeps the end colour past that width.
        val gradient = LinearGradient(
            /* x0 = */ 0f,
            /* y0 = */ 0f,
            /* x1 = */ view.paint.textSize * view.text.length,
            /* y1 = */ 0f,
            /* color0 = */ startColor,
            /* color1 = */ endColor,
            /* tileMode = */ Shader.TileMode.CLAMP
        )
        // The shader stays on the paint, so a later call on the same view replaces the earlier
        // gradient.
        view.paint.shader = gradient
        view.invalidate()
    }

    override fun doOnViewCreated(view: View, bundle: Bundle?) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        rootView = view.findViewById(R.id.rootView)
        topMaskView = view.findViewById(R.id.topMaskView)
        totalText = view.findViewById(R.id.totalView)
        totalEndText = view.findViewById(R.id.totalEndTextView)
        totalEndText.text = "${getString(R.string.simple_benefits_packet_total)} "
        giftViewPager = view.findViewById(R.id.giftViewPage)
        closeBtn = view.findViewById(R.id.closeBtn)
        closeBtn.setOnClickListener(this)
        remarkText = view.findViewById(R.id.remarkTextView)
        itemNameText = view.findViewById(R.id.itemNameText)
        extraText = view.findViewById(R.id.extraTextView)
        dividerLeft = view.findViewById(R.id.dividerLeftView)
        dividerRight = view.findViewById(R.id.dividerRightView)
        dividerGroup = view.findViewById(R.id.dividerViewGroup)
        viewPagerContainer = view.findViewById(R.id.viewPagerContainer)
        // ViewPager2 keeps its pages in a RecyclerView at child index 0, which is the target of
        // the touch forwarding below.
        giftRecyclerView = giftViewPager.getChildAt(0) as RecyclerView?

        //处理子View的事件传递给RecyclerView
        viewPagerContainer.setOnTouchListener { _, event ->
            // 将事件转发给RecyclerView处理
            giftRecyclerView?.dispatchTouchEvent(event) ?: false
        }

        //设置礼包描述文本
        cardInfo.remark?.takeIf { it.isNotBlank() }?.let {
            remarkText.visibility = View.VISIBLE
            remarkText.text = it.normalizeNewlines()
        } ?: let {
            // A null or blank remark hides the view, so it takes no space.
            remarkText.visibility = View.GONE
        }

        totalText.text = "${cardInfo.total} "
        // Runs after the text is set, because the gradient width depends on the current text
        // length.
        setGradientTextColor(totalText, Color.parseColor("#6e2b54"), Color.parseColor("#c03079"))

        giftViewPager.apply {
            setPageTransformer { page, position ->
                if (kotlin.math.abs(position) < 1) {
                    // For example, position 0 gives 1.0, and ±0.5 gives 0.8 + 0.5 × 0.2 = 0.9.
                    val factor = minScale + (1 - kotlin.math.abs(position)) * (maxScale - minScale)
                    page.scaleX = factor
                    page.scaleY = factor
                } else {//超出1的值
                    page.scaleX = minScale
                    page.scaleY = minScale
                }
            }
            // 设置ViewPager的预加载数目
            offscreenPageLimit = 3
            // First access builds the lazy adapter with isNightMode, which comes from the
            // arguments that newInstance sets.
            adapter = giftAdapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Indexes the same list handed to the adapter below, so every selectable
                    // position exists in it.
                    itemNameText.text = cardInfo.extCardRewards[position].name
                    super.onPageSelected(position)
                }
            })

            giftAdapter.setRewards(cardInfo.extCardRewards)

            // With no rewards, the pager, divider and name are hidden together, leaving only the
            // total and remark.
            if (cardInfo.extCardRewards.isEmpty()) {
                visibility = View.GONE
                dividerGroup.visibility = View.GONE
                itemNameText.visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                dividerGroup.visibility = View.VISIBLE
                itemNameText.visibility = View.VISIBLE
            }
        }

        //切换主题
        if (isNightMode && ReadBookControl.getInstance().isNight
        ) {
            rootView.setBackgroundResource(R.drawable.fragment_dialog_daily_coins_bundle_gift_bg_dark)
            topMaskView.visibility = View.INVISIBLE
            // Replaces the light gradient set earlier with a brighter pink one.
            setGradientTextColor(totalText, Color.parseColor("#ea328d"), Color.parseColor("#a92969"))
            // 设置文字颜色
            totalEndText.setTextColor(Color.parseColor("#deffffff"))
            remarkText.setTextColor(Color.parseColor("#80ffffff"))
            extraText.setTextColor(Color.parseColor("#61ffffff"))
            itemNameText.setTextColor(Color.parseColor("#deffffff"))
            // 左侧添加图标
            extraText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_ext_gift_icon_dark, 0, 0, 0
            )
            dividerLeft.setImageResource(R.drawable.daily_coins_bundle_gift_divider_left_dark)
            dividerRight.setImageResource(R.drawable.daily_coins_bundle_gift_divider_right_dark)
            closeBtn.setImageResource(R.drawable.daily_coins_bundle_close_icon_dark)
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_dialog_daily_coins_bundle_gift

    override fun onClick(v: View) {
        // The close button is the only view that registers this listener.
        if (v.id == R.id.closeBtn) {
            dismiss()
        }
    }

    /**
     * Turns literal backslash sequences into real line breaks. The \r\n pair is replaced first;
     * otherwise the \n rule would leave a literal "\r" before the break. For example, "a\\r\\nb"
     * becomes "a", CR LF, "b".
     */
    private fun String.normalizeNewlines(): String =
        this
            .replace("\\r\\n", "\r\n")   // 转义的 Windows 换行
            .replace("\\n", "\n")        // 转义的 \n

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Created once per fragment instance, with the night flag fixed at that moment.
     */
    private val giftAdapter by lazy {
        DailyCoinsBundleExtGiftAdapter(isNightMode)
    }

    companion object {
        /**
         * Build the dialog through this method. With no arguments, cardInfo is empty and
         * isNightMode is false.
         */
        fun newInstance(
            isNightMode: Boolean,
            cardInfo: DailyCoinsBundleBCardInfo
        ): DailyCoinsBundleGiftDialogFragment {
            val fragment = DailyCoinsBundleGiftDialogFragment()
            // Kept in the arguments, so a dialog that the system re-creates has them too.
            fragment.arguments = Bundle().apply {
                putBoolean("isNightMode", isNightMode)
                putSerializable("cardInfo", cardInfo)
            }
            return fragment
        }
    }
}
