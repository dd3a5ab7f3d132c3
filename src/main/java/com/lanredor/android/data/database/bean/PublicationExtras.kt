/*
 * Holds a publication's extra links and carries them over three channels. Room columns go through
 * Converter as a JSON object with a "links" array. Java serialization writes that same JSON
 * string. Android parcels hold a count followed by each Link.
 */
package com.lanredor.android.data.database.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.room.TypeConverter
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import org.json.JSONObject
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.toJSON

/**
 * Additional info about a Publication, stored as JSON.
 */
class PublicationExtras @JvmOverloads constructor(
    /**
     * Links stored under the "links" key.
     */
    var links: MutableList<Link> = mutableListOf()
) : Parcelable, Serializable {

    class Converter {
        @TypeConverter
        fun fromString(value: String?): PublicationExtras? {
            return value?.let {
                try {
                    val json = JSONObject(it)
                    val links = json.getJSONArray("links").let {
                        Link.fromJSONArray(it).toMutableList()
                    }
                    PublicationExtras(links)
                } catch (e: Exception) {
                    PublicationExtras()
                }
            }
        }

        @TypeConverter
        fun toString(extras: PublicationExtras?): String? {
            return extras?.let {
                JSONObject().apply {
                    put("links", it.links.toJSON())
                }.toString()
            }
        }

    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(inp: ObjectInputStream) {
        // Reads back the string that writeObject wrote; a stored "{}" has no links key, so
        // fromString falls back to an empty list.
        val data = inp.readUTF()
        val extras = Converter().fromString(data)
        links = extras?.links ?: mutableListOf()
    }

    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        out.writeUTF(Converter().toString(this) ?: "{}")
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count written first tells createFromParcel how many Link parcelables to read, so
        // both sides must keep this order.
        parcel.writeInt(links.size)
        links.forEach { parcel.writeParcelable(it, flags) }
    }

    class Creator : Parcelable.Creator<PublicationExtras> {
        override fun createFromParcel(parcel: Parcel): PublicationExtras {
            val len = parcel.readInt()
            val links = mutableListOf<Link>()
            // Counts down from len to 1 only to loop len times; a zero count gives an empty list.
            for (i in len downTo 1) {
                links.add(parcel.readParcelable(PublicationExtras::class.java.classLoader)!!)
            }
            return PublicationExtras(links = links)
        }

        override fun newArray(i: Int): Array<PublicationExtras?> {
            return arrayOfNulls(i)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PublicationExtras> = Creator()
    }
}
