package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.ChapterPreviewNewShopInfo
import com.tormelin.ereader.model.CoinShopItem

/**
 * The extra parameter a recharge started from the pay page carries (and gets back with its
 * result), telling which offer of which shop it came from.
 */
object ReadPagePayExtParamConfig {

    fun getRechargeCoinExtParam(context: Context, shopInfo: ChapterPreviewNewShopInfo, item: CoinShopItem): String =
        GsonUtil.toJsonStr(
            hashMapOf(
                "paySource" to shopInfo.paySource,
                "itemId" to item.itemId,
                "costKey" to item.costKey
            )
        )
}
