/* Stand-in for the Huawei HMS SDK's availability check. */
package com.huawei.hms.api;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return instance;
    }

    /**
     * Missing (1), outdated (2) or disabled (3) HMS can be fixed by the user.
     */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3;
    }
}
