package com.tormelin.component.customservice.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs the chat's sends off the main thread in the view model's scope, so leaving the chat cancels them. */
internal abstract class BaseChatViewModel : ViewModel() {

    fun launchSend(block: suspend () -> Unit): Job = viewModelScope.launch(Dispatchers.IO) { block() }

    fun launchSend(task: SendImageTask): Job = launchSend { task() }
}
