package com.evrovan.upd.x1.bean;

/**
 * id is a long here, while several other beans use int ids.
 */
public class GroupChatControlBean extends TmBaseBean {
    public long id;
    public String name;
}
