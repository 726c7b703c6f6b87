/*
 * Shows the temperature measuring screen. startActivity launches it with the user id under the
 * "user_id" extra. onCreate inflates the layout and then puts the MeasureTemperatureView into its
 * initial state.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.temprature

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.TimoActivity
import com.evrovan.upd.x1.widget.MeasureTemperatureView

class TempratureActivity : TimoActivity() {

    companion object {
        fun startActivity(activity: Activity, userId: String) {
            var intent = Intent(activity, TempratureActivity::class.java)
            intent.putExtra("user_id", userId)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temprature)

        // setStateInit runs from the global layout callback, after the views have been laid out,
        // rather than straight away in onCreate.
        baseAddOnGlobalLayoutListener(object : TimoActivity.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<MeasureTemperatureView>(R.id.mMeasureTemperatureView).setStateInit()
            }
        })
    }


}
