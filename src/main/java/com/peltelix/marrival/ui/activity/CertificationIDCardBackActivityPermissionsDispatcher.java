/*
 * Puts CertificationIDCardBackActivity's takePhoto and pickFromGallery behind CAMERA and
 * WRITE_EXTERNAL_STORAGE checks. Each WithCheck method builds a PermissionCall with its own
 * request code and maps grant, rationale, denial and never-ask-again to the activity's matching
 * methods. The activity must pass its permission results to onRequestPermissionsResult, which
 * forwards them to PermissionCall.onResult; otherwise a permission granted in Android's dialog
 * never reaches the guarded method.
 */
package com.peltelix.marrival.ui.activity;

import android.Manifest;

import permissions.dispatcher.PermissionRequest;

/**
 * CertificationIDCardBackActivity的拍照需要CAMERA权限，相册选择需要WRITE_EXTERNAL_STORAGE权限
 */
final class CertificationIDCardBackActivityPermissionsDispatcher {

    /**
     * 3 and 4 stay apart from PermissionHelper's 1 and 2 and from ApkDownloadHelper's 0, since
     * onResult acts only on the pending call's code.
     */
    private static final int REQUEST_TAKEPHOTO = 3;
    private static final int REQUEST_PICKFROMGALLERY = 4;

    private CertificationIDCardBackActivityPermissionsDispatcher() {
    }

    static void takePhotoWithCheck(final CertificationIDCardBackActivity target) {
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
                target.onCameraDenied();
            }

            @Override
            void neverAskAgain() {
                target.onCameraNeverAskAgain();
            }
        }.start();
    }

    static void pickFromGalleryWithCheck(final CertificationIDCardBackActivity target) {
        new PermissionCall(target, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PICKFROMGALLERY) {
            @Override
            void granted() {
                target.pickFromGallery();
            }

            @Override
            void showRationale(PermissionRequest request) {
                target.showStorageRationale(request);
            }

            @Override
            void denied() {
                target.onStorageDenied();
            }

            @Override
            void neverAskAgain() {
                target.onStorageNeverAskAgain();
            }
        }.start();
    }

    static void onRequestPermissionsResult(CertificationIDCardBackActivity target, int requestCode, int[] grantResults) {
        PermissionCall.onResult(requestCode, grantResults);
    }
}
