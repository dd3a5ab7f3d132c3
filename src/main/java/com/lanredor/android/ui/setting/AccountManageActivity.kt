/*
 * Lists the stored Authentication records in a RecyclerView and opens a detail screen when one is
 * tapped. The presenter is created in initData. Loading starts in showErrorState, which sets state
 * 1006 and observes the presenter's authentication stream as LiveData tied to this activity's
 * lifecycle, refreshing the adapter on each emission. Coroutines launched from this scope run on
 * the main dispatcher.
 */
package com.lanredor.android.ui.setting

import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.presenter.AuthenticationContract
import com.lanredor.android.presenter.impl.AuthenticationPresenterImpl
import com.lanredor.android.ui.base.BaseToolbarActivity
import com.lanredor.android.ui.base2.ViewBinderListAdapter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.newFixedThreadPoolContext
import org.readium.r2.shared.opds.ParseData

class AccountManageActivity : BaseToolbarActivity<AuthenticationPresenterImpl>(), AuthenticationContract.AuthenticationView, CoroutineScope {
    override fun getContentLayout(): Int = R.layout.activity_account_manage
    /**
     * A dispatcher backed by a two-thread pool named "bg", separate from coroutineContext.
     */
    val backgroundContext = newFixedThreadPoolContext(2, "bg")
    private val adapter = ViewBinderListAdapter(AccountManageAdapter(AuthenticationClickListener()))
    override fun initData() {
        presenter = AuthenticationPresenterImpl()
    }
    /**
     * Shared backing list that is handed to the adapter on every emission.
     */
    var authentications = mutableListOf<Authentication>()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
    override fun initViews() {
        super.initViews()
        setTitle(getString(R.string.account_management))
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@AccountManageActivity.context)
            itemAnimator = DefaultItemAnimator()
            adapter = this@AccountManageActivity.adapter
        }
    }
    override fun showErrorState() {
        setState(1006)
        // LiveData delivers values only while the activity is at least started, and it drops the
        // observer when the activity is destroyed.
        presenter.getAuthentications(this).asLiveData().observe(this){
            // Cleared before refilling so the list mirrors the latest emission instead of
            // accumulating entries.
            authentications.clear()
            authentications.addAll(it)
            adapter.submitList(authentications)
        }
    }
    /**
     * Declared inner so it can reach the activity's context.
     */
    private inner class AuthenticationClickListener: AccountManageAdapter.OnItemClickListener {
        override fun onItemClick(authentication: Authentication) {
            AccountManageDetailActivity.start(context, authentication)
        }
    }
    companion object{
        /**
         * Entry point for other screens; the intent carries no extras.
         */
        fun start(context: android.content.Context){
            context.startActivity(android.content.Intent(context, AccountManageActivity::class.java))
        }
    }

    override fun showEmptyState() {
    }

    override fun onAuthenticationDeleted(authentication: Authentication) {
    }

    override fun onAuthenticationSelected(authentication: Authentication) {
    }

    override fun showShelfFeed(feed: ParseData?, moreUrl: String, shelfName: String) {
    }

    override fun showShelfError() {
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun showDeleteError() {
    }

}
