/*
 * Extensions that fetch the Application from an activity, fragment, service or view.
 */
package app.ext.android

import android.app.Activity
import android.app.Application
import android.app.Fragment
import android.app.Service
import android.view.View

fun Activity.activityApplication(): Application = application

fun Fragment.fragmentApplication(): Application = activity.application

fun Service.serviceApplication(): Application = application

fun View.viewApplication() = context.applicationContext as Application

/**
 * The !! throws when the fragment is not attached to an activity.
 */
fun androidx.fragment.app.Fragment.supportFragmentApplication(): Application = activity!!.application
