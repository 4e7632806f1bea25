/*
 * A title-less dialog base that subclasses extend by supplying a layout through getLayoutResId and
 * their view setup through doOnViewCreated. onAttach builds the system bar helper, and onCreate
 * registers a sendId with CDConfigs under this instance's hash code and sets the no-title dialog
 * style. onCreateView makes the window background transparent and inflates the layout, then
 * onViewCreated runs the subclass setup. onDestroy removes the sendId entry and cancels the
 * coroutine scope. The show overrides also tolerate an already-saved or destroyed FragmentManager,
 * and visibility and lifecycle changes are reported to FragmentTrackHelper.
 */
package com.tormelin.ereader.core.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.tormelin.component.systembar.SystemBar
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.business.CDConfigs

import java.io.FileNotFoundException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * 类目描述：无标题dialog
 */
abstract class BaseNoTitleDialogFragment : DialogFragment(), CoroutineScope by MainScope() {
    /**
     * Assigned in onAttach, so reading it before the dialog is attached throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSystemBar: SystemBar

    /**
     * Scoped to the host activity, so the activity and its other fragments get the same instance;
     * requireActivity throws IllegalStateException while detached.
     */
    @Throws(IllegalStateException::class)
    fun <VM : ViewModel> getActivityViewModel(modelClass: Class<VM>, factory: ViewModelProvider.Factory? = null): VM =
        if (factory == null) ViewModelProvider(requireActivity()).get(modelClass)
        else ViewModelProvider(requireActivity(), factory).get(modelClass)

    /**
     * By default the model is scoped to this dialog and cleared with it; pass another owner, such
     * as the parent fragment, to share one instance.
     */
    fun <VM : ViewModel> getViewModel(
        modelClass: Class<VM>,
        owner: ViewModelStoreOwner = this,
        factory: ViewModelProvider.Factory? = null
    ): VM =
        if (factory == null) ViewModelProvider(owner).get(modelClass) else ViewModelProvider(
            owner,
            factory
        ).get(modelClass)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mSystemBar = SystemBar.build(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing arguments bundle or missing key both become "". Keying by hashCode lets
        // onDestroy clear exactly this instance's entry.
        CDConfigs.trySetSendId(arguments?.getString("sendId", "") ?: "", hashCode().toString())
        super.onCreate(savedInstanceState)
        // Must run before the dialog is built in onCreateDialog, which follows onCreate.
        setStyle(STYLE_NO_TITLE, R.style.CDThemeDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.apply {
            requestWindowFeature(STYLE_NO_TITLE)
            // The transparent window background lets the inflated layout's own background and
            // shape show.
            window?.setBackgroundDrawableResource(R.color.transparent)
        }
        // attachToRoot is false because DialogFragment installs the returned view into the dialog
        // itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onDestroy() {
        CDConfigs.tryClearSendId(hashCode().toString())
        // Cancels the MainScope delegate, stopping coroutines launched on this fragment.
        cancel()
        super.onDestroy()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An exception from the subclass setup is printed and the half set-up dialog dismissed;
        // the tracking call below always runs.
        try {
            doOnViewCreated(view, savedInstanceState)
        } catch (e: Exception) {
            e.printStackTrace()
            dismissAllowingStateLoss()
        }
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(
            this,
            view,
            savedInstanceState
        )
    }

    /**
     * Returns silently on a destroyed manager. If the normal show throws, for example after state
     * is saved, it retries with showAllowingStateLoss, and a second failure is only printed, so
     * callers never see an exception.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed) {
            return
        }
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                showAllowingStateLoss(manager, tag)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
    }


    /**
     * Sets DialogFragment's private mDismissed and mShownByMe flags by reflection, as the normal
     * show does, then adds the dialog. A failed lookup is only printed, and the transaction is
     * still committed.
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        try {
            val field = DialogFragment::class.java.getDeclaredField("mDismissed")
            field.isAccessible = true
            field[this] = false
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            val field = DialogFragment::class.java.getDeclaredField("mShownByMe")
            field.isAccessible = true
            field[this] = true
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // Does not throw after state is saved, but the add can then be lost if the activity is
        // recreated.
        ft.commitAllowingStateLoss()
    }

    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * The only subclass hook for view setup; anything it throws is caught in onViewCreated.
     */
    @CallSuper
    @Throws(FileNotFoundException::class)
    abstract fun doOnViewCreated(view: View, savedInstanceState: Bundle?)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reported after super so the tracker sees the updated hidden state.
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.trackOnHiddenChanged(
            this,
            hidden
        )
    }

    override fun onPause() {
        super.onPause()
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The visibility hint goes to the tracker after super has stored it.
        com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper.trackFragmentSetUserVisibleHint(
            this,
            isVisibleToUser
        )
    }
}
