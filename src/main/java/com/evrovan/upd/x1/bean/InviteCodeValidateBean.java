/*
 * Holds the result of checking an invite code: an apply flag and the family's id and members.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class InviteCodeValidateBean {

    public int need_apply;
    public FamilyBean family;

    public static class FamilyBean {
        public int id;

        public List<MemberBean> members;
    }
}
