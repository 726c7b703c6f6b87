/*
 * Carries one user's sport and health summary as plain JSON fields: current and target steps and
 * outdoor duration with their timestamps, plus the latest heart rate, pressure and temperature
 * readings, each with an id and timestamp; temperature keeps its value as text.
 */
package com.evrovan.upd.x1.bean.sport;

public class SportHealthProfileBean {

    public int target_step;
    public int current_step;
    public int target_duration_out;
    public int current_duration_out;
    public int need_profile;
    public long user_id;
    public long step_stamp;
    public long duration_out_stamp;

    public HeartRateBean heartRate;
    public PressureBean pressure;
    public TemperatureBean temperature;

    public int agree;
    public int complete;

    public static class HeartRateBean {
        public int id;
        public long stamp;
        public int data;
    }

    public static class PressureBean {
        public int id;
        public int data;
        public long stamp;
    }

    public static class TemperatureBean {
        public int id;
        public long stamp;
        public String data;
    }
}
