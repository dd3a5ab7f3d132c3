/*
 * Mutable profile record with email, name, links and hold and loan counts; each field starts null,
 * zero or false until set.
 */
package com.lanredor.android.bean

class ProfileBean {

    var holds: HoldsBean? = null

    var loans: LoansBean? = null

    var email: String? = null
    var name: String? = null
    var links: List<LinksBean>? = null


    /**
     * Hold and loan counts default to 0.
     */
    class HoldsBean {
        var available: Int = 0
        var total: Int = 0
    }

    class LoansBean {
        var available: Int = 0
        var total: Int = 0
    }

    class LinksBean {
        var rel: String? = null
        var href: String? = null
        var type: String? = null
        var isTemplated: Boolean = false
    }
}
