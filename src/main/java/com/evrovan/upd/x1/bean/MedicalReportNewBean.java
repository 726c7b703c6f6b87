/*
 * Holds one medical report's values as a mutable bean: height and weight with their percentiles, a
 * BMI status text, step and out-duration figures each given as target, max, min and suggested
 * values, a suggestion text and four flags. Every accessor only reads or writes its own private
 * field, with no checks, conversion or links between fields, so nothing keeps a min at or below
 * its max or a percentile inside any range. An unset field keeps the Java default of 0, 0.0, false
 * or null.
 */
package com.evrovan.upd.x1.bean;

/**
 * 体检报告新数据
 */
public class MedicalReportNewBean {

    /**
     * Height and weight are ints, so any fraction is dropped before it is stored; heightPercentile
     * is a float while weightPercentile and bmiPercentile are doubles.
     */
    private int height;
    private float heightPercentile;
    private String bmiStatus;
    private int weight;
    private String weightDesc;
    private double weightPercentile;
    private double bmiPercentile;
    private String userId;
    /**
     * Three float percentiles with no tie in this code to height, weight or BMI; they are reached
     * only through their own getters and setters.
     */
    private float percentile1;
    private float percentile2;
    private float percentile3;
    /**
     * Target, max, min and suggested step values are four separate ints, and no setter compares
     * them, so a caller that needs min <= suggest <= max has to check it itself.
     */
    private int targetStep;
    private int maxStep;
    private int minStep;
    private int suggestStep;
    /**
     * The out-duration values repeat the step group field for field, with the same lack of
     * ordering checks.
     */
    private int targetDurationOut;
    private int maxDurationOut;
    private int minDurationOut;
    private int suggestDurationOut;
    private String suggestion;
    /**
     * Rank and switch flags come as a step pair and an out-duration pair; each stays false until
     * set.
     */
    private boolean stepRank;
    private boolean durationOutRank;
    private boolean stepSwitch;
    private boolean durationOutSwitch;

    public double getBmiPercentile() {
        return bmiPercentile;
    }

    public void setBmiPercentile(double bmiPercentile) {
        this.bmiPercentile = bmiPercentile;
    }

    public String getBmiStatus() {
        return bmiStatus;
    }

    public void setBmiStatus(String bmiStatus) {
        this.bmiStatus = bmiStatus;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getHeightPercentile() {
        return heightPercentile;
    }

    public void setHeightPercentile(float heightPercentile) {
        this.heightPercentile = heightPercentile;
    }

    public int getMaxDurationOut() {
        return maxDurationOut;
    }

    public void setMaxDurationOut(int maxDurationOut) {
        this.maxDurationOut = maxDurationOut;
    }

    public int getMaxStep() {
        return maxStep;
    }

    public void setMaxStep(int maxStep) {
        this.maxStep = maxStep;
    }

    public int getMinDurationOut() {
        return minDurationOut;
    }

    public void setMinDurationOut(int minDurationOut) {
        this.minDurationOut = minDurationOut;
    }

    public int getMinStep() {
        return minStep;
    }

    public void setMinStep(int minStep) {
        this.minStep = minStep;
    }

    public float getPercentile1() {
        return percentile1;
    }

    public void setPercentile1(float percentile1) {
        this.percentile1 = percentile1;
    }

    public float getPercentile2() {
        return percentile2;
    }

    public void setPercentile2(float percentile2) {
        this.percentile2 = percentile2;
    }

    public float getPercentile3() {
        return percentile3;
    }

    public void setPercentile3(float percentile3) {
        this.percentile3 = percentile3;
    }

    public int getSuggestDurationOut() {
        return suggestDurationOut;
    }

    public void setSuggestDurationOut(int suggestDurationOut) {
        this.suggestDurationOut = suggestDurationOut;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public int getSuggestStep() {
        return suggestStep;
    }

    public void setSuggestStep(int suggestStep) {
        this.suggestStep = suggestStep;
    }

    public int getTargetDurationOut() {
        return targetDurationOut;
    }

    public void setTargetDurationOut(int targetDurationOut) {
        this.targetDurationOut = targetDurationOut;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getWeightDesc() {
        return weightDesc;
    }

    public void setWeightDesc(String weightDesc) {
        this.weightDesc = weightDesc;
    }

    public double getWeightPercentile() {
        return weightPercentile;
    }

    public void setWeightPercentile(double weightPercentile) {
        this.weightPercentile = weightPercentile;
    }

    /**
     * Boolean getters use the is prefix, so under JavaBean naming these properties are stepRank,
     * durationOutRank, stepSwitch and durationOutSwitch.
     */
    public boolean isStepRank() {
        return stepRank;
    }

    public void setStepRank(boolean stepRank) {
        this.stepRank = stepRank;
    }

    public boolean isDurationOutRank() {
        return durationOutRank;
    }

    public void setDurationOutRank(boolean durationOutRank) {
        this.durationOutRank = durationOutRank;
    }

    public boolean isStepSwitch() {
        return stepSwitch;
    }

    public void setStepSwitch(boolean stepSwitch) {
        this.stepSwitch = stepSwitch;
    }

    public boolean isDurationOutSwitch() {
        return durationOutSwitch;
    }

    public void setDurationOutSwitch(boolean durationOutSwitch) {
        this.durationOutSwitch = durationOutSwitch;
    }
}
