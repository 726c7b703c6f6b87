package com.evrovan.upd.x1.fragment.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.ShortCutActivity;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The watch's quick phrases: the list page and the editor a phrase opens. */
@RunWith(RobolectricTestRunner.class)
public class ShortCutPagesTest {
    private ShortCutActivity activity;

    @Before
    public void openTheStoredPhrases() {
        try {
            Host.useServer("127.0.0.1"); // what the pages send stays on this machine
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Host.start();
        Constants.aui = new AllUserInfo();
        LocalVariable.getInstance().saveShortCuts("9", new JSONArray().put("Hi").put("Bye"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortCutActivity.class).putExtra("baby_Id", "9");
        activity = Robolectric.buildActivity(ShortCutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.shortCutListView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    @Test
    public void listShowsTheStoredPhrasesAndATapEditsOne() {
        View second = row(1);
        assertEquals("Bye", ((TextView) second.findViewById(R.id.shortCutTitle)).getText().toString());
        Finger.tap(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.short_cut_container) instanceof ShortCutEditFragment);
        assertEquals("Bye", ((EditText) activity.findViewById(R.id.shortCutEditText)).getText().toString());
    }

    @Test
    public void editorRefusesAnEmptyPhrase() {
        Finger.tap(row(0));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.shortCutEditText)).setText("");
        Finger.tap(activity.findViewById(R.id.shortCutSave));
        TextView tips = activity.findViewById(R.id.shortCutErrorTips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(activity.getString(R.string.tv_error_tips_3), tips.getText().toString());
    }
}
