/*
 * Answers screen questions (pixel width and height, dp width, system bar heights, orientation,
 * tablet flag) from the application context held by a lazily created singleton. getInstance stores
 * that context on every call and each method reads it, so the object is usable only through
 * getInstance. getContentWidth combines the width, dp and action bar helpers into a content width
 * that narrows in steps as the screen gets wider.
 */
package com.lanredor.android.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import com.lanredor.android.R

class ScreenUtils private constructor() {
    /**
     * 获取屏幕 宽度
     *
     * @return 屏幕 宽度
     */
    fun getScreenWidth(): Int {
        val dm = DisplayMetrics()
        val wm = appContext!!
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(dm)

        val size = Point(dm.widthPixels, dm.heightPixels)
        return size.x
    }

    /**
     * 设置需要适配屏幕的宽度
     */
    fun getContentWidth(): Int {
        // -1 is never returned, because the four ranges below cover every dp width.
        var width = -1
        val screenWidthDp = getScreenWidthDp()

        // Each breakpoint step removes one more action bar height from both sides. Example: 1080
        // px at density 2.625 is 411 dp, which is below 960. With a 147 px action bar the result
        // is 1080 - 2 × 147 = 786 px.
        if (screenWidthDp < 960) {
            width = getScreenWidth() - 1 * getActionBarHeight() * 2
        } else if (screenWidthDp >= 960 && screenWidthDp < 1280) {
            width = getScreenWidth() - 2 * getActionBarHeight() * 2
        } else if (screenWidthDp >= 1280 && screenWidthDp < 1440) {
            width = getScreenWidth() - 3 * getActionBarHeight() * 2
        } else if (screenWidthDp >= 1440) {
            width = getScreenWidth() - 4 * getActionBarHeight() * 2
        }

        return width
    }

    /**
     * 以dp为单位获取屏幕宽度
     *
     * @return 屏幕宽度，dp单位
     */
    fun getScreenWidthDp(): Int {
        return pxToDp(getScreenWidth().toFloat())
    }

    /**
     * 获取屏幕 高度
     *
     * @return 屏幕 高度
     */
    fun getScreenHeight(): Int {
        val dm = DisplayMetrics()
        val wm = appContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(dm)

        val size = Point(dm.widthPixels, dm.heightPixels)
        return size.y
    }

    /**
     * 根据手机的分辨率dp 的单位 转成为px(像素)
     */
    fun dpToPx(dp: Int): Int {
        val dpAsFloat = dp.toFloat()
        val metrics = appContext!!.resources.displayMetrics
        // Adding 0.5 before truncation rounds non-negative results to the nearest pixel. For
        // example, 10 dp at density 2.625 is 26.25 px, which gives 26.
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpAsFloat, metrics) + 0.5).toInt()
    }

    /**
     * 将像素转换为dp
     */
    fun pxToDp(pxValue: Float): Int {
        val scale = appContext!!.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * Action Bar 的高度
     */
    fun getActionBarHeight(): Int {
        // Calculate ActionBar height
        var actionBarHeight = 0
        val tv = TypedValue()
        // When the theme does not resolve actionBarSize the height stays 0, and getContentWidth
        // then returns the full screen width.
        if (appContext!!.theme.resolveAttribute(
                android.R.attr.actionBarSize,
                tv, true
            )
        ) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                tv.data,
                appContext!!.resources.displayMetrics
            )
        }
        return actionBarHeight
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(): Int {
        var result = 0

        // getIdentifier returns 0 when the platform dimen is missing, so the result then stays 0.
        val resourceId = appContext!!.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = appContext!!.resources.getDimensionPixelSize(resourceId)
        }

        return result
    }

    /**
     * 获取虚拟功能键高度
     */
    fun getNavigationBarHeight(): Int {
        var result = 0

        val resources = appContext!!.resources

        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }

        return result
    }

    /**
     * 横竖屏
     */
    fun isLandscape(): Boolean =
        appContext!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** 是否是平板 */
    fun isTablet(): Boolean {
        return appContext!!.resources.getBoolean(R.bool.isTablet)
    }

    companion object {

        private var instance: ScreenUtils? = null

        private var appContext: Context? = null

        fun getInstance(context: Context): ScreenUtils {
            // Each call replaces the stored context with the caller's application context, so the
            // static field holds the application context rather than an activity.
            appContext = context.applicationContext
            // Double-checked creation: the outer check skips the lock once the instance exists,
            // and the inner check stops two threads that both saw null from each creating one.
            if (instance == null) {
                synchronized(ScreenUtils::class.java) {
                    if (instance == null) {
                        instance = ScreenUtils()
                    }
                }
            }
            return instance!!
        }
    }
}
