/*
 * Declares an empty class with no members or state.
 */
package com.lanredor.android.utils.http

class PublicationConstants
