/*
 * Pairs the timo screen's view and presenter contracts: View declares the UI actions a presenter
 * can trigger, such as the agreement dialog, page refresh, unread chat counts, the upgrade prompt
 * and health data, while Presenter adds nothing to BasePresenter.
 */
package com.evrovan.upd.x1.fragment.timo;

import com.evrovan.upd.x1.bean.sport.SportHealthProfileBean;
import com.evrovan.upd.x1.videocall.base.BasePresenter;
import com.evrovan.upd.x1.videocall.base.BaseViewer;

public interface TimoContact {
    interface View extends BaseViewer {

        void showAgreeDialog(boolean corner, String userAgeey);

        /**
         * 刷新页面
         */
        void refreshPager();

        /**
         * 设置通知栏数字
         */
        void setChatNums(int totalCount);

        /**
         * 设置未读消息数量
         */
        void updateChatNums();

        /**
         * 展示更多小点
         */
        void showMorePoint();

        /**
         * 显示升级对话框
         */
        void showUpdateVersion(String upgradeContent, String versionCode, String downloadUrl);

        /**
         * 更新健康信息
         */
        void refreshHealthData(SportHealthProfileBean healthBean);
    }

    interface Presenter extends BasePresenter {

    }

}
