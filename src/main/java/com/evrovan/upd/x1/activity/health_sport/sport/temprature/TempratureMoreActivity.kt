/*
 * Shows the temperature "more" screen by inflating activity_temprature_more, with no logic beyond
 * what TimoActivity provides.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.temprature

import android.os.Bundle

import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.TimoActivity

class TempratureMoreActivity :TimoActivity(){


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temprature_more)
    }
}
