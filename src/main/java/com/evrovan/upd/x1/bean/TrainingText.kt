package com.evrovan.upd.x1.bean

import java.io.Serializable

/**
 * 训练文本
 * @param  unfinished  未训练完成个数
 */
data class TrainingText(var training_id:Long? = 0, var unfinished:Int? = 0,
                        var text_num:Int? = 0,var next_text_id:Int? = 0,
                        var texts:ArrayList<TrainingItem>? = null): Serializable
