/*
 * Decides whether a tracked device's reported position should be snapped onto the phone's
 * position, and writes the result into the PositionBean fix fields. fixSelfPositionToStatic sets
 * the phone's own fix point from Trajectory's centre point while the phone is still.
 * fixTmPositionToStatic handles a still device: it needs close timestamps, good accuracy and at
 * least one shared Wi-Fi access point, then snaps when the distance is under 20.
 * fixTmPositionToMove compares a moving device with its matching Trajectory point on eight checks
 * and snaps only when all pass. Each static or moving decision that gets past the early checks
 * writes a text record through UploadAdsorb.
 */
package com.evrovan.upd.x1.map;

import android.net.wifi.ScanResult;

import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.utils.WifiUtils;

import java.util.List;

public class AdsorbLocation {

    private String TAG = "AdsorbLocation";
    private final int CAR_SPEED = 3;

    /**
     * true表示吸附,false表示未吸附
     */
    public boolean fixSelfPositionToStatic(PositionBean selfBean) {
        // Any positive speed counts as moving. Clearing the fix keeps computeDistanceByFix and
        // fixTmPositionToStatic from using an old phone fix point.
        if (selfBean.speed > 0) {//自己在走动
            selfBean.fixLongitude = null;
            selfBean.fixLatitude = null;
            return false;
        } else {//自己没有走动
            // When still, the phone's fix point becomes Trajectory's centre point. With no centre
            // point the fix is cleared and false is returned.
            PositionBean userVirtualPosition = Trajectory.getInstance().getCenterPointByNew();
            if (userVirtualPosition == null) {
                selfBean.fixLongitude = null;
                selfBean.fixLatitude =  null;
                return false;
            } else {
                selfBean.fixLongitude = userVirtualPosition.longitude;
                selfBean.fixLatitude =  userVirtualPosition.latitude;
                Logu.d("set self fix position["+userVirtualPosition.longitude +","+userVirtualPosition.getLatitude()+"]" );
                return true;
            }
        }
    }

