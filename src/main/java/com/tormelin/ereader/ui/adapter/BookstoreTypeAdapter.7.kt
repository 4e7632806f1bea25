package com.tormelin.ereader.ui.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader.model.BookstoreChannelItemReport
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader3.en.R
import com.google.android.flexbox.FlexboxLayout

/**
 * Multi-type adapter: the item view type picks the binder. Set lifecycleOwner and exposureHelpers
 * before binding rows of type 2 or 3. Those binders read both lateinit fields, and an unset one
 * throws UninitializedPropertyAccessException.
 */
class BookstoreTypeAdapter() : BaseMultiItemQuickAdapter<BookstoreTypeAdapterItem, BaseViewHolder>(null) {
  var listener: BookstoreTypeAdapterListener? = null
  lateinit var lifecycleOwner: LifecycleOwner
  var exposureEnabled = false
  var exposureCount = 0
  lateinit var exposureHelpers2: Lazy<RecyclerViewExposureSimpleHelper>
  lateinit var exposureHelpers: ArrayList<RecyclerViewExposureSimpleHelper>

  /**
   * Night mode uses white with an alpha byte (ARGB form) instead of the opaque day colour.
   */
  fun getPrimaryTextColor(): Int {
    return when (isNightMode()) {
      true -> "#deffffff"
      false -> "#333333"
    }.toColorInt()
  }

  /**
   * A view type with no branch here is left unbound.
   */
  override fun convert(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
    when (holder.itemViewType) {
      1 -> {
        setupTypeH1Data(holder, item)
      }
      
      2 -> {
        convertH2Section(holder, item)
      }

      3 -> {
        convertH3Section(holder, item)
      }

      4 -> {
        bindTypeH4Item(holder, item)
      }

      5 -> {
        bindTypeH5Item(holder, item)
      }

      6 -> {
        setupTypeH6Data(holder, item)
      }

      7 -> {
        bindHeadedBookList(holder, item)
      }

      8 -> {
        bindPlainBookList(holder, item)
      }

      9 -> {
        bindGridMoreBookSection(holder, item)
      }

      10 -> {
        bindLinearMoreBookSection(holder, item)
      }

      11 -> {
        bindSeeAllBookSection(holder, item)
      }

      12 -> {
        bindTwoColumnBookSection(holder, item)
      }

      13 -> {
        bindGridRefreshSection(holder, item)
      }

      14 -> {
        bindGridBookSection(holder, item)
      }

      15 -> {
        bindSection(holder, item)
      }

      16 -> {
        bindTypeA10Item(holder, item)
      }

      17 -> {
        bindTypeA11Item(holder, item)
      }

      18 -> {
        setupTagList(holder, item)
      }

      19 -> {
        bindTypeS2Item(holder, item)
      }

      20 -> {
        setupTypeS5Data(holder, item)
      }

      21 -> {
        bindTypeA12Item(holder, item)
      }

      22 -> {
        bindTypeA13Item(holder, item)
      }

      23 -> {
        setupTypeH7Data(holder, item)
      }

      24 -> setupTypeH10Data(holder, item)
    }
  }

