package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.SendRewardGiftResult
import com.tormelin.ereader3.en.R
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileInputStream

class RewardGiftSendSuccessDialogFragment : BaseNoTitleDialogFragment(),
    View.OnClickListener
{
    // Falls back to a default SendRewardGiftResult when the argument is missing or is not that
    // type. Being lazy, it is read once, on first use in doOnViewCreated, after the raw-argument
    // check has passed.
    private val result: SendRewardGiftResult by lazy {
        arguments?.getSerializable("result") as? SendRewardGiftResult ?: SendRewardGiftResult()
    }

    private lateinit var headView: CircleImageView
    private lateinit var authorName: TextView

    // Empty when the argument is absent. doOnViewCreated already dismisses in that case, so a
    // blank value here can only come from the caller, and it sends control straight to
    // startAnimations.
    private val svgaFilePath: String by lazy { arguments?.getString("svgaFilePath") ?: "" }

    private lateinit var efficacyView: ImageView

    private lateinit var giftView: ImageView
    private lateinit var giftSvga: SVGAImageView

    private lateinit var rootLayout: LinearLayout

    // Callbacks arrive asynchronously, from the SVGA parser and the player. This check returns
    // true once the fragment is detached or being removed, or once its activity is gone,
    // finishing, destroyed or being re-created for a configuration change, so views are not
    // touched then.
    private fun isActivityEnvironmentNotAvailable(): Boolean {
        return isDetached || isRemoving
                || activity == null
                || activity?.isDestroyed == true
                || activity?.isFinishing == true
                || activity?.isChangingConfigurations == true
    }

    // Final state of the dialog, reached from onFinished, onError, or directly when there is no
    // SVGA file. It hides and stops the SVGA view, fades rootLayout to full opacity over 500 ms,
    // and starts spinning efficacyView.
    private fun startAnimations() {
        if(isActivityEnvironmentNotAvailable()) {
            return
        }
        // Each block has its own runCatching, so a failure while stopping the SVGA view does not
        // prevent the fade and the rotation.
        runCatching {
            giftSvga.visibility = View.GONE
            giftSvga.stopAnimation()
        }
        runCatching {
            rootLayout.apply {
                animate()
                    .alpha(1f)
                    .setDuration(500)
                    .start()
            }
            // 创建旋转动画
            val animation = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            animation.interpolator = LinearInterpolator() // 匀速线性动画
            animation.duration = 3000
            // With 3000 ms per turn and Integer.MAX_VALUE repeats, the rotation runs continuously
            // until dismissAllowingStateLoss clears it.
            animation.repeatCount = Integer.MAX_VALUE
            efficacyView.startAnimation(animation)
        }
    }

    // Stops all three animations before closing. Each step is wrapped in runCatching because
    // doOnViewCreated can call this before the lateinit views are assigned, and reading them then
    // throws.
    override fun dismissAllowingStateLoss() {
        runCatching {
            rootLayout.animate().cancel()
        }
        runCatching {
            efficacyView.clearAnimation()
        }
        runCatching {
            giftSvga.stopAnimation()
        }
        super.dismissAllowingStateLoss()
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Checks the raw arguments rather than result and svgaFilePath, because those lazy
        // properties substitute defaults and would hide a missing argument.
        if(arguments?.getSerializable("result") == null || arguments?.getString("svgaFilePath") == null) {
            dismissAllowingStateLoss()
            return
        }
        // Back presses and outside touches cannot close the dialog. Only a click on
        // rootContentView, through onClick, dismisses it.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // 设置全屏
            window?.apply {
                val layoutParams = attributes
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
                attributes = layoutParams
            }
        }

        rootLayout = view.findViewById(R.id.rootContentView)
        rootLayout.setOnClickListener(this@RewardGiftSendSuccessDialogFragment)

        // Setting even an empty click listener makes the SVGA view clickable, so taps on it are
        // consumed there.
        giftSvga = view.findViewById(R.id.giftSVGAView)
        // 设置点击事件监听器
        giftSvga.setOnClickListener {

        }
        // 添加播放监听
        giftSvga.setCallback(object : SVGACallback {
            override fun onPause() {
            }

            // Called when SVGA playback ends, and it switches the dialog to its final icon state.
            override fun onFinished() {
                // 动画播放结束，切换到展示图标
                startAnimations()
            }

            override fun onRepeat() {
            }

            override fun onStep(
                frame: Int,
                percentage: Double,
            ) {
            }
        })

        efficacyView = view.findViewById(R.id.efficacyView)
        giftView = view.findViewById(R.id.giftView)
        headView = view.findViewById(R.id.headView)
        authorName = view.findViewById(R.id.authorNameView)

        // Coil loads giftIcon asynchronously. With no placeholder or error drawable set, giftView
        // stays empty if the load fails.
        giftView.apply {
            Coil
                .imageLoader(context)
                .enqueue(ImageRequest.Builder(context)
                    .data(result.giftIcon)
                    .target(this)
                    .build()
                )
        }

        // default_user_head is shown while loading, on failure, and when authorImg is null
        // (fallback).
        headView.apply {
            val url = result.authorImg
            val request = ImageRequest.Builder(context).data(url).target(this)
            Coil
                .imageLoader(context)
                .enqueue(request.apply {
                    placeholder(R.drawable.default_user_head)
                    error(R.drawable.default_user_head)
                    fallback(R.drawable.default_user_head)
                }.build()
            )
        }
        authorName.apply {
            text = result.authorNick
        }

        // Playback is attempted only when the path is non-blank and the file exists. Otherwise the
        // code below runs startAnimations immediately.
        if(svgaFilePath.isNotBlank() && File(svgaFilePath).exists()) {
            // The shared parser is initialised with this context before decoding. Results arrive
            // through the ParseCompletion callback, not as a return value.
            SVGAParser.shareParser().run {
                init(requireContext())
                decodeFromInputStream(
                    inputStream = FileInputStream(File(svgaFilePath)),
                    cacheKey = "",
                    callback = object : SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            runCatching {
                                // Decoding can finish after the dialog has gone, so the view is
                                // updated only while the activity environment is still usable.
                                if(!isActivityEnvironmentNotAvailable()) {
                                    giftSvga
                                        .layoutParams
                                        .let { lp ->
                                            val scale = videoItem.videoSize.height / videoItem.videoSize.width
                                            // Width is read from the application context's display
                                            // metrics, which is the full screen width.
                                            val w = CDApplication.CONTEXT.getResources().getDisplayMetrics().widthPixels

                                            lp.height = (scale * w).toInt()
                                            giftSvga.layoutParams = lp
                                        }

                                    // 设置SVGA动画资源
                                    giftSvga.apply {
                                        setVideoItem(videoItem)

                                        startAnimation()
                                    }
                                }
                            }
                        }
                        // On a parse failure the file is deleted, so a later exists check on this
                        // path fails and goes straight to the icon.
                        override fun onError() {
                            runCatching {
                                if(!isActivityEnvironmentNotAvailable()) {
                                    // 动画解析失败，删除缓存文件并展示图标
                                    File(svgaFilePath).delete()
                                    startAnimations()
                                }
                            }
                        }
                    }
                )
            }
            // Returning here means startAnimations runs only from the parser or playback
            // callbacks, never twice.
            return
        }
        // 没有动画，直接展示图标
        startAnimations()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the dialog theme before the dialog is created. The window is later stretched to
        // full screen in doOnViewCreated.
        setStyle(STYLE_NO_TITLE, R.style.RewardGiftSendSuccessDialog) // 设置无标题样式
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_reward_gift_send_success
    }

    override fun onClick(v: View) {
        // rootContentView is the only view registered with this listener, so this is the only
        // branch.
        when(v.id) {
            R.id.rootContentView -> {
                dismissAllowingStateLoss() // 点击空白区域关闭
            }
        }
    }

    companion object {
        /**
         * result and svgaFilePath are put into the arguments only here and read in doOnViewCreated,
         * so instances must come from this method.
         */
        fun newInstance(result: SendRewardGiftResult, svgaFilePath: String): RewardGiftSendSuccessDialogFragment {
            // No other path sets the arguments. A fragment built with the plain constructor is
            // dismissed in doOnViewCreated.
            val fragment = RewardGiftSendSuccessDialogFragment()
            // Kept in the arguments, so a dialog that the system re-creates has them too.
            fragment.arguments = Bundle().apply {
                putSerializable("result", result)
                putString("svgaFilePath", svgaFilePath)
            }
            return fragment
        }
    }
}
