/*
 * Installs a ThrottleClickListener on the view, replacing its current click listener, with the
 * same 2000 ms default.
 */
@file:JvmName("ThrottleClickListenerKt")

package com.tormelin.ereader.core.widget

import android.view.View
import java.util.concurrent.TimeUnit

fun View.throttleClick(
    block: (View) -> Unit,
    interval: Long = 2000,
    unit: TimeUnit = TimeUnit.MILLISECONDS
) {
    setOnClickListener(ThrottleClickListener(block, interval, unit))
}
