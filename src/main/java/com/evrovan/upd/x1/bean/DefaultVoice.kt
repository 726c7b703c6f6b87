/*
 * Serializable voice name and URL, both defaulting to empty strings.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

data class DefaultVoice(
        var voice_name: String? = "",
        var voice_url: String? = ""
) : Serializable
