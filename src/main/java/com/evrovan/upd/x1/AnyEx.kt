/*
 * View visibility helpers, plus extensions that round a duration in seconds up to whole minutes or
 * hours, so 61 gives 2 minutes.
 */
package com.evrovan.upd.x1

import android.view.View

fun View.show() {
    this.visibility = View.VISIBLE
}

/**
 * With gone false, INVISIBLE keeps the view's layout space.
 */
fun View.hide(gone: Boolean = true) {
    if (gone) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.INVISIBLE
    }
}

/**
 * 将运动时长转换为分钟数
 */
val Int.durationMin: Int
    get() = Math.ceil(this / 60.0).toInt()


/**
 * 将运动时长转换为小时数
 */
val Int.durationHour: Int
    get() = Math.ceil(this / 3600.0).toInt()
