/*
 * Lists two kinds of publication version: manifest and package.
 */
package com.lanredor.android.data.database.bean

enum class PublicationVersion {

    MANIFEST,

    PACKAGE
}
