/*
 * Shows how much space the app's cache and picture directories take, and calls AppUtils.clearCache
 * once the user confirms in a dialog. refreshCacheSize computes the total when the view is built
 * and again after each clear.
 */
package com.peltelix.marrival.ui.activity;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.TitleBuilder;
import com.peltelix.marrival.util.AppUtils;
import com.peltelix.marrival.util.DialogUtils;
import com.peltelix.marrival.util.FileUtils;

public class CleanCacheActivity extends BaseActivity {

    TextView sizeTextView;
    Button cleanButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cleancache;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this)
                .setLeftImage(R.drawable.ic_back)
                .setTitleText("\u6e05\u7406\u7f13\u5b58")
                .build();
        sizeTextView = (TextView) findViewById(R.id.tv_size_cleancache);
        cleanButton = (Button) findViewById(R.id.btn_clean_cleancache);
        // Any exception while sizing is printed and swallowed, so the screen still opens, with the
        // text view left as the layout set it.
        try {
            refreshCacheSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.createDialog(CleanCacheActivity.this, "\u63d0\u793a", "\u662f\u5426\u786e\u8ba4\u6e05\u9664\u7a0b\u5e8f\u7f13\u5b58\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The size is recomputed right after clearing, so the label shows whatever
                        // remains rather than assuming zero.
                        AppUtils.clearCache(CleanCacheActivity.this);
                        showMessage("\u6e05\u7406\u6210\u529f");
                        try {
                            refreshCacheSize();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

    }

    private void refreshCacheSize() {
        long size = 0;
        size += AppUtils.getFolderSize(getCacheDir());
        // The external cache directory is counted only while external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {   // 获取SD卡是否装载完毕
            size += AppUtils.getFolderSize(this.getExternalCacheDir());
        }
        // The app-specific external pictures directory, where the ID-card screen writes its
        // photos, is added only if it exists.
        if (FileUtils.isFileExists(getExternalFilesDir(Environment.DIRECTORY_PICTURES))) {
            size += AppUtils.getFolderSize(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        }
        sizeTextView.setText(AppUtils.formatFileSize(size));
    }
}
