package com.evrovan.upd.x1.fragment.news;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsNormalFragmentTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** A news item opens with its share button in the title bar; the back arrow leaves. */
    @Test
    public void opensWithShareAndLeavesOnBack() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("udid", "phone-1"); // the id an earlier start saved
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1/news/1");
        args.putString("type", "hot");
        BasePageFragActivity activity = Host.openPage("teemoNewsNormal", args);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_base_title_right_iv).getVisibility());

        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertTrue(activity.isFinishing());
    }

    /** A similar news item in the three-picture style that comes with one picture is listed under the news. */
    @Test
    public void listsASimilarItemWithOnePicture() throws Exception {
        Host.answer(data.getRoot(), "discover_agent/getcontent", "{\"url_info\":[{\"gid\":1,\"title\":\"School fair\","
                + "\"source\":\"News\",\"content\":\"<p>The fair opens.</p>\",\"similar_url\":[{\"doc_id\":\"n2\",\"gid\":2,"
                + "\"title\":\"Sports day\",\"type\":\"hot\",\"style\":\"three\",\"source\":\"News\","
                + "\"images\":[{\"url\":\"http://127.0.0.1/p1.jpg\"}]}]}]}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            LocalVariable.getInstance().saveStrSP("udid", "phone-1");
            Bundle args = new Bundle();
            args.putString("gid", "n1");
            args.putString("label", "");
            args.putString("url", "http://127.0.0.1/news/1");
            args.putString("type", "hot");
            BasePageFragActivity activity = Host.openPage("teemoNewsNormal", args);
            View root = activity.getWindow().getDecorView();
            assertNotNull(Finger.showingSoon(root, "Sports day"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
