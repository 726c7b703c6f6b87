package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * roles stays null when the response has no roles key.
 */
public class RoleDataBean {
//    "roles": [{'role_name':XXX，//角色名
//                level：XXX，//级别
//                photo：XXX，//头像url opt
//                spell：XXX，//角色名拼音，一般用于排序
//            },
//            ]
    public List<RoleBean> roles;
}
