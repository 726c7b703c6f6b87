/*
 * Immutable data class holding day and month minimum and step values.
 */
package com.evrovan.upd.x1.activity.health_sport.sport

data class AxisRangeStep(
        val min_day: Int,
        val step_day: Int,
        val min_month: Int,
        val sep_month: Int)
