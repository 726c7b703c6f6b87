/*
 * Serializable pairing of a self LeaderBoard entry with a list of ranks.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

data class Today(
    var self: LeaderBoard? = null,
    var ranks: ArrayList<LeaderBoard>? = null

) : Serializable
