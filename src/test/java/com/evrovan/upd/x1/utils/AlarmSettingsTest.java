package com.evrovan.upd.x1.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AlarmInfoBean;
import com.evrovan.upd.x1.host.Host;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The watch alarms the alarm screens edit: the setting posted to the server (AlarmUtils.getParams), the
 * list kept on the phone (SaveOrReadUtil) and the repeat text (AlarmUtils.getDayView).
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    private static final String ALARMS = "["
            + "{\"time\":730,\"date\":0,\"days\":\"1111100\",\"repeat\":1,\"ring\":5,\"state\":1,"
            + "\"alarm\":2,\"support_alarm\":1,\"user_ids\":[\"30001\"]},"
            + "{\"time\":900,\"date\":0,\"days\":\"0000011\",\"repeat\":1,\"ring\":0,\"state\":0,"
            + "\"alarm\":2,\"support_alarm\":1,\"user_ids\":[\"30001\",\"30002\"]},"
            + "{\"time\":1200,\"date\":251216,\"days\":\"0000000\",\"repeat\":0,\"ring\":7,\"state\":1,"
            + "\"alarm\":3,\"support_alarm\":0,\"user_ids\":[\"30002\"]}]";

    private Application app;

    @Before
    public void startApp() throws IOException {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        Host.useServer("127.0.0.1");
        app = Host.start();
        ReflectionHelpers.setStaticField(LocalVariable.class, "instance", ReflectionHelpers.callConstructor(LocalVariable.class));
        LocalVariable.getInstance().setToken("tok123");
        LocalVariable.getInstance().setLocalFamilyId("20001");
    }

    private static ArrayList<AlarmInfoBean> alarms() {
        return new Gson().fromJson(ALARMS, new TypeToken<ArrayList<AlarmInfoBean>>() { }.getType());
    }

    /** Saving posts every alarm; deleting posts the list without the deleted one; "alarm" only for one
     * watch that supports it. */
    @Test
    public void theAlarmSettingPostedForSaveAndForDelete() throws Exception {
        HashMap<String, String> save = AlarmUtils.getParams(alarms(), 0, 0);
        assertEquals("20001", save.get("family_id"));
        assertEquals("tok123", save.get("token"));
        JSONArray all = new JSONArray(save.get("setting"));
        assertEquals(3, all.length());
        JSONObject first = all.getJSONObject(0);
        assertEquals(730, first.getInt("time"));
        assertEquals("1111100", first.getString("days"));
        assertEquals(5, first.getLong("ring"));
        assertEquals(30001, first.getJSONArray("user_ids").getInt(0));
        assertEquals(2, first.getInt("alarm"));
        assertFalse(all.getJSONObject(1).has("alarm"));   // two watches
        assertEquals(2, all.getJSONObject(1).getJSONArray("user_ids").length());
        assertFalse(all.getJSONObject(2).has("alarm"));   // watch without the feature

        ArrayList<AlarmInfoBean> list = alarms();
        JSONArray afterDelete = new JSONArray(AlarmUtils.getParams(list, 1, 1).get("setting"));
        assertEquals(2, afterDelete.length());
        assertEquals(730, afterDelete.getJSONObject(0).getInt("time"));
        assertEquals(1200, afterDelete.getJSONObject(1).getInt("time"));
        assertEquals(3, list.size());   // the screen's list is untouched until the server answers

        assertEquals("[]", AlarmUtils.getParams(new ArrayList<>(), 0, 0).get("setting"));
    }

    /** The list kept per family comes back renumbered by position; another family has none. */
    @Test
    public void savedAlarmsComeBackNumberedByPosition() {
        ArrayList<AlarmInfoBean> list = alarms();
        list.remove(0);
        SaveOrReadUtil.saveAlarmInfoBean(app, list, "20001");

        ArrayList<AlarmInfoBean> read = SaveOrReadUtil.readAlarmInfoData(app, "20001");
        assertEquals(2, read.size());
        assertEquals(900, read.get(0).getTime());
        assertEquals(0, read.get(0).getIndexNum());
        assertEquals(1, read.get(1).getIndexNum());
        assertEquals("30002", read.get(1).getUser_ids().get(0));
        assertTrue(SaveOrReadUtil.readAlarmInfoData(app, "20002").isEmpty());
    }

    /** Repeat text: every day, weekdays, weekend, no repeat, else the screen's own day list. */
    @Test
    public void repeatTextNamesTheCommonPatterns() {
        assertEquals(app.getString(R.string.tv_everyday), AlarmUtils.getDayView(1, "1111111".toCharArray(), "x"));
        assertEquals(app.getString(R.string.tv_workdays), AlarmUtils.getDayView(1, "1111100".toCharArray(), "x"));
        assertEquals(app.getString(R.string.tv_workend), AlarmUtils.getDayView(1, "0000011".toCharArray(), "x"));
        assertEquals(app.getString(R.string.tv_no_repeat), AlarmUtils.getDayView(1, "0000000".toCharArray(), "x"));
        assertEquals("Mon Wed", AlarmUtils.getDayView(1, "1010000".toCharArray(), "Mon Wed"));
        assertEquals(app.getString(R.string.tv_no_repeat), AlarmUtils.getDayView(0, "1111111".toCharArray(), "x"));
    }

    /** A one-off alarm dated 18 Dec 2026 set for 07:30 rings at 2612180730 (yyMMddHHmm, past an int's range). */
    @Test
    public void ringMinuteOfADatedAlarm() {
        assertEquals(2612180730L, AlarmUtils.getRingMinite(2612181230L, 450));
    }
}
