/*
 * Catches a finger lifted over a LinkSpan and hands its url to the listener; every other touch,
 * and a lift over plain text, goes on to LinkMovementMethod.
 */
package com.tormelin.component.customservice.util

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/** Hands a tap on a link of a message to the listener instead of opening it. */
class ListenerLinkMovementMethod(private val listener: CustomLinkListener) : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val layout = widget.layout ?: return false
            // Removes the padding and adds the scroll, so the offset found below is the character
            // under the finger even in scrolled text.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
            val link = buffer.getSpans(offset, offset, LinkSpan::class.java).firstOrNull()
            if (link != null) {
                listener.onLinkClick(widget, link.url)
                // Returning true keeps the base class from opening the span itself.
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
