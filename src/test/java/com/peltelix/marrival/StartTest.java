/*
 * Covers launch: the splash screen's version check against the stub server, where it navigates
 * next, the update download through DownloadApkService, the storage-permission paths and the
 * WeChat share result screen. startApp clears the stored "curinfo" preference, launches the splash
 * and waits until the version reply writes it back, so each check runs after that reply.
 * Navigation is delayed on the splash, so tests advance the main looper by three seconds before
 * reading the next started activity. Tests mutate server.data to choose what the version reply
 * contains.
 */
package com.peltelix.marrival;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.peltelix.marrival.app.MyApplication;
import com.peltelix.marrival.service.DownloadApkService;
import com.peltelix.marrival.ui.activity.LoginPwdActivity;
import com.peltelix.marrival.ui.activity.MainActivity;
import com.peltelix.marrival.ui.activity.SplashActivity;
import com.peltelix.marrival.util.SharedPrefUtil;
import com.peltelix.marrival.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /**
     * Cast to MyApplication by the tests, so the test application must be that class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Kept so a test can drive the splash lifecycle by hand, such as pause, stop and destroy.
     */
    private ActivityController<SplashActivity> controller;
    private SplashActivity splash;

    /** Starts the app and waits for GetVersion's answer, which stores the device's token. */
    private SplashActivity startApp() {
        // commit writes synchronously, so the key is gone before launch; otherwise the wait below
        // could pass at once on a value from an earlier start.
        SharedPrefUtil.getPreferences(app).edit().remove("curinfo").commit();
        controller = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
        splash = controller.get();
        waitUntil(() -> SharedPrefUtil.getPreferences(app).contains("curinfo"));
        return splash;
    }

    @Test
    public void startStoresTheDeviceCodeOnceAndOpensLoginThreeSecondsLater() {
        SplashActivity splash = startApp();
        assertNotNull(((MyApplication) app).wxApi);
        assertEquals(1, ((MyApplication) app).activityCount);
        String phoneCode = SharedPrefUtil.getPhoneCode(app);
        // The stored device code is 32 lowercase hex characters followed by a 3.
        assertTrue(phoneCode.matches("[0-9a-f]{32}3"));
        // Nothing opens before the delay has run.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        next(splash, LoginPwdActivity.class);

        // A second start keeps the same code, so it is only generated when none is stored.
        startApp();
        assertEquals(phoneCode, SharedPrefUtil.getPhoneCode(app));
    }

    @Test
    public void backOnTheSplashOpensNoPageLater() {
        startApp().onBackPressed();
        controller.pause().stop().destroy();
        // After back and destroy, the three-second navigation opens nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aStoredSellerOpensMain() {
        // With a seller ID stored, the splash goes to MainActivity instead of login.
        SharedPrefUtil.setSellerID(app, "10001");
        SplashActivity splash = start(SplashActivity.class);
        waitForNavigation(splash);
        next(splash, MainActivity.class);
    }

    @Test
    public void noNewerUsableVersionGoesOn() {
        // Each Remark and IsNeedUpdate pair must still let the splash finish after three seconds,
        // with no update dialog holding it back, including a Remark that is not a plain number.
        String[][] versions = {{"1", "0"}, {"2", "1"}, {"v2", "0"}};
        for (String[] version : versions) {
            server.data.version.Remark = version[0];
            server.data.version.IsNeedUpdate = Integer.parseInt(version[1]);
            SplashActivity splash = startApp();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(version[0], splash.isFinishing());
        }
        // Points the API at a port nothing listens on; even a failed version request must still
        // lead onward.
        System.setProperty("seller.api.host", "http://127.0.0.1:1");
        waitForNavigation(start(SplashActivity.class));
    }

    private AlertDialog updateDialog() {
        // Remark "2" makes the splash show an update dialog that back cannot dismiss.
        server.data.version.Remark = "2";
        startApp();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    @Test
    public void newerVersionDownloadsTheApkAndOpensTheInstaller() throws Exception {
        AlertDialog dialog = updateDialog();
        // Granting first means pressing update starts the download directly, with no permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadApkService.class.getName(), download.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/files/app.apk", download.getStringExtra("url"));
        // Robolectric records the started service without running it, so the service is built and
        // given the start command by hand.
        Robolectric.buildService(DownloadApkService.class, download).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer as a content URI under the app's file provider.
        assertEquals("com.peltelix.marrival.fileprovider", install.getData().getAuthority());
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "医药销售_1.0.apk");
        // The saved file must match the stub server's APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/sellerapi/files/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void refusedStorageWarnsOrExplainsFirst() {
        AlertDialog dialog = updateDialog();
        // Without the permission, pressing update requests storage access instead of downloading.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The denial is delivered by hand, since Robolectric does not answer permission requests
        // on its own.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertToast("当前SD卡权限被拒绝，无法下载APK到SD卡中，请在权限管理中打开此应用的SD卡权限");

        // With a rationale due, the next press shows an explanation dialog first; declining it
        // shows the denied message.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The rationale is a support-library dialog, unlike the framework update dialog.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertToast(app.getString(R.string.permission_exterstorage_denied));
    }

    @Test
    public void weChatShareResultShowsItsMessageAndCloses() {
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED, BaseResp.ErrCode.ERR_UNSUPPORT};
        // Index-matched with codes: each result code must show the text at the same index.
        String[] texts = {"分享成功", "分享取消", "分享失败，请稍后再试", "不支持"};
        for (int i = 0; i < codes.length; i++) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = codes[i];
            // A distinct transaction for each round.
            resp.transaction = "wxfriend" + i;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = app.getPackageName();
            args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
            args.bundle = bundle;
            // Routes the response through the SDK's own sender to this app; the intent it starts
            // is then used to build WXEntryActivity.
            assertTrue(MMessageActV2.send(app, args));
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertToast(texts[i]);
            // The entry screen closes itself after showing the result.
            assertTrue(entry.isFinishing());
        }
    }
}
