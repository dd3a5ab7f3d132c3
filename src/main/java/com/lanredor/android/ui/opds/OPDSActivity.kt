/*
 * Shows an OPDS feed or publication that arrives as a URL or a Publication in the launch intent.
 * initData reads both extras and creates the presenter. showErrorState then either shows the
 * passed publication at once or asks the presenter to load the URL. The presenter answers through
 * showHomeFeed or showRefreshError. showHomeFeed sorts the parsed result with four predicates,
 * checked in a fixed order, and then either hands off to the catalog registry or adds a detail,
 * book list or multi-type fragment to the container.
 */
package com.lanredor.android.ui.opds

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import com.lanredor.android.R
import com.lanredor.android.bean.HomeBookBlockBean
import com.lanredor.android.presenter.HomeContract
import com.lanredor.android.presenter.impl.OPDSActivityPresenterImpl
import com.lanredor.android.ui.base.BaseToolbarActivity
import com.lanredor.android.ui.catalogs.CatalogRegistryActivity
import com.lanredor.android.utils.Logger
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.delegates.isStarted
import org.readium.r2.shared.UserException
import org.readium.r2.shared.extensions.getPublicationOrNull
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Publication
import java.net.URL

class OPDSActivity : BaseToolbarActivity<OPDSActivityPresenterImpl>(), HomeContract.HomeView {
    /**
     * showErrorState calls presenter.loadBlock, so it relies on this having run first to set the
     * presenter, url and publication.
     */
    override fun initData() {
        url = intent.getStringExtra(EXTRA_URL)
        Logger.logInfo("current OPDS url =====" + url)
        publication = intent.getPublicationOrNull(this)
        presenter = OPDSActivityPresenterImpl(this)

    }

    companion object Launcher {
        private const val EXTRA_URL = "url"
        /**
         * Null arguments are left out of the intent, so initData reads null for them.
         */
        fun start(context: Context, url: String?, publication: Publication?) {
            val intent = Intent(context, OPDSActivity::class.java)
            url?.let { intent.putExtra(EXTRA_URL, it) }
            publication?.let { intent.putPublication(it) }
            context.startActivity(intent)
        }
    }

    var url: String? = null
    var publication: Publication? = null
    override fun showLoadError(e: Exception?) {
    }

    /**
     * A passed publication wins over the URL. If both are null, nothing goes into the container
     * after the state change. Once shown, the progress bar stays visible until showHomeFeed or
     * showRefreshError hides it.
     */
    override fun showErrorState() {
        setState(1006)
        setTitle("")

        if (publication != null) {
            showPublication(publication!!)
        } else if (url != null) {
            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar.visibility = View.VISIBLE
            presenter.loadBlock(url!!)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_opds
    }

    /**
     * Returns early if the activity is not started. The body goes through runOnUiThread so this
     * callback may arrive off the main thread. A UserException supplies its own message; any other
     * error appends its localized message straight after the parse-failed text, with no separator.
     */
    override fun showRefreshError(e: Exception?) {
        if (!isStarted()) {
            return
        }
        runOnUiThread {
            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar.visibility = View.GONE
            var msg = if (e is UserException) {
                e.getUserMessage(this)
            } else {
                var text = getString(R.string.datas_parse_failed)
                if (e != null) {
                    text += e.localizedMessage
                }
                text
            }
            ToastHelper.showShort(
                this@OPDSActivity,
                msg
            )
        }
    }

    /**
     * Hides the progress bar first. Then exactly one branch below runs for each result.
     */
    override fun showHomeFeed(result: ParseData?) {
        if (!isStarted()) {
            return
        }
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE

        val publication = result?.publication


        // Checks run in this order. Catalogs come first, then a single publication, then a
        // publications-only feed, then groups or navigation.
        if (hasCatalogs(result)) {
            Logger.logInfo("isCatalogsType======")
            // finish() removes this activity, so the registry replaces it rather than sitting
            // above it.
            val intent = CatalogRegistryActivity.createIntent(context, URL(url))
            context.startActivity(
                intent
            )
            finish()
        } else if (isPublicationDetail(result) && publication != null) {
            Logger.logInfo("isPublicationDetailType======")
            showPublication(publication, url)

        } else if (isPublicationList(result)) {
            Logger.logInfo("isPublicationsType======")
            setTitle(result?.feed?.title)

            supportFragmentManager.beginTransaction()
                .apply {
                    add(R.id.container, OpdsBooksFragment.newInstance(url!!, false))
                }
                .commit()
        } else if (hasGroupsOrNavigation(result)) {
            Logger.logInfo("isMultiType======")
            setTitle(result?.feed?.title)

            supportFragmentManager.beginTransaction()
                .apply {
                    add(R.id.container, OpdsMultiTypeFragment.newInstance(url!!))
                }
                .commit()
        } else {
            // An empty feed shows the empty state.
            setState(1005)
        }
    }

    /**
     * Only the publication's "catalogs" subcollection counts; the feed is ignored. A feed-only
     * result has a null publication and gives false.
     */
    fun hasCatalogs(result: ParseData?): Boolean {

        val publication = result?.publication
        val feed = result?.feed

        publication?.subcollections?.get("catalogs")?.let { catalogs ->
            if (catalogs.size > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Publications are not checked. So a feed with 3 publications and 2 groups fails
     * isPublicationList and ends up here as multi-type.
     */
    fun hasGroupsOrNavigation(result: ParseData?): Boolean {

        val feed = result?.feed
        val publications = feed?.publications
        val groups = feed?.groups
        val navigation = feed?.navigation

        if (groups != null && groups.size > 0) {
            return true
        }

        if (navigation != null && navigation.size > 0) {
            return true
        }

        return false
    }

    fun isPublicationDetail(result: ParseData?): Boolean {

        val publication = result?.publication
        val feed = result?.feed
        Logger.logLongMessage("publication.subcollections=====" + publication?.subcollections?.get("catalogs")?.get(0)?.metadata?.get("title"))
        if (publication != null && feed == null) {
            return true
        }
        return false
    }

    /**
     * Publications must be non-empty and both groups and navigation must be empty. For example, 5
     * publications with 0 groups and 0 navigation gives true, while 5 publications with 1
     * navigation link gives false.
     */
    fun isPublicationList(result: ParseData?): Boolean {
        val feed = result?.feed
        val publications = feed?.publications
        val groups = feed?.groups
        val navigation = feed?.navigation

        if (publications != null && publications.size > 0) {
            if (groups != null && groups.size > 0) {
                return false
            }
            if (navigation != null && navigation.size > 0) {
                return false
            }
            return true
        }
        return false
    }

    override fun showBlock(mapKey: Int, result: HomeBookBlockBean) {

    }

    /**
     * The transaction adds rather than replaces, so the detail fragment goes on top of anything
     * already in the container.
     */
    private fun showPublication(publication: Publication, url: String? = null) {
        supportFragmentManager.beginTransaction()
            .apply {
                add(R.id.container, OpdsDetailFragment.newInstance(publication, url))
            }
            .commit()
    }

}
