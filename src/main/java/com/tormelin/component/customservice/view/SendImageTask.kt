package com.tormelin.component.customservice.view

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends a picture the user picked: copies it into the app's cache, shows it in the chat as a
 * message of the user's, then sends it.
 */
internal class SendImageTask(
    private val context: Context,
    private val uri: Uri,
    private val viewModel: ChatViewModel
) {
    suspend operator fun invoke() {
        val file = withContext(Dispatchers.IO) {
            try {
                val target = File(context.cacheDir, "cdc_cs_pic/${System.currentTimeMillis()}.jpg")
                target.parentFile?.mkdirs()
                context.contentResolver.openInputStream(uri)?.use { input ->
                    target.outputStream().use { input.copyTo(it) }
                    target
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } ?: return
        val model = viewModel.buildTextMessage("")
        model.msg.picture = file.absolutePath
        viewModel.insertMessages(model)
        viewModel.addMessage(model)
        viewModel.sendMessage(model)
    }
}
