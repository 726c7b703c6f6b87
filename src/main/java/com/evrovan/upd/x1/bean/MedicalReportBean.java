/*
 * Holds one user's growth percentiles with their descriptions, step figures and suggestions.
 */
package com.evrovan.upd.x1.bean;

public class MedicalReportBean {
    public String user_id;
    public float bmi_percentile;
    public String bmi_desc;
    public float weight_percentile;
    public String weight_desc;
    public float percentile1;
    public float percentile2;
    public float percentile3;
    public int suggest_step;   //  昨日运动建议
    public String suggestion;   // 昨日饮食建议
    public int max_step;    // 最多的日步数
    public int min_step;    // 最少的日步数
    public int target_step;  //儿童个人模型输出运动目标。（用户设置不在这里覆盖）
}
