/*
 * Supplies trace and position data from three sources: cached JSON, a local database and the
 * server. getTeemoSync fills the shared positionBeanList, first from the database and then, when
 * the request succeeds, from the server, replacing the whole list each time. getCoord4UserId reads
 * that list and falls back to the signed-in user's saved position, then to a fixed coordinate, so
 * it never returns null.
 */
package com.evrovan.upd.x1.maptrace.repository;

import com.google.gson.Gson;
import com.evrovan.map.mobile.engine.core.Coordinate;
import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.BabyTrace;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.LocationDao;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MaptraceRepository {

    public static MaptraceRepository instance;
    /**
     * Replaced wholesale rather than merged, so users missing from the latest result drop out of
     * lookups.
     */
    public List<PositionBean> positionBeanList = new ArrayList<>();

    public static MaptraceRepository getInstance() {
        if (instance == null) {
            synchronized (MaptraceRepository.class) {
                instance = new MaptraceRepository();
            }
        }
        return instance;
    }

    public void getBabyTraceRemote(String userId, String startTime, String endTime, HttpListener httpListener) {
        HttpUtils.getBabyTrace(userId, startTime, endTime, httpListener);
    }

    /**
     * Returns null when nothing is cached for this user and start time; the cache is keyed on the
     * start time only, not the end time.
     */
    public BabyTrace getBabyTraceLocal(String userid, String startTime) {
        String json = LocalVariable.getInstance().getBabyTrace(userid, startTime);
        BabyTrace babyTrace = null;
        if (!StringUtils.isBlank(json)) {
            babyTrace = new Gson().fromJson(json, BabyTrace.class);
        }
        return babyTrace;
    }

    public void getTeemoSync() {
        String self_userId = LocalVariable.getInstance().getLocalUserId();
        String self_familyId = LocalVariable.getInstance().getLocalFamilyId();
        List<PositionBean> listpb = LocationDao.getInstance().queryPoiByUseridAndFamilyId(AppContext.getContext(), self_userId, self_familyId);
        // A null query result leaves the previous list untouched.
        if (listpb != null) {
            positionBeanList.clear();
            positionBeanList.addAll(listpb);
        }
        HttpUtils.getTeemoSync("refresh", new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                // The first argument is cast to a list of positions; a null result keeps whatever
                // the database supplied.
                List<PositionBean> resList = (List<PositionBean>) objs[0];
                if (resList != null) {
                    positionBeanList.clear();
                    positionBeanList.addAll(resList);
                }
            }

            @Override
            public void onFailure(Object... objs) {

            }
        });
    }

    public Coordinate getCoord4UserId(String userid) {
        Coordinate coord = null;
        for (int i = 0; i < positionBeanList.size(); i++) {
            PositionBean positionBean = positionBeanList.get(i);
            // The first entry whose user id matches wins, and its longitude and latitude strings
            // are converted by CoordinateConvertor.LL2Mer.
            if (positionBean.getUser_id().equals(userid)) {
                coord = convertPositionBean2Coord(positionBean);
                break;
            }
        }
        if (coord == null) {
            //说明服务器未返回该用户最新此次，需要用本地位置记录
            PositionBean selfPositionBean = LocalVariable.getInstance().getSelfPositionBean(LocalVariable.getInstance().getLocalUserId());
            if (selfPositionBean != null) {
                coord = convertPositionBean2Coord(selfPositionBean);
            } else {
                //没有本地位置记录，使用默认坐标
                coord = new Coordinate();
                coord.setX(12949393.58138990);
                coord.setY(4836980.472934147);
            }
        }
        return coord;
    }

    public Coordinate convertPositionBean2Coord(PositionBean positionBean) {
        Coordinate coord = new Coordinate();
        // Longitude and latitude are stored as strings and parsed here; a non-numeric value throws
        // NumberFormatException.
        double[] xy = CoordinateConvertor.LL2Mer(Double.parseDouble(positionBean.longitude), Double.parseDouble(positionBean.latitude));
        coord.setX(xy[0]);
        coord.setY(xy[1]);
        return coord;
    }
}
