package com.evrovan.upd.x1.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.PhotoChooseActivity;
import com.evrovan.upd.x1.gallery.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridFragmentTest {

    /** The grid hands the photos chosen before to the screen, whose confirm button shows their count. */
    @Test
    public void earlierChoiceShowsInTheCount() {
        ArrayList<ImageItem> chosen = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ImageItem item = new ImageItem();
            item.imagePath = "/sdcard/DCIM/p" + i + ".jpg";
            item.isSelected = true;
            chosen.add(item);
        }
        PhotoChooseActivity activity = PhotoFoldFragmentTest.chooseWithFold(chosen);
        TextView confirm = activity.findViewById(R.id.activity_base_title_right_tv);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(activity.getString(R.string.select_nums, 2), confirm.getText().toString());
    }
}
