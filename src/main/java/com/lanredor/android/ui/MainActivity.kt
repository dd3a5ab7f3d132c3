/*
 * Hosts the app's bottom-navigation screen and is the entry point for getting books into the
 * library. Tabs switch between a home fragment, a bookshelf fragment and, when branding enables
 * it, a catalogs fragment, by hiding and showing fragments that are kept alive. Books arrive from
 * a launching intent, from a system file picker or from EventBus events. LCP license documents are
 * read into bytes and fulfilled through ReadiumService into a local file, while other files are
 * copied to temp files, and both paths end by posting an ImportBookEvent. The activity also
 * handles loan renewal, loan return and bookshelf navigation events, registering for EventBus in
 * initViews and unregistering in onDestroy. mLastFragment is the shared state that ties the
 * visible fragment to the highlighted menu item.
 */
package com.lanredor.android.ui

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.lanredor.android.R
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.bean.event.BookDeleteEvent
import com.lanredor.android.bean.event.BookRenewEvent
import com.lanredor.android.bean.event.BookReturnEvent
import com.lanredor.android.bean.event.BookshelfRefreshEvent
import com.lanredor.android.bean.event.GoToBookShelfEvent
import com.lanredor.android.bean.event.ImportBookEvent
import com.lanredor.android.bean.event.LCPBookImportEvent
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.drm.AuthenticationCredentialsDao
import com.lanredor.android.drm.DRMFulfilledPublication
import com.lanredor.android.drm.DrmListener
import com.lanredor.android.ui.base.BaseMainActivity
import com.lanredor.android.ui.bookshelf.BookshelfMainFragment
import com.lanredor.android.ui.catalogs.CatalogsFragment
import com.lanredor.android.ui.home.HomeFragment
import com.lanredor.android.utils.BookImportUtilities
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.FileDownloadUtilities
import com.lanredor.android.utils.FileStorage
import com.lanredor.android.utils.Logger
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.PlatformUtilities
import com.lanredor.android.utils.ReadiumService
import com.lanredor.android.utils.IOUtilities
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.widgets.BottomSheetForBottomDrawerDialogFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.book.presenter.BottomSheetPresenter
import app.book.mvp.base.callback.BottomSheetCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.indeterminateProgressDialog
import org.readium.r2.lcp.LcpService
import org.readium.r2.lcp.R2MakeLCPService
import org.readium.r2.shared.drm.DRM
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

/**
 * Implements the DRM listener and credential interfaces itself, so the LCP import code below calls
 * this activity's own fulfill and validateFile.
 */
