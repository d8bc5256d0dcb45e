/*
 * Sets up app-wide services when the process starts and counts the activities that are started but
 * not yet stopped. onCreate stores the instance for getInstance and initialises push, the WeChat
 * API handle and crash reporting. Outside the leak analyzer process, it also installs leak
 * detection, registers itself for activity lifecycle callbacks, initialises AppUtils and
 * configures the OkGo HTTP client. The lifecycle callbacks share activityCount and lastStateTime.
 * Bugly reports only from the main process, which is identified by reading the process name from
 * /proc.
 */
package com.peltelix.marrival.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.OkGo;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.peltelix.marrival.util.AppUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

/**
 * app启动入口
 *
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static MyApplication  instance;

    /** 前后台状态标记*/
    private long lastStateTime = -2L;

    /** activity计数*/
    public int activityCount = 0;

    /** wxapi*/
    public IWXAPI wxApi;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initJPush();
        initWeChat();
        initBugly();

        // JPush, WeChat and Bugly run before this check, in every process that creates this
        // Application. The rest runs only outside LeakCanary's analyzer process.
        if(!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
            // Only after this registration do onActivityStarted and onActivityStopped maintain
            // activityCount; in the analyzer process the count stays 0.
            registerActivityLifecycleCallbacks(this);
            AppUtils.init(this);
            initOkGo(this);
        }
    }

    private void initBugly() {
        // bugly 配置
        Context context = getApplicationContext();
// 获取当前包名
        String packageName = context.getPackageName();
// 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
// 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Uploads only from the main process, whose name equals the package name; a process named
        // packageName + ":push" gets false. A null name, returned when /proc cannot be read, still
        // allows upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
// 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
    }

    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    private void initOkGo(MyApplication application) {
        // 必须调用初始化
        try {
            // Anything thrown while configuring is printed and swallowed, so onCreate still
            // completes.
            OkGo.getInstance()
                    .debug("OkGo", Level.SEVERE, true)               // 开启调试日志
                    .setConnectTimeout(30000L)   // 全局的连接超时时间
                    .setReadTimeOut(30000L)      // 全局的读取超时时间
                    .setWriteTimeOut(30000L)     // 全局的写入超时时间
                    .setRetryCount(0);    // 不重试
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initWeChat() {
        //微信 APP ID
        wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Returns the instance that onCreate stored.
     */
    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When the count is already above 0, another activity was already started, so only the
        // marker is reset to -1. For example, the first start sees 0 and skips this block, then
        // the second start sees 1 and resets the marker.
        if (activityCount != 0) {
            if(-2L == lastStateTime) {
            }
            //重置时间
            lastStateTime = -1L;
        }
        // The increment comes after the check, so the check sees the count from before this
        // activity started.
        activityCount ++;
    }

    @Override
    public void onActivityResumed(Activity activity) {


    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Mirrors onActivityStarted: going from 2 to 1 resets the marker to -1, while going from 1
        // to 0 means no activity is started any more, and lastStateTime keeps its value.
        activityCount --;
        if(0 != activityCount) {
            lastStateTime = -1L;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 获取当前进程名.
     *
     * @param pid 进程id.
     * @return 进程名.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline separates and ends arguments with NUL bytes. readLine stops only at line
            // breaks, so trailing NULs stay in the string until trim removes them, because trim
            // drops every leading and trailing character at or below U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            String processName = reader.readLine();
            // readLine returns null for an empty file; trim is then skipped and null is returned.
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only when reading failed; initBugly then treats the process as an upload
        // process.
        return null;
    }
}
