/*
 * Shared constants live in the interface's companion object, so callers read them as AppKeys.name
 * without an instance. Most values are strings used as keys. A few are plain numbers:
 * defaultLimit, the request codes and defaultScale, a Double.
 */
package com.lanredor.android.app

interface AppKeys {
    companion object {
        //KEYS
        const val privacyPolicy = "privacy-policy"
        const val help = "help"

        //request codes
        const val requestCodeFirst = 1002
        /**
         * Each request code is one more than the previous, from 1002 to 1006, so the five stay
         * distinct from one another.
         */
        const val requestCodeSecond = 1003
        const val requestCodeThird = 1004
        const val requestCodeFourth = 1005
        const val requestCodeFifth = 1006

        //Bookshelf settings
        const val bookShelfUseCoverView = "book_shelf_use_cover_view"
        const val bookSort = "book_sort"
        //Display settings
        const val displayEpub = "display_epub"
        const val displayPdf = "display_pdf"
        const val displayAudiobook = "display_audiobook"
        const val displaySamples = "display_samples"
        // Status settings
        const val statusReading = "status_reading"
        const val statusNotStarted = "status_not_started"
        const val statusFinished = "status_finished"

        const val importBookFromAssets = "import_book_from_assets"
        const val importBookFromAssetsTwo = "import_book_from_assets_two"
        const val classicMigration = "classic_migration"
        const val preloadedCatalogs = "preloaded_catalogs"
        const val preloadedAuthentications = "preloaded_authentications"

        const val autoTheme = "auto_theme"
        const val autoBrightness = "auto_brightness"
        const val defaultLimit = 20

        /**
         * This value is camel case, unlike the snake-case or hyphenated strings around it.
         */
        const val themePreference = "themePref"

        const val playbackSpeed = "playback_speed"

        const val defaultScale = 1.0

        const val termsOfService = "terms-of-service"
    }
}
