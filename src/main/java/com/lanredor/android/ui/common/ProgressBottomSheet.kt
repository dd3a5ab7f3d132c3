/*
 * Bottom sheet showing a message and a progress bar with a cancel button. The message, identifier
 * and progress go into the arguments Bundle. Cancel callbacks are kept apart, in a companion map
 * keyed by identifier. The map entry is removed either when cancel is tapped or when the sheet is
 * dismissed.
 */
package com.lanredor.android.ui.common

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.lanredor.android.binding.BottomSheetDialogProgressBinding
import com.lanredor.android.utils.delegates.stringArg
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The defaults give the no-argument constructor that the system uses to re-create the sheet; the
 * saved arguments then replace the empty ones.
 */
class ProgressBottomSheet(
    identifier: String = "",
    message: String = "",
    onCancel: (ProgressBottomSheet) -> Unit = {}
) : BottomSheetDialogFragment() {

    companion object {
        /**
         * Shared by all instances, so two sheets with the same identifier overwrite each other's
         * callback.
         */
        private var cancelCallbacks = mutableMapOf<String, (ProgressBottomSheet) -> Unit>()
    }

    val message: String by stringArg()
    val identifier: String by stringArg()
    var binding: BottomSheetDialogProgressBinding? = null

    init {
        // Set cancel callbacks for later retrieval
        cancelCallbacks[identifier] = onCancel
        // Set arguments
        arguments = Bundle().apply {
            putString("message", message)
            putString("identifier", identifier)
        }
    }

    // Taken as a fraction: the setter copies it into the arguments and scales it by 100 for the
    // bar, so 0.456 shows as 45.
    var progress: Double = arguments?.getDouble("progress", 0.0) ?: 0.0
        set(value) {
            field = value
            arguments?.putDouble("progress", value)
            binding?.progressBar?.progress = (value * 100).toInt()
        }

    fun show(activity: FragmentActivity) {
        show(
            activity.supportFragmentManager,
            ProgressBottomSheet::class.java.simpleName
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = BottomSheetDialogProgressBinding.inflate(inflater).apply {
            messageTextView.text = this@ProgressBottomSheet.message
            progressBar.max = 100
            progressBar.progress = (progress * 100).toInt()

            cancelButton.setOnClickListener {
                // remove() hands the callback out only once, so repeated taps run it at most once.
                cancelCallbacks.remove(identifier)?.let { it(this@ProgressBottomSheet) }
            }
        }

        this.binding = binding
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        cancelCallbacks.remove(identifier)
    }
}
