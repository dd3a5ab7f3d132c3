/*
 * Shows the metadata of an OPDS publication as a single list. Launcher.start puts the Publication
 * into the intent. initData reads it back into mPublication, which must happen before initViews
 * reads it. initViews turns the metadata into three kinds of bean: an optional description, label
 * and value rows, and titled contributor groups. It submits them once, in that order.
 * MultiTypeBinderAdapter picks the binder for each bean by its class, and tapping a contributor
 * link opens its OPDS feed.
 */
package com.lanredor.android.ui.opds

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.book.mvp.base.callback.BottomSheetCallback
import app.book.presenter.BottomSheetPresenter
import com.lanredor.android.R
import com.lanredor.android.bean.BookMetadataDescriptionBean
import com.lanredor.android.bean.BookMetadataItemBean
import com.lanredor.android.bean.BookMetadataItemForLinkBean
import com.lanredor.android.bean.LinkItem
import com.lanredor.android.ui.base.BaseToolbarActivity
import com.lanredor.android.ui.base2.MultiTypeBinderAdapter
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.TimeFormatter
import com.lanredor.android.utils.http.actors
import com.lanredor.android.utils.http.countries
import com.lanredor.android.utils.http.productionCompanies
import java.util.Locale
import org.readium.r2.shared.extensions.getPublication
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Publication

class OPDSBookMetadataActivity : BaseToolbarActivity<BottomSheetPresenter>(), BottomSheetCallback {
    /**
     * This stays null when the metadata has no description, and listOfNotNull then leaves it out
     * of the list.
     */
    private var description: BookMetadataDescriptionBean? = null

    /**
     * Beans are shown in the order they are added to these lists.
     */
    private val itemBeans = mutableListOf<BookMetadataItemBean>()
    private val linkItemBeans = mutableListOf<BookMetadataItemForLinkBean>()

    private lateinit var adapter: MultiTypeBinderAdapter
    lateinit var mPublication: Publication

    companion object Launcher {
        fun start(context: Context, data: Publication) {
            val intent = Intent(context, OPDSBookMetadataActivity::class.java)
            intent.putPublication(data)
            context.startActivity(intent)
        }
    }

    private inner class LinkClickHandler : LinkMetadataAdapter.LinkClickListener {
        override fun onLinkClick(linkItem: LinkItem) {
            // The link's href is used as the address of the next OPDS feed to open.
            OPDSActivity.start(context, linkItem.linkHref, null)
        }
    }

    override fun initData() {
        presenter = BottomSheetPresenter()
        // requireNotNull throws if there is no intent or it carries no publication, so the
        // activity needs to be started through Launcher.start.
        mPublication = requireNotNull(intent?.getPublication(this))
        title = mPublication.metadata.title
    }

    override fun initViews() {
        super.initViews()

        val util = OPDSUtilities.getInstance(context)

        // Each bean class is registered with exactly one binder, so every list item is bound by
        // the adapter for its class.
        adapter = MultiTypeBinderAdapter.build {
            val clickHandler = LinkClickHandler()

            registerForClass(
                BookMetadataDescriptionBean::class.java,
                DescriptionAdapter(context),
            )
            registerForClass(
                BookMetadataItemBean::class.java,
                MetadataAdapter(context),
            )
            registerForClass(
                BookMetadataItemForLinkBean::class.java,
                LinkMetadataAdapter(context, clickHandler),
            )
        }

        with(findViewById<RecyclerView>(R.id.recyclerView)) {
            layoutManager = LinearLayoutManager(this@OPDSBookMetadataActivity.context)
            itemAnimator = DefaultItemAnimator()
            // The qualified this is needed because, inside with, a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@OPDSBookMetadataActivity.adapter
        }

        // Description
        mPublication.metadata.description?.let {
            description = BookMetadataDescriptionBean(it)
        }

        // Publication date.
        mPublication.metadata.published?.let {
            val label = getString(R.string.published)
            val value = TimeFormatter.formatDate(it)
            itemBeans.add(BookMetadataItemBean(label, value))
        }

        // Available in
        mPublication.metadata.countries.mapNotNull {
            try {
                // Each country code becomes its name in the default locale, for example "FR" gives
                // "France" in English. A code that throws is dropped by mapNotNull.
                Locale("", it).displayCountry
            } catch (e: Exception) {
                null
            }
        }.let {
            if (it.isNotEmpty()) {
                val label = getString(R.string.country)
                // Several countries share one row, for example "France, Germany".
                val value = it.joinToString(", ")
                itemBeans.add(BookMetadataItemBean(label, value))
            }
        }

        // Language.
        util.joinLanguages(this, mPublication.metadata.languages)?.let {
            val label = getString(R.string.language)
            val value = it
            itemBeans.add(BookMetadataItemBean(label, value))
        }

        // ISBN
        mPublication.metadata.identifier?.let {
            val label = getString(R.string.identifier)
            // The ISBN prefix is removed wherever it appears, so "urn:isbn:9781234567897" shows as
            // "9781234567897", and other identifiers are shown unchanged.
            val value = it.replace("urn:isbn:", "")
            itemBeans.add(BookMetadataItemBean(label, value))
        }

        // Adds a titled list of contributors with their links, skipped when empty.
        fun addLinkItems(contributors: List<Contributor>, @StringRes labelRes: Int) {
            if (contributors.isEmpty()) return;
            val label = getString(labelRes)
            // Each contributor keeps its name and position, and its href is that of the OPDS link
            // util finds, or null when none is found.
            val linkItems = contributors.map { contributor ->
                LinkItem(
                    contributor.name,
                    util.findOpdsLink(contributor.links)?.href,
                    contributor.position,
                )
            }
            linkItemBeans.add(BookMetadataItemForLinkBean(label, linkItems))
        }

        // The order of these calls sets the order of the contributor groups on screen.
        addLinkItems(mPublication.metadata.belongsToSeries, R.string.series)

        addLinkItems(mPublication.metadata.publishers, R.string.publisher)

        addLinkItems(mPublication.metadata.productionCompanies, R.string.movie_production_company)

        addLinkItems(mPublication.metadata.actors, R.string.movie_cast)

        addLinkItems(mPublication.metadata.contributors, R.string.contributors)

        addLinkItems(mPublication.metadata.imprints, R.string.imprints)

        addLinkItems(mPublication.metadata.belongsToCollections, R.string.collection)


        // Everything is submitted once, after all beans are built: the description first, then the
        // label and value rows, then the link groups.
        adapter.submitList(listOfNotNull(description) + itemBeans + linkItemBeans)
    }

    /**
     * This is the error path of BottomSheetCallback, and it hands the state change to the base
     * class.
     */
    override fun showErrorState() {
        setState(1006)
    }

    /**
     * This layout must contain the RecyclerView with id recyclerView that initViews looks up.
     */
    override fun getContentLayout(): Int = R.layout.activity_opds_book_metadata
}
