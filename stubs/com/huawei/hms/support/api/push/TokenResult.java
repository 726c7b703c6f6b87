/* Stand-in for the Huawei HMS SDK's token result. */
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final int status;
    private final TokenResp tokenRes;

    public TokenResult(int status, TokenResp tokenRes) {
        this.status = status;
        this.tokenRes = tokenRes;
    }

    public int getStatus() {
        return status;
    }

    public TokenResp getTokenRes() {
        return tokenRes;
    }

    public static class TokenResp {
        private final int retCode;
        private final String token;

        public TokenResp(int retCode, String token) {
            this.retCode = retCode;
            this.token = token;
        }

        public int getRetCode() {
            return retCode;
        }

        public String getToken() {
            return token;
        }
    }
}
