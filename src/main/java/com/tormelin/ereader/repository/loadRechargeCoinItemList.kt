/*
 * Loads the recharge coin item list with fixed payment and config parameters. Then, only for a
 * successful result when both CDConfigs.isAbroad and isHuawei are set, it regroups the items.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RechargeCoinItem
import com.tormelin.ereader.model.RechargeCoinItemListPage

suspend fun loadRechargeCoinItemList(
    referer: String,
    pageSource: String?,
    bookId: String?,
): RequestResult<RechargeCoinItemListPage> {

    val businessParamMap = HashMap<String, Any>()
    // productId and configVer come from CDConfigs, and paymt is always the fixed string "4".
    businessParamMap["productId"] = CDConfigs.payMerchandiseId
    businessParamMap["paymt"] = "4"
    businessParamMap["configVer"] = CDConfigs.payRechargeItemConfigVersion
    businessParamMap["referer"] = referer
    if (!pageSource.isNullOrEmpty()) {
        businessParamMap["pageSource"] = pageSource
    }
    if (!bookId.isNullOrBlank()) {
        businessParamMap["bookId"] = bookId
    }

    val result = ReaderHttpRequest.httpExecute {
        fetchRechargeCoinItemList(businessParamMap)
    }

    // Items with shopPayType 5 are attached to the item of equal price as its Huawei item id
    if (CDConfigs.isAbroad && CDConfigs.isHuawei && result is RequestResult.Success) {
        // A null value or a null list counts as empty, so the result is then returned unchanged.
        val itemList = result.value?.itemList ?: arrayListOf()
        if (itemList.isNotEmpty()) {
            val list = ArrayList<RechargeCoinItem>()
            val meItemList = ArrayList<RechargeCoinItem>()
            for (item in itemList) {
                if (item.shopPayType == 5) {
                    meItemList.add(item)
                } else {
                    list.add(item)
                }
            }

            // Only the first remaining item of equal price gets the id. A shopPayType 5 item with
            // no price match is dropped. For example, [A 6, B type 5 at 6, C type 5 at 9] gives
            // [A], with A.hwItemId set to B.itemId.
            meItemList.forEach {
                for (item in list) {
                    if (item.price == it.price) {
                        item.hwItemId = it.itemId
                        break
                    }
                }
            }

            // The list on the success value is replaced, so callers never see shopPayType 5 items.
            result.value?.itemList = list
        }
    }


    return result
}
