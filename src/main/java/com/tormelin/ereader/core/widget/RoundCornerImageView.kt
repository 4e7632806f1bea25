/*
 * Draws the drawable of an AppCompatImageView clipped to a rounded rectangle with separate corner
 * radii, plus an optional stroked border and an optional colour overlay, and can derive its height
 * from its width. The constructors read XML attributes into the underscored fields. onSizeChanged
 * turns the view size and border width into two rects, and resetPath builds one rounded path from
 * each. Each onDraw turns the drawable into a bitmap shader positioned inside the border, fills
 * the inner path with it, then strokes and overlays the outer path. Setters recompute the inner
 * radii and paths before invalidating.
 */
package com.tormelin.ereader.core.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.tormelin.ereader.core.R

class RoundCornerImageView : AppCompatImageView {

    /**
     * Inner radii are the outer radii minus half the border width, set by mathInnerRadius and used
     * for the path the image is filled through.
     */
    private var innerBottomLeftRadius: Float = 0f
    private var innerBottomRightRadius: Float = 0f
    private var innerRadius: Float = 0F

    private var innerTopLeftRadius: Float = 0f
    private var innerTopRightRadius: Float = 0f

    private lateinit var foregroundPaint: Paint
    private lateinit var imagePaint: Paint
    private lateinit var borderPaint: Paint
    /**
     * rectF is inset by half the border width, so a stroke of borderWidth centred on its edge
     * stays inside the view; innerRectF is inset by the full border width and bounds the image.
     */
    private lateinit var rectF: RectF

    /**
     * path outlines rectF and carries the border and overlay, while innerPath outlines innerRectF
     * and clips the image; both are val, so every constructor must assign them.
     */
    private val path: Path
    private lateinit var innerRectF: RectF
    private val innerPath: Path
    /**
     * Shader matrix reused across draws; it is set to null when the bitmap has no positive size,
     * so the shader then uses no transform.
     */
    private var _matrix: Matrix? = null

    private var _foregroundColor = 0// 绘制遮罩颜色
    private var _borderWidth = 0F//边框宽度大小
    private var _borderColor = 0
    private var _radius = 0F
    private var _topLeftRadius = 0F
    private var _topRightRadius = 0F
    private var _bottomLeftRadius = 0F
    private var _bottomRightRadius = 0F
    /**
     * Width divided by height, used by onMeasure; 0 means normal measuring.
     */
    private var _ratio = 0F