    /**
     * true表示吸附,false表示未吸附
     */
    public boolean fixTmPositionToStatic(PositionBean selfBean, PositionBean teemoBean) {
        // Snapping is refused, and any earlier device fix cleared, when either side moves, either
        // accuracy range exceeds 160, or recovery is 1. teemoBean must be non-null because its
        // fields are read unconditionally.
        if (selfBean == null || teemoBean.speed > 0 ||
                selfBean.speed > 0
                ||selfBean.getRange()>160||teemoBean.getRange()>160||teemoBean.recovery==1
                ) {
            teemoBean.fixLatitude =  null;
            teemoBean.fixLongitude = null;
            return false;
        }else if(Math.abs(selfBean.stamp-teemoBean.stamp)>60*10*1000){
            return false;
        }else {
            boolean inSameWifi = false;
            // A fresh scan supplies the phone's visible access points. A null list on either side
            // returns false without writing a record.
            WifiUtils wifiUtils = new WifiUtils();
            wifiUtils.startScan();
            List<ScanResult> selfWifiList = wifiUtils.getWifiList();
            List<String> deviceWifiList = teemoBean.getWifis();
            if(deviceWifiList ==null){
                return inSameWifi;
            }
            if (selfWifiList == null) {
                return inSameWifi;
            }
            // Example: the device lists [A, B, C] and the phone is connected to B. At A the
            // connected check fails, and each scan entry equal to A is counted. At B the connected
            // BSSID matches, inSameWifi becomes true and the loop stops, so C is never counted.
            int matchedwifi = 0;
            String connectmac = wifiUtils.getBSSID();
            /**
             * 手机连接的wifi在设备wifi集合中就算匹配上，否则统计设备热点在手机wifi集合中出现的个数
             */
            for (int i = 0; i < deviceWifiList.size(); i++) {
                if (connectmac!=null && connectmac.equals(deviceWifiList.get(i))) {
                    UploadAdsorb.contentToTxt("wifiabsorb:connectwifimacaddress=" + connectmac + ",connectwifiname=" + wifiUtils.getSSID() + ",ishighpowerwifi=0,devicewificount=" + deviceWifiList.size() + ",phonewifidetil={" + wifiUtils.getWifiDetil() + "},devicewifidetil=" + toArray(deviceWifiList) + ",matched=1,logstamp=" + System.currentTimeMillis());
                    inSameWifi = true;
                    break;
                }
                for (int j = 0; j < selfWifiList.size(); j++) {
                    if (deviceWifiList.get(i).equals(selfWifiList.get(j).BSSID)) {
                        matchedwifi++;
                    }
                }
            }
            // With no connected match, a single device BSSID seen in the phone's scan is enough.
            // matchedwifi counts every equal pair, so a BSSID repeated in the scan adds more than
            // once.
            if(!inSameWifi){//没有匹配当前连接的wifi时，只要有一个共同热点就算匹配上
                UploadAdsorb.contentToTxt("wifiabsorb:connectwifimacaddress=" + connectmac + ",connectwifiname=" + wifiUtils.getSSID() + ",ishighpowerwifi=0,devicewificount=" + deviceWifiList.size() + ",phonewifidetil={" + wifiUtils.getWifiDetil() + "},devicewifidetil=" + toArray(deviceWifiList) + ",matched=0,logstamp=" + System.currentTimeMillis());

                if(matchedwifi>=1) {
                    UploadAdsorb.contentToTxt("wifiabsorb:phonewificount=" + wifiUtils.getWifiSize() + ",removedhighpowerwificount=" + selfWifiList.size() + ",devicewificount=" + deviceWifiList.size() + ",phonewifidetil={" + wifiUtils.getWifiDetil() + "},devicewifidetil=" + toArray(deviceWifiList) + ",matchedwificount="+matchedwifi+",matched=1,logstamp=" + System.currentTimeMillis());
                    inSameWifi = true;
                } else {
                    UploadAdsorb.contentToTxt("wifiabsorb:phonewificount=" + wifiUtils.getWifiSize() + ",removedhighpowerwificount=" + selfWifiList.size() + ",devicewificount=" + deviceWifiList.size() + ",phonewifidetil={" + wifiUtils.getWifiDetil() + "},devicewifidetil=" + toArray(deviceWifiList) + ",matchedwificount="+matchedwifi+",matched=0,logstamp=" + System.currentTimeMillis());
                }
            }
            // The distance is computed even without a Wi-Fi match, so every outcome record below
            // includes it.
            double distance = computeDistanceByFix(selfBean, teemoBean);
            Logu.d("distance = " + distance + ", inSameWifi="+inSameWifi);
            if (inSameWifi) {
                // The phone's fix point is used when present and non-empty, matching
                // computeDistanceByFix. The snapped point therefore comes from the same phone
                // coordinates the distance was measured from.
                if (distance < 20) {//进行使用自己的实时位置计算吸附点
                    double[] finalDevicePo = null;
                    if(selfBean!=null&&selfBean.fixLongitude!=null&&selfBean.fixLatitude!=null && !"".equals(selfBean.fixLongitude) && !"".equals(selfBean.fixLatitude)) {
                        finalDevicePo = fixFinalLocation(distance, selfBean.fixLongitude, selfBean.fixLatitude, teemoBean.longitude, teemoBean.latitude);
                    }else{
                        finalDevicePo = fixFinalLocation(distance, selfBean.longitude, selfBean.latitude, teemoBean.longitude, teemoBean.latitude);
                    }
                    // The coordinates are stored as strings by appending to an empty string; for
                    // example, 116.4 becomes "116.4".
                    teemoBean.fixLongitude = finalDevicePo[0]+"";
                    teemoBean.fixLatitude =  finalDevicePo[1]+"";
                    Logu.d("set ["+teemoBean.getUsername() +"] fix position["+teemoBean.getFixLongitude() +","+teemoBean.getFixLatitude()+"]" );
                    // On every successful static snap, the device's distance field is overwritten
                    // with 5.
                    teemoBean.distance = 5;
                    UploadAdsorb.contentToTxt("wifiabsorb:deviceaccuracy="+teemoBean.range+",phoneaccuracy="+selfBean.range+",devicestamp=" + teemoBean.stamp + ",phonestamp=" + selfBean.stamp + ",distance=" + distance + ",matched=1,logstamp=" + System.currentTimeMillis());
                    Logu.e(TAG, teemoBean.getUsername() + "(" + teemoBean.fixLongitude + "," +teemoBean.fixLatitude + ") 静态吸附结果：" + true);

                    return true;
                } else {
                    UploadAdsorb.contentToTxt("wifiabsorb:deviceaccuracy="+teemoBean.range+",phoneaccuracy="+selfBean.range+",devicestamp=" + teemoBean.stamp + ",phonestamp=" + selfBean.stamp + ",distance=" + distance + ",matched=0,logstamp=" + System.currentTimeMillis());
                    Logu.e(TAG, teemoBean.getUsername() + " 静态吸附结果：" + false);
                    return false;
                }
            } else {
                UploadAdsorb.contentToTxt("wifiabsorb:deviceaccuracy="+teemoBean.range+",phoneaccuracy="+selfBean.range+",devicestamp=" + teemoBean.stamp + ",phonestamp=" + selfBean.stamp + ",distance=" + distance + ",matched=0,logstamp=" + System.currentTimeMillis());
                Logu.e(TAG, teemoBean.getUsername() + " 静态吸附结果：" + false);
                return false;
            }
        }
    }

