package com.tormelin.ereader.viewmodel

import state.ResourceState

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.repository.UserRepository

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserCenterViewModel : ViewModel() {
    private val userRepository: UserRepository = UserRepository.getInstance()
    val userInfoModifyObservable: MutableUnPeekLiveData<ResourceState<User>> by lazy { MutableUnPeekLiveData<ResourceState<User>>() }
    val verifyEmailCodeObservable: MutableUnPeekLiveData<ResourceState<Boolean>> by lazy { MutableUnPeekLiveData<ResourceState<Boolean>>() }

    fun setLocalPushStatus(
        isOpen: Boolean
    ) {
        viewModelScope.launch {
            AppCommonRepository.setLocalPushStatus(isOpen).apply {
                if (this is RequestResult.Success) {
                    if (!description.isNullOrBlank()) {
                        // Toasts must be shown on the main thread.
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, description!!)
                        }
                    }
                    // 修改了自己的信息，立即刷新自动登录，获取信息
                    userRepository.autoLogin()
                } else if (this is RequestResult.Error) {
                    // An error without a message shows no toast.
                    if (!exception?.message.isNullOrBlank()) {
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, exception!!.message!!)
                        }
                    }
                }
            }
        }
    }

    fun uploadAvatar(contentResolver: ContentResolver, imageUri: Uri) {
        viewModelScope.launch {
            try {
                // A null bitmap (unreadable or non-image data) ends the upload without posting any
                // state, so observers get no result. An exception from opening the stream is
                // handled by the catch below.
                BitmapFactory.decodeStream(contentResolver.openInputStream(imageUri)).let { bi ->
                    bi ?: return@launch
                    // A recycled bitmap cannot be compressed, so it is skipped and nothing is
                    // posted.
                    if (!bi.isRecycled) {
                        val baos = ByteArrayOutputStream()
                        // The image is always re-encoded as JPEG at quality 100, whatever its
                        // source format, and the raw bytes are uploaded.
                        bi.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        val bytes = baos.toByteArray()
                        when (val requestResult = userRepository.uploadAvatar(bytes)) {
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
                // Failures from opening, decoding or uploading reach observers as ErrorState, like
                // a failed request result.
                userInfoModifyObservable.postValue(ResourceState.ErrorState(e))
            }
        }
    }

}
