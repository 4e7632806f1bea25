package com.tormelin.ereader.util

import android.os.Handler
import android.os.Looper

/**
 * The progress a watch-ad button shows while the next rewarded ad loads: it fills towards 90 %
 * over [FILL_MILLIS], holds there until the ad is loaded and ends at 1 (the button can be
 * watched again), at the latest after [MAX_MILLIS]. It starts when a listener is added and again
 * after a watched ad's reward was reported.
 */
class WatchAdProgressHelper {

    interface ProgressListener {
        fun onStart(progress: Float)
        fun onProgressChanged(progress: Float)
        fun onProgress(progress: Float)
    }

    interface ProgressCallback {
        fun onProgress(percent: Float, pauseTilEnd: Boolean, isPlayEnd: Boolean, playDuration: Long, currentPosition: Long)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<ProgressListener>()
    private val callbacks = ArrayList<ProgressCallback>()
    private var elapsed = 0L
    private var running = false
    private var progress = 1f

    private val tick = object : Runnable {
        override fun run() {
            elapsed += TICK_MILLIS
            if (AdMobAdsUtils.isRewardedAdLoaded() || elapsed >= MAX_MILLIS) {
                finish()
            } else {
                progress = minOf(elapsed.toFloat() / FILL_MILLIS, HOLD_PROGRESS)
                listeners.toList().forEach { it.onProgressChanged(progress) }
                dispatch(false)
                handler.postDelayed(this, TICK_MILLIS)
            }
        }
    }

    fun addProgressListener(listener: ProgressListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
        listener.onStart(progress)
        begin(false)
    }

    fun removeProgressListener(listener: ProgressListener) {
        listeners.remove(listener)
    }

    fun start(callback: ProgressCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
        begin(false)
    }

    /** A watched ad was rewarded: the next one has to load, so the progress starts over. */
    fun reportWatchReward() {
        begin(true)
    }

    /** Hands the current state on again and runs on if the ad has not loaded yet. */
    fun refresh() {
        if (running) dispatch(false) else begin(false)
    }

    fun stop() {
        handler.removeCallbacks(tick)
        running = false
        callbacks.clear()
    }

    fun release() {
        stop()
        listeners.clear()
    }

    private fun begin(restart: Boolean) {
        if (running && !restart) return
        handler.removeCallbacks(tick)
        if (!restart && AdMobAdsUtils.isRewardedAdLoaded()) {
            finish()
            return
        }
        running = true
        elapsed = 0L
        progress = 0f
        handler.post(tick)
    }

    private fun finish() {
        handler.removeCallbacks(tick)
        running = false
        progress = 1f
        listeners.toList().forEach { it.onProgress(progress) }
        dispatch(true)
    }

    private fun dispatch(end: Boolean) {
        callbacks.toList().forEach {
            it.onProgress(progress, progress >= HOLD_PROGRESS && !end, end, MAX_MILLIS, elapsed)
        }
    }

    private companion object {
        const val TICK_MILLIS = 100L
        const val FILL_MILLIS = 5000L
        const val MAX_MILLIS = 15000L
        const val HOLD_PROGRESS = 0.9f
    }
}
