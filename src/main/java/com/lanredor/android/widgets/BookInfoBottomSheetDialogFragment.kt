package com.lanredor.android.widgets

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.R
import com.lanredor.android.bean.ButtonConfigModel
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.ui.common.ProgressBottomSheet
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.FileDownloadUtilities
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.UrlHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

class BookInfoBottomSheetDialogFragment {
    private fun checkPublicationDownloadStatus(
        isSecondaryButton: Boolean,
        primaryButtonConfigModel: ButtonConfigModel?,
        publication: Publication
    ) {
        launch {

            // A detached fragment has no activity, so the check ends quietly and leaves the
            // buttons untouched.
            val context: FragmentActivity = activity ?: return@launch
            val button: TextView
            if (isSecondaryButton) {
                secondaryButton.visibility = View.VISIBLE
                button = secondaryButton
            } else {
                primaryButton.visibility = View.VISIBLE
                button = primaryButton
            }
            var downloadedBooks: List<MPublication>? = null
            if (primaryButtonConfigModel != null) {
                // The publication's entry link is preferred over the configured link, and its href
                // is the key for finding a local copy.
                val buttonType = OPDSUtilities.getInstance(context).findEntryLink(publication.links)
                    ?: primaryButtonConfigModel.mLink

                // Already downloaded? -> Read now
                val dao = CantookDatabase.getDatabase(context).publicationDao()
                downloadedBooks = dao.getNonSamplesBySource(buttonType.href)
            }

            // On the secondary button, a local copy counts only if the first match is not
            // downloadable. Otherwise the button keeps its download action.
            if (publication != null && downloadedBooks!!.size > 0 && (!isSecondaryButton || !downloadedBooks!![0].isDownloadable)) {

                // INVISIBLE rather than GONE keeps the secondary button's space, so the layout
                // does not shift when it is hidden.
                if (isSecondaryButton) secondaryButton.visibility = View.INVISIBLE

                // Only the first matching record is opened, even when several non-sample copies
                // share the same href.
                val downloadedBook = downloadedBooks!![0]
                val title = BookOpenUtilities.getInstance(context).getActionLabelForLink(
                    primaryButtonConfigModel?.mLink
                )
                button.text = title
                button.setOnClickListener(OpenPublicationClickListener(context, downloadedBook))
            } else if (FileDownloadUtilities.getInstance(context).findDownloadModel(publication) != null) {
                showStatusView(false)
            } else {
                button.setOnClickListener(
                    ShowPrimaryLinkClickListener(
                        primaryButtonConfigModel,
                        button
                    )
                )
            }
        }
    }

    private fun checkPublicationSampleDownloadStatus(publication: Publication, sampleLink: Link) {
        launch {

            val context: FragmentActivity = activity ?: return@launch

            val link = OPDSUtilities.getInstance(context).findEntryLink(publication.links)
                ?: sampleLink

            // Already downloaded as sample? -> Read sample
            val downloadedSamples =
                CantookDatabase.getDatabase(context).publicationDao().getSamplesBySource(
                    link.href
                )
            // Samples are looked up by the entry-link href, but a new sample is fetched from
            // sampleLink.
            if (!downloadedSamples.isEmpty()) {
                val downloadedSample = downloadedSamples[0]
                secondaryButton.text = requireActivity().getString(R.string.read_sample)
                secondaryButton.setOnClickListener(ReadSampleClickListener(context, downloadedSample))
            } else if (FileDownloadUtilities.getInstance(context)
                    .findDownloadModel(publication) != null
            ) {
                showStatusView(false)
            } else {
                secondaryButton.setOnClickListener(SampleLinkClickListener(sampleLink))
            }
        }
    }

    internal class OpenPublicationClickListener(
        private val context: FragmentActivity?,
        private val publication: MPublication
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // With no activity, the click does nothing.
            if (context != null) {
                BookOpenUtilities.getInstance(context).openBook(context, publication)
            }
        }
    }

    internal class ReadSampleClickListener(
        private val mContext: FragmentActivity,
        private val sample: MPublication
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            BookOpenUtilities.getInstance(mContext).openBook(mContext, sample)
        }
    }

    private inner class ShowPrimaryLinkClickListener(
        private val primaryButtonConfigModel: ButtonConfigModel?,
        private val textView: TextView
    ) : View.OnClickListener {
        override fun onClick(v: View) {

            if (primaryButtonConfigModel != null) {
                linkButton.visibility = View.GONE
                handleLinkClick(primaryButtonConfigModel.mLink)
            }
        }
    }

    internal inner class SampleLinkClickListener(private val link: Link) : View.OnClickListener {

        override fun onClick(v: View) {

            handleLinkClick(link)
            linkButton.visibility = View.GONE
        }
    }

    /**
     * Dismissal is switched to the main thread, so callers can invoke this from any dispatcher.
     */
    private suspend fun dismissProgressDialog(dialog: ProgressBottomSheet) = withContext(Dispatchers.Main) {
        dialog.dismiss()
    }

    object DismissDialogAction : (MaterialDialog)->Unit {
        override fun invoke(dialog: MaterialDialog) {
            dialog.dismiss()
        }
    }

    inner class SubjectChoiceCallback : (MaterialDialog, IntArray, List<CharSequence>)->Unit {
        override fun invoke(dialog: MaterialDialog, indices: IntArray, text: List<CharSequence>) {
            // The choice replaces the previous selection. Each index points into allSubjects, and
            // an index out of range throws before anything is saved.
            selectedSubjects.clear()
            for (i in indices) {
                selectedSubjects.add(allSubjects.get(i))
            }


            val cantookPublicationSubjects = mutableListOf<MPublicationSubject>()
            for (i in selectedSubjects.indices) {
                val currentSubject = selectedSubjects[i]
                val link = MPublicationSubject(
                    publication_id = publicationId,
                    subject_id = currentSubject.id
                )
                cantookPublicationSubjects.add(link)
            }

            launch {
                try {
                    // The stored subjects for this publication are replaced as a whole. Choosing
                    // none saves an empty list, which clears them.
                    CantookDatabase.getDatabase(requireActivity())
                        .publicationSubjectDao()
                        .replaceSubjects(publicationId, cantookPublicationSubjects)

                    onEditSubjectsSuccess()
                    dismiss()

                } catch (ex: Exception) {
                    // The sheet is dismissed on both success and failure. Only the callback shows
                    // which outcome occurred.
                    ex.printStackTrace()
                    onEditSubjectsFailed()
                    dismiss()
                }
            }

        }
    }

    class ProgressValueAction(private val dialog: ProgressBottomSheet) : (Double)-> Unit {
        override fun invoke(progress: Double) {
            dialog.setProgress(progress)
        }

    }

    class DismissAndCancelAction(private val scope: CoroutineScope) :
        (ProgressBottomSheet) -> Unit {
        override fun invoke(it: ProgressBottomSheet) {
            // The sheet is dismissed first, then the scope is cancelled. This stops any work still
            // running in it, so it cannot report to a closed sheet.
            it.dismiss()
            scope.cancel()
        }
    }

    private fun handleOpdsLink(link: Link, context: FragmentActivity) {
        launch {
            UrlHandler.openUrl(context, link.href, null, this@BookInfoBottomSheetDialogFragment)
        }
    }
}
