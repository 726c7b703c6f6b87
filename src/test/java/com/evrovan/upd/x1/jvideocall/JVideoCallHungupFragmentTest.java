package com.evrovan.upd.x1.jvideocall;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JVideoCallHungupFragmentTest {

    /** The hung-up page shows who was called and the call's state. */
    @Test
    public void showsNameAndState() {
        Host.start();
        Bundle args = new Bundle();
        args.putString(JVideoCallHungupFragment.ARGUMENT_USERNAME, "Tom");
        args.putString(JVideoCallHungupFragment.ARGUMENT_STATE_INFO, "Hung up");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, JVideoCallHungupFragment.Companion.newInstance(args)).commitNow();
        assertEquals("Tom", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Hung up", ((TextView) activity.findViewById(R.id.tv_connect_status)).getText().toString());
    }
}
