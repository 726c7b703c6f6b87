package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * 各手表的通讯录
 */
public class PhoneContactInfoBean {

    private List<BabysBean> babys;

    public List<BabysBean> getBabys() {
        return babys;
    }

    public static class BabysBean {
        private String user_id;
        private List<ContactBean> contacts;

        public String getUser_id() {
            return user_id;
        }

        public List<ContactBean> getContacts() {
            return contacts;
        }
    }
}
