package com.evrovan.upd.x1.fragment.shopping;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchGoodsFragmentTest {

    /** Typing a key word shows the clear icon; clearing empties the field and hides it. */
    @Test
    public void clearIconFollowsTheKeyWord() {
        Host.start();
        BasePageFragActivity activity = Host.openPage("shoppingsearch", new Bundle());
        EditText key = activity.findViewById(R.id.ex_key);
        View clear = activity.findViewById(R.id.iv_clear_search);
        assertEquals(View.INVISIBLE, clear.getVisibility());

        key.setText("lego");
        assertEquals(View.VISIBLE, clear.getVisibility());
        Finger.tap(clear);
        assertEquals("", key.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }
}
