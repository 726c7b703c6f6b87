/*
 * Serializable pair of rankings, today and week, both null by default.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

data class AllRank(
        var today: Today? = null,
        var week: Today? = null
) : Serializable
