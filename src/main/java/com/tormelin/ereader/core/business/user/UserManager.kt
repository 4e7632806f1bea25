/*
 * Keeps the signed-in user, the session token and the device ids in memory, and saves them in two
 * preference stores: "cdid" for the session and the ids, and "account" for the user as JSON. Call
 * init() first, because it loads these values and fills in any missing uuid or androidId. setUser
 * and setUserSession change memory, pass the new values to CDComponent and save them. Only
 * non-null users are posted to userObservable.
 */
package com.tormelin.ereader.core.business.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.GsonUtil
import java.util.UUID

/**
 * 用户相关管理
 */
object UserManager {

    /**
     * 用户信息存储
     */
    private const val KEY_USER_INFO = "user" //用户信息
    private const val KEY_USER_SESSION_ID = "userSession" //用户的session

    /**
     * 设备信息存储
     */
    private const val KEY_ANDROID_ID = "androidId"
    private const val KEY_UUID = "uuid"
    private const val KEY_GUID = "guid"
    private const val KEY_XGUID = "xguid"

    /**
     * Lazy, so CDApplication.CONTEXT is read only when a store is first used.
     */
    private val cdidPrefs by lazy { SharedPrefsHelper(CDApplication.CONTEXT, "cdid") }
    private val accountPrefs by lazy { SharedPrefsHelper(CDApplication.CONTEXT, "account") }
    /*** 登录用户信息*/
    private var _user: User? = null
    /*** 用户鉴权码*/
    private var _userSession: String? = ""

    /**
     * Only init() loads guid and xguid here, and an empty string means nothing was saved.
     */
    var guid: String? = ""

    var xguid: String? = ""

    var androidId: String? = ""

    /*** 客户端id，读取不到时随机生成*/
    var uuid: String? = ""


    /*** 登录用户信息*/
    val user: User? get() = _user

    /*** 等级*/
    val userGroupType: Int get() = _user?.userGroupType ?: 0

    /*** 登录用户信息变更通知*/
    private val _userObservable = MutableLiveData<User>()
    val userObservable: LiveData<User> get() = _userObservable
    val userSession get() = _userSession

    /**
     * 初始化
     */
    fun init() {

        _userSession = cdidPrefs.getString(KEY_USER_SESSION_ID, "")
        guid = cdidPrefs.getString(KEY_GUID, "")
        xguid = cdidPrefs.getString(KEY_XGUID, "")
        androidId = cdidPrefs.getString(KEY_ANDROID_ID, "")
        uuid = cdidPrefs.getString(KEY_UUID, "")

        // On a first launch nothing is saved, so a random uuid is created. This must happen before
        // the androidId fallback below.
        if (uuid.isNullOrBlank()) uuid = UUID.randomUUID().toString()

        // Tries the system id first and falls back to uuid, so androidId is never blank after
        // init.
        if (androidId.isNullOrBlank()) {
            androidId = AppUtil.getAndroidId(CDApplication.CONTEXT).let {
                if (it.isNullOrBlank()) uuid else it
            }
        }

        // Only a non-null parse result is stored as a user and posted.
        _user = GsonUtil.fromJsonStr(accountPrefs.getString(KEY_USER_INFO, ""), User::class.java)
        _user?.also {
            // postValue hands the value to the main thread later, so observers see it
            // asynchronously.
            _userObservable.postValue(it)
        }
    }


    /**
     * 设置用户信息
     */
    fun setUser(user: User?) {
        // The time is stamped before saving, so the stored JSON includes it.
        user?.lastUpdateTime = System.currentTimeMillis()
        _user = user
        // A null user is never posted, so observers keep the last user they saw.
        user?.also {
            _userObservable.postValue(it)
        }
        // Runs before the user is saved; when the user is null, the component gets empty values.
        updateUserInfoToComponent()
        if (user == null) {
            accountPrefs.putString(KEY_USER_INFO,"")
        } else {
            accountPrefs.putString(KEY_USER_INFO, GsonUtil.toJsonStr(user))
        }
    }

    /**
     * 设置用户session
     */
    fun setUserSession(userSession: String) {
        _userSession = userSession

        // Errors from CDComponent are ignored so that the session is still saved below.
        try {
            CDComponent.getInstance().setSid(_userSession)
        } catch (_: Exception) {

        }

        cdidPrefs.putString(KEY_USER_SESSION_ID,userSession)
    }

    /**
     * Every missing field is sent as "", which overwrites any values the component held for a
     * previous user.
     */
    fun updateUserInfoToComponent() {
        CDComponent.getInstance().apply {
            setUserId(_user?.userId?.toString() ?: "")
            setUserAccountName(_user?.account ?: "")
            setUserNickname(_user?.nickname ?: "")
            setUserHeadUrl(_user?.headImgUrl ?: "")
            setUserHeadFrameUrl(_user?.headFrameUrl ?: "")
            setSid(_userSession)
        }

        // Runs after the component has the new values.
        SensorsDataHelper.ensureCommonProperties()

    }

}
