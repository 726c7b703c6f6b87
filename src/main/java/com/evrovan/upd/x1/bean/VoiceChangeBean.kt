/*
 * Serializable bean grouping max_voice_number, a default voice, the voices list and training
 * texts.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

data class VoiceChangeBean(var max_voice_number:Int? = 0,var default_voice:DefaultVoice? = null,
                           var voices:ArrayList<VoicesItem>? = null,var training_texts:TrainingText? = null): Serializable
