/*
 * Loads bitmaps from drawable resources, file URLs or HTTP, and applies grayscale, invert and
 * sepia colour filters, scaling, a shadowed frame and border trimming. The colour filters draw a
 * bitmap onto itself through a filtered Paint, so the bitmap passed in is changed and returned.
 * The shadow frame path runs addShadowFrame, then scaleWithShadow, then drawWithShadow, and relies
 * on the Paint objects built once in the init block. Target sizes live in mutable fields that the
 * setters change for every later call, and a single Matrix is shared across calls through
 * matrixCache.
 */
package com.lanredor.android.utils

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.os.Build
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.min

object BitmapUtils {
    /**
     * One reusable Matrix for scaleWithShadow, taken out and put back under a lock on Bitmap's
     * class; a caller finding it null creates its own.
     */
    @Volatile
    private var matrixCache: Matrix? = null

    /** Set large size  */
    fun setLargeSize(width: Int, height: Int) {
        largeHeight = height
        largeWidth = width
    }

    /** Set medium size  */
    fun setMediumSize(width: Int, height: Int) {
        mediumHeight = height
        mediumWidth = width
    }

    /** Set small size  */
    fun setSmallSize(width: Int, height: Int) {
        smallHeight = height
        smallWidth = width
    }

    /**
     * Builds a new saturation-zero filter on every read rather than caching it like the invert and
     * sepia filters.
     */
    val grayscaleFilter: ColorFilter
        get() {
            val cm = ColorMatrix()
            cm.setSaturation(0f)
            return ColorMatrixColorFilter(cm)
        }

    /**
     * Created lazily on first use and then reused; the matrix maps each colour channel to 255
     * minus its value and keeps alpha unchanged.
     */
    fun getInvertFilter(): ColorFilter {
        if (invertFilter == null) {
            val m = ColorMatrix(
                floatArrayOf(
                    -1f,
                    0f,
                    0f,
                    0f,
                    255f,
                    0f,
                    -1f,
                    0f,
                    0f,
                    255f,
                    0f,
                    0f,
                    -1f,
                    0f,
                    255f,
                    0f,
                    0f,
                    0f,
                    1f,
                    0f
                )
            )
            invertFilter = ColorMatrixColorFilter(m)
        }
        return invertFilter!!
    }

    /**
     * Lazily created and cached like the invert filter; each output channel is a weighted mix of
     * the input red, green and blue, and alpha passes through unchanged.
     */
    fun getSepiaFilter(): ColorFilter {
        if (sepiaFilter == null) {
            val m = ColorMatrix(
                floatArrayOf(
                    0.373f, 0.739f, 0.169f, 0f, 0f,
                    0.319f, 0.656f, 0.138f, 0f, 0f,
                    0.242f, 0.504f, 0.101f, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f
                )
            )
            sepiaFilter = ColorMatrixColorFilter(m)
        }
        return sepiaFilter!!
    }

