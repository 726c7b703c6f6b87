/*
 * Turns a JSON reply of the form code, data, message into a call on an EasyHttpListener. The reply
 * is parsed into the BasePageBean subtype given by getClassType. Code 200 passes the data on as
 * success, while other codes and transport errors go to onFailure, with a toast shown in most
 * cases.
 */
package com.evrovan.upd.x1.http;

import android.content.Context;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.BasePageBean;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.ViewUtils;

import java.lang.reflect.Type;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 能解析code|data|message格式的json
 */
public abstract class EasyJsonHttpResponseHandler<T> extends JsonPackHttpResPonseHandler {
    

    private static final int CODE_SUCCESS = 200;
    private static final int CODE_NOT_SUPPORT = 2136;
    private static final int CODE_NOT_ONLINE = 1006;
    private EasyHttpListener<T> httpListener;
    private Context mContext;

    public EasyJsonHttpResponseHandler(Context context, String saveFileName, boolean isUseCache, EasyHttpListener<T> httpListener) {
        super(context, saveFileName, isUseCache);
        this.mContext = context;
        this.httpListener = httpListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(JSONObject response) {
        if (response == null || StringUtils.isBlank(response.toString())) {
        	ViewUtils.toastShort(R.string.net_data_fail);
            return;
        }
        Type classType = this.getClassType();
        BasePageBean bean = (BasePageBean) JsonUtils.fromJson(response.toString(), classType);
        // When parsing yields no bean, the user gets a generic toast and the listener is not
        // called, the same as for an empty reply.
        if (bean == null) {
            ViewUtils.toastShort(R.string.net_data_fail);
            return;
        }
        if (bean.getCode() == CODE_SUCCESS) {
            httpListener.onSuccess((T) (bean.getData()));
        }
        else {
            // Codes 2136 and 1006 skip the toast but still reach the listener. Any other code, for
            // example 500, shows the server message and then calls onFailure(500, message).
            if (!(bean.getCode() == CODE_NOT_SUPPORT || bean.getCode() == CODE_NOT_ONLINE)) {
                ViewUtils.toastShort(bean.getMessage());
            }
            httpListener.onFailure(bean.getCode(), bean.getMessage());
        }
    }

    public abstract Type getClassType();

    @Override
    public void onFailure(Throwable error) {
        // Transport failures are reported with code 0 and the exception message after a fixed
        // prefix.
        httpListener.onFailure(0, "网络异常|" + error.getMessage());
        ViewUtils.toastShort(R.string.netfail);

    }

    public interface EasyHttpListener<T> {
        void onSuccess(T data);

        void onFailure(int code, String msg);
    }

}
