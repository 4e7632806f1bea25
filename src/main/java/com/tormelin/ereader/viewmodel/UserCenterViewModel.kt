/*
 * Turns account actions into repository calls run in coroutines, such as phone or password login,
 * logoff, binding a phone or email, changing the password, editing the profile or avatar, checking
 * email codes, the rating prompt and the push switch. Most methods follow one path: launch, await
 * a RequestResult, branch on Success or Error, then post a ResourceState to that action's own
 * MutableUnPeekLiveData. Several success branches call repository.autoLogin() before posting.
 * Login and logoff successes call afterUserChanged and then refreshUserConfig before posting. Any
 * other RequestResult subtype falls into an empty else, so observers get no reply.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.AppRatingPage
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserCenterViewModel : BaseViewModel() {

    /**
     * Created on first use. refreshLogin and getAppRatingPage call UserRepository.getInstance()
     * again instead of reading this field.
     */
    private val repository: UserRepository by lazy { UserRepository.getInstance() }

    /**
     * Nothing in this class posts here. It hands out UserManager's LiveData as it is, so its
     * values come from wherever UserManager updates it.
     */
    val userObservable: LiveData<User> = UserManager.userObservable

    /**
     * phoneLogin and loginWithPassword both post here, so an observer cannot tell which login
     * produced a value.
     */
    val loginResultObservable: MutableUnPeekLiveData<ResourceState<User>> by lazy {
        MutableUnPeekLiveData()
    }
    /**
     * uploadAvatar and updateUserInfo both post here, each with the returned User on success.
     */
    val userInfoModifyObservable: MutableUnPeekLiveData<ResourceState<User>> by lazy {
        MutableUnPeekLiveData()
    }
    /**
     * Both the login-code request and the bind-phone-code request post here. A screen that issues
     * both cannot tell their replies apart.
     */
    val getPhoneVerificationCodeObservable: MutableUnPeekLiveData<ResourceState<String>> by lazy {
        MutableUnPeekLiveData()
    }

    val bindPhoneResultObservable: MutableUnPeekLiveData<ResourceState<String>> by lazy {
        MutableUnPeekLiveData()
    }

    val resetPasswordResultObservable: MutableUnPeekLiveData<ResourceState<String>> by lazy {
        MutableUnPeekLiveData()
    }

    val bindEmailResultObservable: MutableUnPeekLiveData<ResourceState<String>> by lazy {
        MutableUnPeekLiveData()
    }

    /**
     * Carries a plain Boolean rather than a ResourceState: false after a failed logoff, true after
     * a successful one.
     */
    val logoffObservable: MutableUnPeekLiveData<Boolean> by lazy {
        MutableUnPeekLiveData()
    }

    val sendEmailVerifyCodeObservable: MutableUnPeekLiveData<ResourceState<String>> by lazy {
        MutableUnPeekLiveData()
    }

    /**
     * On success it holds only the canGetRewards flag, not the whole response.
     */
    val verifyEmailCodeObservable: MutableUnPeekLiveData<ResourceState<Boolean>> by lazy {
        MutableUnPeekLiveData()
    }

    val receiveBindEmailRewardObservable: MutableUnPeekLiveData<ResourceState<String>> by lazy {
        MutableUnPeekLiveData()
    }

    /**
     * Receives an ErrorState not only on request failure but also when the server says the page
     * should not be shown.
     */
    val appRatingPageObservable: MutableUnPeekLiveData<ResourceState<AppRatingPage>> by lazy {
        MutableUnPeekLiveData()
    }

    val exposeRechargeCoinItemListObservable: MutableUnPeekLiveData<ArrayList<String>> by lazy { MutableUnPeekLiveData() }

    /**
     * An empty list returns at once, so observers never receive an empty list from this method.
     */
    fun exposeRechargeCoinItemList(exposeRechargeCoinItemList: ArrayList<String>){
        if(exposeRechargeCoinItemList.isEmpty()) return
        launchOnIO {
            exposeRechargeCoinItemListObservable.postValue(exposeRechargeCoinItemList)
        }
    }


    /**
     * 校验邮箱验证码
     * @param email String 邮箱
     * @param verifyCode String 验证码
     */
    fun verifyEmailCode(email: String, verifyCode: String) {
        // A successful check triggers autoLogin before the post, so the observer acts only after
        // that call returns.
        launchOnIO {
            val requestResult = repository.verifyEmailCode(email, verifyCode)
            when (requestResult) {
                is RequestResult.Success -> {
                    repository.autoLogin()
                    verifyEmailCodeObservable.postValue(
                        ResourceState.Success(
                            requestResult.value?.canGetRewards ?: false,
                            requestResult.description
                        )
                    )
                }

                is RequestResult.Error -> {
                    verifyEmailCodeObservable.postValue(ResourceState.ErrorState(requestResult.exception))
                }

                else -> {}
            }
        }
    }

    /**
     * 上传头像
     * @param contentResolver ContentResolver
     * @param imageUri Uri
     */
    fun uploadAvatar(contentResolver: ContentResolver, imageUri: Uri) {
        // Unlike the other methods, this one launches on Dispatchers.IO directly and wraps
        // everything in try/catch. Decoding and re-encoding an image can throw, and that error
        // still has to reach the observer.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // use closes the stream once decodeStream returns. The bitmap is then handed on to
                // the null and recycle checks.
                contentResolver.openInputStream(imageUri).use { BitmapFactory.decodeStream(it) }.let { bi ->
                    bi ?: return@launch
                    if (!bi.isRecycled) {
                        val baos = ByteArrayOutputStream()
                        // The image is always re-encoded as JPEG at quality 100, whatever its
                        // source format. Transparency is lost, and the byte count can exceed the
                        // original file's.
                        bi.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        val bytes = baos.toByteArray()
                        when (val requestResult = repository.uploadAvatar(bytes)) {
                            is RequestResult.Success -> {
                                userInfoModifyObservable.postValue(ResourceState.Success(requestResult.value))
                            }

                            is RequestResult.Error -> {
                                userInfoModifyObservable.postValue(ResourceState.ErrorState(requestResult.exception))
                            }
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                userInfoModifyObservable.postValue(ResourceState.ErrorState(e))
            }
        }
    }


    /**
     * 用户信息修改
     * @param modifyUserInfoMap HashMap<String, Any>
     */
    fun updateUserInfo(modifyUserInfoMap: HashMap<String, Any>) {
        // The map goes to the repository unchanged. Unlike the binding methods, no autoLogin
        // follows success; the returned User is posted directly.
        launchOnIO {
            val requestResult = repository.updateUserInfo(modifyUserInfoMap)
            when (requestResult) {
                is RequestResult.Error -> {
                    userInfoModifyObservable.postValue(ResourceState.ErrorState(requestResult.exception))
                }

                is RequestResult.Success -> {
                    userInfoModifyObservable.postValue(ResourceState.Success(requestResult.value))
                }

                else -> {}
            }
        }
    }

    /**
     * 设置推送开关状态
     * @param enableNotification Boolean 是否允许推送，true：允许，false：不允许
     */
    fun setLocalPushStatus(enableNotification: Boolean) {
        // Results are shown as toasts rather than posted to an observable, so callers get no
        // callback. withContext(Dispatchers.Main) wraps each toast call.
        viewModelScope.launch {
            AppCommonRepository.setLocalPushStatus(enableNotification).apply {
                if (this is RequestResult.Success) {
                    // The success toast appears only for a non-blank description. autoLogin runs
                    // either way.
                    if (!description.isNullOrBlank()) {
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, description!!)
                        }
                    }
                    // 修改了自己的信息，立即刷新自动登录，获取信息
                    repository.autoLogin()
                } else if (this is RequestResult.Error) {
                    // If the error has no message, or only a blank one, the failure passes
                    // silently with no toast.
                    if (!exception?.message.isNullOrBlank()) {
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, exception!!.message!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * 发送邮箱验证码
     * @param email String 邮箱
     */
    fun sendEmailVerifyCode(email: String) {
        launchOnIO {
            val requestResult = repository.sendEmailVerifyCode(email)
            when (requestResult) {
                is RequestResult.Success -> {
                    // The server's description text is the success payload; an observer gets no
                    // code or other data.
                    sendEmailVerifyCodeObservable.postValue(ResourceState.Success(requestResult.description))
                }

                is RequestResult.Error -> {
                    sendEmailVerifyCodeObservable.postValue(ResourceState.ErrorState(requestResult.exception))
                }

                else -> {}
            }
        }
    }

    /**
     * 修改密码
     * @param oldPassword String 原密码
     * @param newPassword String 新密码
     */
    fun resetPassword(oldPassword: String, newPassword: String) {
        launchOnIO {
            val requestResult = repository.resetPassword(oldPassword, newPassword)
            when (requestResult) {
                is RequestResult.Success -> {
                    // The post waits for autoLogin to return, so an observer reacting to success
                    // runs after the re-login attempt.
                    repository.autoLogin()
                    resetPasswordResultObservable.postValue(ResourceState.Success(requestResult.description))
                }

                is RequestResult.Error -> {
                    resetPasswordResultObservable.postValue(ResourceState.ErrorState(requestResult.exception))
                }

                else -> {}
            }
        }
    }


    /**
     * Fire-and-forget: the autoLogin result is neither checked nor posted.
     */
    fun refreshLogin() {
        launchOnIO {
            UserRepository.getInstance().autoLogin()
        }
    }

    /**
     * 请求绑定邮箱奖励
     */
    fun receiveBindEmailReward() {
        launchOnIO {
            val requestResult = repository.getBindEmailGift()
            when (requestResult) {
                is RequestResult.Success -> {
                    // autoLogin runs before the reward message is posted, so an observer acting on
                    // success runs after that call returns.
                    repository.autoLogin()
                    receiveBindEmailRewardObservable.postValue(
                        ResourceState.Success(
                            requestResult.description
                        )
                    )
                }

                is RequestResult.Error -> {
                    receiveBindEmailRewardObservable.postValue(ResourceState.ErrorState(requestResult.exception))
                }

                else -> {}
            }

        }
    }


    fun phoneLogin(phone: String, verificationCode: String) {
        launchOnIO {
            val phoneLoginResult = repository.phoneLogin(phone, verificationCode)
            when (phoneLoginResult) {
                is RequestResult.Success -> {
                    // The app's state is reset for the new user first, then the user config is
                    // refreshed before the login result is posted, so screens reacting to the
                    // login read the new user and config.
                    AppBizDataManager.afterUserChanged()
                    AppBizDataManager.refreshUserConfig()
                    loginResultObservable.postValue(ResourceState.Success(phoneLoginResult.value))
                }

                is RequestResult.Error -> {
                    // The exception is nullable (logoffAccount reads it with ?.), so ErrorState
                    // may carry null here.
                    loginResultObservable.postValue(ResourceState.ErrorState(phoneLoginResult.exception))
                }

                else -> {}
            }
        }
    }

    fun logoffAccount() {
        launchOnIO {
            val result = repository.logoff()
            // Both branches end in a post, so an observer waiting on logoff always gets true or
            // false for Success and Error.
            when (result) {
                is RequestResult.Error -> {
                    // 这里处理注销失败
                    if (result.exception?.message.isNullOrBlank().not()) {
                        // 这里处理优化后台返回的报错信息
                        withContext(Dispatchers.Main) {
                            // Uses ToastUtils.showShort, unlike setLocalPushStatus, which uses
                            // ToastUtil.showToast. It runs only when the message is non-blank.
                            ToastUtils.showShort(result.exception?.message)
                        }
                    }
                    logoffObservable.postValue(false)
                }

                is RequestResult.Success -> {
                    // The app's state is reset for the new visitor and the user config is
                    // refreshed before true is posted, so observers reacting to the logoff see
                    // both.
                    AppBizDataManager.afterUserChanged()
                    AppBizDataManager.refreshUserConfig()
                    logoffObservable.postValue(true)
                }

                else -> {}
            }
        }
    }

    fun loginWithPassword(account: String, password: String) {
        launchOnIO {
            val phoneLoginResult = repository.loginWithPassword(account, password)
            when (phoneLoginResult) {
                is RequestResult.Success -> {
                    // Same order as phoneLogin: afterUserChanged, then refreshUserConfig, then the
                    // post.
                    AppBizDataManager.afterUserChanged()
                    AppBizDataManager.refreshUserConfig()
                    loginResultObservable.postValue(ResourceState.Success(phoneLoginResult.value))
                }

                is RequestResult.Error -> {
                    loginResultObservable.postValue(ResourceState.ErrorState(phoneLoginResult.exception))
                }

                else -> {}
            }
        }
    }

    fun getPhoneLoginVerificationCode(phone: String) {
        launchOnIO {
            // Only the description text is posted on success.
            val verificationCodeResult = repository.getPhoneLoginVerificationCode(phone)
            when (verificationCodeResult) {
                is RequestResult.Success -> {
                    getPhoneVerificationCodeObservable.postValue(ResourceState.Success(verificationCodeResult.description))
                }

                is RequestResult.Error -> {
                    getPhoneVerificationCodeObservable.postValue(ResourceState.ErrorState(verificationCodeResult.exception))
                }

                else -> {}
            }
        }
    }

    /**
     * 请求绑定手机号码的验证码
     */
    fun getBindPhoneVerificationCode(phone: String) {
        launchOnIO {
            // Posts to getPhoneVerificationCodeObservable, shared with
            // getPhoneLoginVerificationCode.
            val verificationCodeResult = repository.getBindPhoneVerificationCode(phone)
            when (verificationCodeResult) {
                is RequestResult.Success -> {
                    getPhoneVerificationCodeObservable.postValue(ResourceState.Success(verificationCodeResult.description))
                }

                is RequestResult.Error -> {
                    getPhoneVerificationCodeObservable.postValue(ResourceState.ErrorState(verificationCodeResult.exception))
                }

                else -> {}
            }
        }
    }


    /**
     * APP评分弹窗
     */
    fun getAppRatingPage() {
        launchOnIO {
            val appRatingPageResult =
                UserRepository.getInstance().getAppRatingPage(1)
            when (appRatingPageResult) {
                is RequestResult.Success -> {
                    // Only an explicit isShow == true posts Success. For false or a null body, the
                    // description becomes the message of a new Exception posted as ErrorState.
                    if (appRatingPageResult.value?.isShow == true) {
                        appRatingPageObservable.postValue(ResourceState.Success(appRatingPageResult.value))
                    } else {
                        appRatingPageObservable.postValue(ResourceState.ErrorState(Exception(appRatingPageResult.description)))
                    }
                }

                is RequestResult.Error -> {
                    appRatingPageObservable.postValue(ResourceState.ErrorState(appRatingPageResult.exception))

                }

                else -> {}
            }
        }
    }

    fun checkUserCenterBenefitsPacket() {
        launchOnIO {
            // The fully qualified name is needed: an unqualified call would resolve to this member
            // function and recurse forever instead of reaching the package-level function.
            com.tormelin.ereader.viewmodel.checkUserCenterBenefitsPacket()
        }
    }

    fun bindPhone(verificationCode: String) {
        launchOnIO {
            // Only the code is sent here; no phone number is passed.
            val bindPhoneResult = repository.bindPhone(verificationCode)
            when (bindPhoneResult) {
                is RequestResult.Success -> {
                    repository.autoLogin()
                    bindPhoneResultObservable.postValue(ResourceState.Success(bindPhoneResult.description))
                }

                is RequestResult.Error -> {
                    bindPhoneResultObservable.postValue(ResourceState.ErrorState(bindPhoneResult.exception))
                }

                else -> {}
            }
        }
    }

    fun bindEmail(email: String) {
        launchOnIO {
            val bindEmailResult = repository.bindEmail(email)
            when (bindEmailResult) {
                is RequestResult.Success -> {
                    // autoLogin runs before the post, as in bindPhone, so an observer acting on
                    // success runs after that call returns.
                    repository.autoLogin()
                    bindEmailResultObservable.postValue(ResourceState.Success(bindEmailResult.description))
                }

                is RequestResult.Error -> {
                    bindEmailResultObservable.postValue(ResourceState.ErrorState(bindEmailResult.exception))
                }

                else -> {}
            }
        }
    }

}
