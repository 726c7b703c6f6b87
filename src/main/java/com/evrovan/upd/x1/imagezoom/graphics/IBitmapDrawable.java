/*
 * Single accessor contract for exposing a Bitmap from an implementing object.
 */
package com.evrovan.upd.x1.imagezoom.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {

    public Bitmap getBitmap();
}
