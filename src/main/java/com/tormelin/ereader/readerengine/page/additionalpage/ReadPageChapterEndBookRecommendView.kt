/*
 * Shows a chapter-end book recommendation card inside the reader page, and reports exposure and
 * clicks for it. The constructor inflates the layout and caches the child views. bindData then
 * fills the title, cover, name, description, tag chips and button text from the chapter's push
 * page, and installs the click handler. initView colors the card, the button and every tag chip
 * for night or day mode, so it runs after inflation and again at the end of bindData.
 * reportExposure and the click handler build the same analytics map from the stored recommendation
 * and book id.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterEndBookRecommendInfoInfoTag
import com.tormelin.ereader.model.ChapterEndRecommendInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.util.NdActionUtil
import com.google.android.flexbox.FlexboxLayout
import com.jeremyliao.liveeventbus.LiveEventBus

class ReadPageChapterEndBookRecommendView(context: Context) : AdditionalTxtLineView(context) {
    /**
     * Resolved lazily on the first initView call; it supplies the night-mode flag.
     */
    private val mReadBookControl by lazy { ReadBookControl.getInstance() }
    /**
     * Id of the book being read, taken from ReadPageBookInfo rather than the recommended book. It
     * stays empty until bindData passes both guards, and it is sent as "bookid" in click and
     * exposure reports.
     */
    private var bookId = ""
    private lateinit var rootView: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var coverView: RoundCornerImageView
    private lateinit var bookNameView: TextView
    private lateinit var bookDescView: TextView
    private lateinit var tagGroup: FlexboxLayout
    private lateinit var readButton: TextView
    /**
     * Null until bindData finds a recommendation; reportExposure and the click handler do nothing
     * while it stays null.
     */
    private var recommendInfo: ChapterEndRecommendInfo? = null
    /**
     * Tag chips currently in tagGroup, kept so initView can restyle them. The list is cleared
     * together with the group on each bind.
     */
    private val tagViews: ArrayList<View> = arrayListOf()

    init {
        inflateLayout(context)
    }

    /**
     * Inflates one tag chip with attachToRoot false, so the caller must add it to the group. Only
     * the text is set here; the chip's colors come from initView.
     */
    fun createTagView(
        group: ViewGroup,
        tag: ChapterEndBookRecommendInfoInfoTag
    ): View {
        val view = LayoutInflater.from(group.context)
            .inflate(
                com.tormelin.ereader3.en.R.layout.chapter_end_book_recommend_tag_list_item,
                group,
                false
            )
        view.findViewById<TextView>(com.tormelin.ereader3.en.R.id.nameView).text = tag.tagName
        return view
    }

    /**
     * Binds only when the chapter has a non-blank book id and a chapter-end recommendation.
     * Otherwise it returns early and leaves earlier content, listener and colors as they were.
     */
    fun bindData(
        info: ReadPageBookInfo,
        chapterInfo: ReadPageChapterInfo
    ) {
        if (chapterInfo.bookId.isNullOrBlank()) return
        if (chapterInfo.chapterEndPushPage?.chapterEndRecommendInfo == null) return
        bookId = info.id
        // The !! is covered by the null check just above.
        recommendInfo = chapterInfo.chapterEndPushPage!!.chapterEndRecommendInfo
        recommendInfo?.let { recommendInfo ->
            // Report the click, then hand the recommended book's action to the reader
            rootView.throttleClick({
                // Reads the field at click time, so a later bindData changes what an earlier
                // listener reports and posts.
                this.recommendInfo?.let { info ->
                    val nu = NdActionUtil.parse(info.ndAction)
                    val sendId =
                        nu?.params?.get("sendid")
                    val map = HashMap<String, Any>()
                    map["position"] = 50700100L
                    map["bookid"] = bookId
                    map["type"] = info.type
                    // sendid comes from the parsed action's params and is added only when
                    // non-blank. For example, an action with no sendid yields a map with just
                    // position, bookid and type.
                    if (sendId.isNullOrBlank().not()) {
                        map["sendid"] = sendId.toString()
                    }
                    SensorsDataHelper.reportCDClick(
                        map
                    )
                    // Subscribers to this key receive the raw action string and handle opening the
                    // book.
                    LiveEventBus.get<String>("readPageChapterEndBookRecommendClick").post(info.ndAction)
                }
            })
            titleView.text = recommendInfo.title
            // Coil loads the cover asynchronously into coverView; the default cover shows while
            // loading and when the request fails.
            val loader: ImageLoader = Coil.imageLoader(coverView.context)
            val requestBuilder = ImageRequest.Builder(coverView.context)
                .data(recommendInfo.coverUrl)
                .target(coverView)
            requestBuilder.placeholder(com.tormelin.ereader3.en.R.drawable.default_book_cover_icon)
            requestBuilder.error(com.tormelin.ereader3.en.R.drawable.default_book_cover_icon)
            loader.enqueue(requestBuilder.build())
            bookNameView.text = recommendInfo.bookName
            bookDescView.text = recommendInfo.bookDesc
            tagGroup.run {
                // Old chips are removed before new ones are added, so rebinding does not duplicate
                // tags. For example, binding three tags and then two leaves two chips.
                removeAllViews()
                tagViews.clear()
                recommendInfo.tagList.forEach { tag ->
                    createTagView(tagGroup, tag).apply {
                        tagGroup.addView(this)
                        tagViews.add(this)
                    }
                }
            }
            readButton.text = recommendInfo.buttonText
        }
        // Reapplies the theme after the new tag chips exist, since createTagView does not color
        // them.
        initView()
    }

    /**
     * Inflates with this view as root, so the children attach here. It is called from init and
     * must run before any member touches the lateinit views.
     */
    fun inflateLayout(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(
                com.tormelin.ereader3.en.R.layout.read_page_chapter_end_book_recommend_view,
                this
            )
        rootView = view
            .findViewById<ViewGroup>(com.tormelin.ereader3.en.R.id.chapterEndBookRecommendRootView)
        titleView = view.findViewById<TextView>(com.tormelin.ereader3.en.R.id.chapterEndBookRecommendTitleView)
        coverView = view.findViewById<RoundCornerImageView>(com.tormelin.ereader3.en.R.id.chapterEndBookRecommendBookCoverView)
        bookNameView =
            view.findViewById<TextView>(com.tormelin.ereader3.en.R.id.chapterEndBookRecommendBookNameView)
        bookDescView =
            view.findViewById<TextView>(com.tormelin.ereader3.en.R.id.chapterEndBookRecommendBookDescView)
        tagGroup =
            view.findViewById<FlexboxLayout>(com.tormelin.ereader3.en.R.id.chapterEndBookRecommendTagGroup)
        readButton =
            view.findViewById<TextView>(com.tormelin.ereader3.en.R.id.chapterEndBookRecommendReadBtn)
        initView()
    }

    override fun refresh() {}

    /**
     * Each call sets every background and text color from isNight alone, so it can be repeated,
     * for example after a theme switch. It also restyles every chip in tagViews.
     */
    override fun initView() {
        val isNight = mReadBookControl.isNight
        if (isNight) {
            rootView.setBackgroundResource(com.tormelin.ereader3.en.R.drawable.read_page_chapter_end_book_recommend_bg_night)
            titleView.setTextColor(Color.parseColor("#80ffffff"))
            bookNameView.setTextColor(Color.parseColor("#deffffff"))
            bookDescView.setTextColor(Color.parseColor("#61ffffff"))
            readButton.setTextColor(Color.parseColor("#976c39"))
            readButton.setBackgroundResource(com.tormelin.ereader3.en.R.drawable.chapter_end_book_recommend_read_btn_bg_night)
            tagViews.run {
                forEach {
                    val nameView = it.findViewById<TextView>(com.tormelin.ereader3.en.R.id.nameView)
                    nameView.setTextColor(Color.parseColor("#61ffffff"))
                    nameView.setBackgroundResource(com.tormelin.ereader3.en.R.drawable.chapter_end_book_recommend_read_tag_bg_night)
                }
            }
        } else {
            rootView.setBackgroundResource(com.tormelin.ereader3.en.R.drawable.read_page_chapter_end_book_recommend_bg)
            titleView.setTextColor(Color.parseColor("#666666"))
            bookNameView.setTextColor(Color.parseColor("#333333"))
            bookDescView.setTextColor(Color.parseColor("#999999"))
            readButton.setTextColor(Color.parseColor("#cb8d44"))
            readButton.setBackgroundResource(com.tormelin.ereader3.en.R.drawable.chapter_end_book_recommend_read_btn_bg)
            tagViews.run {
                forEach {
                    val nameView = it.findViewById<TextView>(com.tormelin.ereader3.en.R.id.nameView)
                    nameView.setTextColor(Color.parseColor("#666666"))
                    nameView.setBackgroundResource(com.tormelin.ereader3.en.R.drawable.chapter_end_book_recommend_read_tag_bg)
                }
            }
        }
    }

    override fun onPress() {}

    override fun onRelease() {}

    /**
     * Only the card root is reported as clickable; its throttled listener handles the tap.
     */
    override fun getClickableView(): ArrayList<View> {
        return arrayListOf<View>(rootView)
    }

    /**
     * Sends the same fields as a click report, but through reportCDExposure. It does nothing
     * before a successful bindData.
     */
    fun reportExposure() {
        recommendInfo?.let { info ->
            val nu = NdActionUtil.parse(info.ndAction)
            val sendId =
                nu?.params?.get("sendid")
            val map = HashMap<String, Any>()
            map["position"] = 50700100L
            map["bookid"] = bookId
            map["type"] = info.type
            if (sendId.isNullOrBlank().not()) {
                map["sendid"] = sendId.toString()
            }
            SensorsDataHelper.reportCDExposure(
                map
            )
        }
    }
}
