/*
 * Declares an empty class with no members or behavior of its own.
 */
package com.lanredor.android.ui.base2

class ViewBinderPlaceholder
