package com.evrovan.upd.x1.fragment.interestingdubbing;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.InterestingDubbingBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearningRecordFragmentTest {

    /** The dubbing learning records tab: two records fill the list. */
    @Test
    public void showsWhatTheDubbingDataHolds() {
        Host.start();
        InterestingDubbingBean bean = new Gson().fromJson("{\"records\":[{\"content\":\"Read a tale\",\"stamp\":1765870000000},{\"content\":\"Sang\",\"stamp\":1765870000000}]}", InterestingDubbingBean.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LearningRecordFragment.newInstance(bean)).commitNow();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_list_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_empty_loading).getVisibility());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_list_content)).getAdapter().getItemCount());
    }
}
