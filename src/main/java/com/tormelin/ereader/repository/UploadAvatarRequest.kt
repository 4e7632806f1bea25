package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Uploads the new avatar (JPEG bytes) as the request body; the server answers with the user
 * carrying its new head image.
 */
internal suspend fun uploadAvatarRequest(imageBytes: ByteArray, repository: UserRepository): RequestResult<User> {
    return ReaderHttpRequest.httpExecute {
        repository.mUserApiService.uploadHeadImg(imageBytes.toRequestBody("image/jpeg".toMediaType()))
    }
}
