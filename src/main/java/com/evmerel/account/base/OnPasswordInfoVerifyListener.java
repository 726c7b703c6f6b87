package com.evmerel.account.base;

/**
 * verifyResult: JSON with "stat": -1 verified, 13 no network, 400 canceled.
 */
public interface OnPasswordInfoVerifyListener {
	void onPasswordInfoVerifyResult(String verifyResult);
}
