/*
 * Lets a user report a book by picking a reason, entering an email and optionally a comment, then
 * sending them through BookDetailReportDialogViewModel. newInstance stores the book id and reason
 * list in the fragment arguments, and lazy properties read them back on first use. doOnViewCreated
 * wires the views, and updateSubmitState, called from both the reason click and the email watcher,
 * enables submit only when a reason is selected and the email is non-blank. Tapping submit shows a
 * progress dialog and calls submitReport; the observer of submitReportObservable hides it, sends a
 * tracking event with serial 0 on success or 1 on error, shows any message, and closes the dialog
 * only on success.
 */
package com.tormelin.ereader.ui.fragment

import state.ResourceState
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.BookReportReason
import com.tormelin.ereader.ui.adapter.BookReportReasonListAdapter
import com.tormelin.ereader.viewmodel.BookDetailReportDialogViewModel
import com.tormelin.ereader.widget.LengthInputFilter
import com.tormelin.ereader3.en.R
import java.net.ConnectException
import java.util.ArrayList

class BookDetailReportDialogFragment : BottomDialogFragment(), View.OnClickListener {
    companion object {
        fun newInstance(
            bookId: String,
            reasons: ArrayList<BookReportReason>
        ): BookDetailReportDialogFragment {
            return BookDetailReportDialogFragment().apply {
                // Kept in the arguments, so a dialog that the system re-creates has them too.
                arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putSerializable("reasons", reasons)
                }
            }
        }
    }

    /**
     * Missing arguments give an empty id rather than null, so the tracking events and submitReport
     * always receive a String.
     */
    private val bookId: String by lazy { arguments?.getString("bookId") ?: "" }
    @Suppress("UNCHECKED_CAST")
    private val reasons: List<BookReportReason> by lazy {
        // A missing value, or one that is not an ArrayList, yields an empty list, so the adapter
        // shows no reasons instead of throwing.
        arguments?.getSerializable("reasons") as? ArrayList<BookReportReason> ?: ArrayList()
    }

    private lateinit var progressDialog: SimpleProgressDialog
    private lateinit var emailInput: EditText
    private lateinit var commentInput: EditText
    private lateinit var submitButton: TextView
    private lateinit var reasonRecyclerView: RecyclerView
    private val reasonListAdapter: BookReportReasonListAdapter by lazy {
        BookReportReasonListAdapter()
    }

    private val viewModel by lazy {
        getViewModel(BookDetailReportDialogViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_book_detail_report_dialog
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // A tap on the background only hides the keyboard; see the rootView branch of onClick.
        view.findViewById<ViewGroup>(R.id.rootView)
            .setOnClickListener(this)
        progressDialog = SimpleProgressDialog(view.context)
        reasonRecyclerView =
            view.findViewById<RecyclerView>(R.id.reasonRecycleView).apply {
                adapter = reasonListAdapter
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            }
        submitButton = view.findViewById(R.id.submitBtn)
        submitButton.setOnClickListener(this)
        view.findViewById<View>(R.id.closeBtn)
            .setOnClickListener(this)
        commentInput = view.findViewById<EditText>(R.id.inputCommentView).apply {
            // Assigning the array replaces any filters the layout set. LengthInputFilter is given
            // a limit of 200, and its listener shows the length hint toast when onLimitReached
            // fires.
            this.filters = arrayOf<InputFilter>(
                LengthInputFilter(
                    200,
                    object : LengthInputFilter.OnLimitListener {
                        override fun onLimitReached() {
                            ToastUtil.showToast(
                                view.context,
                                R.string.book_report_length_hint
                            )
                        }
                    })
            )
        }
        emailInput = view.findViewById<EditText>(R.id.inputEmailView).apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    sequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {

                }

                override fun onTextChanged(
                    sequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    // Rechecking on every edit means that clearing the email disables submit
                    // straight away, and typing into it enables submit once a reason is already
                    // chosen.
                    updateSubmitState()
                }

                override fun afterTextChanged(editable: Editable?) {

                }

            })
        }
        // The list comes from the fragment arguments, so it is the same list the caller passed to
        // newInstance.
        reasonListAdapter.setNewData(reasons)
        reasonListAdapter.setOnItemClickListener { adapter, view, i ->
            onReasonItemClick(adapter, view, i)
        }


        // The fragment is the lifecycle owner here. The progress dialog is dismissed for every
        // state, including Loading, before the branch runs.
        viewModel.submitReportObservable.observe(this) {
            progressDialog.dismiss()
            when (it) {
                is ResourceState.Loading -> {

                }
                is ResourceState.ErrorState -> {
                    SensorsDataHelper.reportCDClick(
                        hashMapOf(
                            "position" to 60100006L,
                            "bookid" to bookId,
                            "serial" to 1
                        )
                    )
                    // A connection failure gets the generic network message. Any other error is
                    // shown only when its message is non-blank, and the check above is what lets
                    // the two !! operators pass. A blank message shows no toast.
                    if (it.error is ConnectException) {
                        ToastUtil.showToast(context, getString(R.string.network_error))
                    } else if (!it.error?.message.isNullOrBlank()) {
                        ToastUtil.showToast(context, it.error!!.message!!)
                    }
                }
                is ResourceState.Success
                -> {
                    SensorsDataHelper.reportCDClick(
                        hashMapOf(
                            "position" to 60100006L,
                            "bookid" to bookId,
                            "serial" to 0
                        )
                    )
                    if (!it.message.isNullOrBlank()) {
                        ToastUtil.showToast(context, it.message)
                    }
                    // Only success closes the dialog. After an error it stays open with its inputs
                    // kept, so the user can submit again.
                    dismiss()
                }
                else -> {

                }
            }
        }

    }

    private fun onReasonItemClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        // A null item leaves the current selection and the button state unchanged.
        val item = reasonListAdapter.getItem(position) ?: return
        // Only one reason is held at a time, as a single id on the adapter; -1 means nothing is
        // selected.
        reasonListAdapter.selectedId = item.id
        updateSubmitState()
    }

    private fun updateSubmitState() {
        // Example: with reason id 3 selected and an email of "  ", isBlank is true and the button
        // stays disabled. Any non-blank text, such as "x", enables it, because the email format is
        // not checked.
        submitButton.isEnabled = reasonListAdapter.selectedId != -1 &&
                !emailInput.text.toString().isBlank()
    }


    override fun dismiss() {
        // The isInitialized guards let dismiss run before doOnViewCreated has assigned these
        // fields.
        if (::progressDialog.isInitialized) {
            progressDialog.dismiss()
        }
        if (::emailInput.isInitialized) {
            CommonUtil.hideInputMethod(emailInput)
        }
        super.dismiss()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.rootView -> {
                // Here view is the root ViewGroup, so the keyboard is hidden through the window
                // the root is attached to.
                view.let { CommonUtil.hideInputMethod(it) }
            }
            R.id.closeBtn -> {
                dismiss()
            }
            R.id.submitBtn -> {
                // The progress dialog stays up until the observer receives its next state.
                progressDialog.show()
                // selectedId is passed unchanged. The enabled check in updateSubmitState is what
                // keeps it from being -1 when the button is tapped.
                viewModel.submitReport(
                    bookId,
                    reasonListAdapter.selectedId,
                    emailInput.text.toString(),
                    commentInput.text.toString(),
                )
            }
        }
    }
}
