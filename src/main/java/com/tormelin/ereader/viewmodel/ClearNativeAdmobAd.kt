package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.google.android.gms.ads.nativead.NativeAd

internal suspend fun BookshelfViewModel.clearNativeAdmobAd(nativeAdList: List<NativeAd>) {
    // An empty list destroys nothing and schedules no GC.
    if (nativeAdList.isNotEmpty()) {
        nativeAdList.forEach {
            it.destroy()
        }
        // GC runs 5000 ms later, after all ads are destroyed.
        AppBizDataManager.scheduleGc(5000L)
    }
}
