/*
 * Formats values for display: a fraction as a percentage in the default locale, a count drawn as a
 * grey pill-shaped bitmap badge, and a language code as its name in the context's first locale.
 */
package com.lanredor.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.text.NumberFormat
import java.util.Locale

object UiHelper {
    /** 0.42 gives "42%"; no progression counts as 0. */
    fun formatProgression(progression: Float?): String =
        NumberFormat.getPercentInstance().format(progression ?: 0f)

    /** A round grey badge showing [count], used as a chip icon. */
    fun createChipDrawable(count: String, context: Context): Drawable {
        val density = context.resources.displayMetrics.density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 10 * density
            textAlign = Paint.Align.CENTER
        }
        val height = 20 * density
        // The width is the text width plus 8 dp of padding, but never less than the height, so a
        // short count gives a circle: at density 2 the height is 40 px, and a count narrower than
        // 24 px still gives a 40 px width.
        val width = maxOf(paint.measureText(count) + 8 * density, height)
        val bitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        paint.color = Color.LTGRAY
        // A corner radius of half the height rounds both ends fully.
        canvas.drawRoundRect(0f, 0f, width, height, height / 2, height / 2, paint)
        paint.color = Color.BLACK
        // Ascent is negative, so a baseline of (height - ascent - descent) / 2 puts the midpoint
        // between the ascent and descent lines at height / 2.
        canvas.drawText(count, width / 2, (height - paint.ascent() - paint.descent()) / 2, paint)
        return BitmapDrawable(context.resources, bitmap)
    }

    /** "fr" gives "French" (in the context's language); an unknown code is returned as it is. */
    fun getLanguageName(context: Context, languageCode: String): String =
        Locale.forLanguageTag(languageCode).getDisplayLanguage(context.resources.configuration.locales[0])
            .ifEmpty { languageCode }
}
