/*
 * Serializable mutable holder of weight, height, identifier and display text, all starting null.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

class EyesProtectParam : Serializable {
    var weight: Float? = null
    var height: Float? = null
    var identifier: String? = null
    var showText: String? = null
}
