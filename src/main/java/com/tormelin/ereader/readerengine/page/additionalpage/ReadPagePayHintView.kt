/*
 * Holds helpers for a read page's pay hint: a span drawing its text in a fixed color, underlined
 * and without shadow; two click handlers that each just post Unit on a LiveEventBus key for some
 * listener; and an image callback that puts a loaded drawable into an optional ImageView.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import com.jeremyliao.liveeventbus.LiveEventBus

class ReadPagePayHintView {

	class PayHintColorSpan(color: Int) : ForegroundColorSpan(color) {

		override fun updateDrawState(paint: TextPaint) {
			super.updateDrawState(paint)
			try {
				// Overwrites the color super just applied, so the color passed to the constructor
				// never shows.
				paint.color = Color.parseColor("#9f7d45")
				paint.isUnderlineText = true
				paint.clearShadowLayer()
			} catch (ignored: Exception) {
			}
		}
	}


	private object OpenRechargeCenterClick : (View) -> Unit {
		override fun invoke(view: View) {
			LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter").post(Unit)
		}
	}

	private object RefreshPreviewChapterClick : (View) -> Unit {
		override fun invoke(view: View) {
			LiveEventBus.get<Unit>("readPageRefreshPreviewChapter").post(Unit)
		}
	}

	class PayHintImageTarget(
		private val imageView: ImageView?,
	) : ImageLoader2.DrawableLoadCallback {
		override fun onStart(placeholder: Drawable?) {
		}

		override fun onSuccess(result: Drawable?) {
			try {
				imageView?.setImageDrawable(result)
			} catch (e: Exception) {
			}
		}

		override fun onError(error: Drawable?) {
		}
	}
}
