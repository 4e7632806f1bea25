package com.tormelin.ereader.util

import android.os.CountDownTimer
import android.view.View

/**
 * A countdown that ticks every interval ms for millisInFuture ms, handing its view to each tick
 * and to the finish.
 */
abstract class ViewCountdownTimer<T : View>(private val view: T, millisInFuture: Long, interval: Long) {

    private val timer = object : CountDownTimer(millisInFuture, interval) {
        override fun onTick(millisUntilFinished: Long) = this@ViewCountdownTimer.onTick(view, millisUntilFinished)

        override fun onFinish() = this@ViewCountdownTimer.onFinish(view)
    }

    abstract fun onTick(target: T, millisUntilFinished: Long)

    abstract fun onFinish(target: T)

    fun start(): ViewCountdownTimer<T> {
        timer.start()
        return this
    }

    fun cancel() = timer.cancel()
}
