/*
 * Wraps the user account endpoints behind suspend functions that each return a RequestResult,
 * except autoLogin, which returns nothing. Most methods build a string-keyed parameter map, turn
 * it into a request body with CDHttpRequest.createRequestBody and hand a call on the lazily
 * created UserApi to ReaderHttpRequest.httpExecute. A few instead run request objects on
 * Dispatchers.IO. autoLogin writes shared state: it stores the session and user in UserManager,
 * and the bind-phone, bind-phone-code, real-name and email checks later read that user.
 * updateUserInfo calls autoLogin after a successful change, so the stored user is reloaded from
 * the server rather than patched locally.
 */
package com.tormelin.ereader.repository

import api.UserApi

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserConfig
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.business.user.UserMyInfo
import com.tormelin.ereader.core.business.user.VerifyEmailCodeResult
import com.tormelin.ereader.core.util.DESAlgorithm
import com.tormelin.ereader.model.AppRatingPage
import com.tormelin.ereader.model.AppRatingRefreshTagPage
import com.tormelin.ereader.model.PurchaseAutoSubscriptionPage
import com.tormelin.ereader.model.PurchaseHistoryPage
import com.tormelin.ereader.model.ReadHistoryPage
import com.tormelin.ereader.model.RewardHistoryPage
import com.tormelin.ereader.push.base.PushManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserRepository : BaseRepository() {

    /**
     * Built on first use under a lock, so threads that reach it at the same time still share one
     * UserApiProvider instance.
     */
    internal val mUserApiService: UserApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        UserApiProvider()
    }

    /**
     * Moves the upload onto the IO dispatcher and passes this repository to the request function
     * along with the raw image bytes.
     */
    suspend fun uploadAvatar(imageArrBytes: ByteArray): RequestResult<User> {
        return withContext(Dispatchers.IO) {
            uploadAvatarRequest(imageArrBytes, this@UserRepository)
        }
    }

    suspend fun getBindPhoneVerificationCode(
        phone: String,
    ): RequestResult<Any> {
        val params = hashMapOf<String, Any>(
            "Phone" to phone,
        )
        // The account is added after the map is built. With no logged-in user it is still sent, as
        // an empty string, rather than left out.
        params["account"] = UserManager.user?.account ?: ""
        return ReaderHttpRequest.httpExecute {
            mUserApiService.getBindPhoneCode(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun getPhoneLoginVerificationCode(
        phone: String,
    ): RequestResult<Any> {
        val params = hashMapOf<String, Any>(
            "Phone" to phone
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.getLoginPhoneCode(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun getBindEmailGift(
    ): RequestResult<Any> {
        val params = hashMapOf<String, Any>(
            "IsCommentBind" to 1,
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.getBindEmailGift(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun bindPhone(
        smsCode: String,
    ): RequestResult<Any> {
        val params = hashMapOf<String, Any>(
            "smsCode" to smsCode
        )
        params["account"] = UserManager.user?.account ?: ""
        return ReaderHttpRequest.httpExecute {
            mUserApiService.bindPhone(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun bindEmail(
        email: String,
    ): RequestResult<Any> {
        val params = hashMapOf<String, Any>(
            "EMail" to email
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.bindEmail(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun refreshAppRatingTag(
        index: Int,
    ): RequestResult<AppRatingRefreshTagPage> {
        val params = hashMapOf<String, Any>(
            "index" to index
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.getAppEvaluateTagList(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun getAppRatingPage(
        type: Int,
    ): RequestResult<AppRatingPage> {
        val params = hashMapOf<String, Any>(
            "type" to type
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.getAppEvaluate(CDHttpRequest.createRequestBody(params))
        }
    }

    /**
     * tagIds arrives as a single string and is passed through unchanged. The score goes out as a
     * Double.
     */
    suspend fun writeAppComment(
        score: Double,
        content: String,
        tagIds: String,
    ): RequestResult<Unit> {
        val params = hashMapOf<String, Any>(
            "score" to score,
            "content" to content,
            "tagIds" to tagIds
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.writeAppEvaluate(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun getMyInfo(): RequestResult<UserMyInfo> {
        return ReaderHttpRequest.httpExecute {
            mUserApiService.myInfo(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun loginWithPassword(
        account: String,
        pwd: String,
    ): RequestResult<User> {
        // The password is encoded with DESAlgorithm before it enters the map, so only the encoded
        // form goes into the body. The account is sent as given.
        val params = hashMapOf<String, Any>(
            "Account" to account,
            "pwd" to DESAlgorithm.getInstance().encode("DES_KEY_PLACEHOLDER", pwd)
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.loginWithPassword(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun logoff(
    ): RequestResult<Any> {
        return ReaderHttpRequest.httpExecute {
            mUserApiService.logout(CDHttpRequest.createRequestBody())
        }
    }

    /**
     * Callers read the outcome from UserManager, not from a return value. A success with a null
     * value, or any non-success result, returns early and leaves the stored user as it was.
     */
    suspend fun autoLogin(isLaunch: Boolean = false) {
        val requestResult = ReaderHttpRequest.httpExecute {
            mUserApiService.loginOrRegister(CDHttpRequest.createRequestBody())
        }
        // Declared outside the branch so the real-name step below updates and re-saves the same
        // object.
        val user: User
        if (requestResult is RequestResult.Success) {
            user = requestResult.value ?: return
            val oldAccount = UserManager.user?.account ?: ""
            // A changed account triggers token registration and the login report. For example,
            // stored "a" and returned "b" gives true, while the same account gives false, so
            // nothing is reported unless isLaunch is set. With no stored user the old value is
            // empty, so any non-empty new account counts as changed.
            val isNeedReportSensor = user.account != oldAccount
            UserManager.setUserSession(user.sid)
            UserManager.setUser(user)
            if (isLaunch || isNeedReportSensor) {
                PushManager.tryRegisterToken()
                SensorsDataHelper.reportLogin(user.userId.toString())
            }
        } else {
            if (requestResult is RequestResult.Error) {

            }
            return
        }

        // When real-name checks are off the flag is not fetched, and isRealNameVerified answers
        // true anyway.
        if (!CDConfigs.enableRealName) {
            return
        }

        // Refresh the real-name flag of the logged-in user
        try {
            // Failures here only print a stack trace, and the session and user saved above stay in
            // place.
            val saveUserInfoResultReq = ReaderHttpRequest.httpExecute { RealNameResultRequest(this@UserRepository)() }
            val saveUserInfoResult = if(saveUserInfoResultReq is RequestResult.Success) saveUserInfoResultReq.value else null
            // On a failed request or a null value, the user keeps the hasRealName it came with
            // from the login response.
            if (saveUserInfoResult != null) {
                user.hasRealName = saveUserInfoResult.hasRealName
                // setUser is called a second time so UserManager holds the copy with the refreshed
                // flag.
                UserManager.setUser(user)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun phoneLogin(phone: String, smsCode: String): RequestResult<User> {
        val params = hashMapOf<String, Any>(
            "Phone" to phone,
            "SMSCode" to smsCode
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.loginWithPhoneCode(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun getReadHistory(page: Int): RequestResult<ReadHistoryPage> {
        return withContext(Dispatchers.IO) {
            ReadHistoryPageRequest(page, this@UserRepository)(this)
        }
    }

    /**
     * The request object takes content before type, the reverse of this method's parameter order.
     */
    suspend fun removeReadHistory(type: Int, content: String): RequestResult<Unit> {
        return withContext(Dispatchers.IO) {
            RemoveReadHistoryRequest(content, type, this@UserRepository)(this)
        }
    }

    suspend fun refreshUserConfig(): RequestResult<UserConfig> {
        return ReaderHttpRequest.httpExecute {
            mUserApiService.getConfig(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun sendEmailVerifyCode(email: String): RequestResult<Any> {
        val params = hashMapOf<String, Any>(
            "Email" to email
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.sendVerifyCode(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun verifyEmailCode(email: String, verifyCode: String): RequestResult<VerifyEmailCodeResult> {
        val params = hashMapOf<String, Any>(
            "Email" to email,
            "VerifyCode" to verifyCode,
            "IsCommentBind" to 1
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.verifyCode(CDHttpRequest.createRequestBody(params))
        }
    }

    /**
     * The caller's map is sent as given. On success autoLogin runs so UserManager gets the
     * server's copy, and the modify result is returned whatever autoLogin does.
     */
    suspend fun updateUserInfo(modifiedUserInfoMap: HashMap<String, Any>): RequestResult<User> {
        val requestResult = ReaderHttpRequest.httpExecute {
            mUserApiService.modifyInfo(CDHttpRequest.createRequestBody(modifiedUserInfoMap))
        }
        if (requestResult is RequestResult.Success) {
            autoLogin()
        } else if (requestResult is RequestResult.Error) {

        }
        return requestResult
    }

    /**
     * Both passwords are encoded the same way as in loginWithPassword. The field names differ in
     * case, "oldpwd" and "Pwd", and are sent exactly so.
     */
    suspend fun resetPassword(oldPwd: String, pwd: String): RequestResult<Any> {
        val params = hashMapOf<String, Any>(
            "oldpwd" to DESAlgorithm.getInstance().encode("DES_KEY_PLACEHOLDER", oldPwd),
            "Pwd" to DESAlgorithm.getInstance().encode("DES_KEY_PLACEHOLDER", pwd)
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.resetPassword(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun getPurchaseAutoSubscription(): RequestResult<PurchaseAutoSubscriptionPage> {
        return ReaderHttpRequest.httpExecute {
            mUserApiService.getAutoBulkBuyBookList(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun getPurchaseHistory(page: Int): RequestResult<PurchaseHistoryPage> {
        // "pi" carries the caller's page, and "ps" is fixed at 20 for every call.
        val params = hashMapOf<String, Any>(
            "pi" to page,
            "ps" to 20
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.getChapterPurchaseHistory(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun getRewardHistoryList(page: Int): RequestResult<RewardHistoryPage> {
        // Same parameters as getPurchaseHistory: the caller's page in "pi" and 20 in "ps".
        val params = hashMapOf<String, Any>(
            "pi" to page,
            "ps" to 20
        )
        return ReaderHttpRequest.httpExecute {
            mUserApiService.giftRewardRecord(CDHttpRequest.createRequestBody(params))
        }
    }

    /**
     * With real-name checks disabled everyone counts as verified, even with no one logged in. With
     * them enabled, a missing user reads as false.
     */
    fun isRealNameVerified(): Boolean {
        return if (CDConfigs.enableRealName) UserManager.user?.hasRealName ?: false else true
    }

    /** Binding a phone is how an account passes the real-name check, so the two agree. */
    fun isAccountBound(): Boolean = isRealNameVerified()

    /**
     * With no logged-in user the answer is true, so binding is asked for by default.
     */
    fun needsEmailBinding(): Boolean {
        val user = UserManager.user
        return user?.isEmailNeedBound ?: true
    }

    companion object {
        @Volatile
        private var instance: UserRepository? = null

        fun getInstance(): UserRepository {
            return instance ?: synchronized(this) {
                instance ?: UserRepository().also { instance = it }
            }
        }
    }
}
