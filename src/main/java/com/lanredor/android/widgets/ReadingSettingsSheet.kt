/*
 * Provides a bottom-sheet panel where the reader changes EPUB display settings (theme, font size
 * and family, margins, line height, letter and word spacing, alignment and screen brightness) and
 * pushes each change to the pages already on screen. A change goes through one of the save
 * helpers. The helper mutates an entry of the Readium UserProperties, writes its value to the
 * companion SharedPreferences under the property's ref, and rewrites UserProperties.json in the
 * app's files directory. It then sets the matching CSS variable on the web views in resourcePager,
 * and refreshSettingsUi redraws the labels. The companion fields must be set by newInstance before
 * the fragment is built, because userProperties is read during construction. A drag on the sheet
 * toggles the advanced section in and out of the peek height.
 */
package com.lanredor.android.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import app.book.mvp.base.callback.BottomSheetCallback
import app.book.presenter.BottomSheetPresenter
import com.lanredor.android.R
import com.lanredor.android.app.DeApplication
import com.lanredor.android.binding.BottomSheetBookUserSettingsBinding
import com.lanredor.android.ui.reading.EpubActivity
import com.lanredor.android.ui.reading.ThemeChangeListener
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.ThemeUtils
import com.lanredor.android.utils.delegates.isCreated
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.File
import java.text.DecimalFormat
import org.json.JSONArray
import org.readium.r2.navigator.R2BasicWebView
import org.readium.r2.navigator.R2WebView
import org.readium.r2.navigator.epub.fxl.R2FXLLayout
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.shared.Enumerable
import org.readium.r2.shared.Incremental
import org.readium.r2.shared.Injectable
import org.readium.r2.shared.ReadiumCSSName
import org.readium.r2.shared.Switchable
import org.readium.r2.shared.UserProperties
import timber.log.Timber

/**
 * A settings sheet on the shared dialog base. It implements BottomSheetCallback so the base can
 * report behavior readiness, dismiss requests and slide-state changes.
 */
open class ReadingSettingsSheet : BottomSheetDialogBase<BottomSheetPresenter>(), BottomSheetCallback

{
    // True while the peek height includes the advanced section. It is changed only through
    // setAdvancedExpanded, so the height always gets recomputed.
    private var advancedExpanded = false
    private lateinit var binding: BottomSheetBookUserSettingsBinding
    lateinit var themeAutoButton: ImageView
    lateinit var themeOneButton: ImageView
    lateinit var themeTwoButton: ImageView
    lateinit var themeThreeButton: ImageView
    lateinit var seekbarBrightness: SeekBar
    lateinit var checkboxAutoBrightness: CheckBox
    lateinit var fontNames: List<String>

    companion object
    {
        // The reader's settings until newInstance hands them in, so a sheet that the system
        // re-creates without newInstance still has them.
        var preferences: SharedPreferences = DeApplication.instance.getSharedPreferences("org.readium.r2.settings", Context.MODE_PRIVATE)
        // Kept in the companion rather than the instance, so it outlives a single sheet. onDismiss
        // calls it each time a sheet closes.
        var dismissListener: DismissListener? = null
        // bindListeners checks only whether a key is present. A preset of false still disables the
        // matching controls, just as true does.
        var uiPreset: Map<ReadiumCSSName, Boolean>? = null
        // Sets the companion fields before calling the constructor, so the userProperties
        // initializer reads the given preferences. The arguments bundle stays empty.
        fun newInstance(listener: DismissListener, preference: SharedPreferences, UIPreset: Map<ReadiumCSSName, Boolean>): ReadingSettingsSheet
        {
            dismissListener = listener
            preferences = preference
            uiPreset = UIPreset
            val fragment = ReadingSettingsSheet()
            fragment.arguments = Bundle()
            return fragment
        }

        interface DismissListener
        {
            fun onDismissed()
        }
    }

