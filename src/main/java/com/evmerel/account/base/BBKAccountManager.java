package com.evmerel.account.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the system account app (package and account type "com.evmerel.account") through
 * Android's AccountManager: login state, login and password verification screens, and the
 * listeners told of their results.
 */
public class BBKAccountManager {
	private static final String ACCOUNT_TYPE = "com.evmerel.account";

	private static BBKAccountManager instance;

	private final Context mContext;
	private final AccountManager mAccountManager;
	private final List<OnAccountsChangeListener> mAccountsListeners = new ArrayList<OnAccountsChangeListener>();
	private final List<OnPasswordInfoVerifyListener> mVerifyListeners = new ArrayList<OnPasswordInfoVerifyListener>();
	private String mFromContext = "";

	private final OnAccountsUpdateListener mAccountsUpdateListener = new OnAccountsUpdateListener() {
		@Override
		public void onAccountsUpdated(Account[] accounts) {
			notifyAccountsChanged(isLogin() ? -1 : 0);
		}
	};

	private BBKAccountManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mAccountManager = AccountManager.get(mContext);
	}

	public static synchronized BBKAccountManager getInstance(Context context) {
		if (instance == null) {
			instance = new BBKAccountManager(context);
		}
		return instance;
	}

	/**
	 * Version code of the account app, -1 when it is not installed.
	 */
	public int getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(ACCOUNT_TYPE, 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	public boolean isLogin() {
		try {
			return mAccountManager.getAccountsByType(ACCOUNT_TYPE).length > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public synchronized void registeOnAccountsChangeListeners(OnAccountsChangeListener listener) {
		if (mAccountsListeners.contains(listener)) {
			return;
		}
		if (mAccountsListeners.isEmpty()) {
			mAccountManager.addOnAccountsUpdatedListener(mAccountsUpdateListener, null, false);
		}
		mAccountsListeners.add(listener);
	}

	public synchronized void unRegistOnAccountsChangeListeners(OnAccountsChangeListener listener) {
		if (mAccountsListeners.remove(listener) && mAccountsListeners.isEmpty()) {
			mAccountManager.removeOnAccountsUpdatedListener(mAccountsUpdateListener);
		}
	}

	public synchronized void registeOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener listener) {
		if (!mVerifyListeners.contains(listener)) {
			mVerifyListeners.add(listener);
		}
	}

	public synchronized void unRegistOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener listener) {
		mVerifyListeners.remove(listener);
	}

	/**
	 * Opens the account app's login screen; a cancel is told to the listeners with stat 0.
	 */
	public void accountLogin(String pkgName, String fromDetail, String type, Activity activity) {
		mFromContext = String.valueOf(activity);
		Bundle options = new Bundle();
		options.putString("loginpkgName", pkgName);
		options.putString("fromDetail", fromDetail);
		options.putString("loginType", type);
		options.putString("fromcontext", mFromContext);
		mAccountManager.addAccount(ACCOUNT_TYPE, null, null, options, activity, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				try {
					future.getResult();
				} catch (Exception e) {
					notifyAccountsChanged(isLogin() ? -1 : 0);
				}
			}
		}, null);
	}

	/**
	 * Asks the account app to confirm the password of the logged-in account and tells the
	 * listeners: stat -1 confirmed, 13 no network, 400 canceled or refused.
	 */
	public void verifyPasswordInfo(int verifyType, String pkgName, Activity activity, String extra) {
		Account[] accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0) {
			notifyPasswordVerify(400);
			return;
		}
		Bundle options = new Bundle();
		options.putInt("verifyType", verifyType);
		options.putString("verifypkgName", pkgName);
		mAccountManager.confirmCredentials(accounts[0], options, activity, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				int stat;
				try {
					Bundle result = future.getResult();
					stat = result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT) ? -1 : 400;
				} catch (OperationCanceledException e) {
					stat = 400;
				} catch (IOException e) {
					stat = 13;
				} catch (Exception e) {
					stat = 400;
				}
				notifyPasswordVerify(stat);
			}
		}, null);
	}

	private void notifyAccountsChanged(int stat) {
		String json = toJson(stat, mFromContext);
		List<OnAccountsChangeListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<OnAccountsChangeListener>(mAccountsListeners);
		}
		for (OnAccountsChangeListener listener : listeners) {
			listener.onAccountsChanged(json);
		}
	}

	private void notifyPasswordVerify(int stat) {
		String json = toJson(stat, null);
		List<OnPasswordInfoVerifyListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<OnPasswordInfoVerifyListener>(mVerifyListeners);
		}
		for (OnPasswordInfoVerifyListener listener : listeners) {
			listener.onPasswordInfoVerifyResult(json);
		}
	}

	private static String toJson(int stat, String fromContext) {
		JSONObject json = new JSONObject();
		try {
			json.put("stat", stat);
			if (fromContext != null) {
				json.put("fromcontext", fromContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
