package com.tormelin.component.emoji

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan

/**
 * Shows emoji codes ("[name]") as pictures: a code whose drawable "emoji_<name>" the app holds
 * becomes that picture at the text's size; other text stays as it is.
 */
class EmojiManager private constructor(private val context: Context) {

    fun parseEmoji(text: CharSequence, textSizePx: Int): CharSequence {
        val result = SpannableStringBuilder(text)
        for (match in CODE.findAll(text)) {
            val resId = context.resources.getIdentifier("emoji_" + match.groupValues[1], "drawable", context.packageName)
            val drawable = if (resId != 0) context.getDrawable(resId) else null
            if (drawable != null) {
                drawable.setBounds(0, 0, textSizePx, textSizePx)
                result.setSpan(ImageSpan(drawable), match.range.first, match.range.last + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return result
    }

    companion object {
        private val CODE = Regex("\\[([a-z0-9_]+)]")

        @Volatile
        private var instance: EmojiManager? = null

        @JvmStatic
        fun getInstance(context: Context): EmojiManager = instance ?: synchronized(this) {
            instance ?: EmojiManager(context.applicationContext).also { instance = it }
        }
    }
}
