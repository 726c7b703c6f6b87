/*
 * Immutable value holding a user id, a date type and a timestamp.
 */
package com.evrovan.upd.x1.activity.health_sport.sport

data class RequestBean(
        val userId: String,
        val dateType: Int,
        val stamp: Long)
