/*
 * Picker item that pairs a long id with its display text.
 */
package com.evrovan.upd.x1.bean;

import com.contrarywind.interfaces.IPickerViewData;

public class PickerBean implements IPickerViewData {
    public long id;

    public String value;


    /**
     * Joining with "" turns a null value into the text "null" instead of returning null.
     */
    @Override
    public String getPickerViewText() {
        return "" + value;
    }
}
