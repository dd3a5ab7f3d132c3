/*
 * Opens a Readium Link outside the app on click by passing it, with the activity, to the
 * OPDSUtilities instance for that activity.
 */
package com.lanredor.android.widgets

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.lanredor.android.utils.OPDSUtilities
import org.readium.r2.shared.publication.Link

class OpenLinkClickListener(
    private val activity: FragmentActivity,
    private val link: Link
) : View.OnClickListener {

    override fun onClick(view: View) {
        val opdsUtilities = OPDSUtilities.getInstance(activity)
        opdsUtilities.openExternally(link, activity)
    }
}
