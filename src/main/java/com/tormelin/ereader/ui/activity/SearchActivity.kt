/*
 * Switches the screen among three panes: the default group holding history and hot lists, the hint
 * list, and the result container. Typed text goes through the TextWatcher to getHintList, and
 * hintListObservable shows the hints it returns. Submitting goes through submit to
 * viewModel.search, and searchResultObservable hands the outcome to showResult. The
 * resultContainer's visibility is the shared marker of "results on screen", checked by both the
 * watcher and the hint observer. The settingInput flag keeps text set by code from being treated
 * as typing.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.SearchBook
import com.tormelin.ereader.model.SearchRecommendBook
import com.tormelin.ereader.model.SearchResult
import com.tormelin.ereader.model.SearchResultAdapterItem
import com.tormelin.ereader.ui.adapter.SearchHintAdapter
import com.tormelin.ereader.ui.adapter.SearchHistoryAdapter
import com.tormelin.ereader.ui.adapter.SearchHotAdapter
import com.tormelin.ereader.ui.adapter.SearchResultAdapter
import com.tormelin.ereader.viewmodel.SearchViewModel
import com.tormelin.ereader.widget.FlexboxLayoutManagerWithMaxLines
import com.tormelin.ereader3.en.R
import state.ResourceState

/**
 * 搜索: typing shows hints, submitting shows the results (and the recommendations when nothing
 * matches); with an empty input the search history and the hot list show. A book opens its detail
 * page.
 */
class SearchActivity : BaseBusActivity(), View.OnClickListener {

