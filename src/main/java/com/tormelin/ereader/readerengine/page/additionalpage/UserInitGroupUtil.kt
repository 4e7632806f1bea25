package com.tormelin.ereader.readerengine.page.additionalpage

import com.tormelin.ereader.core.business.user.UserManager

/**
 * The user's test group as the reading page's offers need it.
 */
object UserInitGroupUtil {

    /** Whether the user tops coins up inside the pay hint (coin shop B); false without a user. */
    fun getCoinShopBUser(): Boolean = UserManager.user?.isCoinShopBUser() ?: false
}
