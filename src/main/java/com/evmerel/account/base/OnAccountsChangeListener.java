package com.evmerel.account.base;

/**
 * accounts: JSON with "stat" (-1 logged in) and "fromcontext" (who started the login).
 */
public interface OnAccountsChangeListener {
	void onAccountsChanged(String accounts);
}
