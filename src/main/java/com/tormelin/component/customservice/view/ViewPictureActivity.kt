/*
 * Shows one picture full-screen, with its path or URL taken from the "pictureUrl" extra. onCreate
 * makes the system bars transparent, finishes at once when the value is blank, and loads the
 * picture with Coil. It shows the download button only when no local file exists at that path. A
 * tap on the picture or the background closes the screen. Download runs PictureSaveCoroutine:
 * directly on Android 10 and above, and only after storage permissions are granted below that.
 */
package com.tormelin.component.customservice.view

import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.util.AppUtils
import com.tormelin.component.systembar.SystemBar
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import permissions.dispatcher.ktx.constructPermissionsRequest

class ViewPictureActivity : CustomServiceBaseActivity() {

    private lateinit var rootView: View
    private lateinit var pictureView: AdapterHeightImageView
    private lateinit var downloadGroupView : View
    private lateinit var downloadView : ImageView

    /**
     * Stays empty until onCreate reads the extra. Internal visibility lets other code in the
     * module read it.
     */
    internal var pictureUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 透明状态栏、导航栏
        SystemBar.transparentStatusBar(window)
        SystemBar.transparentNavigationBar(window)

        pictureUrl = intent?.getStringExtra("pictureUrl") ?: ""
        if (pictureUrl.isBlank()) {
            finish()
            // The return stops the rest of onCreate, so no layout is set and the lateinit views
            // stay unassigned.
            return
        }

        setContentView(R.layout.cdc_cs_activity_view_picture)

        rootView = findViewById(R.id.rootView)
        pictureView = findViewById(R.id.pictureView)
        downloadGroupView = findViewById(R.id.downloadGroupView)
        downloadView = findViewById(R.id.downloadView)
        pictureView.apply {
            Coil.imageLoader(context).enqueue(
                ImageRequest.Builder(context).data(pictureUrl).target(pictureView).build()
            )
        }

        // One function reference is shared, so taps on the picture and on the background close the
        // screen in the same way.
        val closeListener: (View) -> Unit = ::onCloseClick
        rootView.setOnClickListener(closeListener)
        pictureView.setOnClickListener(closeListener)

        // 本地文件已存在时无需显示下载按钮
        if (File(pictureUrl).exists()) {
            downloadGroupView.visibility = View.GONE
        } else {
            downloadGroupView.visibility = View.VISIBLE
        }
        downloadView.setOnClickListener(::onDownloadClick)
    }

    /**
     * 退出
     */
    private fun onCloseClick(v: View) {
        // Fades from 255 to 0 over 300 ms and passes each frame to applyAlpha. finish is called
        // right after start and does not wait for the fade to end.
        val animator = ValueAnimator.ofInt(255, 0)
        animator.setDuration(300)
        animator.addUpdateListener(::applyAlpha)
        animator.start()
        finish()
    }

    private fun applyAlpha(valueAnimator: ValueAnimator) {
        // runCatching discards any exception from the cast or from the view update.
        runCatching {
            val value = valueAnimator.animatedValue as Int
            pictureView.setAlpha(value)
        }
    }

    /**
     * 下载
     */
    private fun onDownloadClick(v: View) {
        if (pictureUrl.isBlank()) {
            return
        }
        if (pictureUrl.isBlank()) {
            AppUtils.showToast(R.string.cdc_cs_picture_download_failed)
            return
        }

        // From API 29 (Q) onward no storage permission is requested. Below that, READ and WRITE
        // external storage are requested first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // lifecycleScope cancels this save if the activity is destroyed first.
            lifecycleScope.launch(Dispatchers.Main) {
                PictureSaveCoroutine(this@ViewPictureActivity).save()
            }
        } else {
            constructPermissionsRequest(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                onShowRationale = { request -> request.proceed() },
                requiresPermission = {
                    lifecycleScope.launch(Dispatchers.Main) {
                        PictureSaveCoroutine(this@ViewPictureActivity).save()
                    }
                }
            ).launch()
        }
    }

    companion object
}
