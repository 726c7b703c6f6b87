// Stand-in for the Tencent IM SDK (TIM, not served): the IM manager; keeps the signed-in user and
// the conversations (none without the IM service).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private String loginUser = "";
    private final List<TIMConversation> conversations = new ArrayList<>();

    public static TIMManager getInstance() {
        return instance;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(String loginUser) {
        this.loginUser = loginUser == null ? "" : loginUser;
    }

    public List<TIMConversation> getConversionList() {
        return conversations;
    }
}
