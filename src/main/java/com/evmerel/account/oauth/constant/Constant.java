package com.evmerel.account.oauth.constant;

public class Constant {

    /**
     * 授权页面样式
     */
    public enum OauthStyle {
        FULL_SCREEN, DIALOG
    }

    public static class STATUS {
        public static final int STATUS_SUCCESS = 0;
        public static final int STATUS_NET_ERROR = -1;
        public static final int STATUS_USER_ABORT = -2;
        public static final int STATUS_USER_ABORT_LOGIN = -3;
        public static final int STATUS_NO_PERMISSION = -4;
        public static final int STATUS_PERMISSION_DENIED = -5;
        public static final int STATUS_SERVICE_ERROR = -6;
        public static final int STATUS_OTHER_ERROR = -100;
    }

    public static class STATUS_MSG {
        public static final String STATUS_MSG_SUCCESS = "success";
        public static final String STATUS_MSG_USER_ABORT = "user abort";
        public static final String STATUS_MSG_USER_ABORT_LOGIN = "user abort login";
        public static final String STATUS_MSG_NO_PERMISSION = "no GET_ACCOUNTS permission";
        public static final String STATUS_MSG_PERMISSION_DENIED = "GET_ACCOUNTS permission denied";
        public static final String STATUS_MSG_SERVICE_ERROR = "bind oauth service failed";
        public static final String STATUS_MSG_SERVICE_DISCONNECT_ERROR = "oauth service disconnected";
        public static final String STATUS_MSG_VERIFY_PWD_CANCEL = "user canceled password verification";
        public static final String STATUS_MSG_VERIFY_PWD_NO_NET_CANCEL = "password verification canceled, no network";
    }
}
