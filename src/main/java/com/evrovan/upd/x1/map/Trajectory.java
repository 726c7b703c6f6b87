/*
 * Keeps a singleton cache of recent position fixes and derives two results from it: a stable
 * stationary centre point, and the cached fix that best matches a given GPS fix. insertTrajectory
 * appends each fix and drops those more than five minutes older than it. getCenterPointByNew
 * filters the newest valid fixes, searches them for a centre, and keeps the previous centre unless
 * the new one lies 75 or more away. getPointByRecent picks up to two cached fixes within 60
 * seconds of a GPS fix and returns the nearer one. Both readers re-sort the shared list newest
 * first before scanning, and clear() drops the list and the singleton together.
 */
package com.evrovan.upd.x1.map;

import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Trajectory {
    private String TAG = Trajectory.class.getSimpleName();
    /**
     * Created lazily by getInstance(); clear() sets it back to null, so the next getInstance()
     * call builds a fresh instance with an empty cache and no centre.
     */
    private static Trajectory mInstance;
    /**
     * Holds fixes in insertion order until a reader sorts them newest first; it is null until the
     * first insert and again after clear().
     */
    private List<PositionBean> list;// 缓存的定位点集合
    /**
     * Centre returned by the last getCenterPointByNew call; it is null when no centre was found,
     * which makes the next call accept any new centre without a distance check.
     */
    private PositionBean centerPoint;// 中心点或新的中心点

    public static Trajectory getInstance() {
        if (mInstance == null) {
            mInstance = new Trajectory();
        }
        return mInstance;
    }

    /**
     * 滑动窗口
     */
    public void insertTrajectory(PositionBean pb) {
        // Created on demand, so inserting works both before the first insert and after clear() has
        // nulled the list.
        if (list == null) {
            list = new ArrayList<PositionBean>();
        }
        list.add(pb);
        // Pruning is measured against the new fix's stamp, not the clock. With cached stamps 0 and
        // 200000 and a new fix at 400000, the fix at 0 is 400000 older and is removed, while the
        // one at 200000 stays.
        deleteTrajectory(pb);
        UploadAdsorb.contentToTxt("staticabsorb:longitude=" + pb.getLongitude() + ",latitude=" + pb.getLatitude()
                + ",accuracy=" + pb.getRange() + ",speed=" + pb.getSpeed() + ",course=" + pb.getBearing() + ",locationmode=" + pb.getMode() + ",logstamp=" + System.currentTimeMillis() + "");
    }

    /**
     * 删除不符合要求的轨迹，时间超过5分钟
     */
    private void deleteTrajectory(PositionBean pb) {
        if (list != null) {
            // Matches are collected first and removed afterwards, because removing from list
            // inside the for-each would throw ConcurrentModificationException.
            List<PositionBean> toDelList = new ArrayList<PositionBean>();
            for (PositionBean temp : list) {
                // 比新点早超过五分钟，不符合要求
                if (pb.getStamp() - temp.getStamp() > 300000) {
                    toDelList.add(temp);
                }
            }
            list.removeAll(toDelList);
        }
    }

    /**
     * 筛选中心点或新的中心点
     *
     * @return 中心点or新的中心点
     */
    public PositionBean getCenterPointByNew() {
        // Stays null when getCenterPoint finds nothing, and in that case centerPoint is also
        // cleared at the end.
        PositionBean result = null;
        // Used only for the point count written to the log; getCenterPoint builds its own valid
        // list.
        List<PositionBean> pointsList = getValidPoints();
        if (centerPoint == null) {
            // A first centre, or the first one after a failed search, is accepted as is and logged
            // with distance -1.
            PositionBean temp = getCenterPoint();
            if (temp != null) {
                UploadAdsorb.contentToTxt("staticabsorb:locationcount=" + pointsList.size() + ",centerlatitude=" + temp.getLatitudeOriginal() + "" +
                        ",centerlongitude=" + temp.getLongitudeOriginal() + ",distance=-1,centeraccuracy=" + temp.getRange() + ",exchanged=0,logstamp=" + System.currentTimeMillis() + "");
                result = temp;
            }
        } else {
            PositionBean newCenter = getCenterPoint();
            if (newCenter != null) {
                double distance = CoordinateConvertor.DistanceLL(Double
                                .parseDouble(centerPoint.getLongitude()),
                        Double.parseDouble(centerPoint.getLatitude()), Double
                                .parseDouble(newCenter.getLongitude()),
                        Double.parseDouble(newCenter.getLatitude()));
                // A new centre under 75 away leaves the stored centre in place (exchanged=0), so
                // small drifts do not move it. Only a shift of 75 or more replaces it
                // (exchanged=1).
                if (distance < 75) {
                    UploadAdsorb.contentToTxt("staticabsorb:locationcount=" + pointsList.size() + ",centerlatitude=" + newCenter.getLatitudeOriginal() + "" +
                            ",centerlongitude=" + newCenter.getLongitudeOriginal() + ",distance=" + distance + ",centeraccuracy=" + newCenter.getRange() + ",exchanged=0,logstamp=" + System.currentTimeMillis() + "");
                } else {
                    UploadAdsorb.contentToTxt("staticabsorb:locationcount=" + pointsList.size() + ",centerlatitude=" + newCenter.getLatitudeOriginal() + "" +
                            ",centerlongitude=" + newCenter.getLongitudeOriginal() + ",distance=" + distance + ",centeraccuracy=" + newCenter.getRange() + ",exchanged=1,logstamp=" + System.currentTimeMillis() + "");
                    centerPoint = newCenter;
                }
                result = centerPoint;
            }
        }
        // Written back on every call, so a null result forgets the previous centre.
        centerPoint = result;
        return result;
    }

    /**
     * 从有效点里寻找中心点
     */
    private PositionBean getCenterPoint() {
        PositionBean temp = null;
        List<PositionBean> pointsList = getValidPoints();
        // At least four valid fixes are needed; fewer fixes, or no cache at all, yields null plus
        // a log line with the count.
        if (pointsList == null || pointsList.size() < 4) {
            if (pointsList == null) {
                UploadAdsorb.contentToTxt("staticabsorb:trajectory=" + 0 + ",result=" + 0 + ",logstamp=" + System.currentTimeMillis() + "");
            } else if (pointsList.size() < 4) {
                UploadAdsorb.contentToTxt("staticabsorb:trajectory=" + pointsList.size() + ",result=" + 0 + ",logstamp=" + System.currentTimeMillis() + "");
            }
            return temp;
        }
        int size = pointsList.size();
        double minDistance = Double.MAX_VALUE;
        // Minimax search: for each fix i it finds the largest distance to any fix, then keeps the
        // fix whose largest distance is smallest. The labelled break abandons the whole set as
        // soon as any single pair is more than 75 apart.
        search:
        for (int i = 0; i < size; i++) {
            double maxDistance = 0.0f;
            for (int j = 0; j < size; j++) {
                double distance = CoordinateConvertor.DistanceLL(Double
                                .parseDouble(pointsList.get(i).getLongitude()),
                        Double.parseDouble(pointsList.get(i).getLatitude()),
                        Double.parseDouble(pointsList.get(j).getLongitude()),
                        Double.parseDouble(pointsList.get(j).getLatitude()));
                maxDistance = Math.max(distance, maxDistance);
                // 任意两点距离超过75时停止查找，没有中心点
                if (distance > 75) {
                    // minDistance is overwritten with the offending distance, so the offset logged
                    // below shows how far apart the set is.
                    minDistance = distance;
                    temp = null;
                    break search;
                }
            }
            // Example: if fix i has distances 0, 20, 40 and 30, its maxDistance is 40, and it
            // becomes the centre unless an earlier fix had a largest distance below 40. A largest
            // distance of exactly 75 does not break the search, but it cannot be chosen either.
            if (maxDistance < minDistance && maxDistance < 75) {
                minDistance = maxDistance;
                temp = pointsList.get(i);
            }
        }
        if (temp == null) {
            UploadAdsorb.contentToTxt("staticabsorb:speed=0" + ",offset=" + minDistance + ",result=0,logstamp=" + System.currentTimeMillis() + "");
        } else {
            UploadAdsorb.contentToTxt("staticabsorb:speed=0" + ",offset=" + minDistance + ",result=1,logstamp=" + System.currentTimeMillis() + "");
        }
        LogUtil.e(TAG, "重新找中心点，该点与其他某点的最远距离为" + minDistance);
        return temp;
    }

    /**
     * 获取有效点的集合
     */
    private List<PositionBean> getValidPoints() {
        // Null only when nothing has been inserted since creation or clear(); getCenterPoint
        // checks for this before counting.
        if (list == null) {
            return null;
        }
        List<PositionBean> pointsList = new ArrayList<PositionBean>();
        // Sorting newest first makes the loop take the most recent run of fixes and stop at the
        // first one that fails a condition.
        sortByTime();
        for (PositionBean bean : list) {
            // 轨迹集合中的点必须满足一下几个条件
            // 1.必须是引入滑动窗口算法之后的点（5分钟以内的）
            // 2.点数必须要>=4(后面控制)
            // 3.遇到速度不为0的点后停止
            long currentStamp = System.currentTimeMillis();
            // A fix is kept while it is under five minutes old by the clock, fewer than 20 fixes
            // are already taken, and its range is under 200. The first fix that fails any of these
            // ends the scan.
            if (currentStamp - bean.getStamp() < 300000 && pointsList.size() < 20 && bean.getRange() < 200) {
                pointsList.add(bean);
                // A moving fix is still included but closes the set, so the set runs from the
                // newest fix down to and including the most recent fix with non-zero speed.
                if (bean.speed != 0) {
                    break;
                }
            } else {
                break;
            }

        }
        return pointsList;
    }

    /**
     * 对list集合里面的点的stamp进行由大到小排序
     */
    private void sortByTime() {
        // Sorts in place, descending by the string form of the stamps; for stamps with the same
        // number of digits this equals newest first.
        Collections.sort(list, new Comparator<PositionBean>() {
            @Override
            public int compare(PositionBean obj1, PositionBean obj2) {
                String stamp1 = obj2.getStamp() + "";
                String stamp2 = obj1.getStamp() + "";
                return stamp1.compareTo(stamp2);
            }
        });
    }

    /**
     * 获取车边缘计算吸附的经过平滑的PositionBean
     * 在历史缓存点里取前后两上符合0s-60s(包括为0)的点进行返回
     * 如果找不到既返回较近的点或null
     */
    public PositionBean getPointByRecent(PositionBean gpsBean) {
        PositionBean result = null;
        // Returns null without logging when there is no cache or no fix to match.
        if (list == null || gpsBean == null) {
            return result;
        }
        sortByTime();
        // 缓存最近的两个点
        PositionBean[] recentPoints = new PositionBean[2];
        // Scans newest first. Every fix within 60 seconds of gpsBean is put in recentPoints[0] and
        // the previous candidate moves to [1], so the last two accepted fixes are kept.
        for (PositionBean bean : list) {
            double diff = Math.abs(bean.stamp - gpsBean.stamp);
            if (diff < 60 * 1000) {//只选择60s内的点
                if (recentPoints[0] == null) {
                    recentPoints[0] = bean;
                } else {
                    recentPoints[1] = recentPoints[0];
                    recentPoints[0] = bean;
                }
            }
            //点的时间戳早于GPS点或相差超过60s时，不需要再迭代
            if (!(bean.stamp >= gpsBean.stamp && diff <= 60 * 1000)) {
                // The loop continues only while fixes are at or after the GPS stamp and within 60
                // s; the first older fix is still considered above and then ends the scan.
                // Example: a GPS stamp of 1000000 with cached 1030000, 1010000 and 990000 leaves
                // [0] as 990000 and [1] as 1010000, the nearest in time on either side.
                break;
            }
        }

        PositionBean firstPoint = null;
        PositionBean secondPoint = null;
        // Distances compare each cached fix's getLongitude/getLatitude with gpsBean's original
        // coordinates.
        if (recentPoints[0] != null) {
            double currentDistance = Math.abs(CoordinateConvertor.DistanceLL(
                    Double.parseDouble(recentPoints[0].getLongitude()),
                    Double.parseDouble(recentPoints[0].getLatitude()),
                    Double.parseDouble(gpsBean.getLongitudeOriginal()),
                    Double.parseDouble(gpsBean.getLatitudeOriginal())));
            if (recentPoints[1] == null) {//没有第二个点的情况
                // With one candidate it is also the fallback, so a candidate 100 or more away is
                // still returned.
                firstPoint = recentPoints[0];
                if (currentDistance < 100) {
                    secondPoint = recentPoints[0];
                }
            } else {//优先取离GPS点更近的点，距离须小于100
                double lastDistance = Math.abs(CoordinateConvertor.DistanceLL(
                        Double.parseDouble(recentPoints[1].getLongitude()),
                        Double.parseDouble(recentPoints[1].getLatitude()),
                        Double.parseDouble(gpsBean.getLongitudeOriginal()),
                        Double.parseDouble(gpsBean.getLatitudeOriginal())));
                // The nearer candidate becomes firstPoint. secondPoint is the nearer candidate if
                // it is under 100 away, otherwise the other one if that is under 100; on a tie
                // recentPoints[1] is taken.
                if (currentDistance < lastDistance) {
                    firstPoint = recentPoints[0];
                    if (currentDistance < 100) {
                        secondPoint = recentPoints[0];
                    } else if (lastDistance < 100) {
                        secondPoint = recentPoints[1];
                    }
                } else {
                    firstPoint = recentPoints[1];
                    if (lastDistance < 100) {
                        secondPoint = recentPoints[1];
                    } else if (currentDistance < 100) {
                        secondPoint = recentPoints[0];
                    }
                }

            }
        }

        // A non-null secondPoint means a candidate under 100 away and is logged as success.
        // Otherwise firstPoint is still returned if it exists, logged as failure, so null comes
        // back only when no cached fix lay within 60 s.
        if (secondPoint == null) {
            if (firstPoint != null) {
                double distance = CoordinateConvertor.DistanceLL(Double.parseDouble(firstPoint.longitude),
                        Double.parseDouble(firstPoint.latitude), Double.parseDouble(gpsBean.longitudeOriginal), Double.parseDouble(gpsBean.latitudeOriginal));
                double differDistance = Math.abs(distance);
                TracLog.opAdsorb("driveadsorb=GetPointByRecentFail,"
                        + "tm_id=" + gpsBean.user_id + ","
                        + "tm_longitude=" + gpsBean.longitudeOriginal + ","
                        + "tm_latitude=" + gpsBean.latitudeOriginal + ","
                        + "tm_mode=" + gpsBean.mode + ","
                        + "tm_speed=" + gpsBean.speed + ","
                        + "tm_stamp=" + gpsBean.stamp + ","
                        + "point_id=" + firstPoint.user_id + ","
                        + "point_longitude=" + firstPoint.longitude + ","
                        + "point_latitude=" + firstPoint.latitude + ","
                        + "point_mode=" + firstPoint.mode + ","
                        + "point_speed=" + firstPoint.speed + ","
                        + "point_stamp=" + firstPoint.stamp + ","
                        + "differ_distance=" + differDistance + ","
                        + "differ_time=" + Math.abs(firstPoint.stamp - gpsBean.stamp) / 1000 + "s");
                return firstPoint;
            } else {
                // Logs the seconds from now to the GPS stamp, which is negative when the fix lies
                // in the past.
                TracLog.opAdsorb("driveadsorb=GetPointByRecentFail,reason=no_find_recent,"
                        + ((gpsBean.stamp - System.currentTimeMillis()) / 1000));
            }
        } else {
            double distance = Math.abs(CoordinateConvertor.DistanceLL(Double.parseDouble(secondPoint.longitude),
                    Double.parseDouble(secondPoint.latitude), Double.parseDouble(gpsBean.longitudeOriginal), Double.parseDouble(gpsBean.latitudeOriginal)));
            TracLog.opAdsorb("driveadsorb=GetPointByRecentSuccess,"
                    + "tm_id=" + gpsBean.user_id + ","
                    + "tm_longitude=" + gpsBean.longitudeOriginal + ","
                    + "tm_latitude=" + gpsBean.latitudeOriginal + ","
                    + "tm_mode=" + gpsBean.mode + ","
                    + "tm_speed=" + gpsBean.speed + ","
                    + "tm_stamp=" + gpsBean.stamp + ","
                    + "point_id=" + secondPoint.user_id + ","
                    + "point_longitude=" + secondPoint.longitude + ","
                    + "point_latitude=" + secondPoint.latitude + ","
                    + "point_mode=" + secondPoint.mode + ","
                    + "point_speed=" + secondPoint.speed + ","
                    + "point_stamp=" + secondPoint.stamp + ","
                    + "differ_distance=" + distance + ","
                    + "differ_time=" + Math.abs(secondPoint.stamp - gpsBean.stamp) / 1000 + "s");
            return secondPoint;
        }
        return result;
    }

    /**
     * Empties and drops the cache along with the singleton reference, so getInstance() afterwards
     * returns a new empty instance.
     */
    public void clear() {
        if (list != null) {
            list.clear();
            list = null;
        }
        if (mInstance != null) {
            mInstance = null;
        }
    }
}
