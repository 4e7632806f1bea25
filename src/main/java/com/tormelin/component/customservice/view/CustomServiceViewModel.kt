/*
 * Reads the conversation list from the message store on the IO dispatcher in the view model's
 * scope and posts it, so observers get it on the main thread; a delete posts the removed row's
 * position.
 */
package com.tormelin.component.customservice.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The conversation list: the latest message of each conversation, from the message store. */
class CustomServiceViewModel : ViewModel() {

    val messagesLiveData = MutableLiveData<ArrayList<CustomServiceDbMsg>>()

    /** The list row of the conversation just deleted. */
    val unreadCountLiveData = MutableLiveData<Int>()

    fun launchTask(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(Dispatchers.IO, block = block)

    fun loadMessages() {
        launchTask { messagesLiveData.postValue(ArrayList(CDCustomService.dbDao.getConversations())) }
    }

    fun removeMessage(threadId: String, position: Int) {
        CDCustomService.dbDao.deleteThread(threadId)
        // The delete runs on the caller's thread, then the position is posted for the observer to
        // remove that row.
        unreadCountLiveData.postValue(position)
    }
}
