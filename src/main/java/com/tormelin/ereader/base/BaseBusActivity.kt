package com.tormelin.ereader.base

import android.os.Bundle
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.core.business.CDConfigs

/**
 * Base of the app's screens: registers the "sendId" extra the screen was started with for as long
 * as the screen lives, as BaseFragment does with its arguments.
 */
abstract class BaseBusActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        CDConfigs.trySetSendId(intent?.getStringExtra(INTENT_KEY_SEND_ID) ?: "", hashCode().toString())
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        CDConfigs.tryClearSendId(hashCode().toString())
        super.onDestroy()
    }
}
