/*
 * Wraps the app's default SharedPreferences in a process-wide singleton that reads and writes
 * typed values by key. It also has filter helpers that turn display toggles into lists of
 * progression bounds and media-type strings. The instance is only obtainable from getInstance,
 * which records the application context that every method later uses to open the preferences, so
 * getInstance must be called first. Each accessor fetches the default preferences afresh. Writes
 * go through an editor that is committed synchronously, except string sets, which are applied
 * asynchronously. Objects are stored as Base64 text of their Java serialization.
 */
package com.lanredor.android.utils

import android.content.Context
import android.preference.PreferenceManager
import android.util.Base64
import org.readium.r2.shared.util.mediatype.MediaType
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class AppPreferences private constructor() {

    fun getAllPreferences(): Map<String, *> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        return prefs.all
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        return prefs.getBoolean(key, defValue)
    }
    /**
     * Each toggle defaults to on and adds one boundary progression: 0.0 for not started and 1.0
     * for finished. With both toggles off the list is empty.
     */
    fun getNotStartedAndFinishedProgressions(): List<Double>{
        val progressions: MutableList<Double> = mutableListOf()
        if (getBoolean("status_not_started", true)) {
            progressions.add(0.0)
        }
        if (getBoolean("status_finished", true)) {
            progressions.add(1.0)
        }
        return progressions
    }
    /**
     * With the reading status shown, this returns two bounds just inside 0 and 1. Otherwise it
     * returns -1.0 and -2.0, which both lie outside that range.
     */
    fun getReadingProgressions(): List<Double>{
        val progressions: MutableList<Double> = mutableListOf()
        if (getBoolean("status_reading", true)) {
            progressions.add(0.00000001)
            progressions.add(0.99999999)
        }else{
            // Skip reading progs
            progressions.add(-1.0)
            progressions.add(-2.0)
        }
        return progressions
    }
    /**
     * Each enabled format adds its media types, and every format is shown by default. The PDF
     * toggle adds two types and the audiobook toggle adds three. The result holds their toString
     * forms in the order added.
     */
    fun getDisplayedMediaTypes(): List<String>{
        val mediaTypes: MutableList<MediaType> = mutableListOf()
        if (getBoolean("display_epub", true)) {
            mediaTypes.add(MediaType.EPUB)
        }
        if (getBoolean("display_pdf", true)) {
            mediaTypes.add(MediaType.PDF)
            mediaTypes.add(MediaType.LCP_PROTECTED_PDF)
        }
        if (getBoolean("display_audiobook", true)) {
            mediaTypes.add(MediaType.READIUM_AUDIOBOOK)
            mediaTypes.add(MediaType.READIUM_AUDIOBOOK_MANIFEST)
            mediaTypes.add(MediaType.LCP_PROTECTED_AUDIOBOOK)
        }
        // Convert to string
        return mediaTypes.map { it.toString() }
    }

    fun getFloat(key: String, defValue: Float): Float {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        return prefs.getFloat(key, defValue)
    }

    fun getInt(key: String, defValue: Int): Int {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        return prefs.getInt(key, defValue)
    }


    fun getLong(key: String, defValue: Long): Long {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        return prefs.getLong(key, defValue)
    }

    /**
     * Reverses putObject by reading the stored string, decoding it from Base64 and deserializing
     * one object. A missing key or a stored empty string returns null, and any exception while
     * decoding or reading also yields null.
     */
    fun getObject(key: String): Any? {
        var `object`: Any? = null

        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

            val str = prefs.getString(key, "")

            if (str == "")
                return null

            val data = Base64.decode(str, Base64.DEFAULT)
            val byteStream = ByteArrayInputStream(data)
            val objectStream = ObjectInputStream(byteStream)
            `object` = objectStream.readObject()

        } catch (e: Exception) {
        }

        return `object`
    }


    fun getString(key: String, defValue: String): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        return prefs.getString(key, defValue)
    }

    /**
     * An absent key yields an empty set rather than null.
     */
    fun getStringSet(key: String): Set<String> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        return prefs.getStringSet(key, null) ?: setOf()
    }

    operator fun contains(key: String): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        return prefs.contains(key)
    }

    fun putFloat(key: String, value: Float) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        val editor = prefs.edit()

        editor.putFloat(key, value)
        editor.commit()
    }

    fun putInt(key: String, value: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        val editor = prefs.edit()

        editor.putInt(key, value)
        editor.commit()
    }

    fun putLong(key: String, value: Long) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        val editor = prefs.edit()

        editor.putLong(key, value)
        editor.commit()
    }

    /**
     * Only Serializable objects are stored, and for any other object the call does nothing. An
     * IOException during serialization is printed and nothing is written.
     */
    fun putObject(key: String, obj: Any) {
        if (obj is Serializable) {
            try {
                val byteStream = ByteArrayOutputStream()
                val objectStream = ObjectOutputStream(byteStream)
                objectStream.writeObject(obj)

                val data = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT)

                val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
                val editor = prefs.edit()
                editor.putString(key, data).commit()

            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    fun putString(key: String, value: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        val editor = prefs.edit()

        editor.putString(key, value)
        editor.commit()
    }

    /**
     * This setter uses apply() instead of commit(), so the call returns before the write reaches
     * disk.
     */
    fun putStringSet(key: String, strings: Set<String>) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        val editor = prefs.edit()
        editor.putStringSet(key, strings)
        editor.apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        val editor = prefs.edit()

        editor.putBoolean(key, value)
        editor.commit()
    }

    fun remove(key: String) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().remove(key).commit()

    }

    /**
     * Reads the current value, or defValue when the key is absent, then stores its negation and
     * returns it. For example, an absent key with defValue true stores and returns false.
     */
    fun toggleBoolean(key: String, defValue: Boolean): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        val value = !prefs.getBoolean(key, defValue)
        val editor = prefs.edit()

        editor.putBoolean(key, value)
        editor.commit()

        return value
    }

    companion object {

        /**
         * Created at most once, inside the lock in getInstance.
         */
        private var instance: AppPreferences? = null

        private var appContext: Context? = null

        fun getInstance(context: Context): AppPreferences {

            // Overwritten on every call, so the latest caller's context is used by all later reads
            // and writes. Taking applicationContext keeps a short-lived Activity from being
            // retained.
            AppPreferences.appContext = context.applicationContext

            // The outer check skips the lock once the instance exists. The inner check stops two
            // threads that both saw null from creating two instances.
            if (AppPreferences.instance == null) {
                synchronized(AppPreferences::class.java) {
                    if (AppPreferences.instance == null) {
                        AppPreferences.instance = AppPreferences()
                    }
                }
            }

            return AppPreferences.instance!!

        }
    }

}
