/*
 * Runs a search screen in one of two ways: a text search shown in a bookshelf search fragment, or
 * an OPDS search whose URL is built from a passed link and base URL and loaded through the
 * presenter. startSearch packs the link, base URL and action type into the intent, and initViews
 * reads them back. performSearch then picks a path by actionType. For link searches the presenter
 * answers through showHomeFeed or showRefreshError, which hide the progress bar and either pick a
 * result fragment by the shape of the parsed data or show a toast.
 */
package com.lanredor.android.ui

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import com.lanredor.android.R
import com.lanredor.android.bean.HomeBookBlockBean
import com.lanredor.android.presenter.HomeContract
import com.lanredor.android.presenter.impl.OPDSActivityPresenterImpl
import com.lanredor.android.ui.base.BaseSearchActivity
import com.lanredor.android.ui.bookshelf.BooksSearchFragment
import com.lanredor.android.ui.opds.OpdsBooksFragment
import com.lanredor.android.ui.opds.OpdsDetailFragment
import com.lanredor.android.ui.opds.OpdsMultiTypeFragment
import com.lanredor.android.utils.Logger
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.delegates.isStarted
import com.lanredor.android.widgets.ViewCacheFragment
import org.readium.r2.shared.UserException
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Link

class SearchActivity : BaseSearchActivity<OPDSActivityPresenterImpl>(),HomeContract.HomeView{

    companion object {
        val TYPE_TEXT_SEARCH = 1
        val TYPE_LINK_SEARCH =2
        val ACTION_TYPE_KEY = "action_type"
        val SEARCH_LINK_KEY = "search_link"
        val BASE_URL_KEY = "base_url"

        /**
         * The Link is cast to Parcelable so the Parcelable overload of putExtra is used. An
         * actionType other than TYPE_TEXT_SEARCH or TYPE_LINK_SEARCH makes performSearch do
         * nothing.
         */
        fun startSearch(context: Context,searchLink: Link?,baseUrl:String?,actionType:Int){
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra(SEARCH_LINK_KEY, searchLink as Parcelable?)
            intent.putExtra(BASE_URL_KEY, baseUrl)
            intent.putExtra(ACTION_TYPE_KEY, actionType)
            context.startActivity(intent)
        }
    }
    var searchLink: Link? = null
    lateinit var searchView: SearchView
    var baseUrl:String? = ""
    /**
     * Set by performSearch for link searches and handed to the fragment chosen in showHomeFeed, so
     * that fragment loads the same URL the presenter parsed.
     */
    var searchUrl:String? = ""
    var actionType: Int =-1


    override fun initData() {
     presenter = OPDSActivityPresenterImpl(this)
    }
    override fun initViews() {
        // Falls back to -1 when the extra is missing, which matches no search type.
        actionType =intent.getIntExtra(ACTION_TYPE_KEY, -1)
        // The link and base URL are read only for link searches, so for text searches they stay
        // null and "".
        if (actionType == TYPE_LINK_SEARCH){
            searchLink=intent.getParcelableExtra(SEARCH_LINK_KEY)
            baseUrl=intent.getStringExtra(BASE_URL_KEY)
        }
        // The extras are read before super.initViews, so the fields are already set when the base
        // class setup runs.
        super.initViews()
    }

    override fun showLoadError(e: Exception?) {
    }

    override fun showBlock(mapKey: Int, data: HomeBookBlockBean) {
    }

    override fun showErrorState() {
        setState(1006)
    }

    override val contentLayoutId: Int get() {
      return R.layout.activity_search
    }

    override fun onSearch(searchString: String){
        performSearch(searchString)
    }

