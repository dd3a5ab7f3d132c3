/*
 * Holds a single nullable full path string, null until assigned.
 */
package com.lanredor.android.bean

class ContainerModel {
    var fullPath: String? = null
}
