/*
 * start either runs granted at once, passes itself to showRationale as the PermissionRequest that
 * the screen later answers with proceed or cancel, or goes straight to proceed. proceed stores the
 * call in the static pending slot and asks Android; onResult, fed from the activity's permission
 * callback, takes and clears that slot and runs exactly one outcome. A newer proceed overwrites
 * the slot, so an earlier call's answer is dropped unless it carries the newer call's code.
 */
package com.peltelix.marrival.ui.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import permissions.dispatcher.PermissionRequest;

/**
 * One runtime permission check for a method annotated @NeedsPermission, with the screen's
 * @OnShowRationale, @OnPermissionDenied and @OnNeverAskAgain methods: the work shared by
 * ApkDownloadHelper, PermissionHelper and CertificationIDCardBackActivityPermissionsDispatcher.
 */
abstract class PermissionCall implements PermissionRequest {

    /** The request waiting for the user's answer; one at a time. */
    private static PermissionCall pending;

    private final Activity activity;
    private final String permission;
    private final int requestCode;

    PermissionCall(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    abstract void granted();

    abstract void showRationale(PermissionRequest request);

    abstract void denied();

    abstract void neverAskAgain();

    /** Granted: runs the method. Else the rationale where Android asks for one, or the request. */
    void start() {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            granted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            showRationale(this);
        } else {
            proceed();
        }
    }

    @Override
    public void proceed() {
        // Stored before asking, because the answer comes back later through onResult, which has no
        // other way to find this call.
        pending = this;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    @Override
    public void cancel() {
        // Cancelling at the rationale counts as a plain denial, never as never-ask-again.
        denied();
    }

    /** Granted runs the method; refused goes to denied, or to never-ask when Android won't ask again. */
    static void onResult(int requestCode, int[] grantResults) {
        PermissionCall call = pending;
        if (call == null || call.requestCode != requestCode) {
            return;
        }
        pending = null;
        // An empty array, which Android gives for an interrupted request, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            call.granted();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(call.activity, call.permission)) {
            call.neverAskAgain();
        } else {
            call.denied();
        }
    }
}
