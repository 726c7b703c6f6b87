/*
 * Carries one leaderboard entry as a Serializable data class whose fields are all mutable.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

/**
 * Every field is nullable, yet defaults to an empty string, zero or false.
 */
data class LeaderBoard(var baby_id: String? = "",
                       var head: String? = "",
                       var name: String? = "",
                       var score: Float? = 0F,
                       var rank: Int? = 0,
                       var days: Int? = 0,
                       var week_score: Float? = 0f,
                       var selfdaytop: Boolean? = false,
                       var selfweektop: Boolean? = false
) : Serializable
