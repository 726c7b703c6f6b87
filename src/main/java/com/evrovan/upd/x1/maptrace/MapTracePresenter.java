/*
 * Drives the trace screen by asking the shared repository for data and pushing results into the
 * view. A trace request first shows any locally stored trace for the start time, then always
 * queries the server. The view may therefore get two results, or a success followed by a failure.
 * subscribe loads the position list that later coordinate lookups read.
 */
package com.evrovan.upd.x1.maptrace;

import com.evrovan.map.mobile.engine.core.Coordinate;
import com.evrovan.upd.x1.bean.BabyTrace;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.maptrace.repository.MaptraceRepository;

public class MapTracePresenter implements MapTraceContact.Presenter {
    MapTraceContact.View mView;
    MaptraceRepository maptraceRepository = MaptraceRepository.getInstance();

    /**
     * Of these codes, only CODE_NO_DATA is sent by this class, when the server returns a trace
     * with no points.
     */
    public static final int CODE_NO_DATA = -1;
    public static final int CODE_NETWORKERRO = -2;
    public static final int CODE_EXCEPTION = -3;

    public MapTracePresenter(MapTraceContact.View view) {
        this.mView = view;
    }

    @Override
    public MapTraceContact.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        maptraceRepository.getTeemoSync();
    }

    @Override
    public void unsubscribe() {

    }

    @Override
    public void getBabyTrace(final String userid, String startTime, String endTime) {
        // 首先加载本地轨迹
        BabyTrace localTrace = maptraceRepository.getBabyTraceLocal(userid, startTime);
        if (localTrace != null && localTrace.points != null && localTrace.points.size() > 0) {
            getView().showBabyTraceSuccess(localTrace);
        }
        // 加载远程轨迹
        maptraceRepository.getBabyTraceRemote(userid, startTime, endTime, new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                // An empty argument list is ignored, so the view gets no callback at all in that
                // case.
                if (objs.length > 0) {
                    BabyTrace babyTrace = (BabyTrace) objs[0];
                    if (babyTrace == null || babyTrace.points == null || babyTrace.points.size() == 0) {
                        getView().showBabyTraceFailed(CODE_NO_DATA, "当天无运动轨迹");
                    } else {
                        getView().showBabyTraceSuccess(babyTrace);
                    }
                }
            }

            @Override
            public void onFailure(Object... objs) {
                // The failure callback is expected to carry the code at index 0 and the message at
                // index 1.
                int errcode = (int) objs[0];
                String errmsg = (String) objs[1];
                getView().showBabyTraceFailed(errcode, errmsg);
            }
        });
    }

    @Override
    public Coordinate getCoord4UserId(String userid) {
        return maptraceRepository.getCoord4UserId(userid);
    }

}
