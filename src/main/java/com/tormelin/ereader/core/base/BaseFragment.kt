/*
 * Base fragment that inflates getLayoutResId without attaching to the container and hands the view
 * to doOnViewCreated. It builds mSystemBar on attach and offers ViewModel lookups scoped to the
 * fragment, any owner, or the host activity. It registers the "sendId" argument with CDConfigs in
 * onCreate under its hashCode, then clears that entry and cancels its MainScope coroutines in
 * onDestroy.
 */
package com.tormelin.ereader.core.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.tormelin.component.systembar.SystemBar
import com.tormelin.ereader.core.business.CDConfigs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 *
 *
 * 本App基础Fragment, 每个Fragment需继承已知Fragment来处理
 * 本基础Fragment类提供创建资源id以及创建时进行初始化的工作
 */
abstract class BaseFragment : LogFragment(), CoroutineScope by MainScope() {

    /**
     * Assigned in onAttach, so it is unavailable before the fragment is attached.
     */
    lateinit var mSystemBar: SystemBar

    /**
     * 返回创建该Fragment的xml资源id
     * @return 资源id
     */
    protected abstract fun getLayoutResId(): Int

    /**
     * 在此处完成初始化操作，该函数在 onViewCreated 中调用
     * @param view  onCreateView 加载的View
     * @param savedInstanceState
     */
    protected abstract fun doOnViewCreated(view: View, savedInstanceState: Bundle?)

    /**
     * The owner defaults to this fragment. Passing a parent fragment or the activity shares the
     * instance with it.
     */
    fun <VM : ViewModel> getViewModel(
        c: Class<VM>,
        owner: ViewModelStoreOwner = this,
        factory: ViewModelProvider.Factory? = null
    ): VM {
        return if (factory == null) {
            ViewModelProvider(owner).get(c)
        } else {
            ViewModelProvider(owner, factory).get(c)
        }
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached.
     */
    @Throws(IllegalStateException::class)
    fun <VM : ViewModel> getActivityViewModel(
        c: Class<VM>,
        factory: ViewModelProvider.Factory? = null
    ): VM {
        return if (factory == null) {
            ViewModelProvider(requireActivity()).get(c)
        } else {
            ViewModelProvider(requireActivity(), factory).get(c)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mSystemBar = SystemBar.build(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Missing arguments or a missing key both give an empty string.
        val sendId = arguments?.getString(BaseActivity.INTENT_KEY_SEND_ID, "") ?: ""
        // The hashCode string is the key that tryClearSendId uses in onDestroy, so both calls must
        // use the same expression.
        CDConfigs.trySetSendId(sendId, hashCode().toString())

        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Runs before the scope is cancelled and before super.onDestroy.
        CDConfigs.tryClearSendId(hashCode().toString())
        cancel()
        super.onDestroy()
    }

    /**
     * 创建该Fragment的UI部分，函数内使用了 getLayoutResId 返回的资源文件
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return 该Fragment的UI部分
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        doOnViewCreated(view, savedInstanceState)
    }

}
