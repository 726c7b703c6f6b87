/*
 * Serializable bean for one entry of VoiceChangeBean's voices list.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

/**
 * Every field is nullable; strings default to empty and numbers to zero.
 */
data class VoicesItem(var voice_id:Long? = 0,var name:String? = "",
                      var finish:Int? = 0,var percent:Int? = 0,
                      var voice_url:String? = "",var photo:String? = "",
                      var system_voice:Int? = 0,var story_url:String? = "") : Serializable
