/*
 * Holds a list of integers together with a current position.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.step

import java.util.ArrayList

data class StepRangeBean(
      val array: ArrayList<Int>,
      val curPos: Int
)
