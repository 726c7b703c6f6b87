package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * 手表联系人的角色铃声
 */
public class RingBean implements Serializable {

    public long id;
    public String role_name;
    public String photo;
    public String amr_url;
    public int level;
    public long portrait_id;
}
