/*
 * Screen for writing a star rating and text comment for one book and sending it. doOnCreated reads
 * the book id and optional source from the intent, wires the buttons, maps the star rating to a
 * description label, and enables sending only while the text is not blank. Tapping send reports a
 * click position chosen by source, then submitComment checks the input and real-name status before
 * showing the progress dialog and calling the view model. observeResult reacts to the view model's
 * result stream: it closes the dialog, toasts any message and, on success, broadcasts the book id
 * and finishes.
 */
package com.tormelin.ereader.ui.activity

import state.ResourceState
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.viewmodel.WriteBookCommentViewModel
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_write_book_comment.*

/** @Description 写书评 */
class WriteBookCommentActivity : BaseBusActivity(), View.OnClickListener {

    // Created lazily on first use, which is the observeResult call at the end of doOnCreated.
    private val viewModel by lazy { getViewModel(WriteBookCommentViewModel::class.java) }

    private lateinit var bookId: String
    private var source: String = ""
    // Starts at 5 and is pushed into the star bar once its listener is attached; the listener
    // keeps it in step with the bar.
    private var rating:Float=5f
    override fun doOnCreated(savedInstanceState: Bundle?) {
        val intentBookId = intent?.getStringExtra("bookId")
        // A missing or empty id closes the screen, and the return keeps the lateinit bookId from
        // being read unset.
        if (intentBookId.isNullOrEmpty()) {
            finish()
            return
        }
        bookId = intentBookId
        source = intent?.getStringExtra("from") ?: ""
        backBtn.setOnClickListener(this@WriteBookCommentActivity)
        // Stays disabled until the text watcher sees non-blank text.
        sendBtn.isEnabled = false
        sendBtn.setOnClickListener(this@WriteBookCommentActivity)
        starView.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            this@WriteBookCommentActivity.rating=rating
            // Half-star thresholds pick the label, e.g. 4.0 gives desc_4, 1.5 gives desc_2, and
            // 1.0 or 0.5 give desc_1.
            when {
                rating.toDouble() >= 4.5 -> {
                    starTextView.setText(R.string.rating_star_text_desc_5);
                }

                rating.toDouble() >= 3.5 -> {
                    starTextView.setText(R.string.rating_star_text_desc_4);
                }

                rating.toDouble() >= 2.5 -> {
                    starTextView.setText(R.string.rating_star_text_desc_3);
                }

                rating.toDouble() >= 1.5 -> {
                    starTextView.setText(R.string.rating_star_text_desc_2);
                }

                else -> {
                    starTextView.setText(R.string.rating_star_text_desc_1);
                }
            }
        }
        starView.rating=rating
        inputCommentView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no-op
            }

            override fun afterTextChanged(s: Editable?) {
                // Text made only of spaces or line breaks keeps the button disabled.
                sendBtn.isEnabled = !(s == null || s.isBlank())
            }

        })

        // This must be created before observeResult(), because the observer calls dismiss() on it
        // for every result.
        progressDialog = SimpleProgressDialog(this)
        observeResult()

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_write_book_comment
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                CommonUtil.hideInputMethod(backBtn);
                finish()
            }

            R.id.sendBtn -> {
                // Any other source, including the empty default, reports nothing but still
                // submits.
                if (source == "bookDetail") {
                    SensorsDataHelper.reportCDClickPosition(60030100)
                } else if (source == "readBook") {
                    SensorsDataHelper.reportCDClickPosition(50030100)
                }
                submitComment();
            }
        }
    }

    private fun observeResult() {
        // The dialog is dismissed on results, and stays shown while Loading.
        viewModel.commentResult().observe(this) { resourceState ->
            if (resourceState !is ResourceState.Loading) progressDialog.dismiss()
            when (resourceState) {
                is ResourceState.Loading -> {
                    // 加载中
                }

                is ResourceState.Success -> {
                    resourceState.message?.run {
                        if (isNotEmpty()) {
                            ToastUtil.showToast(this@WriteBookCommentActivity, this)
                        }
                    }
                    progressDialog.dismiss();
                    // Posts the book id on the "commentChanged" key before closing.
                    LiveEventBus.get<String>("commentChanged").post(bookId);
                    finish()
                }

                is ResourceState.ErrorState -> {
                    // An error with a null or empty message shows no toast; the screen stays open
                    // with the text kept, so the user can send again.
                    resourceState.error?.run {
                        message?.run {
                            if (isNotEmpty()) {
                                ToastUtil.showToast(this@WriteBookCommentActivity, this)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun submitComment() {
        val content = inputCommentView.text.toString()
        // Checked again even though the button is disabled for blank text.
        if (content.isBlank() || bookId.isBlank()) {
            return
        }
        // A user who isn't real-name verified is sent to bind a phone first, as the book page does;
        // no request is made.
        if (!UserRepository.getInstance().isRealNameVerified()) {
            // Leaves the progress dialog hidden and the keyboard as it is.
            BindPhoneActivity.start(this)
            return
        }
        progressDialog.show()
        CommonUtil.hideInputMethod(inputCommentView);
        // Sends the bar's current rating rather than the rating field.
        viewModel.writeComment(bookId, content,starView.rating);
    }

    // Assigned in doOnCreated before observeResult runs, and shown and dismissed from
    // submitComment and the observer.
    private lateinit var progressDialog: SimpleProgressDialog

    companion object Launcher {
        /**
         * A null or empty bookId is passed through and makes the screen finish at once; the caller
         * gets the result under request code 10001.
         */
        fun start(context: Activity, bookId: String?, from: String?) {
            var intent = Intent(context, WriteBookCommentActivity::class.java)
            intent.putExtra("bookId", bookId)
            intent.putExtra("from", from)
            context.startActivityForResult(intent, 10001)
        }
    }
}
