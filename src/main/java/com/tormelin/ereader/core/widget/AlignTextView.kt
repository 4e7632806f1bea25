package com.tormelin.ereader.core.widget

import android.content.Context
import android.graphics.text.LineBreaker
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text whose lines are justified to both edges.
 */
class AlignTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
    }
}
