package com.evrovan.upd.x1.Constant;

/**
 * Where a share goes; the value is sent to ShareActivity as the "share_type" extra.
 */
public enum ShareType {
    WECHAT_SESSION(0), WECHAT_MOMENT(1), SINA_WEIBO(2), DOWNLOAD(3);

    private final int value;

    ShareType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
