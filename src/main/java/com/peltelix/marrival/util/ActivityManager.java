/*
 * Keeps a process-wide list of activities so they can all be finished together. logout finishes
 * them, calls SharedPrefUtil.clearCurInfo and opens LoginPwdActivity. Activities enter through
 * addActivity and leave through removeActivity, and getInstance creates the shared instance on its
 * first call.
 */
package com.peltelix.marrival.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peltelix.marrival.ui.activity.LoginPwdActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * activity管理类，实现如下两个功能
 * 1.记录所有打开的activity的实例，可以全部关闭
 * 2.logout用来退出登录并打开登录页，是供外部调用的。
 *
 */
public class ActivityManager {

    private static ActivityManager instance;

    private List<Activity> activities;

    public ActivityManager(){
        activities = new ArrayList<>();
    }

    public static ActivityManager getInstance(){
        if(instance==null){
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity){
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The list is not emptied here; entries remain until removeActivity is called for each one,
     * and null entries are skipped.
     */
    public void finishAllActivities() {
        for (Activity activity : activities) {
            if (null != activity) {
                activity.finish();
            }
        }
    }

    public void logout(Context context){
        finishAllActivities();
        SharedPrefUtil.clearCurInfo(context);
        context.startActivity(new Intent(context, LoginPwdActivity.class));
    }

}
