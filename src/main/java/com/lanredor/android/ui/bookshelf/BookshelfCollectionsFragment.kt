/*
 * Shows the user's collections as a grid and lets the user add or rename one through a single
 * name-entry dialog. onViewCreated observes the presenter's collection list and submits each
 * emission to a multi-type adapter, so the presenter must already be assigned in initData when
 * that runs. Row taps open BookListActivity, and long presses reopen the dialog with the tapped
 * item. The dialog's confirm button builds an MCollection and passes it to onCollectionClick to
 * insert it or to onCollectionLongClick to update it. Each of those runs the presenter call in
 * lifecycleScope and reports the result with a toast.
 */
package com.lanredor.android.ui.bookshelf

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.book.presenter.BookPresenterImpl
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.lanredor.android.R
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.base2.MultiTypeBinderAdapter
import com.lanredor.android.ui.bookshelf.listener.CollectionListener
import com.lanredor.android.utils.ScreenUtils
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.widgets.MyFab
import app.book.contract.BaseView
import java.util.Date
import kotlinx.coroutines.launch

/**
 * 自定义收藏夹界面
 */
class BookshelfCollectionsFragment : BaseFragment<BookPresenterImpl>(),
    BaseView, CollectionListener {

    companion object {
        /**
         * Takes no arguments, so the fragment carries no bundle state.
         */
        fun newInstance(): BookshelfCollectionsFragment {
            return BookshelfCollectionsFragment()
        }
    }

    /**
     * The adapter is built once per fragment instance. BookshelfItemModel rows go to
     * BookshelfItemAdapter, which gets the series action type and the inner listener, so row taps
     * and long presses come back to this fragment.
     */
    private val adapter = MultiTypeBinderAdapter.build {
        registerForClass(
            BookshelfItemModel::class.java, BookshelfItemAdapter(
                actionType = BookListActivity.getSeriesActionType(),
                listener = BookshelfItemActionListener()
            )
        )
    }

    override fun initData() {
        // Assigns the presenter that the list observer, insert and update all use.
        presenter = BookPresenterImpl()
    }


    override fun initViews() {
        // Exceptions here are printed and not rethrown.
        try {
            val screenUtils = ScreenUtils.getInstance(requireActivity())
            val isTablet = screenUtils.isTablet() || screenUtils.isLandscape()
            // A tablet or any landscape screen gets two columns, otherwise one; for example, a
            // portrait phone gets spanCount 1.
            val spanCount = if (isTablet) 2 else 1
            //初始化界面
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = GridLayoutManager(requireActivity(), spanCount)
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = adapter

            val myFab = requireView().findViewById<MyFab>(R.id.my_fab);
            myFab.visibility = View.VISIBLE

            myFab.setOnClickListener {
                // A null item opens the dialog in create mode.
                showCollectionDialog(null)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * A null item means create mode with an empty field; a non-null item means rename mode with
     * the field prefilled with the item's name. The dialog is shown before its custom view is
     * looked up.
     */
    fun showCollectionDialog(item: BookshelfItemModel?) {
        // 先显示一个输入对话框
        val ctx = requireActivity()
        val dialog = MaterialDialog(ctx).apply {
            customView(R.layout.add_catalog)
            positiveButton(R.string.ok)
            // Cancel uses the shared DismissDialogAction object.
            negativeButton(R.string.cancel, click = DismissDialogAction)
            show()
        }

        // 设置对话框的内容
        val customView = dialog.getCustomView()
        val titleEdit = customView.findViewById<EditText>(R.id.edt_title)
        val urlEdit = customView.findViewById<EditText>(R.id.edt_url)
        // Only the name field is used for collections.
        urlEdit.visibility = View.GONE

        if (item != null) {
            titleEdit.setText(item.name)
            // This listener replaces the button's click handling, so the dialog closes only
            // through the explicit dismiss below and stays open when the name is blank.
            dialog.getActionButton(WhichButton.POSITIVE).setOnClickListener {
                // 获取输入框内容
                val title = titleEdit.text.toString().trim()
                // The text is trimmed first, so a name of only spaces counts as empty.
                if (!title.isNullOrEmpty()) {
                    // Keeping item.id makes the update target the existing collection, and updated
                    // is stamped with the current time.
                    val collection = MCollection(id = item.id, updated = Date(), name = title)
                    // 编辑，收藏夹名称
                    onCollectionLongClick(collection)
                    dialog.dismiss()
                } else {
                    //请输入名称
                    ToastHelper.showShort(requireActivity(), getString(R.string.name_cannot_be_empty))
                }
            }
        } else {
            // 确定，按钮
            dialog.getActionButton(WhichButton.POSITIVE).setOnClickListener {
                // 获取输入框内容
                val title = titleEdit.text.toString().trim()
                if (!title.isNullOrEmpty()) {
                    // Only the name is set; the other fields take MCollection's defaults.
                    val collection = MCollection(name = title)
                    // 保存，收藏夹
                    onCollectionClick(collection)
                    dialog.dismiss()
                } else {
                    //请输入名称
                    ToastHelper.showShort(requireActivity(), getString(R.string.name_cannot_be_empty))
                }
            }
        }


    }

    /**
     * A stateless singleton used as the negative button's click action.
     */
    private object DismissDialogAction : (MaterialDialog) -> Unit {
        override fun invoke(dialog: MaterialDialog) {
            dialog.dismiss()
        }
    }

    /**
     * 保存，收藏夹
     */
    override fun onCollectionClick(collection: MCollection) {

        // The coroutine is tied to the fragment's lifecycle. The success toast appears only after
        // insertCollection returns, and any exception shows the failure toast instead.
        lifecycleScope.launch {
            try {
                presenter.insertCollection(requireActivity(), collection)
                //添加成功
                ToastHelper.showShort(requireActivity(), getString(R.string.add_successfully))
            } catch (e: Exception) {
                e.printStackTrace()
                //添加失败
                ToastHelper.showShort(requireActivity(), getString(R.string.add_failed))
            }

        }
    }

    /**
     * 编辑，收藏夹名称
     */
    override fun onCollectionLongClick(collection: MCollection) {
        // The progress bar is shown only on this path.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Same pattern as insert: the success toast follows a completed updateCollection, and any
        // exception shows the failure toast.
        lifecycleScope.launch {
            try {
                presenter.updateCollection(requireActivity(), collection)
                //更新成功
                ToastHelper.showShort(requireActivity(), getString(R.string.update_successfully))
            } catch (e: Exception) {
                e.printStackTrace()
                //更新失败
                ToastHelper.showShort(requireActivity(), getString(R.string.update_failed))
            }
        }

    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
        super.onViewCreated(view, savedInstanceState)

        // 观察收藏夹列表
        presenter.getCollectionItems(requireContext()).asLiveData().observe(viewLifecycleOwner) {
            setState(1006)
            // Each emission replaces the whole list shown by the adapter.
            adapter.submitList(it)
        }

    }

    override val layoutResId: Int get() {
        // Layout inflated for this fragment by BaseFragment.
        return R.layout.fragment_bookshelf_item
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * It is an inner class so it can reach requireActivity and showCollectionDialog.
     */
    private inner class BookshelfItemActionListener : BookshelfItemAdapter.OnItemActionListener {
        override fun onItemAction(bookshelfItemModel: BookshelfItemModel, actionType: Int) {
            // The action type passed here is the one given to the adapter, which is the series
            // action type.
            BookListActivity.startWithBookshelfItem(
                context = requireActivity(), bookshelfItemModel = bookshelfItemModel, actionType = actionType
            )
        }

        override fun onItemLongClick(bookshelfItemModel: BookshelfItemModel) {
            // A long press opens the dialog in rename mode for that row.
            showCollectionDialog(bookshelfItemModel)
        }
    }


}
