/*
 * A FrameLayout that stacks loading, empty and error views and shows one of them according to the
 * integer state. It inflates the subclass's content layout only the first time the state reaches
 * content. Setting state changes nothing by itself: the caller must call updateViewVisibility
 * afterwards. Tapping the error view switches to the second loading state and then calls
 * onRetryClicked.
 */
package com.lanredor.android.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanredor.android.R

abstract class LoadingPage(
    val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {

    /**
     * Each of these stays null until initViews inflates it.
     */
    private var loadingView: View? = null
    private var errorView: View? = null
    private var emptyView: View? = null
    var contentView: View? = null

    // 1002 and 1003: loading, 1004: error, 1005: empty, 1006: content
    var state: Int = 1002

    private fun inflateEmptyView(): View {
        // The root is null, so the size comes from the params passed to addView.
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_state_empty, null)
        return emptyView!!
    }

    private fun inflateErrorView(): View {
        errorView = LayoutInflater.from(mContext).inflate(R.layout.layout_state_error, null)
        errorView!!.setOnClickListener {
            // State and visibility change before onRetryClicked, so the subclass starts from a
            // loading screen and may set a new state.
            state = 1003
            updateViewVisibility()
            onRetryClicked()
        }
        return errorView!!
    }

    private fun inflateLoadingView(): View {
        loadingView = LayoutInflater.from(mContext).inflate(R.layout.layout_state_loading, null)
        return loadingView!!
    }

    init {
        // state already holds 1002 here, so updateViewVisibility does not reach getLayoutId while
        // the subclass is still being constructed.
        initViews()
    }

    /**
     * The null checks make repeat calls add no duplicate views, so a later call only refreshes
     * visibility.
     */
    fun initViews() {
        if (loadingView == null) {
            addView(inflateLoadingView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        if (emptyView == null) {
            addView(inflateEmptyView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        if (errorView == null) {
            addView(inflateErrorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        updateViewVisibility()
    }

    fun updateViewVisibility() {
        loadingView?.apply {
            // A value outside 1002 to 1006 hides every child. For example, state 7 leaves all
            // views GONE.
            if (state == 1002 || state == 1003)
                visibility = VISIBLE
            else
                visibility = GONE

            if (state == 1005 || state == 1004 || state == 1006) {
                visibility = GONE
            }
        }

        emptyView?.visibility =  if (state == 1005) VISIBLE else GONE
        errorView?.visibility = if (state == 1004) VISIBLE else GONE

        if (state == 1006) {
            // The content view is inflated and added once, and onLayoutInflated runs once, after
            // addView. Later visits to 1006 only show the view again.
            if (contentView == null) {
                contentView = LayoutInflater.from(mContext).inflate(getLayoutId(), null)
                addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                onLayoutInflated()
            }
            contentView!!.visibility = VISIBLE
        } else {
            contentView?.visibility = View.GONE
        }
    }

    abstract fun getLayoutId(): Int

    abstract fun onLayoutInflated()

    abstract fun onRetryClicked()

}