  fun convertH2Section(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
    val channelItem = item.data

    // Bind title and more button
    val titleView = holder.getView<TextView>(R.id.titleView)
    titleView.text = channelItem.header.title
    titleView.setTextColor(getPrimaryTextColor())
    val buttonText = channelItem.header.buttonText
    val buttonLink = channelItem.header.buttonLink
    // The button shows only when both text and link are non-blank; if either is missing it is
    // hidden and gets no click listener.
    if (buttonText.isNullOrBlank() || buttonLink.isNullOrBlank()) {
      holder.setGone(R.id.moreBtn, false)
    }
    else {
      holder.setGone(R.id.moreBtn, true)
      holder.setText(R.id.moreBtn, channelItem.header.buttonText)
      holder.setOnClickListener(R.id.moreBtn) {
        onHeaderButtonClick(this, channelItem, it)
      }

      if (!channelItem.header.buttonIcon.isNullOrBlank()) {
        val request = ImageRequest.Builder(mContext)
          .data(channelItem.header.buttonIcon)
          .Wwwwwwwwwwwwwwwww(exposureCount)
          .target(H2MoreButtonDrawableCallback(holder))
          .build()
        Coil.imageLoader(mContext).enqueue(request)
      }
    }

    // Bind header
    bindHeader(holder, item.data)

    // Bind book list
    val horizontalAdapter = BookstoreTypeH2TypeAdapter(isNightMode())
    horizontalAdapter.setOnItemClickListener { adapter, view, position ->
      onH2ItemClick(horizontalAdapter, this, channelItem, adapter, view, position)
    }

    val bookListRecyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
    bookListRecyclerView.adapter = horizontalAdapter
    // rowLength is the span count, which for a horizontal grid is the number of rows.
    // GridLayoutManager throws for a span count below 1.
    bookListRecyclerView.layoutManager = GridLayoutManager(
      bookListRecyclerView.context,
      channelItem.header.rowLength,
      RecyclerView.HORIZONTAL,
      false
    )

    // Set book list data
    horizontalAdapter.setNewData(channelItem.books)

    // Exposure
    val exposureHelper = RecyclerViewExposureSimpleHelper(
      bookListRecyclerView,
      10,
      object : RecyclerViewExposureSimpleHelper.ExposureListener {
        override fun onExposure(positions: ArrayList<Int>) {
          listener?.onExposureReport(
            channelItem.header.cdTrackPosition,
            ArrayList<String>().apply {
              // Positions whose item is not a book, or whose link does not parse, are skipped. The
              // reported list can be shorter than positions, or empty.
              for (position in positions) {
                (horizontalAdapter.getItem(position) as? BookstoreChannelItemBook)?.let {
                  val actionLink = NdActionUtil.parseActionLink(it.link) ?: return@let
                  add(actionLink.url)
                }
              }
            }
          )
        }
      },
      lifecycleOwner,
      false
    )
    // The view tag holds only the helper from the latest bind of this view. The list keeps every
    // helper created.
    holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
    exposureHelpers.add(exposureHelper)
  }

  fun convertH3Section(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
    val channelItem = item.data

    // Bind title and more button
    val titleView = holder.getView<TextView>(R.id.titleView)
    titleView.text = channelItem.header.title
    titleView.setTextColor(getPrimaryTextColor())
    val buttonText = channelItem.header.buttonText
    val buttonLink = channelItem.header.buttonLink
    // Same show/hide rule as the H2 binder: both text and link must be non-blank.
    if (buttonText.isNullOrBlank() || buttonLink.isNullOrBlank()) {
      holder.setGone(R.id.moreBtn, false)
    }
    else {
      holder.setGone(R.id.moreBtn, true)
      holder.setText(R.id.moreBtn, channelItem.header.buttonText)
      holder.setOnClickListener(R.id.moreBtn) {
        onHeaderButtonClick7(this, channelItem, it)
      }

      if (!channelItem.header.buttonIcon.isNullOrBlank()) {
        val request = ImageRequest.Builder(mContext)
          .data(channelItem.header.buttonIcon)
          .Wwwwwwwwwwwwwwwww(exposureCount)
          .target(MoreButtonDrawableCallback5(holder))
          .build()
        Coil.imageLoader(mContext).enqueue(request)
      }
    }

    // Bind header
    bindHeader(holder, item.data)

    // Bind book list
    val horizontalAdapter = BookstoreTypeH3TypeAdapter(isNightMode())
    horizontalAdapter.setOnItemClickListener { adapter, view, position ->
      onH3ItemClick(horizontalAdapter, this, channelItem, adapter, view, position)
    }
    val bookListRecyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
    bookListRecyclerView.adapter = horizontalAdapter
    // rowLength must be at least 1, as in the H2 binder.
    bookListRecyclerView.layoutManager = GridLayoutManager(
      bookListRecyclerView.context,
      channelItem.header.rowLength,
      RecyclerView.HORIZONTAL,
      false
    )
    horizontalAdapter.setNewData(channelItem.books)
    // Exposures map to action-link URLs under this channel's track position. Non-book items and
    // unparsable links are dropped.
    val exposureHelper = RecyclerViewExposureSimpleHelper(
      bookListRecyclerView,
      10,
      object : RecyclerViewExposureSimpleHelper.ExposureListener {
        override fun onExposure(positions: ArrayList<Int>) {
          listener?.onExposureReport(
            channelItem.header.cdTrackPosition,
            ArrayList<String>().apply {
              for (position in positions) {
                (horizontalAdapter.getItem(position) as? BookstoreChannelItemBook)?.let {
                  val actionLink = NdActionUtil.parseActionLink(it.link) ?: return@let
                  add(actionLink.url)
                }
              }
            }
          )
        }
      },
      lifecycleOwner,
      false
    )
    holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
    exposureHelpers.add(exposureHelper)
  }

