package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ChatFavorM1Bean;
import com.evrovan.upd.x1.database.CollectDao;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionDatasActivityTest {

    /** With nothing collected the empty notice shows and the menu button does nothing. */
    @Test
    public void withNoCollectionsShowsTheEmptyNotice() {
        Host.start();
        MyCollectionDatasActivity activity = Robolectric.buildActivity(MyCollectionDatasActivity.class).setup().get();
        assertEquals(activity.getString(R.string.mycollec),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nulllayout).getVisibility());
        assertFalse(activity.findViewById(R.id.activity_base_title_right_iv).isClickable());
    }

    /** A collected voice of 3 s shows its length in its row. */
    @Test
    public void shortVoiceShowsItsLength() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "10001");
        ChatFavorM1Bean voice = new ChatFavorM1Bean();
        voice.chatid = "f3";
        voice.userId = 10001;
        voice.type = 1;
        voice.voiceLength = 3;
        voice.postflag = 1;
        CollectDao.getInstance().replace(voice);
        MyCollectionDatasActivity activity = Robolectric.buildActivity(MyCollectionDatasActivity.class).setup().get();
        TextView length = Finger.showing(activity.findViewById(R.id.listview), "3");
        int room = length.getWidth() - length.getTotalPaddingLeft() - length.getTotalPaddingRight();
        assertTrue(room + " px", room >= length.getPaint().measureText("3"));
    }
}
