package com.tormelin.component.customservice.view

import android.util.Base64
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.repository.FeedbackRepository
import com.tormelin.component.customservice.repository.MessageSender
import java.io.File

/**
 * Sends one stored message: its text, and its picture (a local file, sent as Base64). The result
 * is kept on the message (sent or failed; a sent picture then points at the server's copy), the
 * chat is refreshed, and after a send the server's answer is pulled.
 */
internal class SendMessageWorker(
    private val msg: CustomServiceDbMsg,
    private val viewModel: ChatViewModel
) {
    suspend operator fun invoke() {
        val pictureFile = File(msg.msg.picture)
        val image = if (msg.msg.picture.isNotBlank() && pictureFile.isFile) {
            Base64.encodeToString(pictureFile.readBytes(), Base64.NO_WRAP)
        } else null
        val result = try {
            MessageSender(FeedbackRepository(), msg.toUid, msg.msg.content, image)()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        msg.sendSuccess = result?.statusCode == 10000
        val picture = result?.responseObject?.picture
        if (msg.sendSuccess && !picture.isNullOrBlank()) {
            msg.msg.picture = picture
        }
        CDCustomService.dbDao.update(msg)
        viewModel.messages.postValue(viewModel.messages.value)
        if (msg.sendSuccess) {
            CDCustomService.fetchNewMessages()
        }
    }
}
