/*
 * Stand-in for Android-PickerView's options picker: one wheel column, or two linked columns
 * where the second column's rows depend on the first column's row. A recommended row shows the
 * recommend text after its own.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private final String recommendContent;
    private final int recommendIndex;
    private List<T> items1;
    private List<List<T>> items2;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private int option1;
    private int option2;

    public OptionsPickerView(Context context, Options options, OnOptionsSelectListener listener, int selectOption,
                             String recommendContent, int recommendIndex) {
        super(context, options);
        this.listener = listener;
        this.option1 = selectOption;
        this.recommendContent = recommendContent;
        this.recommendIndex = recommendIndex;
    }

    private String text(T item, int index, boolean recommend) {
        String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        if (recommend && recommendContent != null && recommendContent.length() > 0 && index == recommendIndex) {
            text = text + " " + recommendContent;
        }
        return text;
    }

    private String[] texts(List<T> items, boolean recommend) {
        String[] values = new String[items == null ? 0 : items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = text(items.get(i), i, recommend);
        }
        return values;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        items1 = options1Items;
        items2 = options2Items;
        wheels.removeAllViews();
        wheel1 = addWheel(0);
        setValues(wheel1, texts(items1, true), option1);
        wheel2 = null;
        if (items2 != null) {
            wheel2 = addWheel(1);
            fillSecond();
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    option2 = 0;
                    fillSecond();
                }
            });
        }
    }

    private void fillSecond() {
        int first = wheel1.getValue();
        List<T> second = first < items2.size() ? items2.get(first) : null;
        setValues(wheel2, texts(second, false), option2);
    }

    public void setSelectOptions(int option1) {
        this.option1 = option1;
        if (wheel1 != null) {
            setValues(wheel1, texts(items1, true), option1);
            if (wheel2 != null) {
                fillSecond();
            }
        }
    }

    @Override
    protected void onSubmit(View v) {
        option1 = wheel1 == null ? 0 : wheel1.getValue();
        option2 = wheel2 == null ? 0 : wheel2.getValue();
        if (listener != null) {
            listener.onOptionsSelect(option1, option2, 0, v);
        }
    }
}
