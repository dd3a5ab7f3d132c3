/*
 * Describes one book-detail parameter as a serializable type tag plus an optional name and value,
 * which default to Type.None and nulls. Type is a sealed hierarchy of singleton objects plus one
 * data class that carries a PublicationType.
 */
package com.lanredor.android.bean

import com.lanredor.android.utils.http.PublicationType
import java.io.Serializable

class BookDetailParamModel(
    var type: Type = Type.None,
    var name: String? = null,
    var value: String? = null
) : Serializable {

    sealed class Type : Serializable {
        /**
         * Each object's readResolve returns the singleton itself, so Java deserialization yields
         * the same instance and identity checks or when-branches still match.
         */
        object None: Type() { private fun readResolve(): Any = None }
        object Availability: Type() { private fun readResolve(): Any = Availability }
        object Copies: Type() { private fun readResolve(): Any = Copies }
        object Holds: Type() { private fun readResolve(): Any = Holds }
        object Protection: Type() { private fun readResolve(): Any = Protection }
        object PageCount: Type() { private fun readResolve(): Any = PageCount }
        object Duration: Type() { private fun readResolve(): Any = Duration }
        object Language: Type() { private fun readResolve(): Any = Language }
        object Format: Type() { private fun readResolve(): Any = Format }
        object Position: Type() { private fun readResolve(): Any = Position }
        data class MediaKind(val media: PublicationType): Type()
    }
}
