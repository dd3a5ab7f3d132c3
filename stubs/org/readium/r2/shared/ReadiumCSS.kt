// Stand-in for Readium's org.readium.r2.shared.Injectable and ReadiumCSSName (not served by any
// registry here): resource kinds injected in EPUB pages, and the user-setting names.
package org.readium.r2.shared

enum class Injectable(val rawValue: String) {
    Script("scripts"),
    Style("styles")
}

@Suppress("EnumEntryName")
enum class ReadiumCSSName {
    fontSize, fontFamily, fontOverride, appearance, scroll, advancedSettings, textAlign, colCount,
    wordSpacing, letterSpacing, pageMargins, lineHeight;

    companion object {
        fun ref(name: String): ReadiumCSSName = valueOf(name)
    }
}
