package com.evrovan.upd.x1.fragment.interestingdubbing;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.InterestingDubbingBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    /** The dubbing leaderboard tab: an empty ranking says there is none. */
    @Test
    public void showsWhatTheDubbingDataHolds() {
        Host.start();
        InterestingDubbingBean bean = new Gson().fromJson("{\"all_rank\":{\"today\":{\"ranks\":[],\"self\":{}},\"week\":{\"ranks\":[],\"self\":{}}}}", InterestingDubbingBean.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LeaderboardFragment.newInstance(bean)).commitNow();
        assertEquals(View.GONE, activity.findViewById(R.id.rv_list_content).getVisibility());
        assertEquals(activity.getString(R.string.there_is_no_leaderboard),
                ((TextView) activity.findViewById(R.id.tv_loading)).getText().toString());
    }
}
