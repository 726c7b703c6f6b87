/*
 * Serializable item whose nullable fields default to zero or empty text.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

data class TrainingItem(
    var text_id: Int? = 0,
    var content: String? = "",
    var finish: Int? = 0
) : Serializable
