/* Stand-in for the passport SDK's result callback (the passport sign-in service is not rebuilt). */
package com.evrovan.passportsdk;

import org.json.JSONObject;

public interface IResponseUIListener {
    void onSuccess(JSONObject jsonObject);

    void onFail(int failCode, String strMsg);
}
