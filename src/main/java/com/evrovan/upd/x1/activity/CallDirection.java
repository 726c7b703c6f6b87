package com.evrovan.upd.x1.activity;

/**
 * 通话方向：来电或呼出，值与启动页面的 intent 中 "type" 一致
 */
public enum CallDirection {
    InCommingCall(0),
    MakeCall(1);

    private final int value;

    CallDirection(int value) {
        this.value = value;
    }

    /** An unknown value gives null, so neither init path runs. */
    public static CallDirection fromValue(int value) {
        for (CallDirection direction : values()) {
            if (direction.value == value) {
                return direction;
            }
        }
        return null;
    }
}
