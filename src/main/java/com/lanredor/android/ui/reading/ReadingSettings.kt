/*
 * Loads the reader's display settings from SharedPreferences when constructed, wraps them in a
 * UserProperties set that pairs each setting with a ref (also its preference key) and a --USER__
 * CSS variable name, and applies the stored screen brightness to the hosting window. A change is
 * persisted by the private save methods, each of which writes one preference under the property's
 * ref and then rewrites all of UserProperties.json. applyPropertyToPages looks up one property by
 * ref and pushes it into the web views the pager currently holds. The context must be an
 * EpubActivity, and resourcePager must be assigned before applyPropertyToPages runs.
 */
package com.lanredor.android.ui.reading

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.WindowManager
import com.lanredor.android.R
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import org.json.JSONArray
import org.readium.r2.navigator.R2BasicWebView
import org.readium.r2.navigator.R2WebView
import org.readium.r2.navigator.epub.fxl.R2FXLLayout
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.shared.Enumerable
import org.readium.r2.shared.Incremental
import org.readium.r2.shared.ReadiumCSSName
import org.readium.r2.shared.Switchable
import org.readium.r2.shared.UserProperties
import org.readium.r2.shared.UserProperty

/*
  A class that handles the viewing settings of the reader, and are passed to the JS scripts for injection into webview pages.
  Also handles the persistence of these settings using application preferences as well as the UserProperties.json file for R2Navigator.
  Settings include things like appearance, scroll mode and font settings to name a few
  @param preferences The preferences to save and restore these settings in and from.
  @param UIPreset Preset flags for Readium CSS names.

 */
