/*
 * Serves as the base for the app's screens: onCreate registers the activity with ActivityManager,
 * sets the layout from getLayoutId, and then calls initView and initListeners in that order. It
 * holds one progress dialog per screen, created lazily, and thin helpers over HttpUtils,
 * SharedPrefUtil, ToastUtil and AppUtils. On destroy it dismisses the dialog, cancels this
 * screen's HTTP requests unless a subclass opts out, and unregisters. Subclasses can let a key
 * press during the dialog cancel requests by overriding shouldDismissOnKeyDown.
 */
package com.peltelix.marrival.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.KeyDownProgress;
import com.peltelix.marrival.util.ActivityManager;
import com.peltelix.marrival.util.AppUtils;
import com.peltelix.marrival.util.HttpUtils;
import com.peltelix.marrival.util.SharedPrefUtil;
import com.peltelix.marrival.util.ToastUtil;

public abstract class BaseActivity extends AppCompatActivity implements KeyDownProgress.ProgressDialogKeyDownListener {
    private ProgressDialog progressDialog;

    /**
     * The runtime subclass name, so the log in onDestroy names the actual screen.
     */
    private String tag = getClass().getSimpleName();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        // The layout must be set before initView so that its findViewById calls find views.
        // initListeners comes last because subclasses use those views there.
        setContentView(getLayoutId());
        initView();
        initListeners();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListeners();

    protected <T> T parseJson(String json, Class<T> type) {
        // Callers treat a null result as a failed response, as ArticleActivity does.
        return HttpUtils.parseResponse(this, json, type);
    }

    protected void handleHttpError(Exception e, int responseCode) {
        HttpUtils.handleError(this, responseCode, e);
    }
    protected void saveToken(String token){
        SharedPrefUtil.setToken(this,token);
    }
    protected boolean isNetworkAvailable() {
        // Besides returning false, the offline case shows the no-network toast, so callers need no
        // message of their own.
        if (AppUtils.isNetworkConnected()) {
            return true;
        } else {
            showNoNetwork();
            return false;
        }
    }
    @Override
    public void onKeyDownWhenProgressShow() {
        // With the default of false, a key press while the dialog shows does nothing. An override
        // makes it cancel this screen's requests and then close the dialog.
        if (shouldDismissOnKeyDown()) {
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                HttpUtils.cancelRequests(this);
                progressDialog.dismiss();
            }
        }
    }

    protected boolean shouldDismissOnKeyDown() {
        return false;
    }

    protected boolean shouldCancelHttpOnDestroy() {
        return true;
    }

    protected void showProgress() {
        // A finishing activity's window may be gone, so no dialog is shown then.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new KeyDownProgress(this, this);
                progressDialog.setMessage("请稍后");
                // Back doesn't dismiss the dialog by itself, so any key handling goes through
                // onKeyDownWhenProgressShow.
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showMessage(String msg) {
        ToastUtil.showShort(msg);
    }

    protected void showWarning(String msg) {//permission
        ToastUtil.showLong(msg);
    }

    protected void showNoNetwork() {
        ToastUtil.showShort(getResources().getString(R.string.net_nonet));
    }

    protected void hideKeyboard(View view) {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (im != null) {
            // The view only provides the window token; any view in this window works.
            im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The double-tap guard: false for a tap within 280 ms of the previous one (AppUtils.isClickAllowed).
     */
    protected boolean isClickAllowed() {
        return AppUtils.isClickAllowed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed here so it is not left attached to a destroyed window.
        dismissProgress();
        if (shouldCancelHttpOnDestroy()) {
            Log.e(tag, "http cancel");
            // Requests started by this screen are stopped, so their callbacks don't reach the
            // views of a destroyed activity.
            HttpUtils.cancelRequests(this);
        }
        // The activity unregisters last, matching the registration at the start of onCreate.
        ActivityManager.getInstance().removeActivity(this);
    }
}
