/*
 * Binds one reading-history row per ReadHistoryData: the cover loads asynchronously into its
 * ImageView, and three child views are registered for clicks. The add-to-bookshelf button shows
 * only for books not yet on the bookshelf. The chapter label has its prefix trimmed, and the
 * stored update time becomes a relative day label through formatReadTime.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.ReadHistoryData
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.en.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

class ReadHistoryAdapter : BaseQuickAdapter<ReadHistoryData, BaseViewHolder>(R.layout.read_history_list_item) {
    override fun convert(helper: BaseViewHolder, item: ReadHistoryData) {
        val iv = helper.getView<ImageView>(R.id.bookCoverView)
        val bookCoverOptions = ImageRequest.Builder(iv.context)
                .data(item.bookCover)
                .target(iv)
        // The same default icon is shown while loading, when loading fails and when bookCover is
        // null, so a row never shows an empty cover slot.
        bookCoverOptions.placeholder(R.drawable.default_book_cover_icon)
        bookCoverOptions.error(R.drawable.default_book_cover_icon)
        bookCoverOptions.fallback(R.drawable.default_book_cover_icon)

        val loader = Coil.imageLoader(iv.context)
        // Loading runs asynchronously, and the result lands in iv because it was set as the
        // request's target.
        loader.enqueue(bookCoverOptions.build())
        // Taps on these views go to the adapter's item child click listener, which tells them
        // apart by view id.
        helper.addOnClickListener(R.id.rootView)
        helper.addOnClickListener(R.id.deleteBtn)
        helper.addOnClickListener(R.id.addToBookshelfBtn)

        // 根据书籍是否已在书架上设置阅读记录条目上的加入书架按钮显隐
        if (AppBizDataManager.isOnBookshelf(item.bookId)) {
            helper.setGone(R.id.addToBookshelfBtn, false)
        } else {
            helper.setGone(R.id.addToBookshelfBtn, true)
        }

        helper.setText(R.id.bookNameView, item.bookName)
        // For example, "Ch.1 Start" has a space as its fifth character and shows as "Start", while
        // a chapter of five characters or fewer is shown whole.
        val bookChapter = item.bookChapter
        // 去掉章节名前 5 个字符的前缀（第 5 个字符为空格时）
        helper.setText(R.id.bookChapterView, (if (bookChapter.length > 5 && bookChapter.substring(0, 5)[4] == ' ') bookChapter.substring(5) else bookChapter).trim())
        helper.setText(R.id.addToBookshelfBtn, helper.itemView.context.resources.getString(R.string.read_history_add_to_bookshelf))

        val readTimeText = formatReadTime(helper.itemView.context, item.updateTime)
        helper.setText(R.id.readHistoryTimeView, readTimeText)
    }

    fun formatReadTime(context: Context, readTime: String): String {
        // The pattern must match updateTime exactly and is read in the device's default time zone;
        // text that does not match makes parse throw, and convert does not catch that.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val readTimeDate = formatter.parse(readTime)

        // For example, a read at 23:50 shown at 00:10 the next day normalises to two midnights one
        // day apart, so it reads as yesterday rather than today.
        val nowCalendar = Calendar.getInstance()
        val readTimeCalendar = Calendar.getInstance()
        readTimeCalendar.timeInMillis = readTimeDate.time

        // Both times are moved to the start of their day so that calendar days are counted.
        for (calendar in arrayOf(nowCalendar, readTimeCalendar)) {
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
        }
        // A read time later than now gives a negative diff, which is shown as today.
        val diff = nowCalendar.timeInMillis - readTimeCalendar.timeInMillis
        // Rounding absorbs days that are an hour shorter or longer around daylight saving changes.
        val readTimeInterval = Math.round(diff.toDouble() / TimeUnit.DAYS.toMillis(1)).toInt().coerceAtLeast(0)
        // Any interval of 2 or more fills the day-count string, so a read three days ago passes
        // "3".
        return when (readTimeInterval) {
            0 -> context.resources.getString(R.string.read_history_today)
            1 -> context.resources.getString(R.string.read_history_yesterday)
            else -> AppBizUtils.getFormattedString(context, R.string.read_history_prefix_day, readTimeInterval.toString())
        }
    }
}
