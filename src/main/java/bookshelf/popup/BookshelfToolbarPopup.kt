/*
 * Shows a transparent, wrap-content toolbar menu whose three buttons each post a payload-free
 * event on its own LiveEventBus key and then close the popup, leaving the real action to whoever
 * observes that key. A separate call shows or hides a tip bubble inside the menu.
 */
package bookshelf.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus

class BookshelfToolbarPopup(context: Context) : PopupWindow(context) {

    /**
     * Assigned in init from the inflated layout, so it is set before setCustomServiceTipVisible
     * can run.
     */
    lateinit var customServiceTipView: View

    init {
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT

        isOutsideTouchable = true
        // Focusable together with outside-touchable lets touches outside the popup dismiss it.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 設定 View
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.bookshelf_toolbar_popup_view, null, false)

        customServiceTipView = rootView.findViewById(R.id.customServiceTipView)

        // 閱讀紀錄
        rootView.findViewById<View>(R.id.readHistoryBtn).setOnClickListener {
            // The event carries only Unit, so observers learn which button was tapped but get no
            // data.
            LiveEventBus.get<Unit>("bookshelfToolbarPopupReadHistory").post(Unit)
            this.dismiss()
        }

        // 客服
        rootView.findViewById<View>(R.id.customServiceBtn).setOnClickListener {
            LiveEventBus.get<Unit>("bookshelfToolbarPopupShowCustomService").post(Unit)
            this.dismiss()
        }

        // 編輯
        rootView.findViewById<View>(R.id.bookshelfEditBtn).setOnClickListener {
            LiveEventBus.get<Unit>("bookshelfToolbarPopupEdit").post(Unit)
            this.dismiss()
        }

        this.contentView = rootView
    }

    /**
     * 顯示或隱藏客服提示氣泡
     */
    fun setCustomServiceTipVisible(visible: Boolean) {
        try {
            if (visible) {
                customServiceTipView.visibility = View.VISIBLE
            } else {
                // GONE rather than INVISIBLE, so the hidden tip takes no layout space.
                customServiceTipView.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }
}
