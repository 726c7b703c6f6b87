/*
 * Holds a list of album items, and each item turns itself into a NewsColumnBean through convert().
 */
package com.evrovan.upd.x1.bean;

import java.util.ArrayList;

public class NewsCloumnListBean extends TmBaseBean {

    public ArrayList<NewsCloumnItemBean> albums;

    /**
     * Non-static inner class, so every item instance is tied to an enclosing list bean.
     */
    public class NewsCloumnItemBean {

        public String cover_url_large;
        public int sub_count;
        public long id;
        public String title;
        public String intro;
        public int is_subscribed;

        public NewsColumnBean convert() {
            NewsColumnBean newsColumnBean = new NewsColumnBean();
            newsColumnBean.columnId = id;
            newsColumnBean.columnTitle = title;
            newsColumnBean.columnDescription = intro;
            newsColumnBean.columnCoverUrl = cover_url_large;
            // Only the value 1 means subscribed; 0, 2 or any other number gives false.
            newsColumnBean.isSubscribed = is_subscribed == 1;
            newsColumnBean.subscribeCount = sub_count;
            return newsColumnBean;
        }
    }
}
