package com.evrovan.upd.x1.utils;

import android.text.TextUtils;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;

import java.util.HashMap;

/**
 * 统计https和tcp连接失败的次数，连续失败到一定次数时向failover服务器要新的tcp地址
 */
public class DNSUtil {

    private static final int MAX_FAIL_TIMES = 3;
    private static final String FAIL_OVER_PATH = "/failover/server.do";

    private static int httpsConnectedFailTimes;
    private static int tcpConnectedFailTimes;
    private static boolean failOverRunning;

    public static synchronized void addHttpsConnectedFailTimes() {
        httpsConnectedFailTimes++;
        if (httpsConnectedFailTimes >= MAX_FAIL_TIMES) {
            httpsConnectedFailTimes = 0;
            startFailOverTCP();
        }
    }

    public static synchronized void clearHttpsConnectedFailTimes() {
        httpsConnectedFailTimes = 0;
    }

    public static synchronized void addTCPConnectedFailTimes() {
        tcpConnectedFailTimes++;
        if (tcpConnectedFailTimes >= MAX_FAIL_TIMES) {
            tcpConnectedFailTimes = 0;
            startFailOverTCP();
        }
    }

    public static synchronized void clearTCPConnectedFailTimes() {
        tcpConnectedFailTimes = 0;
    }

    /**
     * 从failover服务器(URLs.FAIL_OVER_IP:FAIL_OVER_PORT)取tcp地址，取到后换用它
     */
    public static synchronized void startFailOverTCP() {
        if (failOverRunning || TextUtils.isEmpty(URLs.FAIL_OVER_IP)) {
            return;
        }
        failOverRunning = true;
        String url = "https://" + URLs.FAIL_OVER_IP + ":" + URLs.FAIL_OVER_PORT + FAIL_OVER_PATH;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", LocalVariable.getInstance().getToken());
        HttpPresenter.getInstance().getFailOverConfig(url, params, new SubscriberListener<ConfigInfoBean>() {
            @Override
            public void onNext(ConfigInfoBean bean) {
                super.onNext(bean);
                failOverRunning = false;
                if (bean != null && !TextUtils.isEmpty(bean.getTcp_ip()) && !TextUtils.isEmpty(bean.getTcp_port())) {
                    Logu.e("failover tcp:" + bean.getTcp_ip() + ":" + bean.getTcp_port());
                    URLs.TCP_ADDRESS = bean.getTcp_ip();
                    URLs.TCP_PORT = Integer.parseInt(bean.getTcp_port());
                    URLs.updateUrl();
                }
            }

            @Override
            public void onError(Throwable e) {
                failOverRunning = false;
                Logu.e("failover error:" + e.getMessage());
            }
        });
    }
}
