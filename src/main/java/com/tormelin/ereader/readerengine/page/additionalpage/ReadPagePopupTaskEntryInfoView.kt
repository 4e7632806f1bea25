/*
 * Shows a task entry on the read page: an icon loaded from a day or night URL, plus a hint text
 * whose colors and background follow night mode. A parent feeds touches in through handleTouch,
 * offset by offsetX and offsetY, and a press that ends inside becomes a click on this view.
 * setData loads the icon, stores the drawable and posts a redraw event, and a later updateIcon
 * call puts the drawable on screen.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import coil.imageLoader
import coil.request.ImageRequest
import coil.size.ViewSizeResolver
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlin.math.abs

/**
 * 福利任务入口视角图
 */
class ReadPagePopupTaskEntryInfoView : FrameLayout {

	/**
	 * Lazy, yet first used during construction, because initView calls updateHintTheme.
	 */
	private val readBookControlLazy = lazy { ReadBookControl.getInstance() }
	private val readBookControl by readBookControlLazy

	private lateinit var hintView: TextView
	private lateinit var iconView: ImageView
	private var iconDrawable: Drawable? = null

	private var dayIconUrl: String? = ""
	private var nightIconUrl: String? = ""


	private var downPoint = PointF()
	private var lastPoint = PointF()
	private var touchInside = false
	private var pressedView: View? = null

	/**
	 * Added to the global visible rect during hit testing, so the x and y passed to handleTouch
	 * may come from a space shifted from the screen.
	 */
	var offsetX = 0f
	var offsetY = 0f


	constructor(context: Context) : super(context) {
		initView(context)
	}

	fun updateHintTheme() {
		val isNight = readBookControl.isNight

		if (isNight) {
			hintView.setTextColor(Color.parseColor("#484848"))
			hintView.setBackgroundResource(R.drawable.read_page_popup_task_entry_info_hint_night_bg)
		} else {
			hintView.setTextColor(Color.parseColor("#666666"))
			hintView.setBackgroundResource(R.drawable.read_page_popup_task_entry_info_hint_bg)
		}
	}

	fun updateIcon() {
		iconView.setImageDrawable(iconDrawable)
		if (iconDrawable == null) {
			hintView.visibility = View.GONE
		} else {
			hintView.visibility = View.VISIBLE
		}
	}

	fun setOffset(x: Float, y: Float) {
		offsetX = x
		offsetY = y
	}

	fun initView(context: Context) {
		val rootView = LayoutInflater.from(context)
			.inflate(R.layout.read_page_popup_task_entry_info_view, this)

		hintView = rootView.findViewById(R.id.hintView)
		iconView = rootView.findViewById(R.id.iconView)

		updateHintTheme()
	}

	/**
	 * Returns whether the gesture is still claimed. It is true from a down inside the view until a
	 * horizontal move passes touch slop; with a slop of 8, a 10px move cancels it. Vertical
	 * movement never cancels, and any action other than down, move and up leaves the state
	 * unchanged.
	 */
	fun handleTouch(x: Float, y: Float, event: MotionEvent): Boolean {
		when (event.action) {
			MotionEvent.ACTION_DOWN -> {
				touchInside = false
				pressedView = null

				downPoint = PointF(x, y)
				lastPoint = PointF(x, y)

				for (view in clickableView) {
					// Visible area of the view, shifted by this view's offset
					val location = IntArray(2)
					val visibleRect = Rect()
					view.getGlobalVisibleRect(visibleRect)
					location[0] = visibleRect.left
					location[1] = visibleRect.top
					val viewOnScreen = Rect()
					viewOnScreen.left = location[0] + offsetX.toInt()
					viewOnScreen.top = location[1] + offsetY.toInt()
					// Width and height come from the view, not from the visible rect, so a partly
					// clipped view is hit-tested at full size from its visible top-left corner.
					viewOnScreen.right = view.width + viewOnScreen.left
					viewOnScreen.bottom = view.height + viewOnScreen.top
					if (viewOnScreen.contains(
							x.toInt(),
							y.toInt()
						)
					) {
						touchInside = true
						pressedView = view
						break
					}
				}
			}

			MotionEvent.ACTION_MOVE -> {
				lastPoint = PointF(x, y)

				if (abs(x - downPoint.x) > ViewConfiguration.get(context).scaledTouchSlop) {
					touchInside = false
					pressedView = null
				}
			}

			MotionEvent.ACTION_UP -> {
				if (touchInside && pressedView != null) {
					pressedView?.performClick()
				}
			}
		}

		return touchInside
	}

	override fun onFinishInflate() {
		super.onFinishInflate()

		updateHintTheme()
	}

	fun setData(bookInfo: ReadPageBookInfo) {
		dayIconUrl = bookInfo.popupTaskEntryInfo.iconDayUrl
		nightIconUrl = bookInfo.popupTaskEntryInfo.iconNightUrl

		// Night mode is read only at this point, so switching the theme later does not reload the
		// icon.
		val tempUrl = if (readBookControl.isNight) {
			nightIconUrl
		} else {
			dayIconUrl
		}

		val loadImageRequest = ImageRequest.Builder(iconView.context)
			.data(tempUrl)
			.size(
				ViewSizeResolver(iconView)
			)
			.target(object : ImageLoader2.DrawableLoadCallback {
				override fun onStart(placeholder: Drawable?) {
				}

				override fun onSuccess(result: Drawable?) {
					iconDrawable = result
					// Only stores the drawable; the event asks the page to redraw, and updateIcon
					// must still run to show it.
					LiveEventBus.get<Unit>("readPageInvalidate").post(Unit)
				}

				override fun onError(error: Drawable?) {
				}
			})
			.allowHardware(false)
			.build()

		iconView.context.imageLoader.enqueue(loadImageRequest)

		throttleClick({
			LiveEventBus.get<Unit>("readPagePopupTaskEntryInfoClick").post(Unit)
		})

		hintView.text = bookInfo.popupTaskEntryInfo.info

		updateHintTheme()
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
	}

	/**
	 * Builds a new list holding only this view on each access, so handleTouch tests a single
	 * target.
	 */
	private val clickableView: ArrayList<View>
		get() = arrayListOf(this)

	fun onShownNoop() = Unit

	fun clearIconDrawable() {
		iconDrawable = null
	}
}
