package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录里的联系人
 */
public class PhoneContactBean implements Serializable {

    private String name;
    private String sortLetters;
    private List<String> phoneList = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public List<String> getPhoneList() {
        return phoneList;
    }

    public void addPhone(String phone) {
        phoneList.add(phone);
    }
}
