/*
 * Groups ContactBean entries with a list of user_id and contact_type pairs. Both lists stay null
 * until set.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.List;

public class ContactDataBean implements Serializable {
    
    public List<AutoAnswerBean> auto_answer_contacts;
    public List<ContactBean> contacts;

    public static class AutoAnswerBean implements Serializable {
        public long user_id;
        public int contact_type;
    }
}
