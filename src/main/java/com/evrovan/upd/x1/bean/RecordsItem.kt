/*
 * Holds one record: a Long stamp and text content, both nullable.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

data class RecordsItem(
        var stamp: Long? = 0,
        var content: String? = ""
) : Serializable
