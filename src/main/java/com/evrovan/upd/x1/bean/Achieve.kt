/*
 * Serializable score record; all four fields default to zero.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

data class Achieve(
        var flowers: Int? = 0,
        var today_score: Float? = 0f,
        var top_score: Float? = 0f,
        var days: Int? = 0
) : Serializable
