package com.lanredor.android.bean.config

/**
 * Variations of color depending on the theme.
 */
data class Color(
    val light: String,
    val dark: String
)
