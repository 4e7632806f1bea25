/*
 * Reads an AppRatingPage and a night flag from its arguments, shows the stars, a three-column tag
 * grid and a comment box, and reports each interaction through AppRatingViewModel. Tag refreshes
 * and the comment result come back through two LiveData observers. A refresh replaces both the
 * tags and the token sent with the next refresh, while a successful comment shows a toast and
 * closes the dialog. An exposure report with a zero score and no comment is sent once the view is
 * built.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.AppRatingPage
import com.tormelin.ereader.model.AppRatingTag
import com.tormelin.ereader.ui.adapter.AppRatingTagAdapter
import com.tormelin.ereader.viewmodel.AppRatingViewModel
import com.tormelin.ereader3.en.R
import state.ResourceState

/**
 * Asks the user to rate the app: stars, the tags the server offers (refreshable) and a comment,
 * sent to the server.
 */
class AppRatingDialogFragment : BaseNoTitleDialogFragment() {

    companion object {
        private const val KEY_PAGE = "appRatingPage"
        private const val KEY_NIGHT_MODE = "nightMode"

        /**
         * The page goes in with putSerializable, so AppRatingPage has to be Serializable; the
         * night flag is only used to build the tag adapter.
         */
        fun newInstance(page: AppRatingPage, nightMode: Boolean): AppRatingDialogFragment =
            AppRatingDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_PAGE, page)
                    putBoolean(KEY_NIGHT_MODE, nightMode)
                }
            }
    }

    private val viewModel by lazy { getViewModel(AppRatingViewModel::class.java) }

    override fun getLayoutResId(): Int = R.layout.fragment_dialog_app_rating

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing or wrongly typed arguments give a default page instead of a crash.
        val page = arguments?.getSerializable(KEY_PAGE) as? AppRatingPage ?: AppRatingPage()
        val ratingBar = view.findViewById<RatingBar>(R.id.ratingBar)
        val commentView = view.findViewById<EditText>(R.id.commentView)
        // Kept in a local var so the refresh observer can replace it, which makes each refresh
        // send the newest token.
        var refreshToken = page.refreshToken
        val tagAdapter = AppRatingTagAdapter(arguments?.getBoolean(KEY_NIGHT_MODE) ?: false)
        // Whether the refresh cell appears is decided once, from the first page; later refreshes
        // do not change it.
        tagAdapter.showRefreshItem = page.canRefresh
        tagAdapter.setTags(page.tagList)
        tagAdapter.tagClickListener = object : AppRatingTagAdapter.OnTagSelectedListener {
            override fun onTagSelected(tag: AppRatingTag) {
                viewModel.reportTagClick(ratingBar.rating, page.source, tag.id)
            }

            override fun onRefresh() {
                viewModel.refreshAppRatingTag(refreshToken)
            }
        }
        view.findViewById<RecyclerView>(R.id.tagListView).apply {
            // Tags are laid out three per row.
            layoutManager = GridLayoutManager(context, 3)
            adapter = tagAdapter
        }
        ratingBar.setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) viewModel.reportStarClick(rating, rating, page.source)
        }
        view.findViewById<View>(R.id.closeBtn).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.submitBtn).setOnClickListener {
            val score = ratingBar.rating
            // Submitting with no stars sends nothing and gives no message.
            if (score <= 0) return@setOnClickListener
            val comment = commentView.text.toString()
            // Reports the score and whether a comment was written, then sends the score, the
            // comment text and the ids of the selected tags.
            viewModel.reportScoreClick(score, comment.isNotBlank(), page.source)
            viewModel.writeAppComment(score.toDouble(), comment, tagAdapter.selectedTagIds.toList())
        }
        viewModel.refreshTagLiveData.observe(this) {
            refreshToken = it.refreshToken
            tagAdapter.setTags(it.tagList)
        }
        viewModel.commentResultLiveData.observe(this) { result ->
            when (result) {
                is ResourceState.Success -> {
                    // A blank server message falls back to the app's own thanks text.
                    ToastUtil.showToast(requireContext(), result.message?.takeIf { it.isNotBlank() } ?: getString(R.string.user_rating_thanks))
                    dismiss()
                }
                is ResourceState.ErrorState -> result.error?.message?.takeIf { it.isNotBlank() }?.let {
                    ToastUtil.showToast(requireContext(), it)
                }
                else -> {}
            }
        }
        viewModel.reportScoreExposure(0f, false, page.source)
    }
}
