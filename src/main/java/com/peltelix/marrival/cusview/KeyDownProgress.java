package com.peltelix.marrival.cusview;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * Description: 为了监听progressbar的back事件而自定义的ProgressDialog
 */
public class KeyDownProgress extends ProgressDialog {
    ProgressDialogKeyDownListener listener;

    /**
     * Use this constructor when back presses must be reported, since the listener is stored only
     * here.
     */
    public KeyDownProgress(Context context, ProgressDialogKeyDownListener listener) {
        super(context);
        this.listener = listener;
    }

    public KeyDownProgress(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener, when one was given, is told first, and the key still goes on to the default
        // handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
            listener.onKeyDownWhenProgressShow();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ProgressDialog监听back事件的接口
     */
    public interface ProgressDialogKeyDownListener {
        /**
         * 在按下back事件的时候
         */
        public void onKeyDownWhenProgressShow();
    }
}