    // Does nothing while the base has no behavior yet.
    private fun collapseSheet()
    {
        behaviorOrNull()?.state = BottomSheetBehavior.STATE_COLLAPSED
    }


    // Grows the peek height first, then collapses the sheet to that height, so the advanced
    // section becomes visible in the collapsed state.
    private fun expandAdvancedSettings()
    {
        setAdvancedExpanded(true)
        collapseSheet()
    }

    // Takes the button number 1–4 (auto, one, two, three) and puts the selection background on
    // that button only. Any other number leaves every background as it was. For example, a stored
    // appearance of 2 reaches here as 4 and marks the third theme button.
    private fun selectThemeButton(selectedThemeIndex: Int)
    {
        when (selectedThemeIndex)
        {
            1 -> {
                themeAutoButton.setBackgroundResource(R.drawable.shape_circle_theme_selected_bg)
                themeOneButton.background = null
                themeTwoButton.background = null
                themeThreeButton.background = null
            }
            2 -> {
                themeAutoButton.background = null
                themeOneButton.setBackgroundResource(R.drawable.shape_circle_theme_selected_bg)
                themeTwoButton.background = null
                themeThreeButton.background = null
            }

            3 -> {
                themeAutoButton.background = null
                themeOneButton.background = null
                themeTwoButton.setBackgroundResource(R.drawable.shape_circle_theme_selected_bg)
                themeThreeButton.background = null

            }

            4 -> {
                themeAutoButton.background = null
                themeOneButton.background = null
                themeTwoButton.background = null
                themeThreeButton.setBackgroundResource(R.drawable.shape_circle_theme_selected_bg)


            }
        }
    }


    // Must run before bindListeners, which reads these lateinit fields.
    private fun bindThemeViews()
    {

        themeAutoButton = binding.ivThemeAuto
        themeOneButton = binding.ivThemeOne
        themeTwoButton = binding.ivThemeTwo
        themeThreeButton = binding.ivThemeThree
        seekbarBrightness = binding.seekbarBrightness
        checkboxAutoBrightness = binding.cbAutoBrightness
    }

