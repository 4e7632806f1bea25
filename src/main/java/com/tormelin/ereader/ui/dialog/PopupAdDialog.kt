/*
 * Shows a full-screen popup ad dialog with a remotely loaded image and a close button, and reports
 * an exposure event as soon as the dialog is created. The exposure report and the image click both
 * parse the ad's action URL and add the source to its params as JSON. A click on the image runs
 * that action through the owner activity and then dismisses the dialog; the close button only
 * dismisses it.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import coil.load
import coil.request.CachePolicy

import com.tormelin.ereader3.en.R
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.PopupAd
import com.tormelin.ereader.util.NdActionUtil

import kotlinx.coroutines.launch

import org.json.JSONObject

class PopupAdDialog(context: Context, private var popupAd: PopupAd, private var source: Int, private var autoDismiss: Boolean) :
    BaseDialog(context), View.OnClickListener {

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        val view = LayoutInflater.from(context).inflate(contentViewResId, null)
        setContentView(view)
        findViewById<ImageView>(R.id.adImageView).setOnClickListener(this)
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)
        // Sizes the root view to the whole display in pixels.
        view.layoutParams = view.layoutParams.apply {
            width = context.resources.displayMetrics.widthPixels
            height = context.resources.displayMetrics.heightPixels
        }

        // Neither an outside touch nor the back key cancels the dialog, so within this class it
        // closes only through dismiss in onClick.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<ImageView>(R.id.adImageView).load(popupAd.imgUrl) {
            // The ad image is neither read from nor written to Coil's disk cache.
            diskCachePolicy(CachePolicy.DISABLED)
        }

        // Report the exposure of this popup ad
        CoroutineUtil.getGlobalIOCoroutineScope().launch {
            // An action URL that cannot be parsed skips the exposure report entirely.
            val link = NdActionUtil.parseActionLink(popupAd.actionUrl) ?: return@launch
            // Example: params {"id":1} with source 3 become {"id":1,"source":3}; if the params are
            // not valid JSON, the raw params string is sent without the source.
            val customParams = try {
                JSONObject(link.params).apply {
                    put("source", source)
                }.toString()
            } catch (e: Exception) {
                link.params.toString()
            }
            SensorsDataHelper.reportCDExposure(70000000L, arrayListOf(customParams))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.tormelin.ereader3.en.R.id.adImageView -> {
                try {
                    // Actions need a FragmentActivity owner; otherwise the click does nothing and
                    // the dialog stays open.
                    if (ownerActivity !is FragmentActivity) {
                        return
                    }

                    val link = NdActionUtil.parseActionLink(popupAd.actionUrl) ?: return
                    val customParams = try {
                        JSONObject(link.params).apply {
                            put("source", source)
                        }.toString()
                    } catch (e: Exception) {
                        link.params.toString()
                    }

                    NdActionUtil.performAction(
                        ownerActivity as FragmentActivity,
                        popupAd.actionUrl,
                        LocalNdActionExtraParams(),
                        customParams
                    )
                    dismiss()
                } catch (ignored: Exception) {
                    return
                }
            }
            com.tormelin.ereader3.en.R.id.closeBtn -> {
                dismiss()
            }

            else -> {}

        }
    }

    /**
     * The layout inflated in onCreateDialog.
     */
    override val contentViewResId: Int
        get() = com.tormelin.ereader3.en.R.layout.dialog_popup_ad

}
