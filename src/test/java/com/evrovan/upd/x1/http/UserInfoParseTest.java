package com.evrovan.upd.x1.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * The signed-in state the screens read: user/info's answer (parsed with Gson as the app does) goes into
 * Constants.aui and LocalVariable, and is saved for the next start (Utils.readUserData by token).
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoParseTest {

    private static final String ANSWER = "{\"permission\":\"admin\",\"timo_binded\":1,\"profile_completed\":1,"
            + "\"phone\":\"13800000000\",\"need_bind\":false,"
            + "\"profile\":{\"name\":\"Mum\",\"user_id\":\"10001\",\"gender\":\"f\",\"portrait_id\":\"p7\","
            + "\"portrait_url\":\"http://127.0.0.1/p7.png\",\"photo\":\"{\\\"200x200\\\":\\\"http://127.0.0.1/me.png\\\"}\"},"
            + "\"families\":[{\"id\":\"20001\",\"members\":["
            + "{\"user_id\":\"10001\",\"name\":\"Mum\",\"role_name\":\"mother\",\"role_type\":2},"
            + "{\"user_id\":\"30001\",\"name\":\"Tom\",\"role_name\":\"child\",\"product_version\":3,\"phone\":\"139\"}]}]}";

    private Application app;

    @Before
    public void startApp() throws IOException {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        Host.useServer("127.0.0.1");
        app = Host.start();
        ReflectionHelpers.setStaticField(LocalVariable.class, "instance", ReflectionHelpers.callConstructor(LocalVariable.class));
        Constants.aui = new AllUserInfo();
    }

    @Test
    public void userInfoFillsTheSignedInStateAndIsKeptForTheNextStart() {
        LocalVariable lv = LocalVariable.getInstance();
        lv.setToken("tok123");
        JsonPackHttpResPonseHandler.parseUserInfoData(new Gson().fromJson(ANSWER, UserInfo.class));

        assertEquals("10001", Constants.aui.userId);
        assertEquals("20001", Constants.aui.familyId);
        assertEquals("http://127.0.0.1/me.png", Constants.aui.userIcon);
        assertEquals("mother", Constants.aui.roleName);
        assertEquals(1, Constants.aui.isBind);
        assertEquals(2, Constants.aui.members.size());
        UserInfo.Member me = Constants.aui.members.get(0);
        assertEquals("13800000000", me.phone);   // the signed-in member gets the account's phone and portrait
        assertEquals("p7", me.portrait_id);
        UserInfo.Member child = Constants.aui.members.get(1);
        assertEquals("Tom", child.name);
        assertEquals(3, child.product_version);
        assertEquals("139", child.phone);
        assertEquals("10001", lv.getLocalUserId());
        assertEquals("20001", lv.getLocalFamilyId());
        assertEquals("13800000000", lv.getLocalPhone());
        assertEquals("admin", lv.getLocalPermission());

        Constants.aui = new AllUserInfo();
        assertTrue(Utils.readUserData(app, "tok123"));
        assertEquals("20001", Constants.aui.familyId);
        assertEquals("Tom", Constants.aui.members.get(1).name);
    }

    /** An account without a family: no family id and no members (the screens then offer binding). */
    @Test
    public void anAccountWithoutAFamilyHasNoFamilyAndNoMembers() {
        Constants.aui.familyId = "old";
        Constants.aui.members.add(new UserInfo.Member());
        String noFamily = "{\"phone\":\"138\",\"profile\":{\"user_id\":\"10002\",\"photo\":\"\"},\"families\":[]}";
        JsonPackHttpResPonseHandler.parseUserInfoData(new Gson().fromJson(noFamily, UserInfo.class));

        assertEquals("10002", Constants.aui.userId);
        assertEquals("", Constants.aui.familyId);
        assertEquals(0, Constants.aui.members.size());
        assertEquals("", Constants.aui.userIcon);
    }
}