    /**
     * Prefers the phone's fix coordinates when both are non-null and non-empty, and otherwise uses
     * its live coordinates. The device side always uses live coordinates. A null phone bean gives
     * 0, and a non-numeric string makes parseDouble throw NumberFormatException.
     */
    private double computeDistanceByFix(PositionBean selfPositionBean, PositionBean daughterPositionBean) {
        double distance = 0;
        if (selfPositionBean != null) {
            if(selfPositionBean.fixLongitude!=null&&selfPositionBean.fixLatitude!=null&& !"".equals(selfPositionBean.fixLongitude) && !"".equals(selfPositionBean.fixLatitude)) {
                Logu.d( "app[" + selfPositionBean.fixLongitude+","+selfPositionBean.fixLatitude+"], tm["+daughterPositionBean.getLongitude()+","+daughterPositionBean.getLatitude()+"]");
                distance = CoordinateConvertor.DistanceLL(Double.parseDouble(selfPositionBean.fixLongitude), Double.parseDouble(selfPositionBean.fixLatitude), Double.parseDouble(daughterPositionBean.longitude), Double.parseDouble(daughterPositionBean.latitude));
            }else{
                Logu.d( "app[" + selfPositionBean.longitude+","+selfPositionBean.latitude+"], tm["+daughterPositionBean.getLongitude()+","+daughterPositionBean.getLatitude()+"]");
                distance = CoordinateConvertor.DistanceLL(Double.parseDouble(selfPositionBean.longitude), Double.parseDouble(selfPositionBean.latitude), Double.parseDouble(daughterPositionBean.longitude), Double.parseDouble(daughterPositionBean.latitude));

            }
        }
        return distance;
    }

    /**
     * Returns the phone's coordinates parsed as {longitude, latitude}. The distance and device
     * coordinates passed in do not change the result.
     */
    private double[] fixFinalLocation(double distance, String selfLongitude, String selfLatitude, String daughterLongitude, String daughterLatitude) {
        double disLongitude = Double.parseDouble(selfLongitude);
        double disLatitude = Double.parseDouble(selfLatitude);
        return new double[]{disLongitude, disLatitude};
    }

