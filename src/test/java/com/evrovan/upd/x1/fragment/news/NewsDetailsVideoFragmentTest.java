package com.evrovan.upd.x1.fragment.news;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsVideoFragmentTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** A video news item opens under its title; the back arrow leaves. */
    @Test
    public void opensTitledAndLeavesOnBack() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("udid", "phone-1"); // the id an earlier start saved
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1/news/1");
        args.putString("topic", "kids");
        BasePageFragActivity activity = Host.openPage("teemoNewsVideo", args);
        assertEquals("看看", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());

        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertTrue(activity.isFinishing());
    }

    /** A video news item without a cover picture (image_info empty) still gets its player, titled. */
    @Test
    public void videoWithoutCoverGetsItsPlayer() throws Exception {
        Host.answer(data.getRoot(), "discover_agent/getcontent", "{\"url_info\":[{\"title\":\"Kite day\","
                + "\"video_url\":\"http://127.0.0.1/v.mp4\",\"image_info\":[]}]}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            LocalVariable.getInstance().saveStrSP("udid", "phone-1");
            Bundle args = new Bundle();
            args.putString("gid", "n1");
            args.putString("type", "video");
            args.putString("url", "http://127.0.0.1/news/1");
            BasePageFragActivity activity = Host.openPage("teemoNewsVideo", args);
            Host.sent(data.getRoot(), "/discover_agent/getcontent");
            View player = activity.findViewById(R.id.nice_video_player);
            assertNotNull(Finger.showingSoon(player, "Kite day"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
