/*
 * Stand-in for the Huawei HMS push API. No HMS push server is rebuilt: asking for a token without
 * a connected client, or with no server to answer, fails (code -1) and no token is delivered.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {
    public static final String PUSH_API = "HuaweiPush.API";

    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<TokenResult>(new TokenResult(-1, new TokenResult.TokenResp(-1, null)));
        }

        public static void getPushState(HuaweiApiClient client) {
        }

        public static void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
        }
    }
}
