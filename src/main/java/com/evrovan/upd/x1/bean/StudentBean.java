package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * 宝贝的学籍信息
 */
public class StudentBean implements Serializable {

    private String name;
    private String identityCard;
    private String schoolName;
    private String gradeClassName;
    private String districtName;

    public String getName() {
        return name;
    }

    public String getIdentityCard() {
        return identityCard;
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
