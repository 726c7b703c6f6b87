/*
 * Loads the Barlow Condensed Medium font from the app's assets. Both methods build a Typeface from
 * the same asset path; the first applies it to the given TextView, the second returns it.
 */
package com.evrovan.upd.x1.base.utils

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

class TextViewUtil {

    companion object {
        fun setTypeFaceBarlowMedium(context: Context, tv: TextView) {
            val typeface = Typeface.createFromAsset(context.assets, "fonts/BarlowCondensedMedium.ttf")
            tv.typeface = typeface
        }

        fun getTypeFaceBarlowMedium(context: Context): Typeface {
            return Typeface.createFromAsset(context.assets, "fonts/BarlowCondensedMedium.ttf")
        }
    }

}
