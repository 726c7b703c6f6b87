/*
 * Wraps a single list of ChatContactBean; getChat returns null until setChat assigns a list.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class TimocontactChatcontactsGetallBean {
    private List<ChatContactBean> chat;

    public List<ChatContactBean> getChat() {
        return chat;
    }

    public void setChat(List<ChatContactBean> chat) {
        this.chat = chat;
    }

}
