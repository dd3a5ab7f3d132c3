/*
 * Shows the user's publications in a grid, filtered by stored preferences and a title search, and
 * lets the user open, delete or edit the collections of each book. Changes flow one way: the sort
 * radios, display chips, status chips, search events and the filter sheet write preferences or
 * options, then push a new FilteringOptions into filteringOptionsLiveData. The switchMap in
 * filteredBooksLiveData re-reads the preferences and asks the presenter for a fresh flow. The
 * observer set in onViewCreated copies each result into filteredBooks and hands it to bookAdapter.
 * filteredBooks is the one list that deletes and refreshes also work on, and initViews needs the
 * view to exist because setCoverView looks up the RecyclerView.
 */
package com.lanredor.android.ui.bookshelf

import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.book.presenter.BookPresenterImpl
import app.book.contract.BaseView
import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.R
import com.lanredor.android.bean.event.BookDeleteEvent
import com.lanredor.android.bean.event.BookDeletedEvent
import com.lanredor.android.bean.event.BookShelfSearchEvent
import com.lanredor.android.bean.event.EditCollectionsSuccessEvent
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.SearchActivity
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.base2.ViewBinderListAdapter
import com.lanredor.android.ui.bookshelf.listener.PublicationListener
import com.lanredor.android.ui.home.PublicationBinder
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.Logger
import com.lanredor.android.utils.ScreenUtils
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.delegates.isStarted
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import com.lanredor.android.widgets.BookshelfFilterSheet
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//fragment_book
class BookshelfPublicationsFragment : BaseFragment<BookPresenterImpl>(), BaseView, SharedPreferences.OnSharedPreferenceChangeListener,
    BookshelfFilterSheet.Companion.FilterListener {


    /**
     * Lazy because requireContext() throws until the fragment is attached; the first value takes
     * its sort from the stored "book_sort" and has no query.
     */
    private val filteringOptionsLiveData: MutableLiveData<FilteringOptions> by lazy {
        MutableLiveData(FilteringOptions(sortString = AppPreferences.getInstance(requireContext()).getString("book_sort","")))
    }

    /**
     * Holds the latest query result; the observer and deleteBook both change it, and refreshBooks
     * passes it to the adapter.
     */
    private val filteredBooks = mutableListOf<MPublication>()

    companion object {
        fun newInstance(): BookshelfPublicationsFragment {
            return BookshelfPublicationsFragment()
        }
    }

    /**
     * Stays null until the first showFilterPopup call, which builds it; later calls reuse the same
     * window and its wired controls.
     */
    var mPopupWindow: PopupWindow? = null

    /**
     * Only the sort and the query travel through here; media type, sample and progress filters are
     * read from preferences inside the switchMap each time a value is emitted.
     */
    data class FilteringOptions(val sortString: String? = null, val queryString: String? = null)

    // 定义了一个ViewBinderListAdapter，用于在RecyclerView中显示书籍信息
    private val bookAdapter = ViewBinderListAdapter<MPublication, PublicationBinder.ViewHolder>(
        //接受一个布局类型和一个BookItemListener对象作为参数
        PublicationBinder(PublicationBinder.Layout.LIST, BookItemListener())
    )

    // 定义了一个FilteredBooksLiveData,用于根据使用者选择的filteringOptionsLiveData中的属性对书籍进行筛选
    private val filteredBooksLiveData : LiveData<List<MPublication>> by lazy {

        /**
         * Each new options value drops the previous source and subscribes to a new presenter flow,
         * so any preference change takes effect only once an options value is set again.
         */
        filteringOptionsLiveData.switchMap { options ->
            // options包含了筛选和排序选项的信息，用于执行筛选和排序操作，并将结果放入LiveData中
            //定义了一个变量mediaTypes，它从AppPreferences中获取显示的媒体类型
            val mediaTypes = AppPreferences.getInstance(requireContext()).getDisplayedMediaTypes()
            //定义了一个变量progression，它从AppPreferences中获取未开始和已完成的阅读进度范围
            val progression = AppPreferences.getInstance(requireContext()).getNotStartedAndFinishedProgressions()
            // Only elements 0 and 1 are passed on, so this list must hold at least two entries.
            val progressions = AppPreferences.getInstance(requireContext()).getReadingProgressions()
            // The list starts as [0]; when "display_samples" is true, which is its default, it
            // becomes [0, 1].
            val types = mutableListOf(0)
            val isSampleDisplay = AppPreferences.getInstance(requireActivity()).getBoolean("display_samples",true)
            if(isSampleDisplay){
                types.add(1)
            }
            val publicationsFlow = presenter.getFilteredPublications(requireActivity(),mediaTypes,types,
                                                        options.sortString,progression,progressions[0],progressions[1])

            (if (!options.queryString.isNullOrBlank()) {
                // The title filter runs on every list the flow emits and ignores case, so the
                // query "ring" keeps a title "The Ring"; a null or blank query skips this step and
                // emits the flow unchanged.
                publicationsFlow.map { books ->
                    books.filter {
                        it.title.contains(options.queryString, true)
                    }
                }
            }else{
                publicationsFlow
            }).asLiveData()

        }
    }


    /**
     * Called by the filter sheet and by every chip or radio listener; it does nothing unless
     * isStarted() returns true.
     */
    override fun onFilterChanged() {
        if (isStarted()){
            val sortString = AppPreferences.getInstance(requireContext()).getString("book_sort", "")
            // If no options value has been set yet, there is nothing to copy and the call returns.
            val options = getMutableFilteringOptions().value ?: return
            // The current query is kept and the value is set even when the sort did not change, so
            // a display or status toggle still makes the switchMap query again.
            getMutableFilteringOptions().value = options.copy(sortString = sortString)
        }
    }


    private fun getMutableFilteringOptions(): MutableLiveData<FilteringOptions> {
        return filteringOptionsLiveData
    }

    override val layoutResId: Int get() {
        return R.layout.fragment_book
    }

    /**
     * filteredBooksLiveData uses presenter when its lazy block first runs in onViewCreated, so the
     * presenter must exist by then.
     */
    override fun initData() {
        presenter = BookPresenterImpl()
    }

    override fun initViews() {
        // 读取用户偏好设置，默认使用封面视图
        val activity = requireActivity()
        // setCoverView calls requireView(), so this must run after the view exists.
        setCoverView(AppPreferences.getInstance(activity).getBoolean("book_shelf_use_cover_view", true))
        // Only changes to "book_shelf_use_cover_view" are acted on, in onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this)
        // The guard lets initViews run again from onConfigurationChanged without registering a
        // second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 设置排列展示类型
     */
    fun setCoverView(isCoverView: Boolean) {
        //设置列数为3
        val defaultSpanCount = 3
        // Six columns on a tablet or in landscape, otherwise three; a phone in portrait gets a
        // three-column grid.
        val screenUtils = ScreenUtils.getInstance(requireActivity());
        //如果是平板或者是横屏则展示6列
        val spanCount = if (screenUtils.isTablet() || screenUtils.isLandscape()) {
            6
        } else {
            defaultSpanCount
        }
        // Each call builds a new GridLayoutManager and reattaches the same adapter, so the current
        // list stays in place.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        //设置RecyclerView管理器
        recyclerView.layoutManager = GridLayoutManager(requireActivity(), spanCount)
        //设置不进行动画设置
        recyclerView.itemAnimator = null
        //设置RecyclerView适配器
        recyclerView.adapter = bookAdapter
    }

    /**
     * 删除Book
     * @param book Book
     */
    private fun deleteBook(book: MPublication) {
       // Returns without deleting if the fragment is no longer attached to an activity.
       val context = activity ?: return
       // 使用协程异步调用，在主线程中更新列表，并在更新列表之后发送BookDeletedEvent
        lifecycleScope.launch {
            // The success toast, the removal from filteredBooks, the refresh and the
            // BookDeletedEvent post happen only after presenter.deleteBook returns; if it throws,
            // the list is left as it was and a failure toast is shown.
            try {
                presenter.deleteBook(context,book)
                ToastHelper.showShort(context, getString(R.string.delete_successfully))
                filteredBooks.remove(book)
                refreshBooks()
                // BookDeletedEvent is a different class from the BookDeleteEvent this fragment
                // subscribes to, so posting it does not call deleteBook again.
                EventBus.getDefault().post(BookDeletedEvent(true))
            } catch (e: Exception) {
                e.printStackTrace()
                ToastHelper.showLong(context, getString(R.string.delete_failed))
            }
        }
    }




    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reruns initViews so the column count matches the new orientation or screen size.
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initViews, so no events reach a fragment without a view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Inner so its callbacks can reach the fragment's presenter, dialogs and deleteBook.
     */
    inner class BookItemListener : PublicationBinder.Listener, PublicationListener {

        override fun onItemClick(publication: MPublication) {
            val activity = requireActivity()
            BookOpenUtilities.getInstance(activity).openBook(activity, publication)
        }
        //长按弹出编辑合集对话框
        override fun onItemLongClick(publication: MPublication): Boolean {
            // A long press opens the book info sheet instead of deleting.
            showEditCollections(publication)
            return false
        }

        /**
         * Deletion happens only through the dialog's positive button; cancel just dismisses.
         */
        override fun onPublicationClick(publication: MPublication) {
                val activity = requireActivity()
                MaterialDialog(activity).message(R.string.delete_book).positiveButton(R.string.ok) {
                    deleteBook(publication)
                }.negativeButton(R.string.cancel) {
                    it.dismiss()
                }.show()
        }

        fun showEditCollections(publication: MPublication) {
            val activity = requireActivity()
            // This listener is passed to the sheet, so the sheet can call back into the fragment.
            val bottomSheetFragment =
                BookInfoBottomSheetDialogFragment.newInstance(publication, BookInfoBottomSheetDialogFragment.getLocalAction(), this)
            bottomSheetFragment.show(activity.supportFragmentManager, "Dialog")
        }

    }

    /**
     * 当书籍编辑集合成功时
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditCollectionsBook(event: EditCollectionsSuccessEvent) {
        // Resubmits the current list without querying again; a failed edit changes nothing.
        if (event.success) {
            refreshBooks()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookDeleted(event: BookDeleteEvent) {
        // Lets other screens ask for a deletion, which then follows the same path as the
        // confirmation dialog.
        deleteBook(event.pub)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookSearch(event: BookShelfSearchEvent) {
        // The sort is kept; a blank query string later brings back the unfiltered list.
        val options = getMutableFilteringOptions().value ?: return
        getMutableFilteringOptions().value = options.copy(queryString = event.queryString)
    }

    /**
     * Both menu actions fall through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter -> {
                showFilterPopup()
            }
            R.id.menu_search -> {
                SearchActivity.startSearch(requireActivity(),null,null,SearchActivity.TYPE_TEXT_SEARCH)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun setupStatusChips(chipGroup: ChipGroup) {

        // These IDs must exist in the popup's layout, or findViewById returns null and the
        // non-null Chip assignment throws.
        val reading: Chip = chipGroup.findViewById(R.id.chip_reading)
        val notStarted: Chip = chipGroup.findViewById(R.id.chip_not_started)
        val finished: Chip = chipGroup.findViewById(R.id.chip_finished)
        // 将每个复选框的状态变化通过监听器监听
        reading.setOnCheckedChangeListener { _, isChecked ->

            AppPreferences.getInstance(requireActivity()).putBoolean("status_reading", isChecked)
            onFilterChanged()
        }
        notStarted.setOnCheckedChangeListener { _, isChecked ->

            AppPreferences.getInstance(requireActivity()).putBoolean("status_not_started", isChecked)
            onFilterChanged()
        }

        finished.setOnCheckedChangeListener { _, isChecked ->

            AppPreferences.getInstance(requireActivity()).putBoolean("status_finished", isChecked)
            onFilterChanged()
        }

        // Listeners are attached first, so setting the stored state fires them whenever it differs
        // from the layout default, writing the same value back and calling onFilterChanged.
        reading.isChecked = AppPreferences.getInstance(requireActivity()).getBoolean("status_reading",true)
        notStarted.isChecked = AppPreferences.getInstance(requireActivity()).getBoolean("status_not_started",true)
        finished.isChecked = AppPreferences.getInstance(requireActivity()).getBoolean("status_finished",true)
    }

    fun setupDisplayChips(chipGroup: ChipGroup) {

        val epub: Chip = chipGroup.findViewById(R.id.chip_epub)
        val pdf: Chip = chipGroup.findViewById(R.id.chip_pdf)
        val audiobook: Chip = chipGroup.findViewById(R.id.chip_audiobook)
        val samples: Chip = chipGroup.findViewById(R.id.chip_samples)


        // Each chip writes its own "display_" key, which the switchMap reads the next time options
        // change.
        epub.setOnCheckedChangeListener { _, isChecked ->

            AppPreferences.getInstance(requireActivity()).putBoolean("display_epub", isChecked)
            onFilterChanged()
        }
        pdf.setOnCheckedChangeListener { _, isChecked ->

            AppPreferences.getInstance(requireActivity()).putBoolean("display_pdf", isChecked)
            onFilterChanged()
        }
        audiobook.setOnCheckedChangeListener { _, isChecked ->

            AppPreferences.getInstance(requireActivity()).putBoolean("display_audiobook", isChecked)
            onFilterChanged()
        }
        samples.setOnCheckedChangeListener { _, isChecked ->

            AppPreferences.getInstance(requireActivity()).putBoolean("display_samples", isChecked)
            onFilterChanged()
        }

        // Every display type defaults to shown when no preference has been stored.
        epub.isChecked = AppPreferences.getInstance(requireActivity()).getBoolean("display_epub",true)
        pdf.isChecked = AppPreferences.getInstance(requireActivity()).getBoolean("display_pdf",true)
        audiobook.isChecked = AppPreferences.getInstance(requireActivity()).getBoolean("display_audiobook", true)
        samples.isChecked = AppPreferences.getInstance(requireActivity()).getBoolean("display_samples", true)
    }

    fun setupSortRadio(sortGroup: RadioGroup) {

        // The localized label, not the view ID, is stored as "book_sort"; choosing author stores
        // getString(R.string.author), and the presenter receives that string.
        sortGroup.setOnCheckedChangeListener { _, checkedId ->
            val sortString = when (checkedId) {
                R.id.chip_title -> getString(R.string.title)
                R.id.chip_author -> getString(R.string.author)
                R.id.chip_date_last_read -> getString(R.string.date_last_read)
                R.id.chip_date_created -> getString(R.string.date_created)
                R.id.chip_rating -> getString(R.string.rating)
                else -> ""
            }
            AppPreferences.getInstance(requireActivity()).putString("book_sort",sortString)
            onFilterChanged()
        }

        // An empty or unmatched stored value leaves every radio unchecked.
        val bookSort = AppPreferences.getInstance(requireActivity()).getString("book_sort","")

        val title: RadioButton = sortGroup.findViewById(R.id.chip_title)
        val author: RadioButton = sortGroup.findViewById(R.id.chip_author)
        val dateLastRead: RadioButton = sortGroup.findViewById(R.id.chip_date_last_read)
        val dateCreated: RadioButton = sortGroup.findViewById(R.id.chip_date_created)
        val rating: RadioButton = sortGroup.findViewById(R.id.chip_rating)

        when (bookSort) {
            // Checking a radio here fires the group listener above, which stores the same string
            // again and calls onFilterChanged.
            getString(R.string.title) -> title.isChecked = true
            getString(R.string.author) -> author.isChecked = true
            getString(R.string.date_last_read) -> dateLastRead.isChecked = true
            getString(R.string.date_created) -> dateCreated.isChecked = true
            getString(R.string.rating) -> rating.isChecked = true
        }
    }

    fun showEditDialog() {
        // Passing this makes the sheet call onFilterChanged when its filters change.
        val filterSheet = BookshelfFilterSheet.newInstance(this)
        val manager = requireActivity().supportFragmentManager
        filterSheet.show(manager, "Dialog")
    }

    /**
     * 展示PopupWindow
     */
    fun showFilterPopup() {
        val inflater = layoutInflater
        // The inflated view is used only when the window does not exist yet; the controls are
        // wired once, on the first call.
        val popupView = inflater.inflate(R.layout.bookshelf_filter, null)

        if (mPopupWindow == null) {
            //控制pop的大小
            val width = ScreenUtils.getInstance(requireActivity()).dpToPx(200)
            val height = LinearLayout.LayoutParams.WRAP_CONTENT
            mPopupWindow = PopupWindow(popupView, width, height)
            //设置焦点
            mPopupWindow!!.isFocusable = true
            //设置pop可触摸
            mPopupWindow!!.isTouchable = true
            // 设置非PopupWindown区域可触摸
            mPopupWindow!!.isOutsideTouchable = true
            //设置阴影
            mPopupWindow!!.elevation = 20f
            //设置进出动画
            mPopupWindow!!.animationStyle = R.style.AnimTopRight
            val sortGroup = popupView.findViewById<RadioGroup>(com.lanredor.android.R.id.sort_group)
            setupSortRadio(sortGroup)

            val displayGroup = popupView.findViewById<ChipGroup>(com.lanredor.android.R.id.display_group)
            setupDisplayChips(displayGroup)

            val statusGroup = popupView.findViewById<ChipGroup>(com.lanredor.android.R.id.status_group)
            setupStatusChips(statusGroup)
        }
        // 显示PopupWindow


        activity?.let {
            // The window is placed at the top right of the activity's toolbar, with no offset, and
            // only while the fragment has an activity.
            mPopupWindow!!.showAtLocation(it.findViewById<Toolbar>(R.id.toolbar), Gravity.TOP or Gravity.RIGHT, 0, 0)
        }
    }



    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // isAdded guards against callbacks after detachment, and a null key never matches.
        if (isAdded && key.equals("book_shelf_use_cover_view")) {
            val activity = requireActivity()
            setCoverView(AppPreferences.getInstance(activity).getBoolean("book_shelf_use_cover_view", true))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so the observer is removed with the view and added again
        // when a new view is created.
        filteredBooksLiveData.observe(viewLifecycleOwner) { books ->
            // 使用books更新书籍列表视图
            filteredBooks.clear()
            filteredBooks.addAll(books)
            Logger.logInfo("filteredBooksLiveData.observe-------------filteredBooks.size-------${filteredBooks.size}")
            refreshBooks()
        }
    }


    /**
     * 刷新书籍信息
     */
    fun refreshBooks() {
        // Submits the shared filteredBooks list; every refresh in the fragment goes through this
        // call.
        bookAdapter.submitList(filteredBooks)
    }
}
