package com.evrovan.upd.x1.bean;

/**
 * 宝贝的健康档案
 */
public class HealthProfileBean {

    private String name;
    private String identifier;
    private String identityCard;
    private Float height;
    private Float weight;
    private String schoolName;
    private String gradeClassName;
    private String districtName;

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public Float getHeight() {
        return height;
    }

    public Float getWeight() {
        return weight;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getGradeClassName() {
        return gradeClassName;
    }

    public String getDistrictName() {
        return districtName;
    }
}
