/*
 * Result wrapper that adds an optional list of named entries to BaseResultBean.
 */
package com.lanredor.android.bean

import java.io.Serializable

class TestBean : BaseResultBean(), Serializable {

    var result: List<ResultBean>? = null

    class ResultBean {
        var name: String? = null
    }
}
