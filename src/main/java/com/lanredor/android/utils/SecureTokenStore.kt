/*
 * Keeps four kinds of per-account values (access token, refresh token, username and password) in
 * SecurePreferences. Each value is stored under a key formed from a fixed prefix plus the caller's
 * id. Callers get the singleton through getInstance, which also stores the application context
 * that every method passes to SecurePreferences. Each operation catches and prints any exception
 * instead of throwing: saves fail silently, reads return null and removals return false.
 */
package com.lanredor.android.utils

import android.content.Context
import de.adorsys.android.securestoragelibrary.SecurePreferences

/**
 * 安全令牌存储单元
 *
 *
 * 使用android应用私密私密存储空间安全存储令牌数据
 */
class SecureTokenStore private constructor (){

    /**
     * The prefixes keep the four kinds apart for one id. For example, id "7" maps to
     * key_access_token_7, key_refresh_token_7, key_username_7 and key_password_7.
     */
    private val accessTokenPrefix = "key_access_token_"
    private val refreshTokenPrefix = "key_refresh_token_"
    private val usernamePrefix = "key_username_"
    private val passwordPrefix = "key_password_"

    /**
     * Saves access token.
     *
     * @param accessToken the access token
     */
    fun saveAccessToken(id: String,accessToken:String) {
        // A failed write is only printed, so the caller cannot tell that the value was not stored.
        try {
            SecurePreferences.setValue(appContext!!, accessTokenPrefix+id, accessToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Saves refresh token.
     *
     * @param refreshToken the refresh token
     */
    fun saveRefreshToken(id: String,refreshToken: String) {
        try {
            SecurePreferences.setValue(appContext!!, refreshTokenPrefix+id, refreshToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun saveUsername(id: String,username: String) {
        try {
            SecurePreferences.setValue(appContext!!, usernamePrefix+id, username)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun savePassword(id: String,password: String) {
        try {
            SecurePreferences.setValue(appContext!!, passwordPrefix+id, password)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Gets access token.
     *
     * @return the access token
     */
    fun getAccessToken(id: String): String? {
        var accessToken: String? = null

        // The null default means a missing key and a failed read both return null, so callers
        // cannot tell them apart.
        try {
            accessToken = SecurePreferences.getStringValue(appContext!!, accessTokenPrefix+id, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return accessToken
    }

    /**
     * Gets refresh token.
     *
     * @return the refresh token
     */
    fun getRefreshToken(id: String): String? {
        var refreshToken: String? = null

        try {
            refreshToken = SecurePreferences.getStringValue(appContext!!, refreshTokenPrefix+id, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return refreshToken
    }

    /**
     * Username and password reads follow the same rule as the token reads: null on a missing key
     * or on any error.
     */
    fun getUsername(id: String): String? {
        var username: String? = null

        try {
            username = SecurePreferences.getStringValue(appContext!!, usernamePrefix+id, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return username
    }

    fun getPassword(id: String): String? {
        var password: String? = null

        try {
            password = SecurePreferences.getStringValue(appContext!!, passwordPrefix+id, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return password
    }

    /**
     * @return If access token was removed.
     */
    fun removeAccessToken(id: String): Boolean {
        // Returns true whenever removeValue completes without throwing, and false only after a
        // caught exception.
        try {
            SecurePreferences.removeValue(appContext!!, accessTokenPrefix+id)
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    /**
     * @return If refresh token was removed.
     */
    fun removeRefreshToken(id: String): Boolean {
        try {
            SecurePreferences.removeValue(appContext!!, refreshTokenPrefix+id)
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    /**
     * Removing one kind for an id leaves the other three stored, so each must be removed
     * separately.
     */
    fun removeUsername(id: String): Boolean {
        try {
            SecurePreferences.removeValue(appContext!!, usernamePrefix+id)
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    fun removePassword(id: String): Boolean {
        try {
            SecurePreferences.removeValue(appContext!!, passwordPrefix+id)
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }
    companion object {

        /**
         * The singleton instance.
         */
        private var instance: SecureTokenStore? = null

        /**
         * The singleton App Context.
         */
        private var appContext: Context? = null

        fun getInstance(context: Context): SecureTokenStore {
            // Every call overwrites the shared context with the caller's application context
            // before returning the same instance.
            appContext = context.applicationContext
            // Double-checked creation under the class lock yields one instance even when threads
            // race on the first call.
            if (instance == null) {
                synchronized(SecureTokenStore::class.java) {
                    if (instance == null) {
                        instance = SecureTokenStore()
                    }
                }
            }
            return instance!!
        }
    }


}