    private fun bindListeners()
    {
        // If the preset fixes the appearance, the theme buttons are disabled and get no listeners
        // at all.
        if (uiPreset?.get(ReadiumCSSName.appearance) != null)
        {
            themeAutoButton.isEnabled = false
            themeOneButton.isEnabled = false
            themeTwoButton.isEnabled = false
            themeThreeButton.isEnabled = false
        }
        else
        {
            // selectedTheme is the button number 1–4, and appearanceIndex indexes
            // appearanceClasses and themeColors (0 default, 1 night, 2 sepia). auto_theme is
            // stored as true only for button 1, so choosing any fixed theme turns auto off.
            val onThemeClick = { selectedTheme: Int, appearanceIndex: Int ->
                applyAppearance(appearanceIndex)
                selectThemeButton(selectedTheme)
                // Save preference
                context?.let { ctx ->
                    val sharedPref = AppPreferences.getInstance(ctx)
                    sharedPref.putBoolean("auto_theme", selectedTheme == 1)
                }
            }

            // Auto chooses night (index 1) when the activity reports a dark theme and default
            // (index 0) otherwise. It does nothing while detached.
            themeAutoButton.setOnClickListener {
                activity?.let { act ->
                    val isDark = ThemeUtils.isDarkTheme(act)
                    onThemeClick(1, if (isDark) 1 else 0)
                }
            }
            themeOneButton.setOnClickListener { onThemeClick(2, 0) }
            themeTwoButton.setOnClickListener { onThemeClick(3, 1) }
            themeThreeButton.setOnClickListener { onThemeClick(4, 2) }
        }

        if (uiPreset?.get(ReadiumCSSName.fontSize) != null)
        {
            binding.btnFontSizeMore.isEnabled = false
            binding.btnFontSizeLess.isEnabled = false
        }
        else
        {
            binding.btnFontSizeLess.setOnClickListener { decrementAndSave(fontSizeProperty) }
            binding.btnFontSizeMore.setOnClickListener { incrementAndSave(fontSizeProperty) }
        }

        binding.tvFontFamilyState.setOnClickListener {
                showFontFamilyDialog()
        }
        binding.btnMarginsLess.setOnClickListener {
            decrementAndSave(pageMarginsProperty) }

        binding.btnMarginsMore.setOnClickListener {
            incrementAndSave(pageMarginsProperty) }

        // A checked box means the switchable is on, which refreshSettingsUi treats as the
        // publisher's defaults. The listener also fires when refreshSettingsUi flips the box. The
        // save then returns early because the value already matches, but an uncheck still expands
        // the advanced section.
        binding.cbPublishersDefault.setOnCheckedChangeListener { _, checked ->
            setSwitchableAndSave(advancedSettingsProperty, checked)
            if (!checked) {
                expandAdvancedSettings()
                }
            }

        // Each advanced control first switches the publisher's defaults off and then changes its
        // own value. Both steps save, so one tap can rewrite the JSON file twice.
        binding.btnLineHeightLess.setOnClickListener {
            setSwitchableAndSave(advancedSettingsProperty, false)

            decrementAndSave(lineHeightProperty) }

        binding.btnLineHeightMore.setOnClickListener {
            setSwitchableAndSave(advancedSettingsProperty, false)

            incrementAndSave(lineHeightProperty) }

        // Start is index 1 and justify is index 0 in textAlignValues.
        binding.btnTextAlignmentStart.setOnClickListener {
            setSwitchableAndSave(advancedSettingsProperty, false)

            setEnumIndexAndSave(textAlignProperty, 1) }

        binding.btnTextAlignmentJustify.setOnClickListener {

            setSwitchableAndSave(advancedSettingsProperty, false)
                setEnumIndexAndSave(textAlignProperty, 0)

        }

        binding.btnLetterSpacingLess.setOnClickListener {
            setSwitchableAndSave(advancedSettingsProperty, false)

            decrementAndSave(letterSpacingProperty) }

        binding.btnLetterSpacingMore.setOnClickListener {
            setSwitchableAndSave(advancedSettingsProperty, false)

            incrementAndSave(letterSpacingProperty) }

        binding.btnWordSpacingLess.setOnClickListener {
            setSwitchableAndSave(advancedSettingsProperty, false)

            decrementAndSave(wordSpacingProperty) }

        binding.btnWordSpacingMore.setOnClickListener {
            setSwitchableAndSave(advancedSettingsProperty, false)

            incrementAndSave(wordSpacingProperty) }

        // Auto brightness logic
        val savedAutoBrightness = AppPreferences.getInstance(requireContext()).getBoolean("auto_brightness", false)
        // The saved state is applied before the listener is attached, so setting isChecked here
        // does not write it back.
        applyAutoBrightness(savedAutoBrightness)
        checkboxAutoBrightness.isChecked = savedAutoBrightness
        // isPressed filters out programmatic changes, so only a real tap stores auto_brightness.
        checkboxAutoBrightness.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) { // Only when user interacts
                applyAutoBrightness(isChecked)
                AppPreferences.getInstance(requireContext()).putBoolean("auto_brightness", isChecked)
            }
        }
        // Maps progress to window brightness by dividing by 100; for example, 50 becomes 0.5. It
        // acts only inside EpubActivity and ignores fromUser, so programmatic progress changes
        // also rewrite reader_brightness.
        seekbarBrightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val currentActivity = activity
                if (currentActivity is EpubActivity) {
                    val layoutParams = currentActivity.window.attributes
                    layoutParams.screenBrightness = progress / 100f
                    currentActivity.window.attributes = layoutParams
                    preferences.edit().putInt("reader_brightness", progress).apply()
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // A stored auto theme wins. Otherwise the stored appearance index is shifted by 2, so
        // appearance 0 selects button 2 (the first fixed theme).
        val isAutoTheme = AppPreferences.getInstance(requireContext()).getBoolean("auto_theme", false)
        if (isAutoTheme) {
            selectThemeButton(1)
        } else {
            selectThemeButton(preferences.getInt("appearance", 0) + 2)
        }
        // Draws the labels and tints once, after the listeners exist.
        refreshSettingsUi()
    }

    // These two lists are parallel: applyAppearance uses the same index to pick a CSS class and a
    // page background color.
    private val appearanceClasses = listOf("readium-default-on", "readium-night-on", "readium-sepia-on")
    private val themeColors = listOf("#ffffff", "#000000", "#faf4e8")

    private val colCountValues= listOf("auto", "1", "2")
    private val textAlignValues = listOf("justify", "start")

    // Built while the fragment is constructed, so it reads the companion preferences, which
    // newInstance sets first (a re-created sheet reads the reader's settings). Each value is
    // loaded under the same key that the save helpers later write, so settings survive across
    // sheets.
    private val userProperties = UserProperties().apply {
        // These defaults apply when a key is missing: appearance 0, font size 100, line height
        // 1.5, margins 2, and advancedSettings true (publisher's defaults).
        val appearance = preferences.getInt("appearance", 0)
        val colCount = preferences.getInt("colCount", 0)
        val fontFamilyIndex = preferences.getInt("fontFamily", 0)
        // Any font index other than 0 turns the font override on. FontFamilyChoiceListener applies
        // the same rule when a font is picked.
        val fontOverride = fontFamilyIndex != 0
        val size = preferences.getFloat("fontSize", 100f)
        val letterspacing = preferences.getFloat("letterSpacing", 0f)
        val height = preferences.getFloat("lineHeight", 1.5f)
        val margin = preferences.getFloat("pageMargins", 2f)
        val advancedSettings = preferences.getBoolean("advancedSettings", true)
        val textAlign = preferences.getInt("textAlign", 0)
        val scroll = preferences.getBoolean("scroll", false)
        val wordSpacing = preferences.getFloat("wordSpacing", 0f)

        // The "off" class is listed first here, so a true on-state yields readium-advanced-off.
        // That is why refreshSettingsUi reads on as the publisher's defaults.
        addSwitchable(
            "readium-advanced-off",
            "readium-advanced-on",
            advancedSettings,
            "advancedSettings",
            "--USER__advancedSettings"
        )

        addSwitchable(
            "readium-font-on",
            "readium-font-off",
            fontOverride,
            "fontOverride",
            "--USER__fontOverride"
        )

        addEnumerable(
            colCount,
            colCountValues,
            "colCount",
            "--USER__colCount"
        )


        addEnumerable(
            appearance,
            appearanceClasses,
            "appearance",
            "--USER__appearance"
        )


        // Margins move in steps of 0.25 between 0.5 and 4; from the default 2, one increment gives
        // 2.25.
        addIncremental(
            margin,
            0.5f,
            4.0f,
            0.25f,
            "",
            "pageMargins",
            "--USER__pageMargins"
        )


        addEnumerable(
            textAlign,
            textAlignValues,
            "textAlign",
            "--USER__textAlign"
        )

        // The values are the titles from FontFamily.allFonts in the same order, so this
        // enumerable's index also indexes allFonts in refreshSettingsUi and in the font dialog.
        addEnumerable(
            fontFamilyIndex,
            FontFamily.allFonts.map { it.title },
            "fontFamily",
            "--USER__fontFamily"
        )


        // Font size moves in steps of 25 between 100 and 300. One increment from 100 gives 125,
        // which the label shows as "125%".
        addIncremental(
            size,
            100.0f,
            300.0f,
            25.0f,
            "%",
            "fontSize",
            "--USER__fontSize"
        )


        addIncremental(
            height,
            1.0f,
            2.0f,
            0.25f,
            "",
            "lineHeight",
            "--USER__lineHeight"
        )


        // Word spacing has only three positions (0, 0.25, 0.5 rem). The label doubles the value,
        // so 0.25 reads "0.5".
        addIncremental(
            wordSpacing,
            0.0f,
            0.5f,
            0.25f,
            "rem",
            "wordSpacing",
            "--USER__wordSpacing"
        )


        // Letter spacing steps by 0.0625 em. The label doubles the value and formats it with #.##,
        // so one step reads 0.125 rounded half-even to "0.12".
        addIncremental(
            letterspacing,
            0.0f,
            0.5f,
            0.0625f,
            "em",
            "letterSpacing",
            "--USER__letterSpacing"
        )


        addSwitchable(
            "readium-scroll-on",
            "readium-scroll-off",
            scroll,
            "scroll",
            "--USER__scroll"
        )
    }

    // Typed handles on the entries registered above, looked up by the same refs the preferences
    // use. Each cast matches the kind added for that ref.
    private val appearanceProperty = userProperties.getByRef("appearance") as Enumerable
    private val colCountProperty = userProperties.getByRef("colCount") as Enumerable
    private val fontFamilyProperty = userProperties.getByRef("fontFamily") as Enumerable
    private val fontSizeProperty = userProperties.getByRef("fontSize") as Incremental
    private val fontOverrideProperty = userProperties.getByRef("fontOverride") as Switchable
    private val letterSpacingProperty = userProperties.getByRef("letterSpacing") as Incremental
    private val lineHeightProperty = userProperties.getByRef("lineHeight") as Incremental
    private val pageMarginsProperty = userProperties.getByRef("pageMargins") as Incremental
    private val advancedSettingsProperty = userProperties.getByRef("advancedSettings") as Switchable
    private val scrollProperty = userProperties.getByRef("scroll") as Switchable
    private val textAlignProperty = userProperties.getByRef("textAlign") as Enumerable
    private val wordSpacingProperty = userProperties.getByRef("wordSpacing") as Incremental
    // The pager whose pages receive the CSS updates. While it is null, changes are only stored,
    // and applyAppearance does not notify readerHost.
    var resourcePager : R2ViewPager? = null
    // Set in onAttach when the host activity implements the listener, and cleared in onDetach.
    var readerHost: ThemeChangeListener? = null


    // Runs from onAttach, before any views exist, so the window takes the stored level (default
    // 50, i.e. 0.5) even if the seekbar is never touched.
    private fun applySavedBrightness() {
        // Set initial brightness from preferences
        activity?.let { act ->
            val userBrightness = preferences.getInt("reader_brightness", 50)
            val layoutParams = (act as AppCompatActivity).window.attributes
            layoutParams.screenBrightness = userBrightness / 100f
            act.window.attributes = layoutParams
        }
    }

    // Builds a new array on every read, with one JSON entry per registered property in
    // registration order.
    private val propertiesJson : JSONArray get() {
            val array = JSONArray()
            for (property in userProperties.properties)
                array.put(property.json)
            return array
        }


    // Returns early until the view is created, since it reads binding. While the publisher's
    // defaults are on, the advanced controls are tinted secondary and their values shown in
    // italics to look inactive.
    @SuppressLint("SetTextI18n")
    private fun refreshSettingsUi()
    {
        if (isCreated().not()) {return}

        val decimal = DecimalFormat("#.##")
        // Inverted because a switchable that is on means the publisher's defaults (see the
        // advancedSettings entry).
        val isAdvancedSettings = advancedSettingsProperty.on.not()
        binding.cbPublishersDefault.isChecked = isAdvancedSettings.not()
        if (isAdvancedSettings)
        {
            binding.btnLineHeightLess.setIconTintResource(R.color.text_primary)
            binding.btnLetterSpacingLess.setIconTintResource(R.color.text_primary)
            binding.btnLetterSpacingMore.setIconTintResource(R.color.text_primary)
            binding.btnLineHeightMore.setIconTintResource(R.color.text_primary)
            binding.btnTextAlignmentStart.setIconTintResource(R.color.text_primary)
            binding.btnTextAlignmentJustify.setIconTintResource(R.color.text_primary)
            binding.btnLetterSpacingLess.setIconTintResource(R.color.text_primary)
            binding.btnLetterSpacingMore.setIconTintResource(R.color.text_primary)
            binding.btnWordSpacingLess.setIconTintResource(R.color.text_primary)
            binding.btnWordSpacingMore.setIconTintResource(R.color.text_primary)
            val tf= Typeface.create(binding.tvLineHeightState.typeface,Typeface.NORMAL)
            binding.tvLineHeightState.typeface = tf
            binding.tvLetterSpacingState.typeface = tf
            binding.tvWordSpacingState.typeface = tf
        }
        else
        {
            binding.btnLineHeightLess.setIconTintResource(R.color.text_secondary)
            binding.btnLetterSpacingLess.setIconTintResource(R.color.text_secondary)
            binding.btnLetterSpacingMore.setIconTintResource(R.color.text_secondary)
            binding.btnLineHeightMore.setIconTintResource(R.color.text_secondary)
            binding.btnTextAlignmentStart.setIconTintResource(R.color.text_secondary)
            binding.btnTextAlignmentJustify.setIconTintResource(R.color.text_secondary)
            binding.btnLetterSpacingLess.setIconTintResource(R.color.text_secondary)
            binding.btnLetterSpacingMore.setIconTintResource(R.color.text_secondary)
            binding.btnWordSpacingLess.setIconTintResource(R.color.text_secondary)
            binding.btnWordSpacingMore.setIconTintResource(R.color.text_secondary)
            val tf= Typeface.create(binding.tvLineHeightState.typeface,Typeface.ITALIC)
            binding.tvLineHeightState.typeface = tf
            binding.tvLetterSpacingState.typeface = tf
            binding.tvWordSpacingState.typeface = tf
        }

        binding.tvFontSizeState.text = "${fontSizeProperty.value.toInt()}%"
        binding.tvFontFamilyState.text = fontFamilyProperty.toString()
        // The enumerable's values were built from FontFamily.allFonts, so the same index picks the
        // matching typeface.
        binding.tvFontFamilyState.typeface = FontFamily.allFonts[fontFamilyProperty.index].getTypeface(requireContext())
        binding.tvMarginsState.text = decimal.format(pageMarginsProperty.value)
        binding.tvLineHeightState.text = decimal.format(lineHeightProperty.value)
        // Shown doubled, so each step of letter or word spacing adds a readable amount to the
        // label.
        binding.tvLetterSpacingState.text = decimal.format(letterSpacingProperty.value * 2)
        binding.tvWordSpacingState.text = decimal.format(wordSpacingProperty.value * 2)
        // Under the publisher's defaults, neither alignment button shows as selected, whatever
        // index is stored.
        binding.btnTextAlignmentStart.isSelected = isAdvancedSettings && textAlignProperty.index == 1
        binding.btnTextAlignmentJustify.isSelected = isAdvancedSettings && textAlignProperty.index == 0
    }

    // Writes every property, not only the changed one, to <filesDir>/<Style
    // rawValue>/UserProperties.json, replacing the whole file. The folder is created if needed,
    // and the labels are redrawn afterwards.
    fun saveUserProperties(context: Context) {
        val properties = propertiesJson
        val path = "${context.filesDir.path}/${Injectable.Style.rawValue}/"
        File(path).mkdirs()
        val file = File(path, "UserProperties.json")
        file.printWriter().use { out -> out.println(properties) }
        refreshSettingsUi()
    }

    // The index must fit appearanceClasses and themeColors (0–2). The preference and the JSON file
    // are written before the pager is touched, so the choice is kept even if updating the pages
    // throws and only gets logged.
    fun applyAppearance(index: Int, context: Context = requireContext()) {

        appearanceProperty.index = index
        preferences.edit().putInt(appearanceProperty.ref, appearanceProperty.index).apply()
        saveUserProperties(context)
        try {
            resourcePager?.apply {
                applyPropertyToWebViews(appearanceProperty.ref)
                setBackgroundColor(Color.parseColor(themeColors[index]))
                readerHost?.onThemeChanged(index)
            }
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    // Walks only the pager's current child views. A reflowable page holds a single webView.
    // Otherwise the child is treated as a fixed-layout container with up to three web views
    // (first, second, single), and each one found is updated. Exceptions are printed, not
    // rethrown.
    fun applyPropertyToWebViews(ref: String) {
        try {
            resourcePager?.let { pager ->
                for (i in 0 until pager.childCount) {

                    val view = pager.getChildAt(i)


                    val webView = view.findViewById<View>(R.id.webView) as? R2WebView
                    if (webView != null) {
                        applyUserProperty(webView, ref)
                    } else {

                        val r2FXLLayout = view.findViewById<View>(R.id.r2FXLLayout) as R2FXLLayout
                        val firstWebView = r2FXLLayout.findViewById<View>(R.id.firstWebView) as? R2BasicWebView
                        val secondWebView = r2FXLLayout.findViewById<View>(R.id.secondWebView) as? R2BasicWebView
                        val webViewSingle = r2FXLLayout.findViewById<View>(R.id.webViewSingle) as? R2BasicWebView
                        if (firstWebView != null)
                            applyUserProperty(firstWebView, ref)
                        if (secondWebView != null)
                            applyUserProperty(secondWebView, ref)

                        if (webViewSingle != null)
                            applyUserProperty(webViewSingle, ref)

                    }
                }
            }
        } catch (ex: Exception) {
          ex.printStackTrace()

        }
    }

    // Sets the property's CSS variable name, such as --USER__fontSize, to the property's string
    // form on that web view.
    private fun applyUserProperty(webView: R2BasicWebView, ref: String) {
        val prop = userProperties.getByRef(ref)
        webView.setProperty(prop.name, prop.toString())
    }


    private fun decrementAndSave(incremental: Incremental) {
        incremental.decrement()
        saveIncremental(incremental)
    }

    private fun incrementAndSave(incremental: Incremental) {
        incremental.increment()
        saveIncremental(incremental)
    }

    // Does nothing while detached. The float is stored under the property's ref, the same key the
    // userProperties initializer reads.
    private fun saveIncremental(incremental: Incremental) {
        activity?.apply {
            preferences.edit().putFloat(incremental.ref, incremental.value).apply()
            saveUserProperties(this)

            applyPropertyToWebViews(incremental.ref)
        }
    }

    // Returns early when the index is unchanged, so a repeated tap writes nothing. The return
    // leaves the whole function through the inline let.
    private fun setEnumIndexAndSave(enumerable: Enumerable, index: Int) {
        activity?.let {
            if (enumerable.index == index) {
                return
            }
            enumerable.index = index
            preferences.edit().putInt(enumerable.ref, enumerable.index).apply()
            saveUserProperties(it)
            applyPropertyToWebViews(enumerable.ref)
        }
    }

    // Same early exit as setEnumIndexAndSave. This no-op is what keeps refreshSettingsUi's
    // checkbox updates from saving again.
    private fun setSwitchableAndSave(switchable: Switchable, value: Boolean) {
        activity?.let {
            if (switchable.on == value) {
                return
            }
            switchable.on = value
            preferences.edit().putBoolean(switchable.ref, switchable.on).apply()
            saveUserProperties(it)
            applyPropertyToWebViews(switchable.ref)
        }
    }

    // Passes the current index so the dialog can show the current choice. The pick comes back
    // through FontFamilyChoiceListener.
    private fun showFontFamilyDialog() {
        FontFamilyBottomSheet.newInstance(
            FontFamilyChoiceListener(),
            FontFamily.allFonts,
            fontFamilyProperty.index).show(parentFragmentManager, "FontFamilyDialog")
    }

    override val layoutResId: Int get() = R.layout.bottom_sheet_dialog_book_user_settings

    // Creates the presenter before the views are initialised.
    override fun initData() {
        presenter = BottomSheetPresenter()
        this.fontNames = requireActivity().resources.getStringArray(R.array.font_list).toList()
    }

    // Binds onto the base's loaded content view. The theme views must be bound before
    // bindListeners runs.
    override fun initViews() {
        arguments
        binding = BottomSheetBookUserSettingsBinding.bind(loadingPage!!.contentView!!)
        bindThemeViews()

        bindListeners()
    }

    override fun loadData() {
        setState(1006)
    }

    // Uses the measured section heights, which stay zero until layout. That is why it runs again
    // from onBehaviorReady.
    private fun updateSheetHeight() {
        val basicHeight = binding.llBasicSettings.height
        val advancedHeight = if (advancedExpanded) binding.llAdvancedSettings.height else 0
        behaviorOrNull()?.peekHeight = basicHeight + advancedHeight
    }

    // Skips the recompute when the state is unchanged.
    private fun setAdvancedExpanded(expanded: Boolean) {
        if (advancedExpanded == expanded) return
        advancedExpanded = expanded
        updateSheetHeight()
    }

    override fun onBehaviorReady() {
        updateSheetHeight()
    }

    override fun onDismissRequested() {
        dismiss()
    }

    // Every drag start toggles the advanced section: one drag shows it and the next hides it.
    // Settling or expanding snaps back to collapsed, so the sheet rests at the peek height, and
    // hiding dismisses it.
    override fun onSlideStateChanged(bottomSheet: View, newState: Int) {
        when (newState) {
            // Dragging toggles the advanced settings into the peek height
            BottomSheetBehavior.STATE_DRAGGING -> setAdvancedExpanded(!advancedExpanded)
            BottomSheetBehavior.STATE_SETTLING, BottomSheetBehavior.STATE_EXPANDED -> collapseSheet()
            BottomSheetBehavior.STATE_HIDDEN -> dismiss()
        }
    }

    /**
     * Lifecycle
     */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ThemeChangeListener) {
            readerHost = context
        }
        // Brightness is applied on attach, so the window changes as soon as the sheet is added.
        applySavedBrightness()
    }

    override fun onDetach() {
        super.onDetach()
        readerHost = null
    }

    // Auto clears the window override so the system level applies, and locks the seekbar. Manual
    // unlocks it and restores the saved progress; if that differs from the current value, the
    // seekbar listener applies it to the window.
    private fun applyAutoBrightness(isAuto: Boolean) {
        val act = activity
        if (act is EpubActivity) {
            if (isAuto) {
                seekbarBrightness.isEnabled = false
                val lp = act.window.attributes
                lp.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                act.window.attributes = lp
            } else {
                seekbarBrightness.isEnabled = true
                val savedBrightness = preferences.getInt("reader_brightness", 50)
                seekbarBrightness.progress = savedBrightness
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Notifies the shared listener after the base has handled the dismiss.
        dismissListener?.onDismissed()
    }

    // Font index 0 means the publisher's font, so the override is switched off. The override is
    // saved before the family, so one pick can trigger two file writes and two web view updates.
    private inner class FontFamilyChoiceListener : FontFamilyBottomSheet.OnFontSelectedListener {

        override fun onFontSelected(index: Int) {
            setSwitchableAndSave(fontOverrideProperty, index != 0)
            setEnumIndexAndSave(fontFamilyProperty, index)
        }

    }
}
