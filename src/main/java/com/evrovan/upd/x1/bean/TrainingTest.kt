/*
 * Serializable holder for a training test's score, threshold, success, next_index and per-word
 * results.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

data class TrainingTest(var score:Float? = 0f,var threshold:Int? = 0,
                        var success:Int? = 0,var next_index:Int? = 0,
                        var desc:ArrayList<WordResult>? = null): Serializable
