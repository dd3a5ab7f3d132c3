/*
 * Builds a Parcelable.Creator from a lambda: createFromParcel passes the parcel to that lambda,
 * and newArray returns an all-null array of the requested size.
 */
package app.ext.android

import android.os.Parcel
import android.os.Parcelable

private inline fun <reified T: Parcelable> createCreator(crossinline create: (Parcel) -> T): Parcelable.Creator<T> =
        object : Parcelable.Creator<T> {
            override fun createFromParcel(source: Parcel): T? = create(source)
            override fun newArray(size: Int): Array<T?> = arrayOfNulls<T>(size)
        }
