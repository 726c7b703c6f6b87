/*
 * Keeps a process-wide registry of open activities in a static Stack, with helpers to finish one
 * activity, every activity of a class, all of them or all but one class, and to move every task to
 * the back. Callers register activities through addActivity; finishActivity(Activity) removes a
 * single entry and finishAllActivity empties the stack. The exit paths also clear the trajectory,
 * version and news tracking singletons. The stack is created lazily, so methods other than
 * currentActivity and finishActivity(Activity) expect addActivity to have run first.
 */
package com.evrovan.upd.x1.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.map.Trajectory;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NewsTracLog;
import com.evrovan.upd.x1.utils.VersionNotify;

import java.util.Stack;

/**
 * Activity堆栈管理类
 *
 */

public class AppManager {
    private static final String TAG = "AppManager";
    /**
     * Created on the first addActivity; entries keep the order they were added in, so lastElement
     * is the most recently added.
     */
    private static Stack<Activity> activityStack;

    /**
     * Scratch stack used only inside AppExitEset and emptied before it returns.
     */
    private static Stack<Activity> removeactivitys = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * 单例模式
     *
     * @return 单一实例
     */
    public static AppManager getAppManager() {
        // Lazy creation without synchronisation.
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 向Activity栈中添加Activity
     *
     * @param activity 新Activity
     */
    public void addActivity(Activity activity) {
        // 如果栈不存在则创建一个新栈
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 获取栈顶Activity
     *
     * @return 栈顶Activity
     */
    public Activity currentActivity() {
        if (activityStack != null && activityStack.size() > 0) {
            return activityStack.lastElement();
        }
        return null;
    }

    /**
     * 结束指定的Activity
     *
     * @param activity 要结束的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null && activityStack != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束某类Activity
     *
     * @param paramClass Activity类
     */
    public void finishActivity(Class<?> paramClass) {
        // Iterates over a copy because finishActivity(Activity) removes entries from
        // activityStack, which would break iteration over the live stack. The class must match
        // exactly, so subclasses are not finished.
        Stack<Activity> backUpstack = new Stack<Activity>();
        backUpstack.addAll(activityStack);
        for (Activity activity : backUpstack) {
            if (activity.getClass().equals(paramClass)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Finish is requested for every entry first, then the stack is emptied in one step.
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出应用程序
     *
     * @param paramContext 上下文
     */
    public void AppExit(Context paramContext) {
        // Any exception is swallowed, so this exit path never throws to the caller.
        try {
            finishAllActivity();
            clear();
        } catch (Exception localException) {
        }
    }

    /**
     * 将应用移至后台
     */
    public void AppExit() {
        try {
            MoveToBack();

        } catch (Exception localException) {
        }
    }

    /**
     * moveTaskToBack(false) acts only when the activity is its task's root, so non-root activities
     * use true, which moves their task whatever their position.
     */
    public void MoveToBack() {
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            if (null != activityStack.get(i)) {
                if (activityStack.get(i).isTaskRoot()) {
                    activityStack.get(i).moveTaskToBack(false);
                } else {
                    activityStack.get(i).moveTaskToBack(true);
                }
            }
        }
    }

    /**
     * @param paramClass 除了这个activity，其他activity都结束
     */
    public void AppExitEset(Class<?> paramClass) {
        // Two passes: first collect every activity that is not of paramClass, then finish them, so
        // no finish call happens while activityStack is being iterated.
        for (Activity at : activityStack) {
            if (!at.getClass().equals(paramClass) && at != null) {
                removeactivitys.add(at);
            }
        }
        int size = removeactivitys.size();
        for (int i = 0; i < size; i++) {
            if (null != removeactivitys.get(i)) {
                removeactivitys.get(i).finish();
            }
        }
        removeactivitys.clear();
        clear();
    }

    private void clear() {
        Trajectory.getInstance().clear();
        VersionNotify.getInstance().clear();
        NewsTracLog.getInstance().clear();
    }

    /**
     * When the intent came from a push (PUSH extra true), the health prompt for userId and the red
     * point for the locally stored user id are reset and HomeActivity is started on top; otherwise
     * the activity simply finishes.
     */
    public void goBack(Activity el, Intent intent, String userId) {
        if (intent.getBooleanExtra("PUSH", false)) {
            LocalVariable.getInstance().setHealthPrompt(userId, 0);
            LocalVariable.getInstance().setHealthRedPoint(LocalVariable.getInstance().getLocalUserId(), 0); // 设置为没有红点
            Intent home = new Intent();
            home.setClass(el, HomeActivity.class);
            el.startActivity(home);
        } else {
            el.finish();
        }
    }

    /***
     * 退出当前应用app
     */
    public boolean applicationExit(AppExitLisetner lisetner) {
        // Returns true and notifies the listener only when no activity is registered; nothing is
        // finished here.
        boolean exitResult = isThereNoActivity();
        if (exitResult) {
            if (lisetner != null) {
                lisetner.onApplicationExit();
            }
            LogUtil.d(TAG, "activity栈被清空,程序退出!");
        }
        return exitResult;
    }

    /***
     * 判断activity栈是否为空
     */
    public boolean isThereNoActivity() {
        return activityStack.isEmpty();
    }

    public interface AppExitLisetner {
        /***
         * 当前应用退出回调
         */
        void onApplicationExit();
    }

}
