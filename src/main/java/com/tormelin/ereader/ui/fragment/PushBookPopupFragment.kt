/*
 * Shows a bottom-sheet dialog that recommends books, either one book with a refresh button (single
 * style) or a swipeable carousel, plus a text preview for the current book. onViewCreated sizes
 * the sheet, wires the pager and the view-model observers, then shows a progress dialog and
 * requests the page. A successful load stores `page` and calls refreshPage, which chooses the
 * layout and sets currentBook; bindBook then fills the views and asks for chapter text. In the
 * carousel, currentBook follows the selected page through onCurrentPageChanged. Tapping continue
 * or dragging the sheet to expanded opens currentBook, and a companion flag is true from onCreate
 * until onDismiss.
 */
package com.tormelin.ereader.ui.fragment

import state.ResourceState
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.math.MathUtils
import androidx.viewpager2.widget.ViewPager2
import coil.load
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.AlignTextView
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.PushBookPopupBook
import com.tormelin.ereader.model.PushBookPopupPage
import com.tormelin.ereader.ui.adapter.PushBookPopupBookListAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.PushBookPopupViewModel
import com.tormelin.ereader3.en.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.abs
import kotlin.math.min

class PushBookPopupFragment : BottomSheetDialogFragment(), View.OnClickListener {
    private lateinit var progressDialog: SimpleProgressDialog
    /**
     * Book that continue and expand open and whose chapter text is shown; set by refreshPage in
     * single style and by onCurrentPageChanged in the carousel.
     */
    private var currentBook: PushBookPopupBook? = null
    /**
     * Latest loaded page; a refresh result replaces its book page in place rather than replacing
     * this object.
     */
    private var page: PushBookPopupPage? = null
    private lateinit var continueReadBtn: View
    private lateinit var chapterContentView: AlignTextView
    private lateinit var type2BookNameView: TextView
    private lateinit var type2BookPager: ViewPager2
    private lateinit var type2Group: ViewGroup
    private lateinit var type1AuthorNameView: TextView
    private lateinit var type1BookNameView: TextView
    private lateinit var type1BookCoverView: RoundCornerImageView
    private lateinit var type1Group: ViewGroup
    private lateinit var refreshBtn: TextView
    private lateinit var titleView: TextView
    /**
     * Stays null if the sheet container is not found, so the state callback's snap-back becomes a
     * no-op.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>? = null
    /**
     * Defaults apply only when arguments is null; a bundle without the key yields 0 from getInt,
     * so a missing "type" gives 0, not 1.
     */
    private val bookIndex: Int by lazy { arguments?.getInt("bookIndex") ?: 0 }
    private val type: Int by lazy { arguments?.getInt("type") ?: 1 }
    private val bookId: String by lazy { arguments?.getString("bookId") ?: "0" }
    private val serial: String by lazy { arguments?.getString("serial") ?: "0" }
    private val type2BookListAdapter: PushBookPopupBookListAdapter by lazy {
        PushBookPopupBookListAdapter()
    }
    /**
     * Built directly rather than through a provider, so a re-created fragment gets a fresh view
     * model and loads again.
     */
    private val viewModel: PushBookPopupViewModel by lazy {
        PushBookPopupViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.PushBookPopupBottomSheetDialog)
        // The flag lives in the companion object, so it is shared by every instance of this
        // fragment.
        shown = true
    }

    override fun onDismiss(dialog: DialogInterface) {
        // progressDialog is lateinit and only assigned at the end of onViewCreated; runCatching
        // absorbs the exception when dismissal happens before that.
        runCatching { progressDialog.dismiss() }
        super.onDismiss(dialog)
        shown = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.apply {
                // Fixes the sheet at 631dp high.
                val peekHeight = getDp(631)
                layoutParams.height = peekHeight
                bottomSheetBehavior = BottomSheetBehavior.from(this).apply {
                    // Collapsed and expanded heights differ by one pixel, so a short upward drag
                    // can settle in STATE_EXPANDED, which opens the book below.
                    this.peekHeight = peekHeight - 1
                    addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        // Last offset seen; 0 is collapsed and it goes negative toward -1 as the
                        // sheet is pulled toward hidden.
                        var slideOffset = 0f
                        override fun onSlide(bottomSheet: View, slideOffset: Float) {
                            this.slideOffset = slideOffset
                        }

                        // Expanding opens the book; once a drag ends, the sheet closes if pulled
                        // down far enough, otherwise it snaps back to collapsed.
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                                currentBook?.let {
                                    NdActionUtil.execute(
                                        activity,
                                        it.startReadingHref
                                    )
                                    dismiss()
                                }

                                return
                            }
                            // Any settled or settling state is checked against the last offset:
                            // -0.35 (over a fifth of the way to hidden) dismisses, while -0.1
                            // snaps back.
                            if (newState != BottomSheetBehavior.STATE_DRAGGING) {
                                if (slideOffset < -0.2) {
                                    dismiss()

                                    return
                                }
                                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                            }
                        }
                    })
                }
            }

            // Fires for back presses and outside touches, not for the programmatic dismiss() calls
            // in this class.
            dialog?.setOnCancelListener {
                reportCancelClick(it)
            }
        } catch (_: Exception) {
        }



        titleView = view.findViewById(R.id.titleView)
        refreshBtn = view.findViewById(R.id.refreshBtn)
        type1Group = view.findViewById(R.id.type1GroupView)
        type1BookCoverView = view.findViewById(R.id.type1BookCoverView)
        type1BookNameView = view.findViewById(R.id.type1BookNameView)
        type1AuthorNameView = view.findViewById(R.id.type1AuthorNameView)
        type2Group = view.findViewById(R.id.type2GroupView)
        type2BookPager = view.findViewById(R.id.type2BookViewPager)
        type2BookNameView = view.findViewById(R.id.type2CurrentBookNameView)
        chapterContentView = view.findViewById(R.id.currentChapterContentView)
        continueReadBtn = view.findViewById(R.id.continueReadBtn)

        refreshBtn.setOnClickListener(this)
        continueReadBtn.setOnClickListener(this)

        type2BookListAdapter.itemClickListener = (object : PushBookPopupBookListAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: PushBookPopupBookListAdapter,
                itemView: View,
                position: Int
            ) {
                // Positions without a book are ignored; tapping a side page scrolls it smoothly to
                // the centre, and tapping the centre page does nothing.
                type2BookListAdapter.getBook(position) ?: return

                if (abs(position - type2BookPager.currentItem) > 0) {
                    type2BookPager.setCurrentItem(position, true)
                }
            }
        })
        type2BookPager.apply {
            adapter = type2BookListAdapter
            // Scales pages away from the centre down to 64% and shifts them relative to the centre page.
            setPageTransformer { transformPage, position ->
                try {
                    // The adapter's view holder is read from a view tag; pages without it are left
                    // untransformed.
                    val vh =
                        (transformPage.getTag(R.id.view_tag_push_book_popup_view_holder) as? PushBookPopupBookListAdapter.PushBookPopupBookListViewHolder)
                            ?: return@setPageTransformer
                    val width = vh.containerView.width
                    val offset = 0.5f - position
                    val paddingStart =
                        width * (position - 0.5f)
                    val scaleRatio = 0.64f
                    // pivotX is the middle at position 0 and moves to the right edge for position
                    // <= -0.5 and the left edge for >= 0.5, so side pages shrink toward the
                    // centre.
                    vh.containerView.pivotX =
                        MathUtils.clamp(offset, 0f, 1f) * width.toFloat()
                    vh.containerView.pivotY =
                        (vh.containerView.height.toFloat()) / 2
                    // Scale drops linearly from 1 at the centre to 0.64 at one page away; position
                    // 0.5 gives 1 - 0.5 * 0.36 = 0.82.
                    val scaleX =
                        if (abs(position) > 1) scaleRatio else (1 - abs(position) * (1f - scaleRatio)
                            )
                    val realScaleX = min(1f, scaleX)
                    vh.containerView.scaleX = realScaleX
                    vh.containerView.scaleY = realScaleX

                    // Before layout the parent width is 0, so screen width is used instead.
                    val rvWidth = (transformPage.parent as View).width.takeIf { it > 0 }
                        ?: DisplayUtil.getScreenWidth(transformPage.context.applicationContext)
                    // With paddingStart substituted this equals position * (rvWidth - width), so
                    // negating it pulls neighbours in by the space the container does not cover.
                    var offsetPosition = position * rvWidth - (paddingStart + width.toFloat() / 2)
                    val offsetToScaleRatio =
                        width * (1 - scaleRatio) * (abs(position) - 1) * (if (position == 0f) 1f else abs(
                            position
                        ) / position)
                    // Beyond one page away the shrink leaves a gap; width * 0.36 * (|position| -
                    // 1) in the page's direction closes it, e.g. 216px for width 600 at position
                    // 2.
                    if (abs(position) > 1) offsetPosition += offsetToScaleRatio
                    transformPage.translationX = -offsetPosition
                } catch (e: Exception) {
                }
            }
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // Keeps two pages bound on each side so the scaled neighbours are visible.
            offscreenPageLimit = 2
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // currentItem is read when the delayed call runs, so quick swipes each trigger
                    // a bind, and each of those reads the latest page.
                    this@apply.postDelayed({
                        onCurrentPageChanged()
                    }, 300L)
                }
            })
        }

        viewModel.pushBookPopupPageObservable.observe(viewLifecycleOwner) {
            // Loading is ignored because the progress dialog is shown directly before the request.
            if (it is ResourceState.Loading) {
                return@observe
            }

            if (it is ResourceState.Success) {
                progressDialog.dismiss()
                val page = it.data
                if (page == null) {
                    dismiss()
                    return@observe
                }

                this.page = page

                refreshPage()

                // Exposure for the whole popup: type 0 is single style and 1 the carousel, and
                // "serial" takes bookIndex.
                val trackMap = HashMap<String, Any>()
                trackMap["position"] = 20150001L
                trackMap["type"] = if (page.isSingleStyle) {
                    0
                } else {
                    1
                }
                trackMap["bookid"] = bookId
                trackMap["serial"] = bookIndex
                SensorsDataHelper.reportCDExposure(trackMap)

                if (page.isSingleStyle) {
                    // In single style refreshPage has just set currentBook; carousel pages report
                    // their exposure in onCurrentPageChanged.
                    SensorsDataHelper.reportCDExposure(currentBook?.cdTrackPosition ?: "")
                }
            } else if (it is ResourceState.ErrorState) {
                val error = it.error
                // A non-empty error message is toasted; the dialog closes with or without one.
                if (!error?.message.isNullOrEmpty()) {
                    ToastUtil.showToast(context, error?.message!!)
                }
                dismiss()
            }
        }
        viewModel.changePushBookPopupResultObservable.observe(viewLifecycleOwner) {
            // Results arriving before a page has loaded are dropped; otherwise only the book list
            // changes and title and style stay.
            val page = page ?: return@observe

            page.pushBookPopupBookPage = it.pushBookPopupBookPage
            refreshPage()
        }
        viewModel.parseChapterContentObservable.observe(this) {
            val book = currentBook ?: return@observe

            // Drops text for a book that is no longer current, since bindBook sends a request on
            // every swipe and answers can arrive late.
            if (book.bookId != it.bookId) {
                return@observe
            }

            chapterContentView.text = it.content
        }

        // Created after the observers are registered and before the load starts.
        progressDialog = SimpleProgressDialog(requireContext())
        progressDialog.show()
        viewModel.getPushBookPopupPage(type,bookId,serial)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(
            R.layout.fragment_push_book_popup,
            null
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.continueReadBtn -> {
                // The click is reported even when there is no current book to open.
                currentBook?.let {
                    NdActionUtil.execute(activity, it.startReadingHref)
                    dismiss()
                }

                val trackMap = HashMap<String, Any>()
                trackMap["position"] = 20150002L
                trackMap["bookid"] = bookId
                SensorsDataHelper.reportCDClick(trackMap)
            }

            R.id.refreshBtn -> {
                // Only pages carrying changeInfo can refresh; the result comes back through
                // changePushBookPopupResultObservable.
                page?.pushBookPopupBookPage?.changeInfo?.let {
                    viewModel.changePushBookPopup(
                        it.channelId,
                        it.schemeId,
                        it.listId,
                        bookId,
                        serial,
                        it.currentIndex
                    )
                }

                val trackMap = HashMap<String, Any>()
                trackMap["position"] = 20150003L
                trackMap["bookid"] = bookId
                SensorsDataHelper.reportCDClick(trackMap)
            }
        }
    }

    private fun refreshPage() {
        val page = page ?: return
        // An invalid style, like an empty single-style list below, closes the dialog.
        if (!page.isValidStyle) {
            dismiss()
            return
        }

        titleView.text = page.title
        if (page.isSingleStyle) {
            type2Group?.gone()
            type1Group?.visible()
            // The refresh button exists only in single style.
            refreshBtn?.visible()

            currentBook = page.pushBookPopupBookPage.books.getOrNull(0)
            if (currentBook == null) {
                dismiss()
                return
            }
        } else {
            type1Group?.gone()
            refreshBtn?.gone()
            type2Group?.visible()

            type2BookListAdapter.books = page.pushBookPopupBookPage.books
            // Jumps without animation to the adapter's getVirtualItemCount() position; currentBook
            // is not set here, so bindBook returns early on the first load and the book is picked
            // up once a page is selected.
            type2BookPager.setCurrentItem(
                type2BookListAdapter.getVirtualItemCount(),
                false
            )
        }
        bindBook()
    }

    private fun bindBook() {
        val page = page ?: return
        // The Boolean named pushBookPopupBookPage holds isSingleStyle: single style fills cover,
        // name and author, while the carousel shows only the name.
        val pushBookPopupBookPage = page.isSingleStyle
        val book = currentBook ?: return
        if (pushBookPopupBookPage) {
            // The same default cover is used while loading, on failure and for a null URL.
            type1BookCoverView.load(book.bookCoverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }
            type1BookNameView.text = book.bookName
            type1AuthorNameView.text = book.bookAuthor
        } else {
            type2BookNameView.text = book.bookName
        }
        // Requested on every bind; the observer discards answers for other books.
        viewModel.getChapterContent(book.bookId, book.firstChapterUrl)
    }

    private fun onCurrentPageChanged() {
        // getBook may return null, in which case bindBook stops early and no exposure is reported.
        currentBook = type2BookListAdapter.getBook(type2BookPager.currentItem)
        bindBook()

        currentBook?.let {
            val trackMap = HashMap<String, Any>()
            trackMap["position"] = 20150004L
            trackMap["bookid"] = bookId
            // Reports the fragment's bookId argument, not the id of the book now on screen.
            SensorsDataHelper.reportCDExposure(trackMap)
        }
    }

    private fun reportCancelClick(dialogInterface: DialogInterface?) {
        // Uses the same serial and bookid values as the popup exposure event.
        val trackMap = HashMap<String, Any>()
        trackMap["position"] = 20150005L
        trackMap["serial"] = bookIndex
        trackMap["bookid"] = bookId
        SensorsDataHelper.reportCDClick(trackMap)
    }

    companion object {
        /**
         * Set true in onCreate and false in onDismiss, so callers can check isShown() before
         * showing another popup.
         */
        private var shown = false
        /**
         * presentType is stored as "type" and index as "bookIndex", the keys the lazy fields read
         * back.
         */
        fun newInstance(presentType: Int, bookId: String, serial: String, index: Int): PushBookPopupFragment {
            return PushBookPopupFragment().also {
                // Kept in the arguments, so a dialog that the system re-creates has them too.
                it.arguments = Bundle().apply {
                    putInt("type", presentType)
                    putString("serial", serial)
                    putString("bookId", bookId)
                    putInt("bookIndex", index)
                }
                it.isCancelable = true
            }
        }

        fun isShown(): Boolean {
            return shown
        }
    }
}
