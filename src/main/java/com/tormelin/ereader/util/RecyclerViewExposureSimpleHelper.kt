package com.tormelin.ereader.util

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells [listener] the adapter positions of a list's items that come into view: at least
 * [expoPercentView] percent of an item's view on screen, checked when the list stops scrolling, is
 * laid out (new data) or its screen resumes. An item is told again only after it left the screen,
 * the data set changed or the screen resumed; with [repeatExposure], every check tells all the
 * items in view. It stops when the lifecycle owner is destroyed, or on [release].
 */
open class RecyclerViewExposureSimpleHelper(
    private val itemRecyclerView: RecyclerView?,
    private val expoPercentView: Int = 1,
    private var listener: ExposureListener? = null,
    private val lifecycleOwner: LifecycleOwner? = null,
    private val repeatExposure: Boolean = false,
    @Suppress("UNUSED_PARAMETER") scrollOrientation: Int = RecyclerView.VERTICAL
) {

    interface ExposureListener {
        fun onExposure(positions: ArrayList<Int>)
    }

    constructor(lifecycleOwner: LifecycleOwner, recyclerView: RecyclerView?) : this(recyclerView, lifecycleOwner = lifecycleOwner)

    private var exposed = ArrayList<Int>()
    private var observedAdapter: RecyclerView.Adapter<*>? = null

    private val checkTask = Runnable { check() }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) postCheck()
        }
    }

    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> postCheck() }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            exposed.clear()
        }
    }

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            exposed.clear()
            postCheck()
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            release()
        }
    }

    init {
        itemRecyclerView?.addOnScrollListener(scrollListener)
        itemRecyclerView?.addOnLayoutChangeListener(layoutListener)
        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
        postCheck()
    }

    private fun postCheck() {
        val recyclerView = itemRecyclerView ?: return
        recyclerView.removeCallbacks(checkTask)
        recyclerView.post(checkTask)
    }

    private fun check() {
        val recyclerView = itemRecyclerView ?: return
        val l = listener ?: return
        val adapter = recyclerView.adapter
        if (adapter !== observedAdapter) {
            observedAdapter?.unregisterAdapterDataObserver(dataObserver)
            adapter?.registerAdapterDataObserver(dataObserver)
            observedAdapter = adapter
            exposed.clear()
        }
        val visible = ExposureUtil.getVisiblePositions(recyclerView, expoPercentView)
        val fresh = if (repeatExposure) visible else ArrayList(visible.filter { it !in exposed })
        exposed = visible
        if (fresh.isNotEmpty()) l.onExposure(fresh)
    }

    /** Stops watching the list; nothing is told afterwards. */
    fun release() {
        listener = null
        itemRecyclerView?.removeCallbacks(checkTask)
        itemRecyclerView?.removeOnScrollListener(scrollListener)
        itemRecyclerView?.removeOnLayoutChangeListener(layoutListener)
        observedAdapter?.unregisterAdapterDataObserver(dataObserver)
        observedAdapter = null
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
    }
}
