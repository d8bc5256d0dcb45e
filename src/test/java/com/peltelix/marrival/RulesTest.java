package com.peltelix.marrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.BitmapFactory;

import com.peltelix.marrival.entity.BaseEntity;
import com.peltelix.marrival.util.AppUtils;
import com.peltelix.marrival.util.HttpUtils;
import com.peltelix.marrival.util.ImageUtils;
import com.peltelix.marrival.util.PhoneValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** The rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void repliesWithoutStatusOneShowTheirMessageOrTheDataError() {
        assertEquals("t", HttpUtils.parseResponse(app, "{\"status\":1,\"token\":\"t\"}", BaseEntity.class).getToken());
        String[][] replies = {{"{\"status\":0,\"message\":\"密码错误\"}", "密码错误"},
                {"{\"status\":0}", app.getString(R.string.net_error_data)},
                {"{\"message\":\"x\"}", app.getString(R.string.net_error_data)},
                {"<html>", app.getString(R.string.net_error_data)}};
        for (String[] reply : replies) {
            ShadowToast.reset();
            assertNull(HttpUtils.parseResponse(app, reply[0], BaseEntity.class));
            assertEquals(reply[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void authorizationHashesTheDeviceCodeTokenAndSalt() {
        assertEquals(HttpUtils.md5("YOUR_AUTH_SALT") + "711", HttpUtils.getAuthToken(app, false, 711));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", HttpUtils.md5("a"));
    }

    @Test
    public void phoneAndIdNumbersFollowTheirFormats() {
        assertTrue(PhoneValidator.isValidPhoneNumber("19912345678"));
        for (String phone : new String[]{"12912345678", "1391234567", "139123456789", "1391234567a"}) {
            assertFalse(phone, PhoneValidator.isValidPhoneNumber(phone));
        }
        assertTrue(PhoneValidator.isIdCard18("11010119900101123X"));
        assertFalse(PhoneValidator.isIdCard18("1101011990010112X3"));
        assertFalse(PhoneValidator.isIdCard15("11010119900101"));
    }

    @Test
    public void sizesStepUpByUnits() {
        assertEquals("0K", AppUtils.formatFileSize(1023));
        assertEquals("2.50M", AppUtils.formatFileSize(2.5 * 1024 * 1024));
        assertEquals("1.00GB", AppUtils.formatFileSize(1024.0 * 1024 * 1024));
    }

    @Test
    public void quickClicksAreIgnored() throws InterruptedException {
        Thread.sleep(300);
        assertTrue(AppUtils.isFastClick());
        assertFalse(AppUtils.isFastClick());
    }

    private int[] compressed(int width, int height) throws IOException {
        File source = new File(app.getCacheDir(), "source.jpg");
        AppTest.writePhoto(source, width, height);
        File target = new File(app.getCacheDir(), "target.jpg");
        assertTrue(ImageUtils.compressImage(source.getPath(), target));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void picturesShrinkIntoTheBoxKeepingTheirShape() throws IOException {
        int[] wide = compressed(2000, 1000);
        assertEquals("960x480", wide[0] + "x" + wide[1]);
        int[] tall = compressed(1000, 2000);
        assertEquals("640x1280", tall[0] + "x" + tall[1]);
        int[] small = compressed(300, 200);
        assertEquals("300x200", small[0] + "x" + small[1]);
    }
}
