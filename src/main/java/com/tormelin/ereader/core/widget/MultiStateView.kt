/*
 * A frame layout that shows a centred spinner over its children while loading. Setting viewState
 * to LOADING shows the spinner, and any other value hides it.
 */
package com.tormelin.ereader.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.tormelin.ereader3.en.R

/**
 * Shows its content, or a spinner over it while loading.
 */
class MultiStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class ViewState { CONTENT, LOADING }

    /**
     * Created hidden and not added in the constructor; the viewState setter adds it the first time
     * it runs, after any children already present, so it is drawn above them.
     */
    private val loadingView = ProgressBar(context, null, 0, R.style.LoadingSpinner).apply { visibility = GONE }

    var viewState: ViewState = ViewState.CONTENT
        set(value) {
            field = value
            // Checking the parent keeps the spinner from being added a second time.
            if (loadingView.parent == null) addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            loadingView.visibility = if (value == ViewState.LOADING) VISIBLE else GONE
        }
}
