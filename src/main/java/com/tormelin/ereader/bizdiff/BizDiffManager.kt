/*
 * Turns the Remote Config string "retry_host_config" into a host-to-retry-host map and passes it
 * to CDHttpRequest.setRetryHostMap. Two paths lead to handleRemoteConfig. In the first,
 * fetchRemoteConfig fetches and activates, and onFetchCompleted goes on only when that task
 * succeeds. In the second, the listener registered by setupRemoteConfig activates and parses again
 * when a real-time update includes that key. Parsing runs on a ThreadUtil thread named
 * "CDAppInit", so the map is set asynchronously to whichever call triggered it.
 */
package com.tormelin.ereader.bizdiff

import android.content.Context
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.util.ThreadUtil
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object BizDiffManager {

    fun initContext(context: Context) {
    }

    fun attachContext(context: Context) {
    }

    fun onFetchCompleted(task: Task<*>) {

        if (task.isSuccessful) {
            handleRemoteConfig()
        }
    }

    fun setupRemoteConfig() {
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        mFirebaseRemoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        )

        // The listener gets the same singleton instance that handleRemoteConfig reads, so
        // activating through it changes what getString returns.
        mFirebaseRemoteConfig.addOnConfigUpdateListener(
            RemoteConfigUpdateListener(mFirebaseRemoteConfig)
        )

    }

    fun fetchRemoteConfig() {

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        mFirebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener() { task ->

                onFetchCompleted(task)

            }

    }

    fun handleRemoteConfig() {

        ThreadUtil.threadExec("CDAppInit") {

            val value =
                FirebaseRemoteConfig.getInstance().getString("retry_host_config")

            // A blank or missing value skips the setter entirely, so any previously set map stays
            // in effect.
            if (value.isNotBlank()) {
                val hostMap = HashMap<String, String>()

                // 格式: host=retryHost;host=retryHost
                val lineList = value.split(";")
                if (lineList.isNotEmpty()) {
                    lineList.forEach {
                        try {
                            val kv = it.split("=")
                            // Only entries that split into exactly two parts with a non-blank
                            // right side are kept. For "a.com=b.com;c.com;x=y=z;d=", only
                            // a.com→b.com survives. Keys are not trimmed, and a repeated host
                            // keeps its last value.
                            if (kv.isNotEmpty() && kv.size == 2 && kv[1].isNotBlank()) {
                                hostMap[kv[0]] = kv[1]
                            }
                        } catch (e: Exception) {

                        }
                    }
                }

                // Called even when no entry was valid, in which case the map passed is empty.
                CDHttpRequest.setRetryHostMap(hostMap)
            }
        }
    }

    private class RemoteConfigUpdateListener : ConfigUpdateListener {

        constructor(mFireBaseRemoteConfig: FirebaseRemoteConfig) {
            config = mFireBaseRemoteConfig
        }

        val config: FirebaseRemoteConfig

        override fun onError(error: FirebaseRemoteConfigException) {
        }

        override fun onUpdate(configUpdate: ConfigUpdate) {
            // Changes to other keys are ignored. The key is activated before parsing because
            // getString only returns activated values.
            if (configUpdate.updatedKeys.contains("retry_host_config")) {
                config.activate().addOnCompleteListener {

                    if (it.isSuccessful) {
                        handleRemoteConfig()
                    }

                }
            }
        }

    }

}
