/*
 * Binds Catalog records to item_catalog rows of a RecyclerView and sends row, button and
 * popup-menu taps to a CatalogActionListener. The binder gives the diff checks and creates
 * holders, and ViewHolder.bind does the per-row work. Each bind first cancels the holder's pending
 * coroutine, then sets visibility, labels and listeners from the catalog's itemType, catalogType
 * and permissions. For rows that are neither type 0 nor type 2, bind launches a coroutine in the
 * binder's MainScope that reveals the second button once an authentication document is returned.
 */
package com.lanredor.android.ui.catalogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.ui.base2.ViewBinder
import com.lanredor.android.ui.catalogs.actions.CatalogActionListener
import com.lanredor.android.utils.Logger
import com.lanredor.android.utils.delegates.context
import com.lanredor.android.utils.delegates.getStringOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The scope comes from MainScope(), so jobs started by every holder run on the main dispatcher and
 * share this one binder-wide scope.
 */
class CatalogItemViewBinder(
  val mViewListener: CatalogActionListener
) : ViewBinder<Catalog, CatalogItemViewBinder.ViewHolder>, CoroutineScope by MainScope() {
  override fun createViewHolder(parent: ViewGroup): ViewHolder {
    val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_catalog, parent, false)
    return ViewHolder(layout)
  }

  /**
   * Identity is the catalog id, and a row with the same id is rebound only when Catalog equality
   * reports changed content.
   */
  override fun areItemsTheSame(oldItem: Catalog, newItem: Catalog): Boolean {
    return oldItem.id == newItem.id
  }


  override fun areContentsTheSame(oldItem: Catalog, newItem: Catalog): Boolean {
    return oldItem == newItem
  }

  override fun bindViewHolder(item: Catalog, holder: ViewHolder) {
    holder.bind(item)
  }

  /**
   * The holder is inner so it can reach mViewListener and launch coroutines in the binder's scope.
   */
  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleText: TextView by lazy { itemView.findViewById(R.id.tv_title) }
    private val subText: TextView by lazy { itemView.findViewById(R.id.tv_sub) }
    private val moreIcon: ImageView by lazy { itemView.findViewById(R.id.iv_more) }
    private val commonLayout: LinearLayout by lazy { itemView.findViewById(R.id.ll_common) }
    private val actionLayout: LinearLayout by lazy { itemView.findViewById(R.id.ll_action) }
    private val emptyView: View by lazy { itemView.findViewById(R.id.empty_view) }
    private val buttonOne: TextView by lazy { itemView.findViewById(R.id.btn_one) }
    private val buttonTwo: TextView by lazy { itemView.findViewById(R.id.btn_two) }
    /**
     * This is read eagerly at construction, before any bind overwrites btn_one, so type 0 rows get
     * back the layout's label after the view was used for a Browse row.
     */
    private val addButtonText: CharSequence = itemView.findViewById<TextView>(R.id.btn_one).text
    private var authenticationJob: Job? = null

    fun bind(catalog: Catalog) {
      // This runs first so that a lookup started for the catalog this view showed before cannot
      // change buttonTwo after the view is rebound.
      authenticationJob?.cancel()
      authenticationJob = null
      // Items of type 2 only have the content of an earlier bind hidden.
      if (catalog.itemType == 2) {
        commonLayout.visibility = View.GONE
        itemView.setOnClickListener(null)
        // Returning here also skips the moreIcon visibility and item click setup below.
        return
      }
      commonLayout.visibility = View.VISIBLE
      titleText.text = catalog.name
      if (catalog.itemType == 0) {
        moreIcon.visibility = View.GONE
        subText.visibility = View.VISIBLE
        actionLayout.visibility = View.VISIBLE
        subText.text = context.resources.getString(R.string.supporting_text_for_feedbooks)
        emptyView.visibility = View.GONE
        // For type 0 the first button gets its label from the layout.
        buttonOne.visibility = View.VISIBLE
        buttonOne.text = addButtonText
        // Type 0 rows add the catalog instead of selecting it.
        buttonOne.setOnClickListener {
          mViewListener.onAddCatalog(catalog)
        }
        buttonTwo.visibility = View.GONE
        // Replaces any listener set by a previous bind.
        buttonTwo.setOnClickListener { }
      } else {
        moreIcon.visibility = View.VISIBLE
        // The description may name a string resource; otherwise it is shown as is.
        val subtitle = catalog.description
          ?.let { description ->
            context.resources.getIdentifier(description, "string", context.packageName)
              .takeIf { it != 0 }
              ?.let { context.resources.getStringOrNull(it) }
          }
          ?: catalog.description
          ?: if (catalog.permissions.canEdit) catalog.href else null
        // For example, a description with no matching string resource makes getIdentifier return
        // 0, so the raw text is shown. With no description, href is used only when canEdit is
        // true, and otherwise the subtitle is hidden.
        subText.visibility = if (subtitle != null) View.VISIBLE else View.GONE
        subText.text = subtitle ?: ""
        // This is set for every catalog type, even where the branch below hides the button.
        buttonOne.setOnClickListener {
          mViewListener.onCatalogSelected(catalog)
        }
        // OPDS1 and OPDS2 share the browse label and HTML opens the web view label, while any
        // other type hides the action row and shows emptyView in its place.
        when (catalog.catalogType) {
          Catalog.Type.OPDS1 -> {
            actionLayout.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
            buttonOne.visibility = View.VISIBLE
            buttonOne.text = context.getString(R.string.browse)
          }
          Catalog.Type.OPDS2 -> {
            actionLayout.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
            buttonOne.visibility = View.VISIBLE
            buttonOne.text = context.getString(R.string.browse)
          }
          Catalog.Type.HTML -> {
            actionLayout.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
            buttonOne.visibility = View.VISIBLE
            buttonOne.text = context.getString(R.string.view_in_chrome)
          }
          else -> {
            Logger.logInfo("profileLink not null===2=====")
            actionLayout.visibility = View.GONE
            buttonOne.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
          }
        }
        // This is hidden before the launch so that a second button left visible by an earlier bind
        // stays hidden until this catalog's document arrives.
        buttonTwo.visibility = View.GONE
        // Shows the second button once the catalog's authentication document is available.
        authenticationJob = launch {
          val authenticationDocument = catalog.authenticationDocument(context)
          if (authenticationDocument != null) {
            // The action row is shown again even for types the else branch hid, and emptyView is
            // not reset.
            actionLayout.visibility = View.VISIBLE
            buttonTwo.visibility = View.VISIBLE
            buttonTwo.setOnClickListener {
              mViewListener.onAuthenticationDocument(catalog, authenticationDocument)
            }
          }
        }
      }

      // This overrides both earlier moreIcon settings, so type 0 rows also show the icon unless
      // the catalog is read-only.
      moreIcon.visibility = if (catalog.permissions.isReadonly) View.GONE else View.VISIBLE

      moreIcon.setOnClickListener {
        // The menu is built on each tap, so edit and delete follow the permissions of the catalog
        // bound when the tap happens.
        val popupMenu = PopupMenu(context, moreIcon)
        popupMenu.menuInflater.inflate(R.menu.menu_catalog_more, popupMenu.menu)
        val menuEdit = popupMenu.menu.findItem(R.id.menu_edit)
        menuEdit.isVisible = catalog.permissions.canEdit
        val menuDelete = popupMenu.menu.findItem(R.id.menu_delete)
        menuDelete.isVisible = catalog.permissions.canDelete
        popupMenu.setOnMenuItemClickListener {
          when (it.itemId) {
            R.id.menu_delete -> {
              mViewListener.onRemoveCatalog(catalog)
            }
            R.id.menu_edit -> {
              mViewListener.onEditCatalog(catalog)
            }
          }
          // The click is reported as not consumed even after it has been dispatched to the
          // listener.
          return@setOnMenuItemClickListener false
        }
        popupMenu.show()
      }

      // Tapping anywhere on the row selects the catalog, including type 0 rows, whose add button
      // does something else.
      itemView.setOnClickListener {
        mViewListener.onCatalogSelected(catalog)
      }

    }

  }


}
