/*
 * A vertical LinearLayout that caps a text child at a line limit and shows an expand/collapse
 * control that animates the layout's height. After inflation it binds the children with ids
 * description and expand_collapse. Setting text flags a re-measure. The next onMeasure measures
 * the full text, records heights, shows the control only if the limit is exceeded, and applies the
 * limit. A click on either child flips the state and runs ExpandAnimation, which resizes the
 * layout and text and fades the text in. bindText and onClick read and write the state per
 * position in a shared SparseBooleanArray, so recycled rows keep it.
 */
package com.lanredor.android.widgets

import android.annotation.TargetApi
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseBooleanArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.lanredor.android.R

class ExpandableTextViewNew : LinearLayout, View.OnClickListener {

    companion object {

        private const val DEFAULT_MAX_LINES = 8
        private const val DEFAULT_ANIM_DURATION = 300
        private const val DEFAULT_ALPHA = 0.7f
        private val TAG: String = ExpandableTextViewNew::class.java.simpleName

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private fun setViewAlpha(view: View?, alpha: Float) {
            if (supportsAlphaAnimation()) {
                view!!.alpha = alpha
            } else {
                val alphaAnim = AlphaAnimation(alpha, alpha)
                alphaAnim.duration = 0
                alphaAnim.fillAfter = true
                view!!.startAnimation(alphaAnim)
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private fun getDrawableCompat(context: Context, @DrawableRes resId: Int): Drawable {
            val resources = context.resources
            return if (supportsLollipop()) {
                resources.getDrawable(resId, context.theme)
            } else {
                resources.getDrawable(resId)
            }
        }

        private fun computeTextHeight(textView: TextView): Int {
            // The top of line index lineCount is the bottom of the last line, so this gives the
            // full text height plus padding. It requires a layout, which exists only after
            // measuring.
            return textView.layout.getLineTop(textView.lineCount) + (textView.compoundPaddingTop + textView.compoundPaddingBottom)
        }

        private fun supportsAlphaAnimation(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
        }

        private fun supportsLollipop(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        }
    }

    interface OnExpandStateChangeListener {

        fun onExpandStateChanged(textView: TextView?, isExpanded: Boolean)
    }

    private var listener: OnExpandStateChangeListener? = null
    private var collapsedStatus: SparseBooleanArray? = null
    protected lateinit var mButton: View
    protected var mTv: TextView? = null
    private var collapsed = true
    private var collapseOffset = 0
    private var expandedHeight = 0
    private var collapsedHeight = 0
    private var maxCollapsedLines = 0
    /**
     * Set by text changes and cleared by onMeasure, so the costly double measure runs once per new
     * text.
     */
    private var needsMeasure = false
    private var position = 0
    private var animating = false
    private var animDuration = 0
    private var expandAlpha = 0f


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        readAttributes(attrs)
    }

    private fun bindViews() {
        mTv = findViewById<View>(R.id.description) as TextView
        mTv!!.setOnClickListener(this)

        mButton = findViewById(R.id.expand_collapse)
        mButton.setOnClickListener(this)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextViewNew)
        // The defaults apply when an attribute is absent.
        maxCollapsedLines =
            attributes.getInt(R.styleable.ExpandableTextViewNew_maxCollapsedLines,
                DEFAULT_MAX_LINES
            )
        animDuration =
            attributes.getInt(R.styleable.ExpandableTextViewNew_animDuration, DEFAULT_ANIM_DURATION)
        expandAlpha =
            attributes.getFloat(R.styleable.ExpandableTextViewNew_animAlphaStart, DEFAULT_ALPHA)
        attributes.recycle()
        orientation = VERTICAL
        // The view stays hidden until non-empty text arrives.
        visibility = GONE
    }

    fun getText(): CharSequence? {
        return if (mTv == null) "" else mTv?.text
    }