class MainActivity : BaseMainActivity<BottomSheetPresenter>(), BottomSheetCallback,
    BottomSheetForBottomDrawerDialogFragment.Companion.Listener, DrmListener, AuthenticationCredentialsDao, CoroutineScope {

    /**
     * The three fragments are created in initViews, so reading them before that throws an
     * uninitialized-property exception.
     */
    lateinit var mHomeFragment: HomeFragment
    lateinit var mBookshelfFragment: BookshelfMainFragment
    lateinit var mCatalogsFragment: CatalogsFragment
    /**
     * Index of the shown fragment: 0 home, 1 bookshelf, 2 catalogs. The same number is also used
     * as the position of the menu item to highlight.
     */
    var mLastFragment: Int = 0
    lateinit var brandingConfig: BrandingConfig
    lateinit var lcpService: LcpService
    /**
     * Set by importLcpl to the dialog of the latest LCPL import.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Two-thread pool on which picker results are sniffed and copied, keeping file I/O off the
     * main thread.
     */
    val backgroundDispatcher = newFixedThreadPoolContext(2, "bg")

    /**
     * Main dispatcher, so every plain launch in this class runs on the UI thread, which the
     * dialogs and toasts it shows need.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun initData() {
        presenter = BottomSheetPresenter()
    }

    override val contentLayoutId: Int get() {
        return R.layout.activity_main
    }

    override fun initViews() {
        super.initViews()
        lcpService = R2MakeLCPService(this)

        mHomeFragment = HomeFragment.create()
        mBookshelfFragment = BookshelfMainFragment.createInstance()
        mCatalogsFragment = CatalogsFragment.newInstance()

        // Insertion order fixes the indexes used by replaceFragment and mLastFragment: home is 0
        // and bookshelf is 1.
        fragments.add(mHomeFragment)
        fragments.add(mBookshelfFragment)

        brandingConfig = BrandingConfig.get(this)
        val navigationView = findViewById<BottomNavigationView>(R.id.navigationView)

        // With catalogs disabled, the fragments list holds only two entries and the tab is
        // removed, so index 2 is never selected.
        if (!brandingConfig.features.catalogs.enabled) {
            navigationView.menu.removeItem(R.id.tab_catalogs)
        } else {
            fragments.add(mCatalogsFragment)
            // In single-catalog mode the tab opens the first catalog directly (see the listener),
            // so it is labelled in the singular.
            if (brandingConfig.features.catalogs.single) {
                navigationView.menu.findItem(R.id.tab_catalogs).title =
                    getString(R.string.catalog)
            }
        }

        title = getString(R.string.homepage)
        // On the first call both indexes are 0, so home is hidden, added and then shown in one
        // transaction.
        replaceFragment(mLastFragment, 0)
        navigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // These utilities are set up before parseIntent so that an import started by the launching
        // intent runs after their setup.
        BookImportUtilities.get(context).registerEventBus()
        FileDownloadUtilities.getInstance(context).initController()
        parseIntent(intent)
        // EventBus throws if the same subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun brand(): DRM.Brand = DRM.Brand.lcp

    /**
     * Returning true lets the tapped item appear selected, and false rejects unknown ids. Tapping
     * the tab that is already shown does nothing.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { menuItem ->
        when (menuItem.itemId) {
            R.id.tab_home -> if (mLastFragment != 0) {
                title = getString(R.string.homepage)
                replaceFragment(mLastFragment, 0)
                mLastFragment = 0
            }
            R.id.tab_bookshelf -> if (mLastFragment != 1) {
                title = getString(R.string.bookshelf)
                replaceFragment(mLastFragment, 1)
                mLastFragment = 1
            }
            R.id.tab_catalogs -> {
                if (brandingConfig.features.catalogs.single) {
                    // This launch is dispatched after the listener returns, so reselecting the
                    // previous item overrides the highlight the tap just gave the catalogs tab.
                    // For example, from the bookshelf (1) the catalog opens and item 1 is
                    // highlighted again. Reading firstCatalog the first time blocks on a database
                    // query.
                    launch {
                        firstCatalog?.let {
                            OPDSUtilities.getInstance(this@MainActivity).openCatalog(it)
                        }
                        // Keep the previously selected tab highlighted
                        val navigationView = findViewById<BottomNavigationView>(R.id.navigationView)
                        val item = navigationView.menu.getItem(mLastFragment)
                        navigationView.selectedItemId = item.itemId
                    }
                } else if (mLastFragment != 2) {
                    title = getString(R.string.catalogs)
                    replaceFragment(mLastFragment, 2)
                    mLastFragment = 2
                }
            }
            // Opens the drawer sheet without switching fragments; onSheetDismissed restores the
            // highlight afterwards.
            R.id.tab_drawer -> BottomSheetForBottomDrawerDialogFragment.newInstance().show(supportFragmentManager, "Dialog")
            else -> return@OnNavigationItemSelectedListener false
        }
        true
    }

    /**
     * Both picker paths use PICK_REQUEST_CODE, so onActivityResult handles either one. The
     * RxPermissions instance is created once and then reused.
     */
    override fun onImportRequested() {
        if (permissionRequest == null) {
            permissionRequest = RxPermissions(this)
        }

        permissionRequest!!.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    if (PlatformUtilities.supportsGetContent()) {
                        startGetContent()
                    } else {
                        startFilePicker()
                    }
                } else {
                    ToastHelper.showLong(
                        context,
                        getString(R.string.open_storage_permisson_tips)
                    )
                }
            }
    }

    /**
     * Restores the highlight on the tab of the shown fragment after the drawer sheet steals it.
     */
    override fun onSheetDismissed() {
        val navigationView = findViewById<BottomNavigationView>(R.id.navigationView)
        val item = navigationView.menu.getItem(mLastFragment)
        navigationView.selectedItemId = item.itemId
    }

    /**
     * MediaType.ofFile is suspending, so the thread is blocked until sniffing finishes. The result
     * is true only for an LCP license document.
     */
    override fun validateFile(file: String): Boolean = runBlocking {
        MediaType.ofFile(file) == MediaType.LCP_LICENSE_DOCUMENT
    }

    /**
     * A null result means no publication was produced, and importLcpl then stops without a
     * message.
     */
    override suspend fun fulfill(byteArray: ByteArray, hashedPassphrase: String?): DRMFulfilledPublication? =
        ReadiumService.getInstance(this).acquirePublicationFromLcpl(byteArray, hashedPassphrase)

    /**
     * Reads the "URI" and "LCP" extras, and does nothing without a URI. It is called from
     * initViews and again from onNewIntent for a reused activity.
     */
    private fun parseIntent(intent: Intent) {
        val URI = intent.getStringExtra("URI")
        val LCP = intent.getBooleanExtra("LCP", false)
        if (URI != null) {
            if (LCP) {
                val canFulfill = canFulfillNetwork()
                onLicenseUri(URI, canFulfill)
            } else {
                parseIntentEpub(URI)
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private fun canFulfillNetwork(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return (activeNetwork != null && activeNetwork.isConnected)
    }

    /**
     * Any exception while opening or reading the stream becomes null, and then nothing is imported
     * and nothing is shown. Otherwise importLcpl runs on Main with no passphrase, link or OPDS
     * publication.
     */
    override fun onLicenseUri(uriString: String, networkAvailable: Boolean) {
        val uri = Uri.parse(uriString) ?: return
        launch {
            val bytes = withContext(Dispatchers.IO) {
                try {
                    contentResolver.openInputStream(uri)?.readBytes()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            bytes?.let { importLcpl(it, null, null, null) }
        }
    }

    private fun parseIntentEpub(URI: String) {
        val uri = Uri.parse(URI) ?: return
        // The dialog is dismissed after the coroutine body in every path, including when the copy
        // returns null, which posts nothing and shows no message.
        val progress = indeterminateProgressDialog(getString(R.string.progress_wait_while_downloading_book))
        progress.show()
        lifecycleScope.launch {
            // An unrecognised file is deleted with a message. Otherwise the temp file's path is
            // passed to the importer through ImportBookEvent.
            val file = FileStorage(context).copyToTempFile(uri)
            if (file != null) {
                val mediaType = MediaType.ofFile(file)
                if (mediaType != null) {
                    EventBus.getDefault().post(
                        ImportBookEvent(
                            listOf(
                                ImportBook(
                                    ImportBook.Type.FILE,
                                    file.path,
                                    mediaType,
                                    true
                                )
                            )
                        )
                    )
                } else {
                    file.delete()
                    showMessage(getString(R.string.invalid_publication))
                }
            }
            runOnUiThread {
                progress.dismiss()
            }
        }
    }

    /**
     * Each fragment is added to the container only once and is afterwards just hidden or shown, so
     * its instance and state survive tab switches. Any exception, such as an index past the end of
     * fragments, is swallowed before commit, leaving the screen as it was.
     */
    private fun replaceFragment(lastFragment: Int, currentFragment: Int) {
        try {
            supportFragmentManager.beginTransaction().apply {
                hide(fragments[lastFragment])
                if (!fragments[currentFragment].isAdded) {
                    add(R.id.container, fragments[currentFragment])
                }
                show(fragments[currentFragment]).commit()
            }
        } catch (e: Exception) { }
    }

    fun copyAndAddBook(uri: Uri, mediaType: MediaType, bookArrayList: MutableList<ImportBook>) {

        // Called from the background pool in onActivityResult. The book is added to bookArrayList
        // only after the whole stream has been copied, and it returns without it if the temp file
        // can't be created or written, or the document can't be opened.
        var tempFile = FileStorage(context).createTempFile(mediaType.fileExtension)
        // The temp file may not exist on disk yet. If it can't be created, the book is skipped.
        if (!tempFile.exists()) {
            if (!tempFile.createNewFile()) {
                return
            }
        }
        if (tempFile.isFile && tempFile.canWrite()) {
            val inputStream = try {
                contentResolver.openInputStream(uri)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // A null stream, from failure or from the resolver, adds nothing.
            inputStream?.use { input ->
                var outputStream: FileOutputStream? = null
                try {
                    outputStream = FileOutputStream(tempFile)
                    IOUtilities.copyStream(input, outputStream)
                    // Reached only when copyStream returns without throwing, so a partly copied
                    // file is never listed.
                    bookArrayList += ImportBook(ImportBook.Type.FILE, tempFile.absolutePath, mediaType, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Both streams are closed in every outcome, including after an exception.
                    IOUtilities.closeQuietly(input)
                    IOUtilities.closeQuietly(outputStream)
                }
            }
        }

    }


    /**
     * Suspends until the user decides. The positive button resumes true. Cancel calls
     * dialog.cancel(), which fires onCancel and resumes false, so any cancellation counts as a
     * refusal and the continuation resumes once.
     */
    suspend fun showReturnDialog(): Boolean =
        suspendCancellableCoroutine { cont ->
            MaterialDialog(context).show {
                title(text = null, res = R.string.message_return_book)
                positiveButton(R.string.return_book) {
                    cont.resume(true)
                }
                negativeButton(R.string.cancel) { dialog ->
                    dialog.cancel()
                }
                onCancel {
                    cont.resume(false)
                }
            }
        }

    /**
     * Runs on Main because it shows a dialog. fulfill produces a local publication file, which is
     * posted as a FILE ImportBook carrying the license end as expiry plus the optional OPDS link
     * and publication. Exceptions are shown as a toast when they have a message.
     */
    suspend fun importLcpl(
        byteArray: ByteArray,
        hashedPassphrase: String?,
        sourceLink: Link?,
        publicationOPDS: Publication?
    ) {
        val progress = indeterminateProgressDialog(getString(R.string.progress_wait_while_downloading_book))
        progress.show()
        progressDialog = progress
        try {
            val publication = fulfill(
                byteArray,
                hashedPassphrase
            )
            if (publication == null) {
                progress.dismiss()
                return
            }
            progress.dismiss()
            Logger.logError(publication.localURL)
            Logger.logError(publication.suggestedFilename)
            val file = File(publication.localURL)
            val path = file.path
            // If the fulfilled file can't be sniffed, it is imported as EPUB.
            val mediaType = MediaType.ofFile(file) ?: MediaType.EPUB
            val expireDate = publication.licenseEnd
            EventBus.getDefault().post(
                ImportBookEvent(
                    listOf(
                        ImportBook(
                            ImportBook.Type.FILE,
                            path,
                            mediaType,
                            true,
                            expireDate,
                            link = sourceLink,
                            publication = publicationOPDS
                        )
                    )
                )
            )
        } catch (e: Exception) {
            e.localizedMessage?.let { showMessage(it) }
        }
        // Covers the exception path. Dismissing an already dismissed dialog has no effect.
        progress.dismiss()
    }

    /**
     * Only PICK_REQUEST_CODE is handled, and resultCode isn't checked: a null data, as from a
     * cancelled picker, simply ends the job. Multiple selections come in clipData, a single one in
     * data.data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.logError("onActivityResult===99999=")
        if (requestCode == PICK_REQUEST_CODE) {
            launch(backgroundDispatcher) {
                if (data == null) {
                    return@launch
                }
                val books: ArrayList<ImportBook> = ArrayList()
                // A license document is not added to books. onSelectLCPFile starts its own import
                // on Main. Other recognised types are copied now, and unknown types get a message
                // through runOnUiThread.
                suspend fun importUri(uri: Uri) {
                    val mediaType = MediaType.ofUri(uri, contentResolver)
                    if (mediaType != null) {
                        if (mediaType == MediaType.LCP_LICENSE_DOCUMENT) {
                            onSelectLCPFile(uri, null, null, null)
                        } else {
                            copyAndAddBook(uri, mediaType, books)
                        }
                    } else {
                        showMessage(getString(R.string.invalid_publication))
                    }
                }

                val clipData = data.clipData
                if (clipData == null) {
                    data.data?.let { importUri(it) }
                } else {
                    for (i in 0 until clipData.itemCount) {
                        importUri(clipData.getItemAt(i).uri)
                    }
                }

                Logger.logError("paths.size======" + books.size)
                // One event carries every copied book. For example, two EPUBs and one license give
                // books.size 2, while the license is imported on its own.
                if (books.size > 0) {
                    EventBus.getDefault().post(ImportBookEvent(books))
                }
            }
        }
        // Called for every request code, not only the picker's.
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Audiobook manifests are skipped. A null license result ends silently, while a failed result
     * ends with its message, if it has one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookRenew(event: BookRenewEvent) {
        launch {
            if (event.pub.mediaType == MediaType.READIUM_AUDIOBOOK_MANIFEST) {
                return@launch
            }
            val license = ReadiumService.getInstance(this@MainActivity)
                .retrieveLcpLicense(event.pub.asset.file, true)
                ?.getOrElse { e -> e.message?.let { ToastHelper.showShort(context, it) }; return@launch } ?: return@launch
            if (!license.canRenewLoan) {
                return@launch
            }
            // On success, the new end date is saved for this publication's id and the bookshelf is
            // told to refresh.
            val date = license.renewLoan()
            if (date.isSuccess) {
                val time = date.getOrThrow()
                ToastHelper.showShort(context, getString(R.string.extend_successfully))
                val bookDatabaseHelper = CantookDatabase.getDatabase(context).publicationDao()
                bookDatabaseHelper.updateExpires(
                    event.pub.id,
                    time
                )
                EventBus.getDefault().post(BookshelfRefreshEvent())
            }

            if (date.isFailure) {
                val throwable = date.exceptionOrNull()!!
                if (throwable.message != null) {
                    ToastHelper.showShort(context, throwable.message!!)
                }
            }

        }
    }

    /**
     * Nothing happens unless the user confirms. Audiobooks are returned through their loan link,
     * other books through their LCP license. A null license, a license that can't be returned or
     * any thrown failure shows an error, and BookDeleteEvent is posted only after a successful
     * return.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookReturn(event: BookReturnEvent) {
        launch {
            if (!showReturnDialog()) return@launch
            try {
                if (event.pub.mediaType == MediaType.READIUM_AUDIOBOOK_MANIFEST) {
                    returnAudiobook(event.pub.asset)
                } else {
                    val license = ReadiumService.getInstance(this@MainActivity)
                        .retrieveLcpLicense(event.pub.asset.file, true)?.getOrThrow()
                    if (license == null || !license.canReturnPublication)
                        throw Exception(getString(R.string.book_return_failed))
                    val success = license.returnPublication()
                    success.getOrThrow()
                }
                EventBus.getDefault().post(BookDeleteEvent(event.pub))
            } catch (e: Exception) {
                ToastHelper.showError(this@MainActivity, e, R.string.book_return_failed)
            }
        }
    }

    /**
     * Stops the server that onStart starts and removes this subscriber from EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        BookOpenUtilities.getInstance(context).stopServer()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Switches to the bookshelf after 800 ms on the main looper. Setting selectedItemId re-runs
     * the navigation listener, but mLastFragment is already 1, so no second switch happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoToBookShelf(goToBookShelfEvent: GoToBookShelfEvent) {
        Handler().postDelayed({
            if (mLastFragment != 1) {
                title = getString(R.string.bookshelf)
                replaceFragment(mLastFragment, 1)
                mLastFragment = 1
                val navigationView = findViewById<BottomNavigationView>(R.id.navigationView)
                val item = navigationView.menu.getItem(mLastFragment)
                navigationView.selectedItemId = item.itemId
            }
        }, 800)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLcpBookImport(lcpBookImportEvent: LCPBookImportEvent) {
        Logger.logError("lcpBookImportEvent.file.absolutePath====" + lcpBookImportEvent.file.absolutePath)
        val uri = Uri.fromFile(lcpBookImportEvent.file)
        onSelectLCPFile(uri, lcpBookImportEvent.hashedPassphrase, lcpBookImportEvent.link, lcpBookImportEvent.publication)
    }

    override fun showErrorState() {
        setState(1006)
    }

    /**
     * A reused activity receives new launch intents here. They are parsed like the first one, and
     * a null intent is ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { parseIntent(it) }
    }

    /**
     * Starts the server each time the activity becomes visible.
     */
    override fun onStart() {
        super.onStart()
        BookOpenUtilities.getInstance(context).startServer(context)
    }

    /**
     * Returns an audiobook by posting to its loan link.
     */
    suspend fun returnAudiobook(asset: FileAsset) {
        // getOrThrow raises the failure to open the licensed asset, a missing return link raises
        // book_return_failed, and a failed POST raises too. onBookReturn catches all of these.
        val licensedAsset = ReadiumService.getInstance(this).open(asset, true)

        val manifest = licensedAsset.getOrThrow()

        val loanUri = OPDSUtilities.getInstance(this).findReturnLink(manifest.links)
            ?: throw Exception(getString(R.string.book_return_failed))

        val client = HttpClient.createHttpClient(this, true)
        client.fetch(
            HttpRequest(
                loanUri.href,
                method = HttpRequest.Method.POST
            )
        ).getOrThrow()

    }

    /**
     * Evaluated once, on first access, by blocking the calling thread on the query. A null result
     * (no catalogs) stays null, and the single-catalog tab then only restores the highlight.
     */
    private val firstCatalog: Catalog? by lazy { runBlocking { CantookDatabase.getDatabase(this@MainActivity).catalogDao().findFirst() } }

    /**
     * Can be called from any thread, including the background pool, because the toast is posted to
     * the UI thread.
     */
    fun showMessage(message: String) {
        runOnUiThread {
            ToastHelper.showShort(context, message)
        }
    }

    /**
     * Index order is set in initViews and must match the indexes used for mLastFragment.
     */
    var fragments: MutableList<Fragment> = ArrayList()

    companion object {
        // The intent has no extras, so parseIntent finds no URI and imports nothing.
        fun createIntent(context: Context): Intent {
            return Intent(
                context,
                MainActivity::class.java,
            )
        }
    }

    private fun onSelectLCPFile(uri: Uri, hashedPassphrase: String?, sourceLink: Link?, publicationOPDS: Publication?) {
        // Bytes are read on IO and the import runs on Main, because importLcpl shows a dialog.
        // Unlike onLicenseUri, errors from opening the stream are not caught here.
        launch {
            val bytes = withContext(Dispatchers.IO) {
                contentResolver.openInputStream(uri)?.readBytes()
            }
            // Null here means the resolver returned no stream, and the import is dropped with only
            // a log line.
            if (bytes == null) {
                Timber.e("Can't read LCP file at $uri")
                return@launch
            }
            importLcpl(bytes, hashedPassphrase, sourceLink, publicationOPDS)
        }
    }

    /**
     * Accepts any type but restricts it to EPUB and PDF through EXTRA_MIME_TYPES, and allows
     * multiple selection, which arrives as clipData.
     */
    private fun startFilePicker() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "*/*"
        intent.putExtra(
            Intent.EXTRA_MIME_TYPES,
            arrayOf(MediaType.EPUB.toString(), MediaType.PDF.toString())
        )
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(intent, PICK_REQUEST_CODE)
    }


    /**
     * Only openable content is offered, and without the multiple flag the single result arrives in
     * data.data.
     */
    private fun startGetContent() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        startActivityForResult(intent, PICK_REQUEST_CODE)
    }
    /**
     * Shared by both pickers, so onActivityResult can't tell which one produced a result.
     */
    val PICK_REQUEST_CODE = 1
}
