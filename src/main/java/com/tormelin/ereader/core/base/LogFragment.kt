/*
 * A Fragment base that passes every lifecycle callback on to the superclass. Within the shown
 * methods, only pause, resume, hidden-state changes, view creation and user-visible hints are also
 * reported to FragmentTrackHelper, each after the superclass call. The other callbacks add nothing
 * beyond the DEBUG-guarded blocks.
 */
package com.tormelin.ereader.core.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * 类目描述：带日志打印的fragment
 */
open class LogFragment : Fragment() {
    /**
     * Mutable per-instance tag built from the runtime class, so a subclass named ReaderFragment
     * gets "JC-LogFragment - ReaderFragment".
     */
    var TAG = "JC-LogFragment - " + javaClass.simpleName
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (DEBUG) {
            "onActivityCreated - beforeSuper: $this"
        }
        super.onActivityCreated(savedInstanceState)
        if (DEBUG) {
            "onActivityCreated - afterSuper: $this"
        }
    }

    override fun onAttach(context: Context) {
        if (DEBUG) {
            "onAttach - beforeSuper: $this"
        }
        super.onAttach(context)
        if (DEBUG) {
            "onAttach - afterSuper: $this"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (DEBUG) {
            "onCreate - beforeSuper: $this"
        }
        super.onCreate(savedInstanceState)
        if (DEBUG) {
            "onCreate - afterSuper: $this"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (DEBUG) {
            "onCreateView: $this"
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        if (DEBUG) {
            "onDestroy - beforeSuper: $this"
        }
        super.onDestroy()
        if (DEBUG) {
            "onDestroy - afterSuper: $this"
        }
    }

    override fun onDestroyView() {
        if (DEBUG) {
            "onDestroyView - beforeSuper: $this"
        }
        super.onDestroyView()
        if (DEBUG) {
            "onDestroyView - afterSuper: $this"
        }
    }

    override fun onDetach() {
        if (DEBUG) {
            "onDetach - beforeSuper: $this"
        }
        super.onDetach()
        if (DEBUG) {
            "onDetach - afterSuper: $this"
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (DEBUG) {
            "onHiddenChanged $this - beforeSuper:hidden-->$hidden"
        }
        super.onHiddenChanged(hidden)
        if (DEBUG) {
            "onHiddenChanged $this - afterSuper:hidden-->$hidden"
        }
        // Reported after super, so the tracker sees the already-updated hidden state.
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.trackOnHiddenChanged(
            this,
            hidden
        )
    }

    override fun onPause() {
        if (DEBUG) {
            "onPause - beforeSuper: $this"
        }
        super.onPause()
        if (DEBUG) {
            "onPause - afterSuper: $this"
        }
        // Pause is reported only after super.onPause has completed.
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        if (DEBUG) {
            "onResume - beforeSuper: $this"
        }
        super.onResume()
        if (DEBUG) {
            "onResume - afterSuper: $this"
        }
        // Resume is reported only after super.onResume has completed, so the fragment is already
        // resumed.
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onStart() {
        if (DEBUG) {
            "onStart - beforeSuper: $this"
        }
        super.onStart()
        if (DEBUG) {
            "onStart - afterSuper: $this"
        }
    }

    override fun onStop() {
        if (DEBUG) {
            "onStop - beforeSuper: $this"
        }
        super.onStop()
        if (DEBUG) {
            "onStop - afterSuper: $this"
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (DEBUG) {
            "onViewCreated - beforeSuper: $this"
        }
        super.onViewCreated(view, savedInstanceState)
        if (DEBUG) {
            "onViewCreated - afterSuper: $this"
        }
        // Reported with the created view once super.onViewCreated has run.
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(
            this,
            view,
            savedInstanceState
        )
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Like the other trackers, it runs after super has stored the hint.
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.trackFragmentSetUserVisibleHint(
            this,
            isVisibleToUser
        )
    }

    companion object {
        @JvmStatic
        var DEBUG = false
    }
}
