/*
 * Shows bookshelf categories in a grid and lets the user add or rename them. Once the view exists,
 * the presenter's bookshelf-items flow is observed, filtered to categories holding at least one
 * publication, and submitted to a multi-type adapter. The floating button opens the category
 * dialog empty, and a long press on an item opens it prefilled. Confirming a new name calls
 * onSubjectClick and a rename calls onSubjectLongClick; each runs a presenter call in a lifecycle
 * coroutine and toasts the result. A tap on an item opens the book list for it.
 */
package com.lanredor.android.ui.bookshelf

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.lifecycle.asLiveData
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.lanredor.android.R
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.base2.MultiTypeBinderAdapter
import com.lanredor.android.ui.bookshelf.listener.SubjectListener
import com.lanredor.android.utils.ScreenUtils
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.widgets.MyFab
import app.book.contract.BaseView
import app.book.presenter.BookPresenterImpl
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.launch

class BookshelfCategoriesFragment :
    BaseFragment<BookPresenterImpl>(), BaseView,
    SubjectListener {

    companion object {
        fun create(): BookshelfCategoriesFragment {
            return BookshelfCategoriesFragment()
        }
    }

    /**
     * The inflated layout must contain recyclerView, my_fab and progressBar, since this fragment
     * looks each one up by id.
     */
    override val layoutResId: Int
        get() = R.layout.fragment_bookshelf_item

    /**
     * Used by the dialog for new categories. Any exception from insertCategory is caught here and
     * reported with the failure toast instead of propagating.
     */
    override fun onSubjectClick(subject: MSubject) {
        lifecycle.coroutineScope.launch {
            try {
                presenter.insertCategory(requireActivity(), subject)
                ToastHelper.showShort(requireActivity(), getString(R.string.add_successfully))
            } catch (e: Exception) {
                e.printStackTrace()
                ToastHelper.showShort(requireActivity(), getString(R.string.add_failed))
            }
        }
    }

    /**
     * Built once, when the fragment is constructed, so the action type from getCategoryActionType
     * is read at that moment and reused for every item.
     */
    private val adapter = MultiTypeBinderAdapter.build {
        registerForClass(
            BookshelfItemModel::class.java,
            BookshelfItemAdapter(
                BookListActivity.getCategoryActionType(),
                ItemActionListener()
            )
        )
    }

    override fun initData() {
        // onViewCreated and the dialog callbacks all read presenter, so it has to be assigned
        // before they run.
        presenter = BookPresenterImpl()
    }

    override fun initViews() {
        // A failure while wiring the views is printed and swallowed, which would leave the list
        // without an adapter or the button without a listener.
        try {

            // Example: a phone in portrait gets one column, while a tablet or any device in
            // landscape gets two.
            val spanCount = if (ScreenUtils.getInstance(requireActivity()).isTablet()
                || ScreenUtils.getInstance(requireActivity()).isLandscape()
            ) {
                2
            } else {
                1
            }
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = GridLayoutManager(requireActivity(), spanCount)
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = adapter

            val fab = requireView().findViewById<MyFab>(R.id.my_fab)
            fab.visibility = View.VISIBLE
            fab.setOnClickListener {

                // Passing null makes the dialog create a new category rather than rename one.
                showCategoryDialog(null)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Renames the given category, or creates a new one when item is null.
    fun showCategoryDialog(item: BookshelfItemModel?) {
        val dialog = MaterialDialog(requireActivity())

        dialog.customView(R.layout.add_catalog)
        dialog.positiveButton(R.string.ok)
        dialog.negativeButton(R.string.cancel) { dialog -> dialog.dismiss() }


        dialog.show()
        // The fields are taken from the dialog's inflated custom view after it has been shown.
        val customView = dialog.getCustomView()


        val editTextTitle = customView.findViewById<EditText>(R.id.edt_title)
        val editTextUrl = customView.findViewById<EditText>(R.id.edt_url)
        // Only the title field is used for categories.
        editTextUrl.visibility = View.GONE
        if (item != null) {
            editTextTitle.setText(item.name)
            // Setting this listener replaces the button's default handling, so the dialog stays
            // open on an empty name and is dismissed only after a valid one.
            dialog.getActionButton(WhichButton.POSITIVE)
                .setOnClickListener {
                    val name = editTextTitle.text.toString().trim()
                    if (TextUtils.isEmpty(name)) {
                        ToastHelper.showShort(
                            requireActivity(),
                            requireActivity().getResources()
                                .getString(R.string.name_cannot_be_empty)
                        )
                    } else {
                        // Keeping item.id makes the update target the existing category, while the
                        // creation date is reset to now.
                        val subject = MSubject(id = item.id, created = Date(), name = name)
                        onSubjectLongClick(subject)
                        dialog.dismiss()
                    }
                }
        } else {
            dialog.getActionButton(WhichButton.POSITIVE)
                .setOnClickListener {
                    val name = editTextTitle.getText().toString().trim()
                    if (TextUtils.isEmpty(name)) {
                        ToastHelper.showShort(
                            requireActivity(),
                            requireActivity().getResources()
                                .getString(R.string.name_cannot_be_empty)
                        )
                    } else {
                        // Only the name is given, so every other field takes its MSubject default.
                        val subject = MSubject(name = name)
                        this.onSubjectClick(subject)
                        dialog.dismiss()
                    }
                }
        }


    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed and starts
        // again with a new view.
        presenter.getBookshelfItems(requireContext()).asLiveData()
            .observe(viewLifecycleOwner, { models ->
                setState(1006)
                val result = ArrayList<BookshelfItemModel>()
                // Example: categories with counts 0 and 3 yield a list holding only the second; if
                // none have publications, an empty list is submitted.
                for (model in models) {
                    if (model.publicationCount > 0)
                        result.add(model)
                }
                adapter.submitList(result)
            })
    }

    override fun onSubjectLongClick(subject: MSubject) {
        // The progress bar is made visible before the update coroutine starts.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        lifecycle.coroutineScope.launch {
            try {
                presenter.updateCategory(requireActivity(), subject)
                ToastHelper.showShort(requireActivity(), getString(R.string.update_successfully))
            } catch (e: Exception) {
                e.printStackTrace()
                ToastHelper.showShort(requireActivity(), getString(R.string.update_failed))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Declared inner so it can reach requireActivity and showCategoryDialog on the enclosing
     * fragment.
     */
    private inner class ItemActionListener : BookshelfItemAdapter.OnItemActionListener {

        /**
         * The action type comes from the adapter, which was built with the category action type.
         */
        override fun onItemAction(bookshelfItemModel: BookshelfItemModel, actionType: Int) {
            BookListActivity.startWithBookshelfItem(
                requireActivity(),
                bookshelfItemModel = bookshelfItemModel,
                actionType = actionType
            )
        }

        /**
         * A long press opens the rename dialog, which ends in onSubjectLongClick.
         */
        override fun onItemLongClick(bookshelfItemModel: BookshelfItemModel) {
            showCategoryDialog(bookshelfItemModel)
        }
    }
}
