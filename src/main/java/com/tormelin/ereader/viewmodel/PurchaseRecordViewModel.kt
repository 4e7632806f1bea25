/*
 * Loads the three lists of the purchase records screen and turns off auto-buy for one book,
 * exposing each as ResourceState LiveData. Each load method sets Loading at once on the caller's
 * thread. It then calls the UserRepository singleton inside launchOnIO and posts either Success
 * with the response's itemList or ErrorState with the exception. The screen observes the read-only
 * accessors and only calls the load methods. Because a repeated load does not cancel the earlier
 * one, whichever request finishes last sets the final state.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.PurchaseAutoSubscription
import com.tormelin.ereader.model.PurchaseHistory
import com.tormelin.ereader.model.RewardHistory
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.UserRepository
import state.ResourceState

/**
 * The three lists of the purchase records screen: chapter purchases and gifts sent (pages of 20),
 * and the books bought on automatically, whose auto-buy can be turned off.
 */
class PurchaseRecordViewModel : BaseViewModel() {

    /**
     * Each holder carries its own list, so a slow or failed load leaves the other two lists
     * untouched.
     */
    private val purchaseHistory = MutableLiveData<ResourceState<ArrayList<PurchaseHistory>>>()
    private val autoSubscriptions = MutableLiveData<ResourceState<ArrayList<PurchaseAutoSubscription>>>()
    private val rewardHistory = MutableLiveData<ResourceState<ArrayList<RewardHistory>>>()

    /** The book whose auto-buy was turned off. */
    val cancelAutoSubscriptionResult = MutableLiveData<ResourceState<String>>()

    fun purchaseHistoryData(): LiveData<ResourceState<ArrayList<PurchaseHistory>>> = purchaseHistory

    fun autoSubscriptionData(): LiveData<ResourceState<ArrayList<PurchaseAutoSubscription>>> = autoSubscriptions

    fun rewardHistoryData(): LiveData<ResourceState<ArrayList<RewardHistory>>> = rewardHistory

    fun loadPurchaseHistory(page: Int) {
        // Assigning value directly (not postValue) requires the main thread, and observers see
        // Loading before the coroutine starts.
        purchaseHistory.value = ResourceState.Loading()
        launchOnIO {
            // Success may wrap a null list when the response body is null, so observers must
            // handle a Success with no data.
            purchaseHistory.postValue(
                when (val result = UserRepository.getInstance().getPurchaseHistory(page)) {
                    is RequestResult.Success -> ResourceState.Success(result.value?.itemList)
                    is RequestResult.Error -> ResourceState.ErrorState(result.exception)
                }
            )
        }
    }

    /**
     * Takes no page, so the whole list of auto-bought books comes in one request.
     */
    fun loadAutoSubscriptions() {
        autoSubscriptions.value = ResourceState.Loading()
        launchOnIO {
            autoSubscriptions.postValue(
                when (val result = UserRepository.getInstance().getPurchaseAutoSubscription()) {
                    is RequestResult.Success -> ResourceState.Success(result.value?.itemList)
                    is RequestResult.Error -> ResourceState.ErrorState(result.exception)
                }
            )
        }
    }

    fun loadRewardHistory(page: Int) {
        rewardHistory.value = ResourceState.Loading()
        launchOnIO {
            rewardHistory.postValue(
                when (val result = UserRepository.getInstance().getRewardHistoryList(page)) {
                    is RequestResult.Success -> ResourceState.Success(result.value?.itemList)
                    is RequestResult.Error -> ResourceState.ErrorState(result.exception)
                }
            )
        }
    }

    /**
     * Posts no Loading state first. On success it reports the bookId it was given, together with
     * the server's description, so the screen knows which row to update.
     */
    fun cancelAutoSubscription(bookId: String) {
        launchOnIO {
            cancelAutoSubscriptionResult.postValue(
                when (val result = BookRepository().updateAutoBulkBuyStatus(bookId, false)) {
                    is RequestResult.Success -> ResourceState.Success(bookId, result.description)
                    is RequestResult.Error -> ResourceState.ErrorState(result.exception)
                }
            )
        }
    }
}
