package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.Poi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The place search of the fence editor. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Searching lists the places the server finds; picking one hands it back to the caller. */
    @Test
    public void searchingListsThePlacesAndPickingOneReturnsIt() throws Exception {
        Host.answer(data.getRoot(), "geo/poiSearch.do", ("{\"code\":200,\"message\":\"ok\",\"data\":{\"pois\":[{\"name\":\"No. 1 School\","
                + "\"address\":\"1 Main St\",\"longitude\":\"116.4\",\"latitude\":\"39.9\"}]}}"));
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            MapFamily.signIn();
            PoiSearchActivity activity = Robolectric.buildActivity(PoiSearchActivity.class,
                    new Intent().putExtra("longitude", 116.39).putExtra("latitude", 39.91)).setup().get();
            EditText search = activity.findViewById(R.id.et_search);
            search.setText("school");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ListView places = activity.findViewById(R.id.lv_poi);
            for (int i = 0; i < 50 && places.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(View.VISIBLE, places.getVisibility());

            Finger.tapItem(places, 1);   // row 0 is the list's header

            assertTrue(activity.isFinishing());
            assertEquals(PoiSearchActivity.RESULT_POI, shadowOf(activity).getResultCode());
            Poi picked = shadowOf(activity).getResultIntent().getParcelableExtra("Poi");
            assertEquals("No. 1 School", picked.name);
            assertEquals("116.4", picked.longitude);
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** Typing shows the clear button; clearing hides it, and searching (the keyboard's search key) for nothing asks for a text. */
    @Test
    public void clearingTheTextAndSearchingForNothingAsksForAText() {
        Host.start();
        PoiSearchActivity activity = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.et_search);
        View clear = activity.findViewById(R.id.btn_clear);

        search.setText("school");
        assertEquals(View.VISIBLE, clear.getVisibility());
        Finger.tap(clear);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.tv_input_search_content)));
    }
}
