/*
 * Shared helpers for the sport repositories: a date-only label for log messages, and the index of
 * the current moment within a week, month or year chart. getCurrentPos returns -1 for month or
 * year stamps outside the current period and for any other date type.
 */
package com.evrovan.upd.x1.repository

import com.evrovan.upd.x1.base.utils.DateTab
import com.evrovan.upd.x1.base.utils.DateUtil
import java.util.Calendar

object SportRepository {

    /**
     * Only used in log text. The cache maps key on the raw stamp, not on this label.
     */
    fun getCacheKey(stamp:Long):String = DateUtil.formatDate(stamp, "yyyyMMdd")

    fun getCurrentPos(dateType:Int, stamp:Long): Int {
        //当月和今年需要显示当前时刻对应的位置
        var curPos = -1
        val calendar = Calendar.getInstance()
        when (DateTab.fromValue(dateType)) {
            DateTab.WEEK-> {
                // Uses today and ignores stamp: Monday gives 0, Saturday gives 5 and Sunday gives
                // 6.
                val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

                // 1表示周日，2表示周一……，7表示周六；
                return if(Calendar.SUNDAY == dayOfWeek) 6 else dayOfWeek-2
            }
            DateTab.MONTH-> {
                val month = Calendar.getInstance().apply {
                    timeInMillis = stamp
                }
                // Month and year fields are compared; on the 15th this gives 14.
                if (calendar.get(Calendar.MONTH) == month.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == month.get(Calendar.YEAR)) {
                    curPos = calendar.get(Calendar.DAY_OF_MONTH) -1
                }
            }
            DateTab.YEAR-> {
                val year = Calendar.getInstance().apply { timeInMillis = stamp }.get(Calendar.YEAR)
                if (calendar.get(Calendar.YEAR) == year) {
                    // Calendar.MONTH is zero-based, so November gives 10.
                    curPos = calendar.get(Calendar.MONTH)
                }
            }
            else -> {}

        }
        return curPos
    }
}
