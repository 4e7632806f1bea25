package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar

/**
 * A five-star rating: shows a score, or takes one when it is not an indicator.
 */
class StarRatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RatingBar(context, attrs) {

    init {
        if (attrs == null) {
            numStars = 5
            stepSize = 1f
        }
    }
}
