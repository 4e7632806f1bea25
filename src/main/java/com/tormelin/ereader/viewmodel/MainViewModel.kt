package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.core.base.BaseViewModel

/**
 * The main screen's state shared with its tabs.
 */
class MainViewModel : BaseViewModel() {

    private val firstInstallRun = MutableLiveData(false)

    /** True when this run is the first one after the app was installed. */
    val firstInstallRunObservable: LiveData<Boolean> get() = firstInstallRun

    fun setFirstInstallRun(isFirstInstallRun: Boolean) {
        firstInstallRun.postValue(isFirstInstallRun)
    }
}