    /**
     * Returns false without a record when phone is null or Trajectory has no point for physical.
     * The distance uses the device's longitudeOriginal and latitudeOriginal, which
     * fixTmFinalPositionToMove never overwrites.
     */
    public boolean fixTmPositionToMove(PositionBean phone, PositionBean physical){
        if(phone==null){
            return false;
        }
        PositionBean virtualPositionBean = Trajectory .getInstance().getPointByRecent(physical);
        if(virtualPositionBean==null){
            return false;}

        double distance = Math.abs( CoordinateConvertor.DistanceLL(Double.parseDouble(virtualPositionBean.longitude), Double.parseDouble(virtualPositionBean.latitude)
                , Double.parseDouble(physical.longitudeOriginal), Double.parseDouble(physical.latitudeOriginal)));
        // The offset is the smaller angle between the two bearings. So 350 and 10 are 20 apart,
        // and 90 and 270 are 180 apart.
        double physicalBearing = physical.bearing;
        double virtualBearing = virtualPositionBean.bearing;
        double bearingDiff = Math.abs(physicalBearing - virtualBearing) % 360;
        double courseOffset = bearingDiff > 180 ? 360 - bearingDiff : bearingDiff;
        double speedOffset = Math.abs(virtualPositionBean.speed-physical.speed);
        // Each passing check sets one bit, from the highest bit down, in this order: speeds within
        // 5, course within 30, trajectory mode 4, trajectory speed above 3, device mode 4, device
        // speed above 3, distance under 100, timestamps under 60 s apart.
        int judgement = 0;
        if(speedOffset<5){
            judgement = judgement | 0x80;
        }
        if(courseOffset<30){
            judgement = judgement | 0x40;
        }
        if(virtualPositionBean.mode == 4){
            judgement = judgement | 0x20;
        }
        if(virtualPositionBean.speed>3){
            judgement = judgement | 0x10;
        }
        if(physical.mode == 4){
            judgement = judgement | 0x08;
        }
        if(physical.speed>3){
            judgement = judgement | 0x04;
        }
        if(distance<100){
            judgement = judgement | 0x02;
        }
        long device_stamp = physical.stamp;
        long virtual_stamp = virtualPositionBean.stamp;
        // Converts the millisecond gap to whole seconds by truncation. For example, 59,999 ms
        // gives 59 and passes, while 60,000 ms gives 60 and fails.
        long stamp_offset = (Math.abs(device_stamp - virtual_stamp)/1000);
        if(stamp_offset<60){
            judgement = judgement | 0x01;
        }
        // Left-pads to eight digits, so 0x7F ("1111111") becomes "01111111". The result is true
        // only when all eight bits are set, which is the same as judgement == 0xFF.
        String binary = Integer.toBinaryString(judgement);
        StringBuffer sb = new StringBuffer();
        for (int x = 0; x < (8 - binary.length()); x++) {
            sb.append("0");
        }
        sb.append(binary);
        boolean result = sb.toString().equals("11111111");
        UploadAdsorb.contentToTxt("driveabsorb:deviceuserid="+physical.user_id + " ,deviceaccuracy="+physical.range+" ,devicestamp="+physical.stamp+" ,devicecourse="+physical.bearing+
                " ,devicespeed="+physical.speed+" ,devicelocationmode="+physical.mode+" ,phoneaccuracy="+virtualPositionBean.range+
                " ,phonestamp="+virtualPositionBean.stamp+" ,phonecourse="+virtualPositionBean.bearing+" ,phonespeed="+virtualPositionBean.speed+
                " ,distance="+distance+ " ,courseoffset="+courseOffset+",speedoffset="+speedOffset+",matched="+(result ? 1 : 0)+",result="+sb.toString()+",logstamp="+ System.currentTimeMillis());

        // Only a full match snaps the device; otherwise physical is left untouched.
        if(result){
            fixTmFinalPositionToMove(phone, physical);
        }
        return result;
    }

    /**
     * Copies the phone's live coordinates into both the device's fix fields and its live longitude
     * and latitude. Later reads of either pair see the snapped point, and the Original fields are
     * not changed.
     */
    private void fixTmFinalPositionToMove(PositionBean deviceBean, PositionBean tmBean){
        tmBean.fixLongitude = deviceBean.longitude;
        tmBean.fixLatitude =  deviceBean.latitude;
        tmBean.longitude = deviceBean.longitude;
        tmBean.latitude = deviceBean.latitude;

        Logu.d("set["+tmBean.getUsername() +"] fix position["+tmBean.getFixLongitude() +","+tmBean.getFixLatitude()+"]" );
    }

    /**
     * A null list gives "", and an empty list gives "[]". Otherwise the items are joined with
     * commas inside brackets; for example, ["a", "b"] gives "[a,b]".
     */
    private String toArray(List<String> array){
        if(array == null){
            return "";
        }
        else{
            StringBuffer buffer = new StringBuffer();
            buffer.append("[");
            for(int x=0; x<array.size();x++){
                buffer.append(array.get(x));
                if(x!=array.size()-1){
                    buffer.append(",");
                }
            }
            buffer.append("]");
            return buffer.toString();
        }
    }
}
