/*
 * Holds one user's step counts and target and turns them into JSON with a new Gson on each call.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.Gson;

public class HealthParentBean {

    public String userid;
    public int steps;
    public int min_step;
    public int max_step;
    public int target;


    public String toJSONString(){
        Gson gson = new Gson();
        return  gson.toJson(this);
    }

}