  /**
   * Any exception inside is caught and ignored, so a failure leaves the row only partly bound.
   */
  fun bindBook(holder: BaseViewHolder, book: BookstoreChannelItemBook) {
    try {
      // Bind textual content
      holder.setText(R.id.bookDescView, book.introduction)
      holder.setText(R.id.bookNameView, book.bookName)

      val inBookshelf = AppBizDataManager.isOnBookshelf(book.bookId)

      val addToShelfBtn = holder.getView<TextView>(R.id.addToBookshelfBtn)
      val startReadBtn = holder.getView<TextView>(R.id.startReadBtn)

      // Bind tags — rebuilt each time
      val tagListContainer = holder.getView<FlexboxLayout>(R.id.tagListView)
      // Held views are recycled, so tags from an earlier book must be cleared before adding this
      // book's tags.
      tagListContainer.removeAllViews()
      if (book.tagList.isNullOrEmpty()) {
        tagListContainer.visibility = View.GONE
      } else {
        tagListContainer.visibility = View.VISIBLE
        val tagTextColor = if (isNightMode()) "#61ffffff".toColorInt()
                           else "#b3ffffff".toColorInt()
        // Inflating with the container as parent but not attached gives each tag Flexbox layout
        // params before addView.
        book.tagList.forEach { tag ->
          val tagView = LayoutInflater.from(tagListContainer.context)
            .inflate(R.layout.bookstore_item_type_h5_list_item_tag_item, tagListContainer, false)
          tagView.findViewById<TextView>(R.id.tagView).apply {
            text = tag.tagName
            setTextColor(tagTextColor)
          }
          tagListContainer.addView(tagView)
        }
      }

      // Bind "Start Reading" button — label switches based on bookshelf state
      startReadBtn.setOnClickListener {
        onStartReadingClick(this, book, it)
      }
      // The label becomes "continue" only when the bookshelf says so and the listener does not
      // return false. A missing listener (null) counts as agreement.
      val shelvedByListener = listener?.isBookShelved(book.bookId)
      startReadBtn.text = if (inBookshelf && shelvedByListener != false)
        mContext.getString(R.string.continue_read)
      else
        mContext.getString(R.string.start_read)

      // Bind "Add to Bookshelf" button
      addToShelfBtn.setOnClickListener {
        reportBookClick(inBookshelf, this, book, holder, it)
      }
      if (inBookshelf) {
        // Already in bookshelf — show added drawable, label and colour
        addToShelfBtn.setCompoundDrawablesWithIntrinsicBounds(
          R.drawable.bookstore_item_type_h5_added_icon, 0, 0, 0
        )
        addToShelfBtn.text = mContext.getString(R.string.bookstore_add_to_bookshelf_success)
        addToShelfBtn.setTextColor(
          if (isNightMode()) "#33ffffff".toColorInt()
          else "#4dffffff".toColorInt()
        )
      } else {
        // Not in bookshelf — show add drawable, label and colour
        addToShelfBtn.setCompoundDrawablesWithIntrinsicBounds(
          R.drawable.bookstore_item_type_h5_add_icon, 0, 0, 0
        )
        addToShelfBtn.text = mContext.getString(R.string.bookstore_add_to_bookshelf)
        addToShelfBtn.setTextColor(
          if (isNightMode()) "#deffffff".toColorInt()
          else "#ffffff".toColorInt()
        )
        // Attach the report action with its tracking parameters
        val trackingMap = HashMap<String, Any?>().apply {
          // The position code depends on exposureEnabled.
          put("position", if (exposureEnabled) 50100503L else 30000006L)
          // This is the 1-based index among data rows. For example, with 1 header and
          // layoutPosition 3 the value is 3.
          put("listsort", holder.layoutPosition - headerLayoutCount + 1)
          put("booklistsort", book.sort)
          put("bookid", book.bookId)
          // sendid is sent only when exposure reporting is on.
          if (exposureEnabled) put("sendid", book.sendId)
        }
        // The JSON is URI-encoded so its commas, quotes and parentheses cannot break the ndaction
        // argument syntax.
        val reportLink = StringBuilder()
          .append("ndaction:bookstoreChannelItemReport(")
          .append(',')
          .append("TrackPosition=")
          .append(Uri.encode(GsonUtil.toJsonStr(trackingMap)))
          .append(')')
          .toString()
        addToShelfBtn.setTag(
          R.id.view_tag_bookstore_index_item,
          BookstoreChannelItemReport(reportLink)
        )
      }
    }
    catch (e: Exception) {
    }
  }
}
