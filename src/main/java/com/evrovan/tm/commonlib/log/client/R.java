package com.evrovan.tm.commonlib.log.client;

public final class R {
    private R() {
    }
}
