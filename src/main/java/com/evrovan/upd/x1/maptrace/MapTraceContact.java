/*
 * Pairs the view and presenter interfaces for the trace screen. The presenter fetches a user's
 * trace for a time range and reports either the trace or an error code and message back through
 * the view.
 */
package com.evrovan.upd.x1.maptrace;

import com.evrovan.map.mobile.engine.core.Coordinate;
import com.evrovan.upd.x1.bean.BabyTrace;
import com.evrovan.upd.x1.videocall.base.BasePresenter;
import com.evrovan.upd.x1.videocall.base.BaseViewer;

public class MapTraceContact {

    public interface View extends BaseViewer{

        void showBabyTraceSuccess(BabyTrace babyTrace);

        void showBabyTraceFailed(int errCode, String errMsg);
    }

    public interface Presenter extends BasePresenter {

        void getBabyTrace(String userId, String startTime, String endTime);

        Coordinate getCoord4UserId(String userId);
    }
}
