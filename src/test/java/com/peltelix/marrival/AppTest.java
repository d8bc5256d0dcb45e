/*
 * Sets up each Robolectric test and gives the subclasses user-level helpers. Before each test it
 * starts a new SellerApiServer over the stubs/sellerapi folder, publishes its base URL in the
 * seller.api.host property and empties FileProvider's static cache; after the test it stops the
 * server. The helpers drive screens as a user would: start or follow a screen with start and next,
 * type and click, then let waitUntil pump the main looper until an asynchronous answer shows.
 * openApp, register and login chain these steps, and each expects the previous screen to have just
 * started the next one.
 */
package com.peltelix.marrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.peltelix.marrival.ui.activity.LoginPwdActivity;
import com.peltelix.marrival.ui.activity.MainActivity;
import com.peltelix.marrival.ui.activity.RegisterActivity;
import com.peltelix.marrival.ui.activity.SplashActivity;
import com.peltelix.marrival.util.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sellerapi.SellerApiServer;

/** Each test runs against a fresh seller API stand-in on 127.0.0.1. */
public abstract class AppTest {

    /**
     * Created anew by startServer for every test; subclasses edit its data to change what the app
     * receives next.
     */
    protected SellerApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new SellerApiServer(0, new File("stubs/sellerapi"));
        // HomeTest later swaps this property to a failing host and then restores it, so later
        // reads in the same test get this server's URL again.
        System.setProperty("seller.api.host", server.getBaseUrl());
        // FileProvider caches the folders of the first test in a static map; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access must be opened before the static map can be read and
        // cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where OkHttp's answers and the toasts arrive, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // At most 400 rounds of idling plus a 10 ms sleep, which is about four seconds of sleeping
        // before giving up; the sleep gives other threads time to deliver their answers.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            sleep(10);
        }
        // One last idle and check after the loop, so a condition met during the final sleep still
        // passes instead of timing out.
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the toast; the screens show one at most each 280 ms click. */
    protected static void assertToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent()).setup().get();
    }

    /** Opens the screen that the given one started, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // Comparing class names makes a screen that started some other activity fail here; the
        // same intent is then reused so its extras reach the new screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A click as a user makes it, more than 280 ms after the last (AppUtils.isClickAllowed); earlier toasts are gone. */
    protected static void click(Activity activity, int id) {
        // 300 ms is more than the 280 ms gap, so the click is never dropped as a repeat; clearing
        // the toasts stops assertToast from matching an older toast with the same text.
        sleep(300);
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A photo as a camera or the gallery leaves it: a JPEG file. */
    protected static void writePhoto(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size, saved as JPEG at quality 90, so the file has real
            // dimensions for a decoder to read.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Waits for the splash's answer and its three seconds. */
    protected static void waitForNavigation(SplashActivity splash) {
        waitUntil(() -> {
            // Each round moves the looper clock three seconds forward, so the delayed step fires
            // as soon as the splash's answer has arrived.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return splash.isFinishing();
        });
    }

    /** Starts the app logged out (no seller stored): the login screen. */
    protected static LoginPwdActivity openApp() {
        // With no seller stored, the splash routes to the login screen, which next asserts.
        SharedPrefUtil.clearCurInfo(RuntimeEnvironment.getApplication());
        SplashActivity splash = start(SplashActivity.class);
        waitForNavigation(splash);
        return next(splash, LoginPwdActivity.class);
    }

    /** Registers from the login screen with the code the server sent. */
    protected static MainActivity register(String phone, String password) {
        LoginPwdActivity login = openApp();
        click(login, R.id.btn_register_loginpwd);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_phone_register, phone);
        click(register, R.id.tv_getmessage_register);
        // Waits until a stored code exists and belongs to this phone, so a code left over from
        // another number is never typed in.
        waitUntil(() -> SharedPrefUtil.getRegisterMessageCode(register) != null
                && phone.equals(SharedPrefUtil.getRegisterMessageCode(register).getPhone()));
        type(register, R.id.et_message_register, SharedPrefUtil.getRegisterMessageCode(register).getMessage());
        type(register, R.id.et_pwd_register, password);
        type(register, R.id.et_repwd_register, password);
        click(register, R.id.btn_register_register);
        // The register screen finishing marks the server's acceptance; next then checks that the
        // main screen was started.
        waitUntil(register::isFinishing);
        return next(register, MainActivity.class);
    }

    /** Logs in with the password from the login screen. */
    protected static MainActivity login(LoginPwdActivity login, String phone, String password) {
        type(login, R.id.et_phone_loginpwd, phone);
        type(login, R.id.et_password_loginpwd, password);
        click(login, R.id.btn_login_loginpwd);
        waitUntil(login::isFinishing);
        return next(login, MainActivity.class);
    }
}
