package kotlinx.android.synthetic.main.activity_webview

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.ereader3.en.R

// The views of activity_webview, looked up by id.
val Activity.rootView: LinearLayout get() = findViewById(R.id.rootView)
val Activity.commonToolbarRootView: View get() = findViewById(R.id.commonToolbarRootView)
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.closeBtn: ImageView get() = findViewById(R.id.closeBtn)
val Activity.titleView: TextView get() = findViewById(R.id.titleView)
val Activity.cdWebView: CDWebView get() = findViewById(R.id.cdWebView)
val Activity.loadingContainer: View get() = findViewById(R.id.loadingContainer)
val Activity.loadingProgressBar: ProgressBar get() = findViewById(R.id.loadingProgressBar)
val Activity.loadingErrorView: ImageView get() = findViewById(R.id.loadingErrorView)
val Activity.loadingStatusTextView: TextView get() = findViewById(R.id.loadingStatusTextView)
