package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.List;

/**
 {
 "code": 0,
 "like_count": 14,
 "liked": true,
 "likes": [
 {
 "head": 头像url,
 "name": 名字,
 "role_name": 角色名,
 "user_id": 用户id
 }
 ]
 }
 */
public class TimelineLikeBean implements Serializable{

    public int code;
    public int like_count;
    public boolean liked;
    public List<LikeBean> likes;

    /**
     * user_id is a long here. Fields map one to one to the JSON shown above, and likes stays null
     * when absent.
     */
    public static class LikeBean implements Serializable{
        public String head;
        public String name;
        public String role_name;
        public long user_id;
    }
}
