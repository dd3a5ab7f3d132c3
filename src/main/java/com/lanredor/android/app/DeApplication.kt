/*
 * Tracks live activities through its own lifecycle callbacks: creation and resume move an activity
 * to the end of the list, destruction drops it, and currentActivity reads the last entry. onCreate
 * publishes the instance first, then initializes Firebase, registers the callbacks before any
 * activity can be created, applies the saved theme and starts the server.
 */
package com.lanredor.android.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.google.firebase.FirebaseApp
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.ThemeUtils

/**
 * Keeps the open activities, most recently created or resumed last, applies the stored theme and
 * starts the local publication server the readers need.
 */
class DeApplication : Application(), Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    /**
     * Null when no activity is listed or when the last one is not a FragmentActivity.
     */
    val currentActivity: FragmentActivity?
        get() = activities.lastOrNull() as? FragmentActivity

    override fun onCreate() {
        super.onCreate()
        instance = this
        FirebaseApp.initializeApp(this)
        registerActivityLifecycleCallbacks(this)
        AppPreferences.getInstance(this).getString(AppKeys.themePreference, ThemeUtils.THEME_DEFAULT)?.let { ThemeUtils.applyTheme(it) }
        BookOpenUtilities.getInstance(this).startServer(this)
    }

    /**
     * Removing before adding keeps each activity listed once; for example, list [A, B] with A
     * resumed becomes [B, A].
     */
    fun addActivity(activity: Activity) {
        activities.remove(activity)
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = addActivity(activity)

    override fun onActivityResumed(activity: Activity) = addActivity(activity)

    override fun onActivityDestroyed(activity: Activity) = removeActivity(activity)

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        /**
         * Reading it before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: DeApplication
            private set
    }
}
