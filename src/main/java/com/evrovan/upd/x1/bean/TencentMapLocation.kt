/*
 * Serializable data class holding one location reading: coordinates, motion, accuracy and indoor
 * details, with user_id and timo_id alongside.
 */
package com.evrovan.upd.x1.bean

import java.io.Serializable

/**
 * Every property is a defaulted var, so an empty instance can be filled in later; string fields
 * start empty but poiList starts null.
 */
data class TencentMapLocation(


    var user_id : String? = "",
    var timo_id : String? = "",
    var address : String? = "",
    var provider : String? = "",
    var poiList : List<String>?= null,
    var indoorBuildingFloor : String? = "",
    var indoorBuildingId :  String? = "",
    var name : String?="",


    var latitude: Double = 0.00,

    var longitude: Double = 0.00,

    var altitude: Double = 0.00,

    var time: Long = 0,


    var direction: Double = 0.00,

    var elapsedRealtime: Long = 0,

    var gPSRssi: Int = 0,

    var speed: Double = 0.00,




    var coordinateType: Int = 0,

    var bearing: Double = 0.toDouble(),

    var indoorLocationType: Int = 0,

    var isMockGps: Int = 0,

    var accuracy: Double = 0.toDouble()


) : Serializable
