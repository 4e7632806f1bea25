package com.tormelin.ereader.util

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells [callback] the adapter positions of a list's items that come into view, as
 * [RecyclerViewExposureSimpleHelper] does for any part of an item on screen, for the life of
 * [lifecycleOwner].
 */
class RecyclerViewExposureHelper(
    recyclerView: RecyclerView?,
    orientation: Int,
    callback: ExposureCallback,
    lifecycleOwner: LifecycleOwner?
) : RecyclerViewExposureSimpleHelper(recyclerView, 1, callback, lifecycleOwner, false, orientation) {

    interface ExposureCallback : ExposureListener
}
