/*
 * Supplies a new CoinShopBundleCardBAdapter, built with false, each time it is invoked as a
 * function.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import com.tormelin.ereader.pay.CoinShopBundleCardBAdapter

object DailyCoinsBundleAdapterFactory : () -> CoinShopBundleCardBAdapter {

    override fun invoke(): CoinShopBundleCardBAdapter {
        return CoinShopBundleCardBAdapter(false)
    }
}
