package com.evrovan.upd.x1.bean;

import java.util.ArrayList;

/**
 * Firmware versions newer than the stamps sent, for each watch (member).
 */
public class FirmwareListResp {
    public ArrayList<Item> info;

    public static class Item {
        private Member member;
        private ArrayList<DeviceBean.FirmWareVersion> firmwareVersion;

        public Member getMember() {
            return member;
        }

        public ArrayList<DeviceBean.FirmWareVersion> getFirmwareVersion() {
            return firmwareVersion;
        }
    }

    public static class Member {
        private String user_id;

        public String getUser_id() {
            return user_id;
        }
    }
}
