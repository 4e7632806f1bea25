/*
 * Used as the tag handler for Html parsing, which calls handleTag as each unknown tag opens and
 * closes. An opening records where its text starts, and the matching closing tag covers the text
 * since then with a ClickableSpan.
 */
package com.tormelin.ereader.web

import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import org.xml.sax.XMLReader

/**
 * Makes the text inside <click1>...</click1>, <click2>... of an HTML string a link that tells
 * [listener] its number.
 */
class SpanClickTagHandler(private val listener: ServiceContactListener?) : Html.TagHandler {

    private val starts = HashMap<Int, Int>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
        // "click2" gives 2. Any tag not starting with click, or with no number after it, is
        // ignored.
        val type = tag.lowercase().removePrefix("click").takeIf { tag.startsWith("click", true) }?.toIntOrNull() ?: return
        if (opening) {
            starts[type] = output.length
            return
        }
        // A closing tag without an opening adds nothing. A second opening of the same number
        // before it closes replaces the first start.
        val start = starts.remove(type) ?: return
        output.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.onContactClick(widget, type)
            }
        }, start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
