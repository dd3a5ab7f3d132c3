/*
 * Builds this fragment's dialog in one of two forms, chosen by ScreenUtils.isTablet. Phones get a
 * BottomSheetDialog whose sheet is stretched to full height and driven by a BottomSheetBehavior.
 * Tablets get a plain Dialog sized to a fixed dp width. mBehavior is assigned only when the phone
 * dialog is shown, and onBehaviorReady follows at once, so subclasses should reach the behavior
 * through behaviorOrNull or from that callback. Both forms pass a back-key release to
 * onDismissRequested. On phones, sheet state changes go to onSlideStateChanged and swap the
 * background.
 */
package com.lanredor.android.widgets

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanredor.android.R
import com.lanredor.android.ui.base.BaseBottomSheetFragment
import com.lanredor.android.utils.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import mvp.base.presenter.BasePresenterImpl

abstract class BottomSheetDialogBase<T : BasePresenterImpl<*>> : BaseBottomSheetFragment<T>() {

    /**
     * Reading this before the phone dialog's show listener runs, or at any time on a tablet,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mBehavior: BottomSheetBehavior<FrameLayout>

    fun behaviorOrNull(): BottomSheetBehavior<FrameLayout>? {
        return if (this::mBehavior.isInitialized) mBehavior else null
    }

    abstract fun onDismissRequested()

    abstract fun onSlideStateChanged(bottomSheet: View, newState: Int)

    abstract fun onBehaviorReady()

    protected val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // requireContext throws if the fragment is detached when a state change arrives.
            if (!ScreenUtils.getInstance(requireContext()).isTablet()) {
                onSlideStateChanged(bottomSheet, newState)
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // When expanded, the sheet fills the screen and takes the full-screen
                    // background, and any other state returns it to the regular one.
                    bottomSheet.setBackgroundResource(R.drawable.bg_bottom_sheet_dialog_fragment_full_screen)
                } else {
                    bottomSheet.setBackgroundResource(R.drawable.bg_bottom_sheet_dialog_fragment)
                }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (!ScreenUtils.getInstance(requireContext()).isTablet()) {
            val dialog = BottomSheetDialog(requireContext(), theme)
            dialog.setOnShowListener { dialog1 ->
                val d = dialog1 as BottomSheetDialog
                // This runs on show, because the sheet container view is looked up inside the
                // dialog's own layout.
                val layout: FrameLayout? =
                    d.findViewById(R.id.design_bottom_sheet)
                if (layout != null) {
                    // A MATCH_PARENT height lets the expanded state reach the whole screen, while
                    // the sheet opens collapsed.
                    layout.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                    mBehavior = BottomSheetBehavior.from(layout)
                    mBehavior.addBottomSheetCallback(bottomSheetCallback)
                    mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

                    // This runs only after mBehavior is set and the callback is attached, so
                    // subclasses may adjust the behavior here.
                    onBehaviorReady()
                }
            }
            // Returning false keeps the dialog's default back handling, so onDismissRequested is
            // only notified, once per press on key up.
            dialog.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    onDismissRequested()
                }
                false
            }

            return dialog
        } else {
            val dialog = Dialog(requireContext(), theme)
            dialog.setOnShowListener { dialog1 ->
                val d = dialog1 as Dialog
                // This uses the fragment's nullable context, so the width is left unchanged if the
                // fragment has been detached by show time.
                val context = context
                if (context != null) {
                    val window = d.window
                    // The width in dp comes from an integer resource, converted to pixels by
                    // ScreenUtils, and the height wraps the content.
                    window?.setLayout(ScreenUtils.getInstance(context).dpToPx(resources.getInteger(R.integer.dialogWidthTablet)), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
            dialog.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    onDismissRequested()
                }
                false
            }
            return dialog
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open override fun getTheme(): Int {
        // Both dialog forms use this theme, and a subclass can override it.
        return R.style.BottomSheetDialogTheme
    }

}
