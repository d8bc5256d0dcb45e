/*
 * Creates AlertDialog builders that share the App_Theme_Dialog_Alert style. Each factory returns
 * the builder without showing it, so callers can adjust it and must call show() themselves. The
 * seven-argument createDialog delegates to the full version with no negative listener.
 * createConfirmDialog fixes the button labels and leaves the title and cancelable setting at the
 * builder's defaults.
 */
package com.peltelix.marrival.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.peltelix.marrival.R;

public class DialogUtils {
    public static AlertDialog.Builder createAlertBuilder(Context context){
        return new AlertDialog.Builder(context, R.style.App_Theme_Dialog_Alert);
    }

    public static AlertDialog.Builder createDialog(Context context,String title,String message, String positiveBtn,String negativeBtn,boolean cancelable, DialogInterface.OnClickListener positiveClickListener,DialogInterface.OnClickListener negativeClickListener){
        return createAlertBuilder(context).setCancelable(cancelable).setTitle(title).setMessage(message)
                .setPositiveButton(positiveBtn, positiveClickListener)
                .setNegativeButton(negativeBtn, negativeClickListener);
    }

    public static AlertDialog.Builder createConfirmDialog(Context context,String message,DialogInterface.OnClickListener positiveClickListener,DialogInterface.OnClickListener negativeClickListener){
        return createAlertBuilder(context).setMessage(message)
                .setPositiveButton("确定", positiveClickListener)
                .setNegativeButton("取消", negativeClickListener);
    }

    public static AlertDialog.Builder createDialog(Context context,String title,String message,String positiveBtn,String negativeBtn,boolean cancelable,DialogInterface.OnClickListener apk){
        // apk becomes the positive listener. With a null negative listener the negative button
        // still appears, and pressing it only closes the dialog.
        return createDialog(context,title,message,positiveBtn,negativeBtn,cancelable,apk,null);
    }
}