    /**
     * Renders the vector at its intrinsic size into a new ARGB_8888 bitmap, so the result is as
     * large as the drawable declares.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun vectorToBitmap(drawable: VectorDrawable): Bitmap {
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Vector drawables are rasterised; any other drawable is cast to BitmapDrawable. A null
     * drawable, another drawable type or a missing resource throws inside the try and comes back
     * as null.
     */
    fun loadDrawableBitmap(context: Context, drawableId: Int): Bitmap? {
        try {
            val drawable = ContextCompat.getDrawable(context, drawableId)
            return if (drawable is VectorDrawable) {
                vectorToBitmap(drawable)
            } else (drawable as BitmapDrawable?)!!.bitmap
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Draws the bitmap onto itself through the filter, changing it in place, so it must be
     * mutable; Canvas throws IllegalStateException for an immutable bitmap. Null passes through as
     * null.
     */
    fun applyGrayscale(bm: Bitmap?): Bitmap? {
        if (bm != null) {
            val c = Canvas(bm)
            val paint = Paint()
            paint.colorFilter = grayscaleFilter
            c.drawBitmap(bm, 0f, 0f, paint)
        }
        return bm
    }

    /**
     * Same in-place drawing as applyGrayscale, using the cached invert filter.
     */
    fun applyInvert(bm: Bitmap?): Bitmap? {
        if (bm != null) {
            val c = Canvas(bm)
            val paint = Paint()
            paint.colorFilter = getInvertFilter()
            c.drawBitmap(bm, 0f, 0f, paint)
        }
        return bm
    }

    /**
     * Same in-place drawing as applyGrayscale, using the cached sepia filter.
     */
    fun applySepia(bm: Bitmap?): Bitmap? {
        if (bm != null) {
            val c = Canvas(bm)
            val paint = Paint()
            paint.colorFilter = getSepiaFilter()
            c.drawBitmap(bm, 0f, 0f, paint)
        }
        return bm
    }

    /**
     * Fits the bitmap inside largeWidth by largeHeight, keeping its aspect ratio. A factor above 1
     * enlarges the bitmap; for example, 160x240 against 320x480 gives factor 2 and a 320x480
     * result. Out-of-memory and null input both yield null.
     */
    fun scaleDownToLarge(bitmap: Bitmap?): Bitmap? {
        if (bitmap != null) {
            try {
                val bitmapWidth = bitmap.width
                val bitmapHeight = bitmap.height
                val scaleWidth = largeWidth.toFloat() / bitmapWidth
                val scaleHeight = largeHeight.toFloat() / bitmapHeight
                val scaleFactor = min(scaleWidth, scaleHeight)
                // An exact factor of 1 returns the same instance, so callers cannot assume they
                // always receive a new bitmap.
                if (scaleFactor != 1f) {
                    return Bitmap.createScaledBitmap(
                        bitmap,
                        (bitmapWidth * scaleFactor).toInt(),
                        (bitmapHeight * scaleFactor).toInt(),
                        false
                    )
                } else return bitmap
            } catch (oom: OutOfMemoryError) {
                // Not enough memory, return null
                return null
            }
        } else return null
    }

    /**
     * Uses the medium bounds, which have no public setter apart from setMediumSize.
     */
    fun scaleToMedium(bitmap: Bitmap): Bitmap? {
        return scaleToFit(bitmap, mediumWidth, mediumHeight)
    }

    /**
     * Uses the smaller of the two ratios so both sides fit. For example, 400x600 into 180x280
     * gives 0.45 and 0.467, picks 0.45 and returns 180x270. Sizes are truncated to Int, and
     * filtering is off.
     */
    fun scaleToFit(bitmap: Bitmap?, maxWidth: Int, maxHeight: Int): Bitmap? {
        if (bitmap != null) {
            try {
                val bitmapWidth = bitmap.width
                val bitmapHeight = bitmap.height
                val scaleWidth = maxWidth.toFloat() / bitmapWidth
                val scaleHeight = maxHeight.toFloat() / bitmapHeight
                val scaleFactor = min(scaleWidth, scaleHeight)
                if (scaleFactor != 1f) {
                    return Bitmap.createScaledBitmap(
                        bitmap,
                        (bitmapWidth * scaleFactor).toInt(),
                        (bitmapHeight * scaleFactor).toInt(),
                        false
                    )
                } else {
                    return bitmap
                }
            } catch (oom: OutOfMemoryError) {
                // Not enough memory, return null
                return null
            }
        } else {
            return null
        }
    }

    /**
     * Frames the bitmap at the current small size, 90x120 unless setSmallSize changed it.
     */
    fun addSmallShadowFrame(bitmap: Bitmap): Bitmap {
        return addShadowFrame(bitmap, smallWidth, smallHeight)
    }

    /**
     * Fits the bitmap into width by height, draws it with a blurred drop shadow, and then paints a
     * dark left edge, a soft highlight band and a right edge gradient over it. For example,
     * 180x240 into 90x120 gives factor 0.5, so the scaled size is 90x120.
     */
    private fun addShadowFrame(inBitmap: Bitmap, width: Int, height: Int): Bitmap {
        val bitmapWidth = inBitmap.width
        val bitmapHeight = inBitmap.height
        val scaleWidth = width / bitmapWidth.toFloat()
        val scaleHeight = height / bitmapHeight.toFloat()
        val scaleFactor = min(scaleWidth, scaleHeight)
        val scaledWidth = (bitmapWidth * scaleFactor).toInt()
        val scaledHeight = (bitmapHeight * scaleFactor).toInt()
        // The overWrighted flag is passed as true, so only half the shadow radius is added to the
        // height; with radius 12, a 90x120 image becomes 102x126.
        val outBitmap =
            scaleWithShadow(inBitmap, scaledWidth, scaledHeight, shadowRadius, true, shadowPaint)
        val c = Canvas(outBitmap)
        // Shifts by half the shadow radius, 6 pixels, matching the offset at which drawWithShadow
        // placed the image, so the edge strips line up with it.
        c.translate(shadowRadius / 2, shadowRadius / 2)
        c.drawRect(
            shadowStart,
            0f,
            shadowWidth,
            scaledHeight.toFloat(),
            leftShadowPaint
        )
        c.drawRect(
            highlightStart,
            0f,
            highlightEnd,
            scaledHeight.toFloat(),
            highlightPaint
        )
        // Position for the right shadow
        c.translate(scaledWidth - (shadowWidth - shadowStart), 0f)
        // The canvas was just shifted right by scaledWidth minus 4, for example 86 for a width of
        // 90, so this 4-pixel gradient ends at the image's right edge.
        c.drawRect(
            shadowStart,
            0f,
            shadowWidth,
            scaledHeight.toFloat(),
            rightShadowPaint
        )

        return outBitmap
    }

    /**
     * Creates a bitmap big enough for the source region plus the shadow margin. It fills a
     * paint-coloured rectangle, whose shadow layer casts the blur, and then draws the source
     * region over it with bitmapPaint. The paint must be non-null, or the !! throws.
     */
    private fun drawWithShadow(
        source: Bitmap,
        left: Int,
        top: Int,
        width: Int,
        height: Int,
        matrix: Matrix?,
        shadowSize: Float,
        overWrighted: Boolean,
        paint: Paint?
    ): Bitmap {
        val canvas = Canvas()
        val shadowHalf = shadowSize / 2
        canvas.translate(shadowHalf, shadowHalf)
        val src = Rect(left, top, left + width, top + height)
        val dst = RectF(0f, 0f, width.toFloat(), height.toFloat())
        var bitmap: Bitmap
        // The matrix is used only when present and not identity; its mapped rectangle sets the
        // output size so scaled content fits.
        if (null != matrix && !matrix.isIdentity) {
            val mappedrc = RectF()
            matrix.mapRect(mappedrc, dst)

            // Width gets the full shadow size; height gets half of it when overWrighted, otherwise
            // the full size. For example, 90x120 with size 12 and overWrighted gives 102x126.
            bitmap = Bitmap.createBitmap(
                Math.round(mappedrc.width()) + shadowSize.toInt(),
                Math.round(mappedrc.height()) + (if (overWrighted) shadowHalf else shadowSize).toInt(),
                Bitmap.Config.ARGB_8888
            )
            // For a pure scale matrix the mapped rectangle starts at 0,0, so this shift adds
            // nothing in that case.
            canvas.translate(-mappedrc.left, -mappedrc.top)
            canvas.concat(matrix)
        } else {
            bitmap = Bitmap.createBitmap(
                width + shadowSize.toInt(),
                height + (if (overWrighted) shadowHalf else shadowSize).toInt(),
                Bitmap.Config.ARGB_8888
            )
        }
        canvas.setBitmap(bitmap)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint!!)
        canvas.drawBitmap(source, src, dst, bitmapPaint)

        return bitmap
    }

    /**
     * Scales the bitmap to width by height through a matrix and delegates the drawing to
     * drawWithShadow.
     */
    private fun scaleWithShadow(
        bitmap: Bitmap, width: Int, height: Int,
        shadowSize: Float, overWrighted: Boolean, paint: Paint?
    ): Bitmap {
        // Takes the cached Matrix and clears the field under the lock, so two concurrent callers
        // never mutate the same instance. The loser of a race allocates a fresh one.
        var matrix: Matrix?
        synchronized(Bitmap::class.java) {
            matrix = matrixCache
            matrixCache = null
        }
        if (matrix == null) {
            matrix = Matrix()
        }
        val srcW = bitmap.width
        val srcH = bitmap.height
        val scaleX = width / srcW.toFloat()
        val scaleY = height / srcH.toFloat()
        matrix!!.setScale(scaleX, scaleY)
        val shadowBitmap =
            drawWithShadow(
                bitmap,
                0,
                0,
                srcW,
                srcH,
                matrix,
                shadowSize,
                overWrighted,
                paint
            )

        // Returns the matrix for reuse; if another thread returned one first, that one is
        // replaced.
        synchronized(Bitmap::class.java) { matrixCache = matrix }
        return shadowBitmap
    }

    /**
     * Crops rows and columns at the edges made only of fully transparent or pure white pixels. Any
     * other colour, including near-white, stops the trim.
     */
    fun trimTransparentBorders(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height

        // Count suspicious pixels
        var suspiciousCount = 0
        // Full scan of every pixel first. If more than half qualify, for example 60 of a 10x10
        // bitmap (120 > 100), the bitmap is returned untouched.
        for (x in 0 until width) {
            for (y in 0 until height) {
                val c = bitmap.getPixel(x, y)
                if (c == Color.TRANSPARENT || c == Color.WHITE) suspiciousCount++
            }
        }

        // If they are more than 50% suspicious, do not trim
        if (suspiciousCount * 2 > width * height) return bitmap

        // Detect left transparent area
        var xStart = 0
        // Walks columns inward from the left until one holds a non-border pixel; the right-hand
        // scan below mirrors it.
        for (x in 0 until width) {
            var allTransparent = true
            for (y in 0 until height) {
                val c = bitmap.getPixel(x, y)
                if (c != Color.TRANSPARENT && c != Color.WHITE) {
                    allTransparent = false
                    break
                }
            }
            if (!allTransparent) break
            xStart++
        }

        // Detect right transparent area
        var xEnd = width
        for (x in width - 1 downTo 0) {
            var allTransparent = true
            for (y in 0 until height) {
                val c = bitmap.getPixel(x, y)
                if (c != Color.TRANSPARENT && c != Color.WHITE) {
                    allTransparent = false
                    break
                }
            }
            if (!allTransparent) break
            xEnd--
        }

        // Detect top transparent area
        var yStart = 0
        // The top and bottom scans look only at columns between xStart and xEnd, so the side trims
        // must be computed first.
        for (y in 0 until height) {
            var allTransparent = true
            for (x in xStart until xEnd) {
                val c = bitmap.getPixel(x, y)
                if (c != Color.TRANSPARENT && c != Color.WHITE) {
                    allTransparent = false
                    break
                }
            }
            if (!allTransparent) break
            yStart++
        }

        // Detect bottom transparent area
        var yEnd = height
        for (y in height - 1 downTo 0) {
            var allTransparent = true
            for (x in xStart until xEnd) {
                val c = bitmap.getPixel(x, y)
                if (c != Color.TRANSPARENT && c != Color.WHITE) {
                    allTransparent = false
                    break
                }
            }
            if (!allTransparent) break
            yEnd--
        }

        // Trim bitmap if needed
        if ((xStart == 0 && yStart == 0 && xEnd == width && yEnd == height) ||
            xEnd - xStart <= 0 || yEnd - yStart <= 0
        ) {
            // Returns the same instance when nothing is trimmed or the remaining area would be
            // empty.
            return bitmap
        }

        // Creates the cropped bitmap; xEnd and yEnd are exclusive, so the differences are the kept
        // width and height.
        return Bitmap.createBitmap(bitmap, xStart, yStart, xEnd - xStart, yEnd - yStart)
    }

    /**
     * Accepts only file URLs and decodes the URI's path. Other schemes throw
     * IllegalArgumentException, which is not caught here and reaches the caller. Out-of-memory
     * gives null, and BitmapFactory also returns null when decoding fails.
     */
    fun loadFileBitmap(uri: String): Bitmap? {
        val bitmap: Bitmap?
        try {
            if (URLUtil.isFileUrl(uri)) {
                val parsedUri = Uri.parse(uri)
                val path = parsedUri.path;
                bitmap = BitmapFactory.decodeFile(path)
            } else {
                // Only OutOfMemoryError is caught below, so this exception leaves the method.
                throw IllegalArgumentException()
            }
        } catch (oom: OutOfMemoryError) {
            oom.printStackTrace()
            return null
        }
        return bitmap
    }

    /**
     * Issues a GET with a 5000 ms connect timeout and decodes the body only for HTTP 200. Any
     * other status or any exception yields null.
     */
    fun downloadBitmap(path: String): Bitmap? {
        try {
            val url = URL(path)
            val connection = url.openConnection() as HttpURLConnection

            // Connection timeout set to 5000ms
            connection.connectTimeout = 5000
            // For this use case, set HTTP method to GET
            connection.requestMethod = "GET"

            try {
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    // use closes the stream after decoding; decodeStream may itself return null
                    // for undecodable data.
                    return connection.inputStream.use { BitmapFactory.decodeStream(it) }
                }
            } finally {
                // Runs on both success and failure of the status check, releasing the connection
                // before the result is returned.
                connection.disconnect()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * Lazily filled caches for getInvertFilter and getSepiaFilter; they are written without
     * synchronisation, so concurrent first calls may each build one.
     */
    private var invertFilter: ColorFilter? = null
    private var sepiaFilter: ColorFilter? = null

    private val defaultSmallWidth = 90
    private val defaultSmallHeight = 120
    private val defaultMediumWidth = 180
    private val defaultMediumHeight = 280
    private val defaultLargeWidth = 320
    private val defaultLargeHeight = 480
    /**
     * The readable size fields have private setters, so only the set*Size methods change them.
     */
    var smallHeight = defaultSmallHeight
        private set
    var smallWidth = defaultSmallWidth
        private set
    private var mediumHeight = defaultMediumHeight
    private var mediumWidth = defaultMediumWidth
    var largeHeight = defaultLargeHeight
        private set
    var largeWidth = defaultLargeWidth
        private set

    /**
     * Both the shadow margin in drawWithShadow and the inset in addShadowFrame use half of this
     * value; the shadow layer blur radius also uses half.
     */
    private const val shadowRadius = 12f
    private const val shadowColor = 0x7f000000
    private const val highlightColor = 0x26000000
    private const val highlightEdgeColor = 0x00000000
    private const val shadowEdgeColor = 0x00000000
    private const val shadowStartColor = 0x00000000
    private const val shadowFadeColor = 0x4F000000
    private const val shadowLayerColor = -0x67000000

    /**
     * Horizontal pixel offsets within the frame: the shadow strips span 0 to 4 and the highlight
     * band spans 5 to 13.
     */
    private const val highlightStart = 5f
    private const val highlightEnd = 13f
    private const val shadowStart = 0f
    private const val shadowWidth = 4f

    /**
     * These must stay declared above the init block, because object initialisers run in textual
     * order and init uses them.
     */
    private val highlightPaint = Paint()
    private val leftShadowPaint = Paint()
    private val rightShadowPaint = Paint()
    private val shadowPaint = Paint()

    /**
     * Sets up the paints once. The left strip fades across its 4 pixels, the right strip fades the
     * other way, and the highlight peaks midway between 5 and 13.
     */
    init {
        leftShadowPaint.shader = LinearGradient(
            shadowStart, 0f, shadowWidth, 0f,
            shadowColor, shadowStartColor, Shader.TileMode.CLAMP
        )
        rightShadowPaint.shader = LinearGradient(
            shadowStart, 0f, shadowWidth, 0f,
            shadowEdgeColor, shadowFadeColor, Shader.TileMode.CLAMP
        )
        highlightPaint.shader = LinearGradient(
            highlightStart, 0f, highlightEnd, 0f,
            intArrayOf(
                highlightEdgeColor,
                highlightColor,
                highlightEdgeColor
            ), floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP
        )
        // The shadow layer blurs the solid rectangle drawn in drawWithShadow; the drop shadow
        // comes from this, not from a separate image.
        shadowPaint.setShadowLayer(shadowRadius / 2f, 0f, 0f, shadowLayerColor)
        shadowPaint.isAntiAlias = true
        shadowPaint.isFilterBitmap = true
        shadowPaint.color = Color.BLACK
        shadowPaint.style = Paint.Style.FILL
    }

    /**
     * Declared after init, which is fine because only drawWithShadow reads it, after the object is
     * built; it filters and anti-aliases the scaled bitmap.
     */
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
}
