// Stand-in for SVGAPlayer: plays an SVGA movie once through its frames at the movie's frame rate, showing the movie's
// first image, and reports each frame and the end to its callback.
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView

class SVGAImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    private var callback: SVGACallback? = null
    private var videoItem: SVGAVideoEntity? = null
    private var frame = 0
    private val mainHandler = Handler(Looper.getMainLooper())

    private val step = object : Runnable {
        override fun run() {
            val movie = videoItem ?: return
            val frames = maxOf(movie.frames, 1)
            callback?.onStep(frame, (frame + 1).toDouble() / frames)
            frame++
            if (frame < frames) {
                mainHandler.postDelayed(this, 1000L / maxOf(movie.fps, 1))
            } else {
                callback?.onFinished()
            }
        }
    }

    fun setCallback(callback: SVGACallback?) {
        this.callback = callback
    }

    fun setVideoItem(videoItem: SVGAVideoEntity?) {
        stopAnimation()
        this.videoItem = videoItem
        setImageBitmap(videoItem?.images?.values?.firstOrNull())
    }

    fun startAnimation() {
        if (videoItem == null) return
        mainHandler.removeCallbacks(step)
        frame = 0
        mainHandler.post(step)
    }

    /** Stops playback where it is; the callback is not told. */
    fun stopAnimation() {
        mainHandler.removeCallbacks(step)
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }
}
