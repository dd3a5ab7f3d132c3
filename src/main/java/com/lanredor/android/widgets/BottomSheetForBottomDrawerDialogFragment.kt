/*
 * Shows the app's navigation menu as a bottom-sheet dialog. On phones it is a BottomSheetDialog
 * that opens expanded with a peek height of half the screen; on tablets it is a plain Dialog with
 * a fixed width. initViews shows or hides menu entries based on branding links, a feature flag and
 * a database count of authentications. onNavigationItemSelected opens an activity or a custom tab,
 * or forwards the import request, then dismisses. A host that implements Listener is captured in
 * onAttach, told when the sheet is dismissed, and released in onDetach.
 */
package com.lanredor.android.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.book.presenter.BottomSheetPresenter
import app.book.mvp.base.callback.BottomSheetCallback
import com.lanredor.android.R
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.base.BaseBottomSheetFragment
import com.lanredor.android.ui.setting.AccountManageActivity
import com.lanredor.android.ui.setting.PreferencesActivity
import com.lanredor.android.utils.CustomTabLauncher
import com.lanredor.android.utils.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import org.readium.r2.shared.publication.firstWithRel

open class BottomSheetForBottomDrawerDialogFragment : BaseBottomSheetFragment<BottomSheetPresenter>(),
    BottomSheetCallback,
    NavigationView.OnNavigationItemSelectedListener, CoroutineScope {

    /**
     * Assigned only in the phone dialog's show listener, so on the tablet path it stays
     * uninitialized and must not be read there.
     */
    lateinit var mBehavior: BottomSheetBehavior<FrameLayout>
    /**
     * Non-null only while attached to a host implementing Listener; every use goes through a safe
     * call, so without such a host the callbacks are skipped.
     */
    var listener: Listener? = null
    val backgroundDispatcher = newFixedThreadPoolContext(2, "bg")
    /**
     * Coroutines started with launch in this fragment run on the main thread, so their blocks may
     * touch views directly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
    /**
     * Lazy, so requireContext is first called on first use, after the fragment is attached, rather
     * than at construction.
     */
    private val brandingConfig: BrandingConfig by lazy { BrandingConfig.get(requireContext()) }

    override val layoutResId: Int get() {
       return R.layout.bottom_sheet_dialog_bottom_drawer
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun initData() {
        presenter = BottomSheetPresenter()
    }

    override fun loadData() {
        setState(1006)
    }

    override fun initViews() {
        requireView().findViewById<NavigationView>(R.id.nav_view)
            .setNavigationItemSelectedListener(this)

        // The terms, privacy and help entries show only when a link with the matching rel exists
        // and is non-empty. The settings entry is always hidden, and file import follows the
        // branding feature flag.
        requireView().findViewById<NavigationView>(R.id.nav_view).menu.let { menu ->
            print(termsOfServiceLink?.isNotEmpty())

            menu.findItem(R.id.menu_terms_of_use).isVisible = !termsOfServiceLink.isNullOrEmpty()
            menu.findItem(R.id.menu_privacy_policy).isVisible = !privacyPolicyLink.isNullOrEmpty()
            menu.findItem(R.id.menu_help).isVisible = !helpLink.isNullOrEmpty()
            menu.findItem(R.id.menu_setting).isVisible = false
            menu.findItem(R.id.menu_file).isVisible = brandingConfig.features.settings.importFiles
            // Manage accounts is visible only when at least one authentication row exists, and a
            // null count counts as 0: a count of 0 hides it, a count of 2 shows it.
            launch {
                menu.findItem(R.id.menu_manage_accounts).isVisible =
                    ((CantookDatabase.getDatabase(requireActivity()).authenticationDao().count() ?: 0) > 0)
            }
        }
    }

    /**
     * Returns true for every id, so the selection is always consumed; ids not listed here do
     * nothing and leave the sheet open.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_manage_accounts -> {
                AccountManageActivity.start(requireActivity())
                dismiss()
            }
            // Import is delegated to the host; if no Listener is attached nothing is requested,
            // but the sheet still closes.
            R.id.menu_file -> {
                listener?.onImportRequested()
                dismiss()
            }
            R.id.menu_preferences -> {
                PreferencesActivity.start(requireContext())
                dismiss()
            }
            R.id.menu_help -> {
                dismiss()
                CustomTabLauncher.openCustomTab(helpLink, requireContext())
            }
            R.id.menu_setting -> {
                dismiss()
            }
            R.id.menu_privacy_policy -> {
                dismiss()
                CustomTabLauncher.openCustomTab(privacyPolicyLink, requireContext())
            }
            R.id.menu_terms_of_use -> {
                dismiss()
                CustomTabLauncher.openCustomTab(termsOfServiceLink, requireContext())
            }
        }
        return true
    }

    /**
     * Looked up on each access by rel in the branding links; null when no link carries that rel.
     */
    val helpLink: String?
        get() = brandingConfig.links.firstWithRel("help")?.href

    val privacyPolicyLink: String?
        get() = brandingConfig.links.firstWithRel("privacy-policy")?.href

    val termsOfServiceLink: String?
        get() = brandingConfig.links.firstWithRel("terms-of-service")?.href

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Listener) {
            listener = context
        }
    }

    /**
     * The device class picks the dialog type, which in turn decides whether a bottom-sheet
     * behavior exists at all.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return if (!ScreenUtils.getInstance(requireContext()).isTablet()) {
            // Phone layout
            val dialog = BottomSheetDialog(
                requireContext(), theme
            )

            // The design_bottom_sheet container is looked up once the dialog is shown, since the
            // lookup needs the dialog's views.
            dialog.setOnShowListener {
                val bottomSheet =
                    dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    // WRAP_CONTENT lets the sheet size itself to the menu instead of a fixed
                    // height.
                    val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
                    val bottomSheetLayoutParams = bottomSheet.layoutParams
                    bottomSheetLayoutParams?.height = height
                    mBehavior = BottomSheetBehavior.from(bottomSheet)
                    mBehavior.addBottomSheetCallback(bottomSheetCallback)
                    // The sheet opens fully expanded; the half-screen peek height set next only
                    // applies once it collapses.
                    mBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    setHalfPeekHeight()
                }
            }
            dialog
        } else {
            // Tablet layout
            val dialog =
                Dialog(requireContext(), theme)
            dialog.setOnShowListener {
                val window = dialog.window
                if (window != null) {
                    // The width comes from an integer resource in dp, converted to pixels; the
                    // height wraps the content.
                    val size =
                        ScreenUtils.getInstance(requireActivity())
                            .dpToPx(resources.getInteger(R.integer.dialogWidthTablet))
                    window.setLayout(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
            dialog
        }
    }

    /**
     * Only on phones does reaching STATE_HIDDEN dismiss the fragment, so swiping the sheet away
     * closes it cleanly.
     */
    protected val bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (!ScreenUtils.getInstance(requireContext()).isTablet()) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        }

    /**
     * Releasing the host here means a later dismissal no longer calls into a detached activity.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Runs after every dismissal, including the dismiss calls in onNavigationItemSelected, so the
     * host hears about each close while it is still attached.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onSheetDismissed()
    }

    /**
     * The peek height is half the screen height using integer division, so a 2001 px screen gives
     * 1000.
     */
    fun setHalfPeekHeight() {
        if (mBehavior != null) {
            mBehavior.setPeekHeight(
                ScreenUtils.getInstance(requireActivity()).getScreenHeight() / 2
            )
        }
    }

    companion object {

        /**
         * Takes no arguments, because all menu content comes from branding config and the
         * database.
         */
        fun newInstance(): BottomSheetForBottomDrawerDialogFragment {
            return BottomSheetForBottomDrawerDialogFragment()
        }

        /**
         * Implemented by the hosting context to handle file imports and to learn when the sheet
         * closes.
         */
        interface Listener {
            fun onImportRequested()
            fun onSheetDismissed()
        }
    }
}
