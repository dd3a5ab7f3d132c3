/*
 * Lists the reader's font choices, each with a display title, and loads the matching Typeface from
 * bundled assets or from font resources. ORIGINAL loads no typeface, which means no override.
 * Values are parceled by constant name and rebuilt with valueOf, and allFonts gives the fonts in
 * declaration order.
 */
package com.lanredor.android.widgets

import android.content.Context
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.res.ResourcesCompat
import com.lanredor.android.R
import timber.log.Timber

enum class FontFamily(val title: String) : Parcelable {
    ORIGINAL("Original"),
    LITERATA("Literata"),
    PT_SERIF("PT Serif"),
    ROBOTO("Roboto"),
    SOURCE_SANS_PRO("Source Sans Pro"),
    VOLLKORN("Vollkorn"),
    OPEN_DYSLEXIC("OpenDyslexic"),
    ACCESSIBLE_DFA("AccessibleDfA"),
    IA_WRITER_DUOSPACE("IA Writer Duospace");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This writes the constant name, not the title, so renaming a constant makes earlier
        // parcels fail to read back.
        dest.writeString(name)
    }

    /**
     * Returns null for ORIGINAL and whenever loading throws; the exception goes to Timber.e instead
     * of propagating. Asset paths must match files shipped under assets.
     */
    fun getTypeface(context: Context): Typeface? {
        var typeface: Typeface? = null
        try {
            typeface = when (this) {
                // Asset fonts load with createFromAsset, while PT_SERIF, ROBOTO, SOURCE_SANS_PRO
                // and VOLLKORN come from font resources. Both paths are caught below.
                LITERATA -> Typeface.createFromAsset(context.assets, "readium/fonts/Literata-Regular.ttf")
                PT_SERIF -> ResourcesCompat.getFont(context, R.font.pt_serif)
                ROBOTO -> ResourcesCompat.getFont(context, R.font.roboto)
                SOURCE_SANS_PRO -> ResourcesCompat.getFont(context, R.font.source_sans_pro)
                VOLLKORN -> ResourcesCompat.getFont(context, R.font.vollkorn)
                OPEN_DYSLEXIC -> Typeface.createFromAsset(context.assets, "readium/fonts/OpenDyslexic-Regular.otf")
                ACCESSIBLE_DFA -> Typeface.createFromAsset(context.assets, "readium/readium-css/fonts/AccessibleDfA.otf")
                IA_WRITER_DUOSPACE -> Typeface.createFromAsset(context.assets, "readium/readium-css/fonts/iAWriterDuospace-Regular.ttf")
                ORIGINAL -> null
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return typeface
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FontFamily> = ParcelCreator()

        /**
         * The getter builds a new list on every access, and its order matches the declaration
         * order.
         */
        val allFonts: List<FontFamily>
            get() = listOf(ORIGINAL, LITERATA, PT_SERIF, ROBOTO, SOURCE_SANS_PRO, VOLLKORN, OPEN_DYSLEXIC, ACCESSIBLE_DFA, IA_WRITER_DUOSPACE)
    }

    class ParcelCreator : Parcelable.Creator<FontFamily> {
        override fun createFromParcel(source: Parcel): FontFamily {
            // A null string fails on !!, and a name that matches no constant makes valueOf throw
            // IllegalArgumentException.
            return FontFamily.valueOf(source.readString()!!)
        }

        override fun newArray(size: Int): Array<FontFamily?> {
            return arrayOfNulls(size)
        }
    }
}