class ReadingSettings(
    preferences: SharedPreferences,
    val context: Context,
    val UIPreset: MutableMap<ReadiumCSSName, Boolean>
) {

    /**
     * Read in init and written by the save methods; each key matches a property ref, so a saved
     * value is what the next construction reads back.
     */
    var preferences: SharedPreferences = preferences

    // Resource pager for applying properties to all pages
    lateinit var resourcePager: R2ViewPager

    // range 0 to 2
    private var appearance: Int = 0
    // range 100% to 300%
    private var fontSize: Float = 100f
    /**
     * Defaults to true, so without a stored value the advanced-settings switch starts on.
     */
    private var advancedSettings: Boolean = true

    private var scroll: Boolean = false

    // range 0 to 8
    private var fontFamily: Int = 0
    /**
     * Not read from preferences; init derives it from fontFamily.
     */
    private var fontOverride: Boolean = false

    // range 0.5 to 4
    private var pageMargins: Float = 2f
    /**
     * Index into textAlignValues: 0 is "justify", 1 is "start".
     */
    private var textAlign: Int = 0
    // index into colCountValues
    private var colCount: Int = 0
    // range 1 to 2
    private var lineHeight: Float = 1.5f
    // range 0.0rem to 0.5rem
    private var wordSpacing: Float = 0f
    // range 0.0em to 0.5em
    private var letterSpacing: Float = 0f
    /**
     * Built once in init from the field values loaded there.
     */
    private lateinit var userProperties: UserProperties

    /**
     * Indexed by appearance: 0 default, 1 sepia, 2 night.
     */
    private val themeRefs: List<String> = listOf("readium-default-on", "readium-sepia-on", "readium-night-on")
    /**
     * Indexed by fontFamily; index 0, "Original", is the only one that leaves fontOverride off.
     */
    private val fontFamilies: List<String> = listOf("Original", "Literata", "PT Serif", "Roboto", "Source Sans Pro", "Vollkorn", "OpenDyslexic", "AccessibleDfA", "IA Writer Duospace")
    private val textAlignValues: List<String> = listOf("justify", "start")
    /**
     * Index 0 is "auto"; 1 and 2 select a fixed column count.
     */
    private val colCountValues: List<String> = listOf("auto", "1", "2")


    /**
     * Each stored value falls back to the field's initializer when its key is absent, and
     * userProperties is created only after every field is loaded, since it takes their current
     * values.
     */
    init{
        appearance = preferences.getInt("appearance", appearance)
        scroll = preferences.getBoolean("scroll", scroll)
        fontFamily = preferences.getInt("fontFamily", fontFamily)

        // Any family other than "Original" needs the override switch on; for example, fontFamily 3
        // ("Roboto") gives fontOverride true.
        if(fontFamily != 0)
            fontOverride = true

        advancedSettings = preferences.getBoolean("advancedSettings", advancedSettings)

        textAlign = preferences.getInt("textAlign", textAlign)
        colCount = preferences.getInt("colCount", colCount)

        fontSize = preferences.getFloat("fontSize", fontSize)

        wordSpacing = preferences.getFloat("wordSpacing", wordSpacing)
        letterSpacing = preferences.getFloat("letterSpacing", letterSpacing)
        pageMargins = preferences.getFloat("pageMargins", pageMargins)
        lineHeight = preferences.getFloat("lineHeight", lineHeight)

        userProperties = createUserProperties()
        // Stored as a percentage: the default 50 becomes 0.5f and 80 becomes 0.8f, the 0 to 1
        // scale that screenBrightness uses.
        val brightness = preferences.getInt("reader_brightness", 50) / 100f
        // The attributes are read, changed and assigned back to the window, because the assignment
        // is what makes the window apply the new brightness; the cast throws if the context is not
        // an EpubActivity.
        val layoutParams: WindowManager.LayoutParams = (context as EpubActivity).window.attributes
        layoutParams.screenBrightness = brightness

        (context as EpubActivity).window.attributes = layoutParams
    }

    /**
     * Sends the property's CSS variable name and its string form to the page.
     */
    private fun applyPropertyToWebView(webView: R2BasicWebView, ref: String){
        val userProperty = userProperties.getByRef(ref)
        webView.setProperty(userProperty.name, userProperty.toString())
    }

    /**
     * In every call the second-to-last argument is the ref, which is also the preference key read
     * in init, and the last is the CSS variable name; incrementals also take a value, minimum,
     * maximum, step and unit suffix.
     */
    private fun createUserProperties(): UserProperties {
        val userProperties = UserProperties()
        userProperties.addSwitchable("readium-advanced-off", "readium-advanced-on", advancedSettings, "advancedSettings", "--USER__advancedSettings")
        userProperties.addSwitchable("readium-font-on", "readium-font-off", fontOverride, "fontOverride", "--USER__fontOverride")
        userProperties.addEnumerable(colCount, colCountValues, "colCount", "--USER__colCount")

        userProperties.addEnumerable(appearance, themeRefs, "appearance", "--USER__appearance")
        // Steps of 0.25 between 0.5 and 4 give 15 possible margins.
        userProperties.addIncremental(pageMargins, 0.5f, 4f, 0.25f, "", "pageMargins", "--USER__pageMargins")
        userProperties.addEnumerable(textAlign, textAlignValues, "textAlign", "--USER__textAlign")
        userProperties.addEnumerable(fontFamily, fontFamilies, "fontFamily", "--USER__fontFamily")
        // From 100% to 300% in 25% steps gives nine sizes.
        userProperties.addIncremental(fontSize, 100f, 300f, 25f, "%", "fontSize", "--USER__fontSize")
        userProperties.addIncremental(lineHeight, 1f, 2f, 0.25f, "", "lineHeight", "--USER__lineHeight")
        userProperties.addIncremental(wordSpacing, 0f, 0.5f, 0.25f, "rem", "wordSpacing", "--USER__wordSpacing")
        // Sixteenth-em steps from 0 to 0.5em allow nine values.
        userProperties.addIncremental(letterSpacing, 0f, 0.5f, 0.0625f,  "em", "letterSpacing", "--USER__letterSpacing")
        userProperties.addSwitchable("readium-scroll-on", "readium-scroll-off", scroll, "scroll", "--USER__scroll")

        return userProperties
    }

    /**
     * Adds one JSON element per property, taken from each property's json form.
     */
    private fun buildPropertiesJson(): JSONArray {
        val userPropertiesJSONArray = JSONArray()
        for (prop in userProperties.properties) {
            userPropertiesJSONArray.put(prop.json)
        }
        return userPropertiesJSONArray
    }

    /**
     * Stores the selected index under the property's ref, the same key init reads back.
     */
    private fun saveEnumerable(property: Enumerable) {
        preferences.edit()
            .putInt(property.ref, property.index)
            .apply()
        saveUserProperties()
    }

    /**
     * apply writes the preference asynchronously; the JSON file is then rewritten from the
     * in-memory properties.
     */
    private fun saveIncremental(property: Incremental) {
        preferences.edit()
            .putFloat(property.ref, property.value)
            .apply()
        saveUserProperties()
    }

    private fun saveSwitchable(property: Switchable) {
        preferences.edit()
            .putBoolean(property.ref, property.on)
            .apply()
        saveUserProperties()
    }

    /**
     * Rebuilds the whole array and overwrites UserProperties.json in a styles folder under the
     * app's external files directory; mkdirs creates that folder if it is missing.
     */
    fun saveUserProperties(){
        val userPropertiesJSONArray = buildPropertiesJson()
        val path = "${context.getExternalFilesDir(null)?.path}/styles/"
        val dirs = File(path)
        dirs.mkdirs()
        val userPropertiesJSONFile = File(dirs, "UserProperties.json")
        // use closes the writer chain, which flushes the 8 KB buffer; println writes the array's
        // JSON text plus a newline, encoded in UTF-8.
        PrintWriter(BufferedWriter(OutputStreamWriter(FileOutputStream(userPropertiesJSONFile),Charsets.UTF_8), 8*1024)).use{ out -> out.println(userPropertiesJSONArray) }
    }

    /**
     * Only pages the pager currently has as child views are updated, not every page of the
     * publication.
     */
    fun applyPropertyToPages(ref: String) {
        // Apply changes to each webview on the page of the current resource regardless of scroll mode
        for(i in 0 until resourcePager.childCount) {

            //check for R2WebView
            val webView = resourcePager.getChildAt(i).findViewById<View>(R.id.webView)
            // A reflowable page holds a single R2WebView under R.id.webView.
            if(webView is R2WebView) applyPropertyToWebView(webView, ref)
            else {
                // otherwise it is a fixed-layout page
                val fxlLayout = resourcePager.getChildAt(i).findViewById<View>(R.id.r2FXLLayout) as R2FXLLayout
                // A fixed-layout spread may show one or two pages, so each web view is optional
                // and a missing one is skipped.
                val firstWebView = fxlLayout.findViewById<View>(R.id.firstWebView) as? R2BasicWebView
                val secondWebView = fxlLayout.findViewById<View>(R.id.secondWebView) as? R2BasicWebView
                firstWebView?.let { applyPropertyToWebView(it, ref) }
                secondWebView?.let { applyPropertyToWebView(it, ref) }
            }
        }
    }
}
