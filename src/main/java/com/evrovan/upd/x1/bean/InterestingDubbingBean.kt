/*
 * Groups optional AllRank, Achieve and RecordsItem list values into one Serializable data object.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable
import java.util.ArrayList

data class InterestingDubbingBean(
        var all_rank: AllRank? = null,
        var achieve: Achieve? = null,
        var records: ArrayList<RecordsItem>? = null
): Serializable