    /**
     * Replacing the container clears any earlier result fragment when a new search starts.
     */
    override fun onSearchOpened() {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                ViewCacheFragment.create(this))
            .commit()
    }

    override fun showHomeFeed(data: ParseData?) {
      // The UI work is posted with runOnUiThread so the view change and fragment transactions run
      // on the main thread. The checks go in order: a single publication with no feed, then a feed
      // with publications only, then groups or navigation. If the data matches none of them, only
      // the progress bar is hidden.
      if (isStarted()) {
            try {
                this.runOnUiThread {
                       findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
                    val fragmentManager =  supportFragmentManager
                    if ( isPublicationDetailType(data)){
                        Logger.logInfo("isPublicationDetailType======")
                        fragmentManager.beginTransaction().replace(R.id.container, OpdsDetailFragment.newInstance(null, searchUrl!!)).commit()
                    }else if (isPublicationsType(data)){
                        Logger.logInfo("isPublicationsType======")
                        fragmentManager.beginTransaction().replace(R.id.container, OpdsBooksFragment.newInstance(searchUrl!!,true)).commit()
                    }else  if (hasGroupsOrNavigation(data)){   //是分组多类型
                        Logger.logInfo("isMultiType======")
                        fragmentManager.beginTransaction().replace(R.id.container, OpdsMultiTypeFragment.newInstance(searchUrl!!)).commit()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun showRefreshError(error: Exception?) {
        if (isStarted()) {
            try {
                this.runOnUiThread {
                    findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
                    // A UserException supplies its own user message. Any other error shows the
                    // parse-failed string with the exception's localized message appended directly
                    // after it. A null error shows only that string.
                    val msg = if (error is UserException) {
                        error.getUserMessage(this)
                    } else {
                        var s = getString(R.string.datas_parse_failed)
                        if (error != null) {
                            s += error.localizedMessage
                        }
                        s
                    }
                    ToastHelper.showShort(this, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     *  判断当前数据是不是 分组多类型（父级节点）
     */
    fun hasGroupsOrNavigation(parseData: ParseData?):Boolean{
        val publications=parseData?.feed?.publications

        val groups=parseData?.feed?.groups

        val navigation=parseData?.feed?.navigation
        // Publications don't affect the result, so a feed with 3 publications and 1 navigation
        // link still counts as multi-type.
        val hasGroups:Boolean=groups != null && groups.size > 0
        val hasNavigation:Boolean=navigation != null && navigation.size > 0
        return hasGroups ||hasNavigation
    }

    /**
     * 判断当前的数据类型是不是 publicationType 单个多类型
     */
    fun isPublicationDetailType(parseData: ParseData?):Boolean{
        // True only for a lone publication with no feed around it.
        val pubs=parseData?.publication
        val feed=parseData?.feed
        return pubs != null && feed==null

    }

    /**
     * 判断当前的数据类型是不是 列表多类型
     */
    fun isPublicationsType(parseData: ParseData?):Boolean{
        val pubs=parseData?.feed?.publications
        val groups=parseData?.feed?.groups
        val navigation=parseData?.feed?.navigation
        // True only when there are publications and both groups and navigation are null or empty.
        // For example, 5 publications with 0 groups and no navigation gives true.
        return  pubs != null && pubs.size > 0 &&(groups == null || groups.size <= 0 )&&(navigation == null || navigation.size <=0)
    }

    fun performSearch(queryString: String) {
        // A blank query such as "   " is ignored, so no request is made and the container is left
        // unchanged.
        if (queryString.isBlank()) return
        when (actionType) {
            TYPE_LINK_SEARCH -> {
                val link = searchLink
                val url = baseUrl
                // If the link or base URL is null, nothing happens and the progress bar stays
                // hidden.
                if (link != null && url != null) {
                    searchUrl = OPDSUtilities.getInstance(context
                    ).buildSearchUrl(
                        url,
                        link,
                        queryString
                    )
                  // The progress bar stays visible until showHomeFeed or showRefreshError hides
                  // it.
                  findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
                    presenter.loadBlock(searchUrl!!)
                }
            }
            // A text search skips the presenter and passes the raw query straight to the fragment.
            TYPE_TEXT_SEARCH -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container,
                        BooksSearchFragment.newInstance(queryString)).commit()

            }
        }
    }
}
