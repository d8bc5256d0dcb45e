/*
 * Runs on the IntentService worker thread. The url, versionName and basecnname extras pick the
 * source and a file in the app's external Downloads folder, the response body is streamed into
 * that file, and the package installer is then started on a FileProvider URI for it. Any
 * IOException, including a non-2xx status, is logged and toasted and stops before the install.
 */
package com.peltelix.marrival.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.peltelix.marrival.util.ToastUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 下载新版本APK（url、versionName、basecnname由SplashActivity传入），完成后打开安装界面
 */
public class DownloadApkService extends IntentService {

    private String TAG = "DownloadApkService";

    public DownloadApkService() {
        super("DownloadApkService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String versionName = intent.getStringExtra("versionName");
        String baseName = intent.getStringExtra("basecnname");
        // Example: basecnname app and versionName 1.2 give app_1.2.apk.
        File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), baseName + "_" + versionName + ".apk");
        try {
            download(url, apkFile);
        } catch (IOException e) {
            Log.e(TAG, "apk download error:" + e.toString());
            ToastUtil.showShort("新版本下载失败，请稍后再试");
            return;
        }
        // The authority must match the FileProvider declared for this package. NEW_TASK is needed
        // to start an activity from a service, and the read grant lets the installer open the
        // file.
        Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(installIntent);
    }

    private void download(String url, File apkFile) throws IOException {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            BufferedSink sink = Okio.buffer(Okio.sink(apkFile));
            sink.writeAll(response.body().source());
            sink.close();
        } finally {
            response.close();
        }
    }
}