    /**
     * Reads no attributes, so border, radii, colours and ratio stay 0 and onDraw uses plain
     * ImageView drawing until a setter changes them.
     */
    constructor(context: Context) : super(context) {
        foregroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
        }
        rectF = RectF()
        path = Path()
        innerRectF = RectF()
        innerPath = Path()
        _matrix = Matrix()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        foregroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
        }
        rectF = RectF()
        path = Path()
        innerRectF = RectF()
        innerPath = Path()
        _matrix = Matrix()

        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView)
        _foregroundColor =
            typedArray.getColor(R.styleable.RoundCornerImageView_foregroundColor, 0)
        _borderWidth =
            typedArray.getDimension(R.styleable.RoundCornerImageView_borderWidth, 0f)
        _borderColor =
            typedArray.getColor(R.styleable.RoundCornerImageView_borderColor, 0)
        _radius =
            typedArray.getDimension(R.styleable.RoundCornerImageView_radius, 0f)
        _topLeftRadius =
            typedArray.getDimension(R.styleable.RoundCornerImageView_top_left_radius, 0f)
        _topRightRadius =
            typedArray.getDimension(R.styleable.RoundCornerImageView_top_right_radius, 0f)
        _bottomLeftRadius =
            typedArray.getDimension(R.styleable.RoundCornerImageView_bottom_left_radius, 0f)
        _bottomRightRadius =
            typedArray.getDimension(R.styleable.RoundCornerImageView_bottom_right_radius, 0f)

        // A positive uniform radius overwrites all four per-corner attributes, and the inner radii
        // are computed afterwards so they match the final corner values.
        if (_radius > 0F) {
            setAllRadius(_radius)
        }
        mathInnerRadius()
        _ratio = typedArray.getFloat(R.styleable.RoundCornerImageView_ratio, 0f)

        // The TypedArray must be recycled, and only after every attribute has been read.
        typedArray.recycle()
    }

    /**
     * Same as the two-argument constructor, but attribute values can also come from the style
     * named by defStyleAttr.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        foregroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
        }
        rectF = RectF()
        path = Path()
        innerRectF = RectF()
        innerPath = Path()
        _matrix = Matrix()

        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView, defStyleAttr, 0)
        _foregroundColor =
            typedArray.getColor(R.styleable.RoundCornerImageView_foregroundColor, 0)
        _borderWidth =
            typedArray.getDimension(R.styleable.RoundCornerImageView_borderWidth, 0f)
        _borderColor =
            typedArray.getColor(R.styleable.RoundCornerImageView_borderColor, 0)
        _radius =
            typedArray.getDimension(R.styleable.RoundCornerImageView_radius, 0f)
        _topLeftRadius =
            typedArray.getDimension(R.styleable.RoundCornerImageView_top_left_radius, 0f)
        _topRightRadius =
            typedArray.getDimension(R.styleable.RoundCornerImageView_top_right_radius, 0f)
        _bottomLeftRadius =
            typedArray.getDimension(R.styleable.RoundCornerImageView_bottom_left_radius, 0f)
        _bottomRightRadius =
            typedArray.getDimension(R.styleable.RoundCornerImageView_bottom_right_radius, 0f)

        if (_radius > 0F) {
            setAllRadius(_radius)
        }
        mathInnerRadius()
        _ratio = typedArray.getFloat(R.styleable.RoundCornerImageView_ratio, 0f)

        typedArray.recycle()
    }

    /**
     * Sets the shader matrix so the bitmap fills the area inside the border (view size minus twice
     * borderWidth, rounded), shifted by borderWidth. An exact size match only translates, FIT_XY
     * stretches each axis on its own, and every other scale type is drawn as a centre crop.
     */
    private fun generateBitmapShader(drawable: Drawable): BitmapShader {
        val bitmap = toBitmap(drawable)
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val bitmapW: Int = bitmap.width
        val bitmapH: Int = bitmap.height
        val dstW = round(width - _borderWidth * 2)
        val dstH = round(height - _borderWidth * 2)
        var dx = 0f
        var dy = 0f
        // equalW is true only when the bitmap matches the destination size in both width and
        // height.
        val equalW =
            !((bitmapW >= 0 && dstW != bitmapW) || (bitmapH >= 0 && dstH != bitmapH))
        val widthScale = dstW / bitmapW.toFloat()
        val heightScale = dstH / bitmapH.toFloat()
        // A bitmap with no positive size gets the destination as its bounds and no shader
        // transform.
        if (bitmapW <= 0 || bitmapH <= 0) {
            drawable.setBounds(0, 0, dstW, dstH)
            _matrix = null
        } else if (equalW) {
            drawable.setBounds(0, 0, bitmapW, bitmapH)
            if (_matrix == null) _matrix = Matrix()
            _matrix?.setTranslate(_borderWidth, _borderWidth)
        } else if (ScaleType.FIT_XY == scaleType) {
            drawable.setBounds(0, 0, bitmapW, bitmapH)
            if (_matrix == null) _matrix = Matrix()
            _matrix?.setScale(widthScale, heightScale)
            _matrix?.postTranslate(_borderWidth, _borderWidth)
        } else {
            val scale: Float
            // Aspect ratios are compared by cross-multiplying. A relatively wider source scales to
            // the height and is centred horizontally. For example, a 200x100 bitmap into 100x100
            // gives 20000 > 10000, so scale = 1.0 and dx = (100 - 200) * 0.5 = -50, which shows
            // the middle 100 columns.
            if (bitmapW * dstH > dstW * bitmapH) {
                scale = heightScale
                dx = (dstW - bitmapW * scale) * 0.5f
            } else {
                scale = widthScale
                dy = (dstH - bitmapH * scale) * 0.5f
            }
            drawable.setBounds(0, 0, bitmapW, bitmapH)
            if (_matrix == null) _matrix = Matrix()
            _matrix?.setScale(scale, scale)
            _matrix?.postTranslate(dx + _borderWidth, dy + _borderWidth)
        }
        shader.setLocalMatrix(_matrix)
        return shader
    }

    /**
     * Each inner radius loses half the border width, so radius 20 with border 4 gives an inner
     * radius of 18.
     */
    private fun mathInnerRadius() {
        innerRadius = _radius - _borderWidth / 2
        innerTopLeftRadius = _topLeftRadius - _borderWidth / 2
        innerTopRightRadius = _topRightRadius - _borderWidth / 2
        innerBottomLeftRadius = _bottomLeftRadius - _borderWidth / 2
        innerBottomRightRadius = _bottomRightRadius - _borderWidth / 2
    }

    /**
     * Reads rectF and innerRectF, so after a size or border change it must run after resetRect.
     */
    private fun resetPath() {
        // Path radii order: top-left, top-right, bottom-right, bottom-left
        path.reset()
        path.addRoundRect(
            rectF, floatArrayOf(
                _topLeftRadius, _topLeftRadius,
                _topRightRadius, _topRightRadius,
                _bottomRightRadius, _bottomRightRadius,
                _bottomLeftRadius, _bottomLeftRadius
            ), Path.Direction.CW
        )
        path.close()
        innerPath.reset()
        innerPath.addRoundRect(
            innerRectF, floatArrayOf(
                innerTopLeftRadius, innerTopLeftRadius,
                innerTopRightRadius, innerTopRightRadius,
                innerBottomRightRadius, innerBottomRightRadius,
                innerBottomLeftRadius, innerBottomLeftRadius
            ), Path.Direction.CW
        )
        innerPath.close()
    }

    /**
     * Allocates new rects from the current width and height. For example, border 4 on a 100x60
     * view gives rectF (2, 2, 98, 58) and innerRectF (4, 4, 96, 56).
     */
    private fun resetRect() {
        rectF = RectF(
            _borderWidth / 2.0f, _borderWidth / 2.0f,
            width.toFloat() - _borderWidth / 2,
            height.toFloat() - _borderWidth / 2
        )
        innerRectF = RectF(
            _borderWidth, _borderWidth,
            width.toFloat() - _borderWidth,
            height.toFloat() - _borderWidth
        )
    }

    /**
     * Copies one radius to all four corners; the inner radii and paths are left for the caller to
     * recompute.
     */
    private fun setAllRadius(radius: Float) {
        _radius = radius
        _topLeftRadius = radius
        _topRightRadius = radius
        _bottomLeftRadius = radius
        _bottomRightRadius = radius
    }

    /**
     * Returns the bitmap of a BitmapDrawable itself; any other drawable is rendered into a new
     * bitmap. That bitmap has no alpha channel (RGB_565) only when the drawable reports OPAQUE.
     */
    private fun toBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        val bitmap: Bitmap
        val config: Bitmap.Config
        config = if (drawable.opacity != PixelFormat.OPAQUE) {
            Bitmap.Config.ARGB_8888
        } else {
            Bitmap.Config.RGB_565
        }
        // A ColorDrawable is a single colour, so 2x2 pixels are enough. Other drawables use their
        // intrinsic size, falling back to the view size and never below 1 pixel.
        if (drawable is ColorDrawable) {
            bitmap = Bitmap.createBitmap(2, 2, config)
        } else {
            bitmap =
                Bitmap.createBitmap(
                    if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else width.coerceAtLeast(1),
                    if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else height.coerceAtLeast(1),
                    config
                )
        }
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * With no border and every radius 0, or with no drawable, the stock drawing is used. Otherwise
     * a new shader is built on every draw, and the border is stroked after the image so it covers
     * the image edge.
     */
    override fun onDraw(canvas: Canvas) {
        if (_borderWidth == 0f && _radius == 0f && _topLeftRadius == 0f
            && _topRightRadius == 0f && _bottomLeftRadius == 0f && _bottomRightRadius == 0f
        ) {
            super.onDraw(canvas)
        } else {
            if (drawable == null) {
                super.onDraw(canvas)
            } else {
                borderPaint.color = _borderColor
                borderPaint.strokeWidth = _borderWidth
                imagePaint.shader = generateBitmapShader(drawable)
                canvas.drawPath(innerPath, imagePaint)
                //最后绘制边框
                if (_borderWidth > 0f) {
                    canvas.drawPath(path, borderPaint)
                }
            }
        }
        // The overlay is drawn after both branches, so it also covers plain drawing; a colour of 0
        // turns it off.
        if (foregroundColor != 0) {
            foregroundPaint.color = _foregroundColor
            canvas.drawPath(path, foregroundPaint)
        }
    }

    /**
     * With a ratio set, the height is width / ratio, rounded, and the height spec is ignored;
     * width 300 with ratio 1.5 gives 200.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (_ratio != 0f) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            setMeasuredDimension(width, round(width / _ratio))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Both rects depend on the view size; they are rebuilt before the paths that are built from
     * them.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetRect()
        resetPath()
    }

    private fun round(value: Float): Int = Math.round(value)

    /**
     * Corners left out default to 0, and _radius is not changed. The rects do not depend on the
     * radii, so only the paths are rebuilt.
     */
    fun setRadius(
        topLeft: Float = 0f,
        topRight: Float = 0f,
        bottomLeft: Float = 0f,
        bottomRight: Float = 0f
    ) {
        _topLeftRadius = topLeft
        _topRightRadius = topRight
        _bottomLeftRadius = bottomLeft
        _bottomRightRadius = bottomRight
        mathInnerRadius()
        resetPath()
        invalidate()
    }

    var borderColor: Int
        get() = _borderColor
        set(value) {
            _borderColor = value
            invalidate()
        }

    /**
     * The border width moves both rect insets as well as the inner radii, so unlike the radius
     * setters this setter also rebuilds the rects.
     */
    var borderWidth: Float
        get() = _borderWidth
        set(value) {
            _borderWidth = value
            mathInnerRadius()
            resetRect()
            resetPath()
            invalidate()
        }

    var bottomLeftRadius: Float
        get() = _bottomLeftRadius
        set(value) {
            _bottomLeftRadius = value
            mathInnerRadius()
            resetPath()
            invalidate()
        }

    var bottomRightRadius: Float
        get() = _bottomRightRadius
        set(value) {
            _bottomRightRadius = value
            mathInnerRadius()
            resetPath()
            invalidate()
        }

    var foregroundColor: Int
        get() = _foregroundColor
        set(value) {
            _foregroundColor = value
            invalidate()
        }

    /**
     * Overrides all four corner radii with the same value.
     */
    var radius: Float
        get() = _radius
        set(value) {
            setAllRadius(value)
            mathInnerRadius()
            resetPath()
            invalidate()
        }

    var ratio: Float
        get() = _ratio
        set(value) {
            _ratio = value
            invalidate()
        }

    var topLeftRadius: Float
        get() = _topLeftRadius
        set(value) {
            _topLeftRadius = value
            mathInnerRadius()
            resetPath()
            invalidate()
        }

    var topRightRadius: Float
        get() = _topRightRadius
        set(value) {
            _topRightRadius = value
            mathInnerRadius()
            resetPath()
            invalidate()
        }
}
