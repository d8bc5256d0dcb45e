/*
 * Routes SplashActivity's APK download through one PermissionCall for WRITE_EXTERNAL_STORAGE:
 * download starts the check and maps each outcome to a SplashActivity method. onPermissionsResult
 * must receive the activity's permission results, or an answer from Android's dialog never reaches
 * startApkDownload.
 */
package com.peltelix.marrival.ui.activity;

import android.Manifest;

import permissions.dispatcher.PermissionRequest;

/**
 * SplashActivity的startApkDownload需要WRITE_EXTERNAL_STORAGE权限
 */
final class ApkDownloadHelper {

    /**
     * 0 differs from the other dispatchers' codes 1 to 4, so onResult cannot take another screen's
     * answer for this one.
     */
    private static final int REQUEST_STARTAPKDOWNLOAD = 0;

    private ApkDownloadHelper() {
    }

    static void download(final SplashActivity target, final String url, final String versionName) {
        new PermissionCall(target, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STARTAPKDOWNLOAD) {
            @Override
            void granted() {
                target.startApkDownload(url, versionName);
            }

            @Override
            void showRationale(PermissionRequest request) {
                target.showStorageRationale(request);
            }

            @Override
            void denied() {
                target.onStoragePermissionDenied();
            }

            @Override
            void neverAskAgain() {
                target.onStoragePermissionNeverAskAgain();
            }
        }.start();
    }

    static void onPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        PermissionCall.onResult(requestCode, grantResults);
    }
}
