package app.model

import android.graphics.Bitmap
import android.graphics.Color

/**
 * One node of a drawn layout: its type (2 a rectangle, 4 an image, any other text), its place and
 * size, and what it shows.
 */
data class NodeInfo(
    val type: Int = 0,
    val left: Float = 0f,
    val top: Float = 0f,
    val width: Int = 0,
    val height: Int = 0,
    val color: Int = Color.BLACK,
    val filled: Boolean = true,
    val text: String = "",
    val textSize: Float = 14f,
    val bitmap: Bitmap? = null
)
