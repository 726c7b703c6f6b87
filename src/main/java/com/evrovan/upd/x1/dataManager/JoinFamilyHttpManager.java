/*
 * Family-joining requests that send the stored token through the HttpPresenter singleton and
 * report to an HttpListener. One call asks for an invite code for the local family and caches the
 * returned info as JSON through TimeLineDataManager before notifying the listener. Two calls join
 * a family, one by invite code and one by QR code, and both send the app version code and a
 * millisecond timestamp. When a join reply has a non-200 code, only the server message is toasted,
 * and the listener gets neither onSuccess nor onFailure.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.upd.x1.bean.InviteInfoBean;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.HashMap;

public class JoinFamilyHttpManager extends BaseHttpManager {
    public static void getInviteCode(Context context, String perType, final HttpListener listener) {
        LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("family_id", lv.getLocalFamilyId());
        // perType is sent as the "permission" parameter.
        params.put("permission", perType);
        // user_id is sent only when FamilyManager.currentUserId is non-empty; otherwise the
        // request carries just the family id.
        if (!TextUtils.isEmpty(FamilyManager.currentUserId))
            params.put("user_id", FamilyManager.currentUserId);
        params.put("token", lv.getToken());
        HttpPresenter.getInstance().getInviteCode(params ,new SubscriberListener<InviteInfoBean>() {
            @Override
            public void onNext(InviteInfoBean inviteInfoBean) {
                super.onNext(inviteInfoBean);
                // The invite info is cached as JSON before the listener runs, so the listener can
                // already read the saved value.
                TimeLineDataManager.setInviteInfo(JsonUtils.toJson(inviteInfoBean));
                if (listener != null)
                    listener.onSuccess(inviteInfoBean);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onApiException(ApiException exception) {
                // Server-side API errors show their message when it is not blank. This override
                // itself calls no listener method.
                super.onApiException(exception);
                if(StringUtils.isNotBlank(exception.getMsg())){
                    ToastUtil.showShort(exception.getMsg());
                }
            }
        });
    }
    /**
     * 使用邀请码加入家庭
     *
     * @param inviteCode
     * @param roleName
     * @param portraitId
     * @param listener
     */
    public static void postInviteCode(String inviteCode, String roleName, String portraitId, final HttpListener listener) {
        LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("invite_code", inviteCode);
        params.put("role_name", roleName);
        params.put("portrait_id", portraitId);

        params.put("token", lv.getToken());
        // The version code and a System.currentTimeMillis() stamp are sent as decimal strings.
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));

        HttpPresenter.getInstance().joinInFamily(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpGroupBean) {
                super.onNext(httpGroupBean);
                // Only code 200 calls onSuccess(). Other codes toast the server message when
                // present and leave the listener uncalled, while transport errors call
                // onFailure().
                if (httpGroupBean.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    if (StringUtils.isNotBlank(httpGroupBean.getMessage())) {
                        ToastUtil.showShort(httpGroupBean.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Same flow as postInviteCode, but it sends the scanned invite_qrcode instead of an invite
     * code and sends no portrait id.
     */
    public static void postFamilyQrCode( String inviteQRcode, String roleName,  final HttpListener listener) {
        LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("invite_qrcode", inviteQRcode);
        params.put("role_name", roleName);

        params.put("token", lv.getToken());
        params.put("app_version", Utils.getVersionCode() + "");
        params.put("stamp", String.valueOf(System.currentTimeMillis()));

        HttpPresenter.getInstance().postFamilyQRCode(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpGroupBean) {
                super.onNext(httpGroupBean);
                if (httpGroupBean.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    if (StringUtils.isNotBlank(httpGroupBean.getMessage())) {
                        ToastUtil.showShort(httpGroupBean.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }
}
