// Stand-in for SVGAPlayer: a parsed SVGA movie (its canvas size, frame rate, frame count and images).
package com.opensource.svgaplayer

import android.graphics.Bitmap

class SVGAVideoEntity(
    val videoSize: SVGARect,
    val fps: Int,
    val frames: Int,
    val images: Map<String, Bitmap>,
)

class SVGARect(val x: Double, val y: Double, val width: Double, val height: Double)
