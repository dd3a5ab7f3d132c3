/*
 * Callback that receives the newly chosen reader theme as an integer.
 */
package com.lanredor.android.ui.reading

interface ThemeChangeListener{
    fun onThemeChanged(theme:Int)
}