    override fun onClick(view: View) {
        // Without a visible control the text fits, so taps on the text do nothing.
        if (mButton.visibility != VISIBLE) {
            return
        }
        collapsed = !collapsed
        collapsedStatus?.put(position, collapsed)
        // While animating is true, onInterceptTouchEvent swallows touches meant for the children.
        animating = true
        var animation: Animation?
        if (collapsed) {
            // expandedHeight holds the layout height measured in the collapsed state. The other
            // branch grows the current height by the hidden text: layout 200, full text 400 and
            // text view 160 give 200 + 400 - 160 = 440.
            animation = ExpandAnimation(this, height, expandedHeight)
        } else {
            animation = ExpandAnimation(this, height, height + collapsedHeight - mTv!!.height)
        }
        animation?.fillAfter = true
        animation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                clearAnimation()
                animating = false
                listener?.onExpandStateChanged(mTv, !collapsed)
            }

            override fun onAnimationStart(animation: Animation) {
                setViewAlpha(mTv, expandAlpha)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        // Cancels any running animation so two height animations never run at once.
        clearAnimation()
        startAnimation(animation)
    }

    override fun onFinishInflate() {
        // The children must exist with these ids, or the cast or lookup fails.
        bindViews()
        super.onFinishInflate()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return animating
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (needsMeasure && visibility != GONE) {
            needsMeasure = false
            mButton.visibility = GONE
            // The limit is lifted first so lineCount and the recorded height reflect the full
            // text.
            mTv!!.maxLines = Int.MAX_VALUE
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            if (mTv!!.lineCount <= maxCollapsedLines) {
                return
            }
            // collapsedHeight receives the full, unclamped text height despite its name.
            collapsedHeight = computeTextHeight(mTv!!)
            if (collapsed) {
                mTv!!.maxLines = maxCollapsedLines
            }
            mButton.visibility = VISIBLE
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            if (collapsed) {
                // Posted because final heights are known only after layout. The offset is the room
                // used by everything except the text, so the animation can subtract it.
                mTv!!.post {
                    collapseOffset = height - mTv!!.height
                }
                expandedHeight = measuredHeight
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }


    /**
     * Unlike setText, this tolerates a missing text child.
     */
    fun setMText(text: CharSequence?) {
        needsMeasure = true
        mTv?.text = text
        visibility = if (TextUtils.isEmpty(text)) GONE else VISIBLE
    }

    fun setOnExpandStateChangeListener(listener: OnExpandStateChangeListener?) {
        this.listener = listener
    }

    override fun setOrientation(orientation: Int) {
        if (LinearLayout.HORIZONTAL == orientation) {
            throw IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.")
        }
        super.setOrientation(orientation)
    }

    fun setText(text: CharSequence?) {
        needsMeasure = true
        // Throws if called before inflation has bound the text view.
        mTv!!.text = text
        visibility = if (TextUtils.isEmpty(text)) GONE else VISIBLE
    }

    fun bindText(
        text: CharSequence?,
        collapsedStatus: SparseBooleanArray,
        position: Int
    ) {
        this.collapsedStatus = collapsedStatus
        this.position = position
        // A position with no saved entry counts as collapsed.
        val isCollapsed = collapsedStatus[position, true]
        clearAnimation()
        collapsed = isCollapsed
        setMText(text)
        // Drops the fixed height left by a previous animation so the recycled row wraps its new
        // text.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        requestLayout()
    }

    inner class ExpandAnimation(private val targetView: View, private val startHeight: Int, private val endHeight: Int) : Animation(){

        init {
            duration = animDuration.toLong()
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // Linear height step. For example, from 200 to 440 at time 0.5 this gives 320, and
            // with collapseOffset 40 the text gets a max height of 280.
            val newHeight = (startHeight + (endHeight - startHeight) * interpolatedTime).toInt()
            mTv!!.maxHeight = newHeight - collapseOffset
            if (expandAlpha != 1f) {
                // Alpha rises from expandAlpha to 1: a start of 0.7 reaches 0.85 halfway.
                setViewAlpha(mTv, expandAlpha + interpolatedTime * (1f - expandAlpha))
            }
            targetView.layoutParams.height = newHeight
            targetView.requestLayout()
        }

        override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
            super.initialize(width, height, parentWidth, parentHeight)
        }

        override fun willChangeBounds(): Boolean {
            return true
        }

    }


}
