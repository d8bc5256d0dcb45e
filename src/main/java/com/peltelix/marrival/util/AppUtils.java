/*
 * Static helpers that share one application Context set by init. They cover cache clearing by
 * recursive delete, a 280ms click throttle, a network check, folder sizing and human-readable size
 * formatting. getAppContext throws until init has run, so ScreenUtils and ToastUtil, which call
 * it, need init first. isNetworkConnected goes through MyApplication instead.
 */
package com.peltelix.marrival.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.peltelix.marrival.app.MyApplication;

import java.io.File;
import java.math.BigDecimal;

public class AppUtils {

    private static String LOG_TAG = "Utils";

    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so a passed Activity is not held
        // by this static field.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        if (appContext == null) {
            throw new NullPointerException("u should init first");
        }
        return appContext;
    }

    /**
     * 清除缓存
     *
     * @param context
     */
    public static void clearCache(Context context) {
        // The internal cache is cleared first. The external cache is cleared only when external
        // storage is mounted, and the external pictures folder only when it exists.
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
        File temp = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (FileUtils.isFileExists(temp)) {
            deleteDir(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        }
    }

    /**
     * Deletes depth-first, children before the directory itself. The first failing child stops the
     * walk and returns false, leaving the rest in place. A plain file skips the loop and is
     * deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }



    /**
     * Shared by every caller, so the throttle applies across the whole app rather than per view.
     */
    private static long lastClickTime;

    /**
     * 防止快速点击的时间
     * @return
     */
    public static boolean isClickAllowed() {
        // lastClickTime is updated even when a click is refused. Taps spaced 200ms apart therefore
        // keep being refused until a gap of 280ms or more; the very first call is allowed because
        // lastClickTime starts at 0.
        long time = System.currentTimeMillis();
        long elapsed = time - lastClickTime;

        boolean allowed = false;
        if ( elapsed >= 280) {
            allowed =  true;
        }

        lastClickTime = time;
        return allowed;
    }

    /**
     * 判断网络是否可用
     * @return
     */
    public static boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, and a network still
        // connecting also counts as connected here.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Sums file lengths recursively. Any exception, such as the one from listFiles returning null
     * for a non-directory, is caught, and the total so far is returned.
     */
    public static long getFolderSize(File file){
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++)
            {
                if (fileList[i].isDirectory()){
                    size = size + getFolderSize(fileList[i]);
                }else{
                    size = size + fileList[i].length();
                }
            }
            return size;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String formatFileSize(double fileSize) {// 使用K, M, GB, TB做单位
        String showFileSizeStr = "";
        // Each unit steps up by 1024 and keeps two decimals, rounding half up. For
        // example, 1536 bytes gives "1.50K", and anything under 1024 bytes is "0K".
        double sizeInKb = fileSize / 1024;
        if ((fileSize / 1024) < 1) {
            showFileSizeStr = "0K";
        } else {
            if ((sizeInKb / 1024) < 1) {
                // Double.toString gives the decimal digits as printed, so rounding to two places
                // works on "1.5" rather than on the double's exact binary value.
                BigDecimal bigDecimal = new BigDecimal(Double.toString(sizeInKb));
                showFileSizeStr = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
            } else {
                // Example: 5,242,880 bytes is 5120K, which divides down to 5 and shows as "5.00M".
                if ((sizeInKb / 1024 / 1024) < 1) {
                    BigDecimal bigDecimal = new BigDecimal(Double.toString((sizeInKb / 1024)));
                    showFileSizeStr = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
                } else {
                    // Sizes of 1024^3 K and above fall through to TB; for example, 2^40 bytes is
                    // exactly 1024^3 K and shows as "1.00TB".
                    if ((sizeInKb /1024 /1024 / 1024) < 1) {
                        BigDecimal bigDecimal = new BigDecimal(Double.toString((sizeInKb /1024 / 1024)));
                        showFileSizeStr = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        BigDecimal bigDecimal = new BigDecimal((sizeInKb /1024 /1024 / 1024));
                        showFileSizeStr = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }
        return showFileSizeStr;
    }

}
