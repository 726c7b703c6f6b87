/*
 * Static helpers that read and write health data kept by LocalVariable: the profile list stored as
 * one JSON string, per-user medical reports, medals, step targets and step rank records, plus a
 * device-support check and a step-to-distance estimate. Profiles are parsed again with Gson on
 * every call. getProfileMap keys them by user_id and marks older dynamics as read, and
 * saveMedicalProfile(Map) writes the map's values back to the same stored string.
 * getOneHealthSupportedUserId combines the current family member, the stored profiles and
 * Constants.aui.deviceBeans to pick one user. Nothing is cached in the class; each read goes back
 * to LocalVariable.
 */
package com.evrovan.upd.x1.dataManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.DynamicBean;
import com.evrovan.upd.x1.bean.HealthParentBean;
import com.evrovan.upd.x1.bean.MedalBean;
import com.evrovan.upd.x1.bean.MedicalReportBean;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HealthDataManager {
    /**
     * Returns the health-open flag held by LocalVariable as is; setFirstUseHealth writes the same
     * flag.
     */
    public static boolean isFirstUseHealth(){
        return LocalVariable.getInstance().getHealthOpen();
    }

    public static void setFirstUseHealth(boolean open){
         LocalVariable.getInstance().setHealthOpen(open);
    }

    /**是否存在已设置健康资料的baby*/
    public static boolean haveHealthInfoBaby(){
        // Any single profile with need_profile 0 makes the result true, and the loop never resets
        // it; no stored profiles gives false.
        boolean yes = false;
        Map<String,ProfileBean> profileBeanMap = getProfileMap();
        if(profileBeanMap!=null&&profileBeanMap.size()>0){
            Set<Map.Entry<String, ProfileBean>> entrySet = profileBeanMap.entrySet();
            for(Map.Entry<String, ProfileBean> entry:entrySet){
                ProfileBean profileBean = entry.getValue();
                if(profileBean.need_profile==0){//0表示编辑过资料
                    yes = true;
                }
            }
        }
        return yes;
    }

    /**获取支持健康的user_id：当前用户设备支持健康则取当前用户，
     * 否则取健康资料中的第一个，再否则取第一个支持健康的设备，都没有则返回null*/
    public static String getOneHealthSupportedUserId(){
        String user_id = null;

        // The current member is checked first; if it exists and its product_version passes
        // isDeviceSupportHealth, its id is returned without looking at profiles.
        UserInfo.Member member = FamilyUtils.getMember(FamilyManager.currentUserId);
        if(member!=null && isDeviceSupportHealth(member.product_version)){
            user_id = FamilyManager.currentUserId;
            return user_id;
        }

        // Otherwise the first stored profile's user_id is used whether or not its device supports
        // health; devices are scanned in list order only when there are no profiles, and null
        // comes back if none match.
        List<ProfileBean> profileBeanList = HealthDataManager.getProfileList();
        if(profileBeanList!=null&&profileBeanList.size()>0){
            user_id = profileBeanList.get(0).user_id;
        }else{
            for(int i=0;i<Constants.aui.deviceBeans.size();i++){
                DeviceBean deviceBean = Constants.aui.deviceBeans.get(i);
                if(isDeviceSupportHealth(deviceBean.product_version)){
                    user_id = deviceBean.user_id;
                    break;
                }
            }
        }
        return user_id;
    }

    public static boolean isDeviceSupportHealth(int product_version){
        // True for the listed product versions and for any version Constants.isJoy2Group accepts;
        // every other value, including unknown ones, gives false.
        if(product_version == Constants.ProductionVersionType.T2.getValue()
                || product_version == Constants.ProductionVersionType.E1.getValue()
                || product_version == Constants.ProductionVersionType.M1.getValue()
                || product_version == Constants.ProductionVersionType.M1D.getValue()
                || product_version == Constants.ProductionVersionType.M2.getValue()
                || product_version == Constants.ProductionVersionType.M2C.getValue()
                || Constants.isJoy2Group(product_version)
                || product_version == Constants.ProductionVersionType.M2D.getValue()
                || product_version == Constants.ProductionVersionType.G1.getValue()
                || product_version == Constants.ProductionVersionType.JOY.getValue() ){
            return true;
        }
        return false;
    }

    /**根据步数和身高测算运动的距离（km，保留一位小数）*/
    public static float step2Length(int stepNum,float height){
        //身高cm，根据身高估算1步长度 m
        float stepLength = 0.42f*height/100f*0.9f;
        // Step length in metres is 0.42 × height/100 × 0.9; for height 150 that is 0.567 m, so
        // 10000 steps give 5.67 km, which rounds to 5.7. Zero steps or zero height give 0.
        float distance = stepNum*stepLength/1000f;
        return Math.round(distance*10f)/10f;
    }


    public static Map<String,ProfileBean> getProfileMap(){
        // Never returns null: an empty map comes back when nothing is stored or the parsed list is
        // empty.
        Map<String,ProfileBean> mapProfileBean = new HashMap<>();
        String healthjson = LocalVariable.getInstance().getHealthInfo();
        if(!Utils.isEmpty(healthjson)){
            Type listType = new TypeToken<List<ProfileBean>>() {}.getType();
            List<ProfileBean> profileBeanList = new Gson().fromJson(healthjson, listType);
            if(profileBeanList!=null&&profileBeanList.size()>0){
                long todayStartTs = TimestampUtils.getDayFirstTime();
                for(ProfileBean bean:profileBeanList){
                    // If two profiles share a user_id, the later one replaces the earlier.
                    mapProfileBean.put(bean.user_id,bean);
                    if(bean.dynamic!=null){
                        for(DynamicBean dynamicBean:bean.dynamic){
                            // The read marks change only the returned objects; they are stored
                            // only if the caller passes the map to saveMedicalProfile.
                            if(dynamicBean.stamp<todayStartTs){//今天之前的都标记为已读
                                dynamicBean.read = 1;
                            }
                        }
                    }
                }
            }
        }
        return mapProfileBean;
    }

    public static List<ProfileBean> getProfileList(){
        // Unlike getProfileMap, this returns null when nothing is stored and leaves read flags
        // exactly as stored.
        List<ProfileBean> profileBeanList = null;
        String healthjson = LocalVariable.getInstance().getHealthInfo();
        if(!Utils.isEmpty(healthjson)){
            Type listType = new TypeToken<List<ProfileBean>>() {}.getType();
            profileBeanList = new Gson().fromJson(healthjson, listType);
        }
        return profileBeanList;
    }

    /**保存健康信息*/
    public static void saveMedicalProfile(String healthInfo){
        // Replaces the whole stored profile string with the given text, without parsing it.
        LocalVariable.getInstance().setHealthInfo(healthInfo);
    }
    public static void saveMedicalProfile(Map<String,ProfileBean> mapProfileBean){
        Gson gson = new Gson();
        // A null or empty map is ignored and the stored profiles stay, so this overload cannot
        // clear them.
        if(mapProfileBean!=null&&mapProfileBean.size()>0){
            List<ProfileBean> profileBeanList =  new ArrayList<>();
            Set<Map.Entry<String, ProfileBean>> entrySet = mapProfileBean.entrySet();
            for(Map.Entry<String, ProfileBean> entry:entrySet){
                profileBeanList.add(entry.getValue());
            }
            // The list follows the map's iteration order; for a HashMap from getProfileMap this
            // need not match the order that was read, which changes which profile
            // getOneHealthSupportedUserId treats as first.
            String healthInfo = gson.toJson(profileBeanList);
            LocalVariable.getInstance().setHealthInfo(healthInfo);
        }
    }

    /**查找每个用户第一条已读动态的stamp*/
    public static Map<String,String> findMaxStampReadedDynamic(Map<String,ProfileBean> mapProfileBean){
        // Returns null for null or empty input; users with no dynamic whose read is 1 get no
        // entry.
        Map<String,String> maxStampReadedDynamic = null;
        if(mapProfileBean!=null&&mapProfileBean.size()>0){
            maxStampReadedDynamic = new HashMap<>();
            Set<Map.Entry<String, ProfileBean>> entrySet = mapProfileBean.entrySet();
            for(Map.Entry<String, ProfileBean> entry:entrySet){
                ProfileBean profileBean = entry.getValue();
                List<DynamicBean> dynamicBeanList = profileBean.dynamic;
                if(dynamicBeanList!=null&&dynamicBeanList.size()>0){
                    for (DynamicBean dynamicBean:dynamicBeanList){
                        // The first dynamic in list order with read 1 is taken, and its stamp is
                        // stored as a decimal string.
                        if(dynamicBean.read==1){
                            maxStampReadedDynamic.put(entry.getKey(),dynamicBean.stamp+"");
                            break;
                        }
                    }
                }
            }
        }
        return maxStampReadedDynamic;
    }

    /**保存医疗报告*/
    public static void saveMedicalReport(String userid,String report){
        // An empty report is not saved, so any earlier stored report for this user stays.
        if(Utils.isEmpty(report)){
            return;
        }
        LocalVariable.getInstance().setMedicalReport(userid,report);
    }

    /**获取医疗报告*/
    public static MedicalReportBean getMedicalReport(String userid){
        MedicalReportBean medicalReportBean = null;
        String reportjson = LocalVariable.getInstance().getMedicalReport(userid);
        if(!Utils.isEmpty(reportjson)){
            // Null when nothing is stored for this user.
            medicalReportBean = new Gson().fromJson(reportjson,MedicalReportBean.class);
        }
        return medicalReportBean;
    }

    /**保存目标步数*/
    public static void saveMyTarget(String userid,int target){
        LocalVariable localVariable = LocalVariable.getInstance();
        String healthjson = localVariable.getMedicalParent(userid);
        HealthParentBean healthParentBean = new Gson().fromJson(healthjson,HealthParentBean.class);
        // Gson returns null for a missing or empty string, so a new bean holding only userid is
        // started; otherwise the stored fields are kept and only target changes.
        if(healthParentBean==null){
            healthParentBean = new HealthParentBean();
            healthParentBean.userid = userid;
        }
        healthParentBean.target = target;
        localVariable.setMedicalParent(healthParentBean);
    }

    /**保存医疗勋章*/
    public static void saveMedicalMedals(String userid,String medicalMedalJson){
        // Stores the string as given; unlike saveMedicalReport, an empty value is not filtered
        // out.
        LocalVariable.getInstance().setMedicalMedals(userid,medicalMedalJson);
    }
    /**获取医疗勋章*/
    public static List<MedalBean> getMedicalMedals(String userid){
        List<MedalBean> medalBeanList = null;
        String medicalMedals = LocalVariable.getInstance().getMedicalMedals(userid);
        if(!Utils.isEmpty(medicalMedals)){
            Type listType = new TypeToken<List<MedalBean>>() {}.getType();
            // Null when nothing is stored for this user.
            medalBeanList = new Gson().fromJson(medicalMedals,listType);
        }
        return medalBeanList;
    }

    /**保存步数本地排行榜*/
    public static void saveStepHistoryAndRank(String userid,String userInfoJsonString){
        // Only delegates to saveStepRank; no history is written here.
        saveStepRank(userid,userInfoJsonString);
    }

    /**保存步数历史记录*/
    public static void saveStepAllHistory(String userid, String identifier, List<StepAllHistoryBean> stepAllHistoryBeanList) {
        LocalVariable lv = LocalVariable.getInstance();
        // Goes through SaveOrReadUtil with the application context and current token, which is a
        // separate store from the rank string that readStepAllHistory reads.
        SaveOrReadUtil.saveStepHistory(AppContext.getContext(), userid, identifier,stepAllHistoryBeanList, lv.getToken());
    }

    /**保存步数本地排行榜*/
    public static void saveStepRank(String userid,String userInfoJsonString) {
        LocalVariable lv = LocalVariable.getInstance();
        lv.setMedicalStepRank(userid, userInfoJsonString);
    }
    /**获取步数本地排行记录*/
    public static StepAllHistoryBean readStepAllHistory(String identifier){
        // Reads the string saved by saveStepRank under the same key.
        String stepjsonStr = LocalVariable.getInstance().getMedicalStepRank(identifier);
        if(Utils.isEmpty(stepjsonStr)){
            return null;
        }
        StepAllHistoryBean stepAllHistoryBean = new Gson().fromJson(stepjsonStr,StepAllHistoryBean.class);
        // The age check runs only when history holds exactly 24 entries; any other size is
        // returned as cached.
        if(stepAllHistoryBean!=null&&stepAllHistoryBean.history!=null&&stepAllHistoryBean.history.size()==24){
            long lastStamp = Long.valueOf(stepAllHistoryBean.history.get(0).stamp);
            // Entry 0's stamp is treated as milliseconds and the record is dropped once now passes
            // stamp + 3,599,000; a stamp of 10,000,000 expires after 13,599,000. Null then tells
            // the caller to fetch again.
            if(lastStamp+3600L*1000-1000<System.currentTimeMillis()){//超过1小时之前的数据，再次请求
                stepAllHistoryBean = null;
            }
        }
        return stepAllHistoryBean;
    }

}
