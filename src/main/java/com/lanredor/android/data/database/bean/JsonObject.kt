/*
 * Wraps a JSON-like map so it can be stored as a text column by Room, passed as a Parcelable, and
 * written through Java serialization. The serialization path reuses the converter's JSON text.
 */
package com.lanredor.android.data.database.bean

import android.os.Parcelable
import androidx.room.TypeConverter
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import org.json.JSONObject
import org.readium.r2.shared.extensions.toMap
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

@Parcelize
class JsonObject(
    var obj: @RawValue Map<String, Any?> = mapOf()
) : Parcelable, Serializable {

    class Converter {

        @TypeConverter
        fun fromString(value: String?): JsonObject? {
            value ?: return null
            // Malformed text yields an empty object rather than null, so only a null column reads
            // back as null.
            return try {
                JsonObject(JSONObject(value).toMap())
            } catch (ex: Exception) {
                JsonObject()
            }
        }

        @TypeConverter
        fun toString(obj: JsonObject?): String? {
            obj ?: return null
            return JSONObject(obj.obj.toMap()).toString()
        }
    }

    /**
     * Reading goes through the same converter that writeObject uses, so unparsable text restores
     * an empty map.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(inp: ObjectInputStream) {
        val string = inp.readUTF()
        obj = (Converter().fromString(string))?.obj ?: mapOf()
    }

    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        val string = Converter().toString(this)
        out.writeUTF(string ?: "{}")
    }

    fun toMap(): Map<String, Any?> {
        return obj.toMap()
    }
}
