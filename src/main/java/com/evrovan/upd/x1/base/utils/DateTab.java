package com.evrovan.upd.x1.base.utils;

/**
 * The period a sport page shows; the value is the server's date_type.
 * DAY to YEAR come first, in the order of the sport page's tabs, which it finds by ordinal.
 */
public enum DateTab {
    DAY(1), WEEK(2), MONTH(3), YEAR(4), OTHER(0), RANK(5);

    private final int value;

    DateTab(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for an unknown value.
     */
    public static DateTab fromValue(int value) {
        for (DateTab tab : values()) {
            if (tab.value == value) {
                return tab;
            }
        }
        return null;
    }
}
