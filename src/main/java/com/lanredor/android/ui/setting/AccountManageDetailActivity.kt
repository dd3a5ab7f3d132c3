/*
 * Shows one Authentication handed over in the launching intent and lets the user remove it or drop
 * its stored credentials. start() puts the object under a shared extra key, initData() reads it
 * back before initViews() uses it, so that order must hold. Removal and shelf loading run the
 * presenter on a private two-thread pool, and the presenter answers through the view callbacks
 * below. Disconnect runs on the main thread, deletes saved credentials and posts a bookshelf
 * refresh event.
 */
package com.lanredor.android.ui.setting

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.lanredor.android.R
import com.lanredor.android.bean.event.AuthenticationDeletedEvent
import com.lanredor.android.binding.ActivityAccountManageDetailBinding
import com.lanredor.android.bean.event.BookshelfRefreshEvent
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.presenter.AuthenticationContract
import com.lanredor.android.presenter.impl.AuthenticationPresenterImpl
import com.lanredor.android.ui.base.BaseToolbarActivity
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import com.lanredor.android.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import org.greenrobot.eventbus.EventBus
import org.readium.r2.shared.opds.ParseData
import kotlin.coroutines.CoroutineContext

/**
 * Screen for one Authentication. Plain launch calls run on the main thread through
 * coroutineContext; presenter work goes to backgroundDispatcher.
 */
class AccountManageDetailActivity : BaseToolbarActivity<AuthenticationPresenterImpl>(),
        AuthenticationContract.AuthenticationView, CoroutineScope {
    /**
     * Set in initData and read by initViews and the click handlers; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAuthentication: Authentication
    /**
     * Pool owned by this activity and closed in onDestroy, so any launch on it after that fails.
     */
    val backgroundDispatcher = newFixedThreadPoolContext(2, "bg")

    private val authHelper: AuthenticationCredentialsDao by lazy { AuthenticationCredentialsDao(this) }
    /**
     * Binds to the first child of the content frame, so it only works once the layout sits there;
     * lazy delays the lookup until initViews first uses it.
     */
    private val binding by lazy { ActivityAccountManageDetailBinding.bind(findViewById<FrameLayout>(R.id.content).getChildAt(0)) }

    companion object {
        /**
         * start writes and initData reads under this same key, so the extra written is the one
         * found.
         */
        private val EXTRA_AUTHENTICATION_KEY = "data"

        fun getExtraKey(): String {
            return EXTRA_AUTHENTICATION_KEY
        }

        fun start(context: Context, authentication: Authentication) {
            val intent = Intent(context, AccountManageDetailActivity::class.java)
            intent.putExtra(getExtraKey(), authentication)
            context.startActivity(intent)
        }
    }


    override fun getContentLayout(): Int = R.layout.activity_account_manage_detail

    /**
     * Plain launch calls run on the UI thread, which the visibility changes in the handlers need.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun onDestroy() {
        super.onDestroy()
        backgroundDispatcher.close()
    }


    override fun onAuthenticationSelected(authentication: Authentication) {
    }

    /**
     * Posts the deletion event with true, then closes this screen, since its Authentication is
     * gone.
     */
    override fun onAuthenticationDeleted(authentication: Authentication) {
        EventBus.getDefault().post(AuthenticationDeletedEvent(true))
        finish()
    }

    override fun initData() {
        presenter = AuthenticationPresenterImpl()
        // Throws if the extra is absent, because a null result cannot be cast to the non-null
        // type.
        mAuthentication = intent.getSerializableExtra(getExtraKey()) as Authentication
    }

    override fun initViews() {
        super.initViews()
        setTitle(mAuthentication.title)
        binding.titleText.text = mAuthentication.title
        binding.removeText.setOnClickListener {
            // Deletion runs off the main thread; its outcome returns through
            // onAuthenticationDeleted or showDeleteError.
            launch(backgroundDispatcher) {
                presenter.deleteAuthentication(
                    this@AccountManageDetailActivity,
                    mAuthentication
                )
            }
        }

        binding.disconnectLayout.setOnClickListener {
            // After deleting the credentials the row is hidden, so the same disconnect cannot be
            // tapped twice.
            launch {
                authHelper.delete(mAuthentication.identifier)
                EventBus.getDefault().post(BookshelfRefreshEvent())
                setDisconnectVisible(false)
            }
        }
        // The disconnect row and its divider start visible only when isAuthenticated returns true.
        launch {

            val isAuthenticated=mAuthentication.isAuthenticated(this@AccountManageDetailActivity)

            setDisconnectVisible(isAuthenticated)

        }
        // The readonly check comes second, so with both flags set the remove button ends hidden;
        // with neither set it keeps the layout's default.
        if (mAuthentication.permissions.canDelete) {
            Logger.logInfo("mAuthentication.canRemove===")
            setRemoveVisible(true)
        }
        if (mAuthentication.permissions.isReadonly) {
            Logger.logInfo("mAuthentication.isReadonly===")
            setRemoveVisible(false)
        }

    }

    /**
     * Row and divider always change together; GONE also frees their layout space.
     */
    private fun setDisconnectVisible(visible: Boolean) {
        if (visible) {
            binding.disconnectLayout.visibility = View.VISIBLE
            binding.disconnectLine.visibility = View.VISIBLE
        } else {
            binding.disconnectLayout.visibility = View.GONE
            binding.disconnectLine.visibility = View.GONE
        }
    }

    private fun setRemoveVisible(visible: Boolean) {
        if (visible) {
            binding.removeText.visibility = View.VISIBLE
        } else {
            binding.removeText.visibility = View.GONE
        }
    }


    override fun showDeleteError() {
    }

    override fun showEmptyState() {
    }

    override fun hideProgress() {
    }

    override fun showProgress() {
    }

    override fun showShelfFeed(feed: ParseData?, moreUrl: String, title: String) {
        // This callback can arrive from backgroundDispatcher via showErrorState, so view changes
        // are posted to the UI thread.
        runOnUiThread {
            binding.bookshelfLayout.visibility = View.VISIBLE
            binding.bookshelfLine.visibility = View.VISIBLE
            binding.bookshelfLayout.setOnClickListener {
                OPDSActivity.start(context, moreUrl, null)
            }
        }

    }

    override fun showErrorState() {
        // After setting the state, shelf books are requested off the main thread; results come
        // back through showShelfFeed or showShelfError.
        setState(1006)
        launch(backgroundDispatcher) {
            presenter.getBookShelfBooks(
                this@AccountManageDetailActivity,
                mAuthentication
            )
        }
    }


    override fun showShelfError() {
    }


}
