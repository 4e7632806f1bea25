/*
 * Wipes the signed-in state after a user change and rebuilds it: user, session, send id, bookstore
 * cache, cached shelf and local pushes are cleared, then auto-login runs before the "userChanged"
 * event and the refresh requests.
 */
package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.util.AdMobAdsUtils
import com.jeremyliao.liveeventbus.LiveEventBus

import java.util.ArrayList

/**
 * 用户信息（登录/登出/切换等）发生变化后，进行后续清理/重置/刷新等操作
 */
internal suspend fun afterUserChangedAction() {
    UserManager.setUser(null)
    UserManager.setUserSession("")
    CDConfigs.forceClearSendId()
    with(AppBizDataManager) {
        clearBookstoreTabCache()
        // An empty list replaces the cached shelf so the previous user's books are gone before the
        // network reload.
        saveBookshelfToCache(ArrayList<BookshelfBook>())
    }
    LocalPushManager.cancelLocalPush()
    //自动登录
    UserRepository.getInstance().autoLogin()
    //通知用户登录状态变化
    LiveEventBus.get<Any>("userChanged").post(Unit)

    AppBizDataManager.requestBookshelfPageFromNetwork()
    //通知刷新
    LiveEventBus.get<Any>("notifyBookshelfUpdate").post(Unit)

    ReadBookDataManager.tryRequestOwnedReadBackgroundList(true)
    LocalPushManager.requestNewLocalPushConfig()
    AdMobAdsUtils.onUserChanged()
}
