/*
 * Wraps a WebviewOauthResponse binder interface so that it can travel inside a Parcel.
 * writeToParcel writes its binder, and the Parcel constructor, used by CREATOR, rebuilds the
 * interface with asInterface. sendResult and sendEndLoading forward to that interface. They do
 * nothing when it is null and only log exceptions from the remote call.
 */
package com.evmerel.account.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.evmerel.account.aidl.WebviewOauthResponse;
import com.vivo.utils.VLog;

public class VivoOauthResponse implements Parcelable{
    private WebviewOauthResponse webviewResponse;

    public VivoOauthResponse(WebviewOauthResponse webviewResponse) {
        this.webviewResponse = webviewResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the binder is written, so the receiver talks to the same remote object rather than
        // to a copy.
        dest.writeStrongBinder(webviewResponse.asBinder());
    }

    protected VivoOauthResponse(Parcel in) {
        // Generated asInterface returns null for a null binder, and both send methods then do
        // nothing.
        this.webviewResponse = WebviewOauthResponse.Stub.asInterface(in.readStrongBinder());
    }

    public static final Creator<VivoOauthResponse> CREATOR = new Creator<VivoOauthResponse>() {
        @Override
        public VivoOauthResponse createFromParcel(Parcel source) {
            return new VivoOauthResponse(source);
        }

        @Override
        public VivoOauthResponse[] newArray(int size) {
            return new VivoOauthResponse[size];
        }
    };

    public void sendResult(OauthResult result) {
        if (webviewResponse != null) {
            try {
                webviewResponse.onResult(result);
            } catch (Exception e) {
                e.printStackTrace();
                VLog.e("VivoOauthResponse", "", e);
            }
        }
    }

    public void sendEndLoading() {
        if (webviewResponse != null) {
            try {
                webviewResponse.onEndLoading();
            } catch (Exception e) {
                e.printStackTrace();
                VLog.e("VivoOauthResponse", "", e);
            }
        }
    }
}
