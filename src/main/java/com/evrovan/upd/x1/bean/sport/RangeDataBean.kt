package com.evrovan.upd.x1.bean.sport

/**
 *
 * 全校成绩、本班成绩和同龄之最的外层数据bean
 *
 */
data class RangeDataBean(
    val title: String,
    val rank: Int = 0,
    val data: List<BaseSportBean.OrderBean>
)
