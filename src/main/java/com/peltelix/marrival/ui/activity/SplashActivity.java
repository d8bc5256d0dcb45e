/*
 * Shows the splash screen while the app makes sure the device has a saved phone code and asks the
 * server for the latest version. If the server reports a newer build that must be installed, a
 * dialog that cannot be dismissed offers the download. Otherwise the screen moves on to the main
 * page or the login page once at least three seconds have passed since onCreate. The download goes
 * through a storage-permission flow that ends in DownloadApkService.
 */
package com.peltelix.marrival.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.peltelix.marrival.R;
import com.peltelix.marrival.api.SellerApiUrls;
import com.peltelix.marrival.entity.APKUpdate;
import com.peltelix.marrival.service.DownloadApkService;
import com.peltelix.marrival.util.DialogUtils;
import com.peltelix.marrival.util.HttpUtils;
import com.peltelix.marrival.util.SharedPrefUtil;
import com.peltelix.marrival.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * ApkDownloadHelper runs startApkDownload only after WRITE_EXTERNAL_STORAGE is granted, and the
 * rationale, denied and never-ask handlers below cover the other outcomes.
 */
@RuntimePermissions
public class SplashActivity extends BaseActivity {

    private String TAG = "SplashActivity";
    /**
     * Set in onCreate; scheduleNavigation measures elapsed time from here to keep the splash up
     * for three seconds.
     */
    private long startTime;
    /**
     * Message what 0 is the only case handled and opens the next page; scheduleNavigation posts
     * it, and onDestroy removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    navigateToNextPage();
                    break;
            }
        }
    };
    /**
     * The installed version code, compared with the server's value; it stays 0 if the package
     * lookup fails.
     */
    private int versionCode;
    /**
     * Kept so onDestroy can close a dialog that is still showing.
     */
    private Dialog updateDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListeners() {

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This must run before requestAppVersion, because the version request sends the saved
        // phone code as PhoneCode.
        checkAndRegisterDevice();
        requestAppVersion();
    }

    /**
     * 请求更新版本信息
     */
    private void requestAppVersion() {
        Map<String, String> params = new HashMap<>();
        params.put("PhoneCode", SharedPrefUtil.getPhoneCode(this));
        HttpUtils.postWithoutAuth(this, 711, SellerApiUrls.getVersionUrl(), params,
                this, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String responseStr) {
                        // A null parse result falls through to plain navigation below, so a bad
                        // response never holds the splash.
                        APKUpdate version = parseJson(responseStr, APKUpdate.class);
                        if (version != null) {
                            saveToken(version.getToken());
                            int isNeedUpdate = version.getMessageJson().getIsNeedUpdate();
                            String remark = version.getMessageJson().getRemark();
                            try {
                                // The server sends its version number as text in remark;
                                // non-numeric text throws, and the catch below navigates instead.
                                int netVersionCode = Integer.valueOf(remark);
                                // For example, installed 5, remark "6" and isNeedUpdate 0 show the
                                // dialog; remark "5", or isNeedUpdate 1, navigates.
                                if (netVersionCode > versionCode && isNeedUpdate == 0) {
                                    // No navigation is scheduled on this path, so the splash stays
                                    // behind the dialog.
                                    showUpdateDialog(version.getMessageJson().getUrl(), version.getMessageJson().getVersionNo());
                                } else {
                                    scheduleNavigation();
                                }
                            } catch (Exception e) {
                                scheduleNavigation();
                                Log.e(TAG, "net remark parse netVersionCoder Error");
                            }
                        } else {
                            scheduleNavigation();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onFailure(Exception e, int statusCode) {
                        // A failed request still moves on, so a network error cannot keep the user
                        // on the splash.
                        scheduleNavigation();
                    }
                });
    }

    /**
     * The dialog has only a confirm button and setCancelable(false), so back and outside taps do
     * nothing. Confirm passes the URL and version name to ApkDownloadHelper, which leads to
     * startApkDownload.
     */
    private void showUpdateDialog(final String url, final String versionName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("有重大更新,请您进行更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApkDownloadHelper.download(SplashActivity.this, url, versionName);
                    }
                })
                .setCancelable(false);
        updateDialog = builder.create();
        updateDialog.show();
    }


    /**
     * 检测设备是否已注册，若未注册则生成并保存设备标识
     */
    private void checkAndRegisterDevice() {
        // A device counts as registered once a non-blank phone code is stored.
        boolean isPhoneRegistered = !StringUtils.isBlank(SharedPrefUtil.getPhoneCode(this));
        if (!isPhoneRegistered) {
            generateDeviceId();
        }
    }

    /**
     * Builds the phone code as the MD5 of the Android ID followed by the build serial, with "3"
     * appended. A blank part is replaced by a random UUID, so the result is then not reproducible
     * and exists only in the saved preference. Saving it makes later launches skip this step.
     */
    private void generateDeviceId() {
        String id = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;
        id = StringUtils.isBlank(id) ? UUID.randomUUID().toString() : id;
        serial = StringUtils.isBlank(serial) ? UUID.randomUUID().toString() : serial;
        id = HttpUtils.md5(id + serial) + "3";
        SharedPrefUtil.savePhoneCode(this, id);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void startApkDownload(String url, String versionName) {
        Intent intent = new Intent(this, DownloadApkService.class);
        intent.putExtra("url", url);
        intent.putExtra("versionName", versionName);
        intent.putExtra("basecnname", getResources().getString(R.string.app_name));
        startService(intent);
    }


    private void scheduleNavigation() {
        long endTime = System.currentTimeMillis();
        // For example, if the response comes 1200 ms after onCreate, the message is delayed 1800
        // ms; at 3500 ms it is sent at once.
        if (endTime - startTime < 3000L) {
            handler.sendEmptyMessageDelayed(0, 3000L - (endTime - startTime));
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    private void navigateToNextPage() {
        Intent intent = new Intent();
        // A saved seller ID leads to the main page, otherwise to login; finish removes the splash
        // so back does not return to it.
        if (!StringUtils.isBlank(SharedPrefUtil.getSellerID(this))) {
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClass(this, LoginPwdActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to ApkDownloadHelper so it can call startApkDownload or one of the
        // denial handlers below.
        ApkDownloadHelper.onPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageRationale(final PermissionRequest request) {
        // Confirm lets the permission request continue; cancel abandons it.
        DialogUtils.createConfirmDialog(this,
                getResources().getString(R.string.permission_exterstorage_rationale), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                }).show();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionDenied() {
        showWarning(getResources().getString(R.string.permission_exterstorage_denied));
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionNeverAskAgain() {
        showWarning("当前SD卡权限被拒绝，无法下载APK到SD卡中，请在权限管理中打开此应用的SD卡权限");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early cancels the pending move to the next page.
        handler.removeCallbacksAndMessages(null);
        // Dismissing here keeps a showing dialog from outliving its activity's window.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }
}
