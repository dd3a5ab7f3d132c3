package com.lanredor.android.bean

import com.lanredor.android.utils.http.PublicationType
import java.io.Serializable

/**
 * With no arguments this is Type.None with a null name and value.
 */
class BookDetailParamModel(
    var type: Type = Type.None,
    var name: String? = null,
    var value: String? = null
) : Serializable {

    /**
     * Only MediaKind carries data. The other types are singleton objects compared by identity.
     */
    sealed class Type {
        object None: Type()
        object Availability: Type()
        object Copies: Type()
        object Holds: Type()
        object Protection: Type()
        object PageCount: Type()
        object Duration: Type()
        object Language: Type()
        object Format: Type()
        object Position: Type()
        data class MediaKind(val media: PublicationType): Type()
    }
}
