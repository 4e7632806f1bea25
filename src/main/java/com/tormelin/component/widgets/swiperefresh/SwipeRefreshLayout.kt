package com.tormelin.component.widgets.swiperefresh

import android.content.Context
import android.util.AttributeSet

/**
 * The pull-to-refresh container of the app's lists: AndroidX's, under the package the screens
 * import.
 */
class SwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : androidx.swiperefreshlayout.widget.SwipeRefreshLayout(context, attrs)
