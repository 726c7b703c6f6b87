/*
 * App listing entry extending BasePageDataBean. Every field but desc is nullable; failure_cause
 * defaults to -1, other numbers to 0.
 */
package com.evrovan.upd.x1.bean

data class AppStore(
        var app_id: Long? = 0,
        var app_version: String? = "",
        var state: Int? = 0,
        var name: String? = "",
        var icon_url: String? = "",
        var digest: String? = "",
        var desc: String = "",
        var package_name: String? = "",
        var optype: Int? = 0,
        var failure_cause: Int? = -1
) : BasePageDataBean()
