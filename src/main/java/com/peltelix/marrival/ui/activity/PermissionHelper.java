/*
 * Puts CertificationIDCardFontActivity's takePhoto and pickPhoto behind CAMERA and
 * WRITE_EXTERNAL_STORAGE checks, one PermissionCall each. Each call maps grant, rationale, denial
 * and never-ask-again to that activity's methods. handleResult must receive the activity's
 * permission results and forwards them to PermissionCall.onResult. The target type also admits
 * subclasses such as UpPersonalPicActivity.
 */
package com.peltelix.marrival.ui.activity;

import android.Manifest;

import permissions.dispatcher.PermissionRequest;

/**
 * CertificationIDCardFontActivity的拍照需要CAMERA权限，相册选择需要WRITE_EXTERNAL_STORAGE权限
 */
final class PermissionHelper {

    /**
     * 1 and 2 stay apart from ApkDownloadHelper's 0 and the back-side dispatcher's 3 and 4,
     * because onResult matches a result to the pending call by code alone.
     */
    private static final int REQUEST_TAKEPHOTO = 1;
    private static final int REQUEST_PICKPHOTO = 2;

    private PermissionHelper() {
    }

    static void takePhotoWithCheck(final CertificationIDCardFontActivity target) {
        new PermissionCall(target, Manifest.permission.CAMERA, REQUEST_TAKEPHOTO) {
            @Override
            void granted() {
                target.takePhoto();
            }

            @Override
            void showRationale(PermissionRequest request) {
                target.showCameraRationale(request);
            }

            @Override
            void denied() {
                target.onCameraPermissionDenied();
            }

            @Override
            void neverAskAgain() {
                target.onCameraPermissionNeverAskAgain();
            }
        }.start();
    }

    static void pickPhotoWithCheck(final CertificationIDCardFontActivity target) {
        new PermissionCall(target, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PICKPHOTO) {
            @Override
            void granted() {
                target.pickPhoto();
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

    /**
     * Any requestCode other than the pending call's is ignored.
     */
    static void handleResult(CertificationIDCardFontActivity target, int requestCode, int[] grantResults) {
        PermissionCall.onResult(requestCode, grantResults);
    }
}
