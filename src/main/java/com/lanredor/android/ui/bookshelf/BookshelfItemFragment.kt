/*
 * Lists bookshelf groups in a grid and opens BookListActivity for the group the user taps. The
 * adapter binds each BookshelfItemModel through a BookshelfItemAdapter and passes its item actions
 * to ItemActionListener. onViewCreated observes the presenter's author items for the view's
 * lifetime, keeps only groups with publications and submits them. initData must assign the
 * presenter before onViewCreated uses it.
 */
package com.lanredor.android.ui.bookshelf

import android.os.Bundle
import android.view.View
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.book.contract.BaseView
import app.book.presenter.BookPresenterImpl
import com.lanredor.android.R
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.base2.MultiTypeBinderAdapter
import com.lanredor.android.utils.ScreenUtils

class BookshelfItemFragment : BaseFragment<BookPresenterImpl>(), BaseView {

    /**
     * The shelf action type is read from BookListActivity once, when this fragment instance is
     * constructed, not on each click.
     */
    private val adapter: MultiTypeBinderAdapter =
        MultiTypeBinderAdapter.build {
            val listener = ItemActionListener()
            registerForClass(
                BookshelfItemModel::class.java,
                BookshelfItemAdapter(
                    BookListActivity.getShelfActionType(),
                    listener
                )
            )
        }

    companion object {
        fun newInstance(): BookshelfItemFragment {
            return BookshelfItemFragment()
        }
    }

    private inner class ItemActionListener : BookshelfItemAdapter.OnItemActionListener {
        override fun onItemAction(bookshelfItemModel: BookshelfItemModel, actionType: Int) {
            val activity = requireActivity()
            // The action type from the adapter is passed through unchanged.
            BookListActivity.startWithBookshelfItem(activity, bookshelfItemModel, actionType)
        }
    }

    override fun initData() {
        presenter = BookPresenterImpl()
    }

    override fun initViews() {
        // Any exception, such as having no view yet, is printed and the RecyclerView stays
        // unconfigured.
        try {
            val activity = requireActivity()
            val screen = ScreenUtils.getInstance(activity)
            // A portrait phone gets 1 column. A tablet or a landscape screen gets 2.
            val span = if (screen.isTablet() || ScreenUtils.getInstance(requireActivity()).isLandscape()) 2 else 1
            val view = requireView()
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = GridLayoutManager(requireActivity(), span)
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        presenter.getAuthorItems(context).asLiveData().observe(
            getViewLifecycleOwner()
        ) { models ->
            setState(1006)
            // Only shelves that contain publications are shown
            val filtered: MutableList<BookshelfItemModel> = ArrayList<BookshelfItemModel>()
            for (model in models) {
                // Counts of 3, 0 and 5 leave two groups. Only a count above zero is kept.
                if (model.publicationCount > 0) {
                    filtered.add(model)
                }
            }
            adapter.submitList(filtered)
        }
    }

    override val layoutResId: Int
        get() = R.layout.fragment_bookshelf_item
}
