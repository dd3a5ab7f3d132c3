package com.lanredor.android.utils.flowstate

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.extensions.toList
import org.readium.r2.shared.extensions.toMap
import java.util.Date
import timber.log.Timber

/**
 * Stores onboarding progress in a private SharedPreferences file named after the package.
 */
class OnboardingPreferences(val context: Context) {

    /*
     * Constants
     */

    companion object {

        /** Intro  */
        private const val KEY_INTRO = "intro"

        /** AddCatalog dismissed  */
        private const val KEY_ADD_CATALOG = "addCatalog"

        /** AddPublication dismissed  */
        private const val KEY_ADD_PUBLICATIONS = "addPublications"

        /** Agreements  */
        private const val KEY_AGREEMENTS = "agreements"

        /** Logins  */
        private const val KEY_LOGINS = "logins"
    }

    /*
     * props
     */

    /** Shared preferences to store the onboarding flow state. */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + ".ONBOARDING_PREFERENCES", Context.MODE_PRIVATE)

    /** Read the agreements as a map, as key the link URL, and value the acceptance date. */
    private val agreements: Map<String, Date>
        get() = try {
            // A missing key reads as an empty object.
            val json = JSONObject(preferences.getString(KEY_AGREEMENTS, null) ?: "{}").toMap()
            // A value that is not a Long becomes Date(0); callers only check whether the key is
            // present.
            json.map { (k, v) -> k to Date(v as? Long ?: 0) }.toMap()
        } catch (e: Exception) {
            // Unparseable JSON reads as no agreements.
            null
        } ?: emptyMap()

    /** Read the logins as a set of identifiers */
    private val logins: Set<String>
        get() = try {
            val json = JSONArray(preferences.getString(KEY_LOGINS, null) ?: "[]").toList()
            // Non-string entries are dropped and duplicates collapse into one.
            json.filterIsInstance<String>().toSet()
        } catch (e: Exception) {
            // Unparseable JSON reads as no logins.
            null
        } ?: emptySet()

    /*
     * Savers
     */

    /** Save the agreements map to disk. */
    private fun saveAgreements(agreements: Map<String, Date>) {
        with(preferences.edit()) {
            try {
                // Dates are stored as milliseconds, the form the agreements getter reads back.
                val map = agreements.mapValues { (_, v) -> v.time }
                putString(KEY_AGREEMENTS, JSONObject(map).toString())
            } catch (e: Exception) {
                Timber.e(e)
            }
            // apply() updates memory at once and writes to disk in the background; if putString
            // threw, the stored value stays as it was.
            apply()
        }
    }

    /** Save the logins set to disk. */
    private fun saveLogins(logins: Set<String>) {
        with(preferences.edit()) {
            try {
                putString(KEY_LOGINS, JSONArray(logins).toString())
            } catch (e: Exception) {
                Timber.e(e)
            }
            apply()
        }
    }

    /*
     * Mutations
     */

    /** Marks the agreement with the given [url] as done. */
    fun markAgreementAccepted(url: String) {
        // The whole map is reloaded and rewritten; accepting a url again replaces its date with
        // now.
        val agreements = agreements.toMutableMap()
        agreements[url] = Date()
        saveAgreements(agreements)
    }

    /** Marks the login with the given [identifier] as done. */
    fun addLogin(identifier: String) {
        // The whole set is reloaded and rewritten; an identifier already present leaves it
        // unchanged.
        val logins = logins.toMutableSet()
        logins.add(identifier)
        saveLogins(logins)
    }

    /** Checks if the onboarding intro has been dismissed. */
    val isIntroDone: Boolean
        get() = preferences.getBoolean(KEY_INTRO, false)

    /** Checks if the onboarding add catalog step has been dismissed. */
    val isAddCatalogDismissed: Boolean
        get() = preferences.getBoolean(KEY_ADD_CATALOG, false)

    /** Checks if the onboarding add publications step has been dismissed. */
    val isAddPublicationsDismissed: Boolean
        get() = preferences.getBoolean(KEY_ADD_PUBLICATIONS, false)

    /** Checks whether the agreement with the given [url] is accepted. */
    fun isAgreementAccepted(url: String): Boolean =
        agreements.containsKey(url)

    /** Checks whether the login is already performed. */
    fun isLoginSaved(identifier: String): Boolean =
        logins.contains(identifier)

    /*
     * Reset
     */

    /** Resets everything to default values. */
    fun clear() {
        with(preferences.edit()) {
            // Removes every key in this file, including agreements and logins.
            clear()
            apply()
        }
    }

    /** Sets whether the onboarding intro has been dismissed. */
    fun setIntroDone(value: Boolean) {
        with(preferences.edit()) {
            putBoolean(KEY_INTRO, value)
            apply()
        }
    }

    /** Sets whether the onboarding add catalog step has been dismissed. */
    fun setAddCatalogDismissed(value: Boolean) {
        with(preferences.edit()) {
            putBoolean(KEY_ADD_CATALOG, value)
            apply()
        }
    }

    /** Sets whether the onboarding add publications step has been dismissed. */
    fun setAddPublicationsDismissed(value: Boolean) {
        with(preferences.edit()) {
            putBoolean(KEY_ADD_PUBLICATIONS, value)
            apply()
        }
    }
}
