package com.evrovan.upd.x1.Constant;

/**
 * The server the app talks to, kept by URLSP as its value; CUSTOMIZE takes the host saved in URLSP.
 */
public enum TeemoServerType {
    ONLINE(0), TEST(1), DEVELOP(2), CUSTOMIZE(3);

    private final int value;

    TeemoServerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives ONLINE.
     */
    public static TeemoServerType fromValue(int value) {
        for (TeemoServerType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return ONLINE;
    }
}
