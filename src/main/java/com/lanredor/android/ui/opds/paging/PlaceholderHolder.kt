/*
 * Declares an empty class with no members, state or behavior.
 */
package com.lanredor.android.ui.opds.paging

class PlaceholderHolder