    companion object {
        private const val INTENT_KEY_SOURCE = "source"

        /**
         * A null context returns without starting anything. A context that is not an Activity (for
         * example an application context) needs FLAG_ACTIVITY_NEW_TASK, because Android refuses to
         * start an activity from it without a task.
         */
        fun start(context: Context?, source: String = "") {
            context ?: return
            val intent = Intent(context, SearchActivity::class.java).putExtra(INTENT_KEY_SOURCE, source)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Built on first access, which happens once doOnCreated begins observing. Every later call
     * shares this one SearchViewModel.
     */
    private val viewModel by lazy { getViewModel(SearchViewModel::class.java) }

    private lateinit var inputView: EditText
    private lateinit var clearInputView: View
    private lateinit var defaultGroupView: View
    private lateinit var historyContainer: View
    private lateinit var hotContainer: View
    private lateinit var hintListView: RecyclerView
    private lateinit var resultContainer: View
    private lateinit var resultEmptyContainer: View

    private val historyAdapter = SearchHistoryAdapter()
    private val hotAdapter = SearchHotAdapter()
    private val hintAdapter = SearchHintAdapter()
    private val resultAdapter = SearchResultAdapter()

    /** Set while the input is filled in by code, so no hints are asked for it. */
    private var settingInput = false

    override fun getLayoutResId(): Int = R.layout.activity_search

    /**
     * initViews must run first, so that every lateinit view is bound before any observer or
     * listener touches it. The history and hot lists are requested only after their observers are
     * attached.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        initViews()
        observeViewModel()
        viewModel.loadHistory()
        viewModel.getHotList()
        // A missing source extra is reported as an empty string rather than null.
        SensorsDataHelper.reportCDExposure(
            hashMapOf<String, Any>("position" to 30050000L, "source" to (intent.getStringExtra(INTENT_KEY_SOURCE) ?: ""))
        )
    }

    private fun initViews() {
        inputView = findViewById(R.id.inputView)
        clearInputView = findViewById(R.id.clearInputView)
        defaultGroupView = findViewById(R.id.contentGroupView)
        historyContainer = findViewById(R.id.historyContainer)
        hotContainer = findViewById(R.id.hotContainer)
        hintListView = findViewById(R.id.searchHintView)
        resultContainer = findViewById(R.id.resultContainer)
        resultEmptyContainer = findViewById(R.id.resultEmptyContainer)

        findViewById<View>(R.id.backBtn).setOnClickListener(this)
        findViewById<View>(R.id.searchBtn).setOnClickListener(this)
        findViewById<View>(R.id.historyClearBtn).setOnClickListener(this)
        clearInputView.setOnClickListener(this)

        findViewById<RecyclerView>(R.id.historyListView).apply {
            // The history tags wrap like a flexbox, but they are cut off after three lines.
            layoutManager = FlexboxLayoutManagerWithMaxLines(context).apply { maxLine = 3 }
            adapter = historyAdapter
        }
        // A history entry is searched directly, and submit copies it into the input.
        historyAdapter.setOnItemClickListener { _, _, position ->
            historyAdapter.getItem(position)?.let { submit(it) }
        }
        findViewById<RecyclerView>(R.id.hotListView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = hotAdapter
        }
        hotAdapter.setOnItemClickListener { _, _, position ->
            hotAdapter.getItem(position)?.let {
                BookDetailActivity.startWithBook(this, it.bookId, it.bookName, it.coverUrl)
            }
        }
        hintListView.layoutManager = LinearLayoutManager(this)
        hintListView.adapter = hintAdapter
        hintAdapter.setOnItemClickListener { _, _, position ->
            hintAdapter.getItem(position)?.let { submit(it.name) }
        }
        findViewById<RecyclerView>(R.id.resultRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = resultAdapter
        }
        // Only rows holding a SearchBook open a detail page. Title rows and the recommend row fail
        // the as? cast and are ignored; the recommend row has its own listener below.
        resultAdapter.setOnItemClickListener { _, _, position ->
            val book = resultAdapter.getItem(position)?.data as? SearchBook ?: return@setOnItemClickListener
            SensorsDataHelper.reportCDClick(book.cdTrackPosition)
            BookDetailActivity.startWithBook(this, book.bookId, book.name, book.coverUrl, cornerMark = book.cornerMark)
        }
        resultAdapter.setRecommendClickListener(object : SearchResultAdapter.OnRecommendClickListener {
            override fun onRecommendBookClick(position: Int, item: SearchRecommendBook, data: ArrayList<SearchRecommendBook>) {
                SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                BookDetailActivity.startWithBook(this@SearchActivity, item.bookId, item.name, item.coverUrl, cornerMark = item.cornerMark)
            }
        })

        inputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Whitespace-only input trims to empty and counts as cleared. For example, "  " hides
            // the clear button and returns to the default pane.
            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString()?.trim() ?: ""
                if (keyword.isEmpty()) {
                    clearInputView.gone()
                    showDefault()
                } else {
                    clearInputView.visible()
                    // Text placed by submit skips this branch, so a search does not also fetch
                    // hints or hide its own results.
                    if (!settingInput) {
                        // When the user edits after a search, the results give way to the default
                        // pane until the new hints arrive. Without this, the hint observer would
                        // keep dropping hints because results are still visible.
                        if (resultContainer.visibility == View.VISIBLE) showDefault()
                        viewModel.getHintList(keyword)
                    }
                }
            }
        })
        // Both the keyboard's search action and a hardware Enter key submit. Returning true
        // consumes the event so the IME does not act on it further.
        inputView.setOnEditorActionListener { _: TextView, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                submit(inputView.text.toString())
                true
            } else {
                false
            }
        }
        showDefault()
    }

    private fun observeViewModel() {
        viewModel.historyObservable.observe(this) { history ->
            historyAdapter.setNewData(history)
            if (history.isEmpty()) historyContainer.gone() else historyContainer.visible()
        }
        viewModel.hotListObservable.observe(this) { books ->
            hotAdapter.setNewData(books)
            if (books.isEmpty()) hotContainer.gone() else hotContainer.visible()
        }
        viewModel.hintListObservable.observe(this) { (keyword, hints) ->
            // Hints that come after a search or for another text than the input's are dropped.
            if (keyword != inputView.text.toString().trim() || resultContainer.visibility == View.VISIBLE) {
                return@observe
            }
            // This point is reached only for hints matching the current trimmed input while no
            // results show. The hint list then takes the default group's place.
            hintAdapter.setNewData(hints)
            defaultGroupView.gone()
            hintListView.visible()
        }
        viewModel.searchResultObservable.observe(this) { state ->
            when (state) {
                is ResourceState.Success -> showResult(state.data ?: SearchResult())
                is ResourceState.ErrorState -> {
                    // A null or blank error message shows no toast. Any other state, such as
                    // loading, changes nothing on screen.
                    state.error?.message?.takeIf { it.isNotBlank() }?.let { ToastUtil.showToast(this, it) }
                }
                else -> {}
            }
        }
    }

    /**
     * Builds one flat list: a title row, then one row per matched book. Recommendations get a
     * title row and a single TYPE_RECOMMEND row carrying the whole list. For example, 2 books and
     * 3 recommendations give 5 rows: title, book, book, title, recommend.
     */
    private fun showResult(result: SearchResult) {
        val items = ArrayList<SearchResultAdapterItem>()
        val books = result.resultSection.bookList
        if (books.isNotEmpty()) {
            items.add(SearchResultAdapterItem(SearchResultAdapterItem.TYPE_TITLE, "", result.resultSection.name, result.resultSection.iconUrl))
            books.forEach { items.add(SearchResultAdapterItem(SearchResultAdapterItem.TYPE_BOOK, it, "", "")) }
        }
        val recommends = result.recommendSection.bookList
        if (recommends.isNotEmpty()) {
            items.add(SearchResultAdapterItem(SearchResultAdapterItem.TYPE_TITLE, "", result.recommendSection.name, result.recommendSection.iconUrl))
            items.add(SearchResultAdapterItem(SearchResultAdapterItem.TYPE_RECOMMEND, recommends, "", ""))
        }
        resultAdapter.setNewData(items)
        // The empty notice depends only on the matched books, so it shows above recommendations
        // when nothing matched.
        if (books.isEmpty()) resultEmptyContainer.visible() else resultEmptyContainer.gone()
        defaultGroupView.gone()
        hintListView.gone()
        resultContainer.visible()
    }

    /**
     * Whether history and hot lists appear inside the default group is left to their own
     * observers.
     */
    private fun showDefault() {
        hintListView.gone()
        resultContainer.gone()
        defaultGroupView.visible()
    }

    /**
     * Trims the text and ignores empty input. When the input differs from the keyword (a history
     * or hint pick, or text with surrounding spaces), it writes the keyword with settingInput
     * raised. The TextWatcher runs synchronously inside setText, so it sees the flag before it is
     * lowered. The cursor moves to the end, and the keyboard is hidden before searching.
     */
    private fun submit(text: String) {
        val keyword = text.trim()
        if (keyword.isEmpty()) return
        if (inputView.text.toString() != keyword) {
            settingInput = true
            inputView.setText(keyword)
            inputView.setSelection(keyword.length)
            settingInput = false
        }
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(inputView.windowToken, 0)
        viewModel.search(keyword)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> finish()
            R.id.searchBtn -> submit(inputView.text.toString())
            // Emptying the input goes through the TextWatcher's empty branch, which hides the
            // clear button and brings back the default pane.
            R.id.clearInputView -> inputView.setText("")
            // After clearing, the history observer hides its container if the delivered list is
            // empty.
            R.id.historyClearBtn -> viewModel.clearHistory()
        }
    }
}
