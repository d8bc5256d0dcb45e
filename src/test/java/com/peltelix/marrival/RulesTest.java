/*
 * Checks, under Robolectric, the app's standalone rules by calling each utility directly with the
 * real Application and reading the side effects through Robolectric: toasts, files, view
 * properties and decoded image bounds. Most tests stand alone. The view test builds a
 * ContactUsActivity only to get an activity context at xhdpi density, then binds the adapter onto
 * a hand-built item view. The image test shares compressed(), which writes a photo with
 * AppTest.writePhoto, compresses it into a second file and reads back just its size.
 */
package com.peltelix.marrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.peltelix.marrival.adapter.NameInfoAdapter;
import com.peltelix.marrival.cusview.KeyDownProgress;
import com.peltelix.marrival.cusview.LeftTextRightTvEt;
import com.peltelix.marrival.entity.BaseEntity;
import com.peltelix.marrival.entity.NameInfoItem;
import com.peltelix.marrival.ui.activity.ContactUsActivity;
import com.peltelix.marrival.util.AppUtils;
import com.peltelix.marrival.util.HttpUtils;
import com.peltelix.marrival.util.ImageUtils;
import com.peltelix.marrival.util.PhoneValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/** The rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Test application context, used for string resources, the cache directory and as the context
     * that toasts are shown from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void repliesWithoutStatusOneShowTheirMessageOrTheDataError() {
        // A status of 1 is the only case that yields the parsed entity; here its token field is
        // read back.
        assertEquals("t", HttpUtils.parseResponse(app, "{\"status\":1,\"token\":\"t\"}", BaseEntity.class).getToken());
        // Each pair is a reply body and the toast it must raise. A status of 0 with a message
        // shows that message. A missing message, a missing status or a body that is not JSON at
        // all falls back to the data-error string.
        String[][] replies = {{"{\"status\":0,\"message\":\"密码错误\"}", "密码错误"},
                {"{\"status\":0}", app.getString(R.string.net_error_data)},
                {"{\"message\":\"x\"}", app.getString(R.string.net_error_data)},
                {"<html>", app.getString(R.string.net_error_data)}};
        for (String[] reply : replies) {
            // Cleared per case so the latest toast belongs to this reply; otherwise a case that
            // shows nothing would pass on the previous case's text.
            ShadowToast.reset();
            assertNull(HttpUtils.parseResponse(app, reply[0], BaseEntity.class));
            assertEquals(reply[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void authorizationHashesTheDeviceCodeTokenAndSalt() {
        // With the flag false and 711, the expected value is the MD5 of the salt string alone,
        // followed by 711 as decimal text.
        assertEquals(HttpUtils.md5("YOUR_AUTH_SALT") + "711", HttpUtils.getAuthToken(app, false, 711));
        // This is the standard MD5 digest of "a", so it pins both the hex encoding and lowercase
        // output.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", HttpUtils.md5("a"));
    }

    @Test
    public void phoneAndIdNumbersFollowTheirFormats() {
        assertTrue(PhoneValidator.isValidPhoneNumber("19912345678"));
        // Rejected in turn: a 2 as second digit, ten digits, twelve digits, and a letter in place
        // of a digit.
        for (String phone : new String[]{"12912345678", "1391234567", "139123456789", "1391234567a"}) {
            assertFalse(phone, PhoneValidator.isValidPhoneNumber(phone));
        }
        assertTrue(PhoneValidator.isIdCard18("11010119900101123X"));
        // X is accepted only as the last character; here it sits second to last.
        assertFalse(PhoneValidator.isIdCard18("1101011990010112X3"));
        // Fourteen digits are one short of the 15-digit form.
        assertFalse(PhoneValidator.isIdCard15("11010119900101"));
    }

    @Test
    public void sizesStepUpByUnits() {
        // 1023 bytes, under one kilobyte, still print in K as "0K"; there is no bytes unit.
        assertEquals("0K", AppUtils.formatFileSize(1023));
        // 2.5 × 1024 × 1024 = 2621440 bytes gives "2.50M": two decimals, and M is written without
        // B.
        assertEquals("2.50M", AppUtils.formatFileSize(2.5 * 1024 * 1024));
        // 1073741824 bytes gives "1.00GB"; unlike K and M, this unit carries the B.
        assertEquals("1.00GB", AppUtils.formatFileSize(1024.0 * 1024 * 1024));
    }

    @Test
    public void cacheIsClearedWithoutExternalStorage() throws IOException {
        File cached = new File(app.getCacheDir(), "cached");
        assertTrue(cached.createNewFile());
        // The wrapper reports no external files directory, so clearCache must cope with null there
        // and still empty the internal cache.
        AppUtils.clearCache(new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        });
        assertFalse(cached.exists());
    }

    @Test
    public void quickClicksAreIgnored() throws InterruptedException {
        // Lets any click window left by earlier calls run out; the test relies on that window
        // being no longer than 300 ms. The first call then passes and an immediate second one is
        // refused.
        Thread.sleep(300);
        assertTrue(AppUtils.isClickAllowed());
        assertFalse(AppUtils.isClickAllowed());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void sharedViewsWorkWithTheirOptionalPartsLeftOut() {
        // Gives the views an activity context at xhdpi, where 1 sp is 2 px at the default font
        // scale.
        Activity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        LeftTextRightTvEt row = new LeftTextRightTvEt(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftText, "地址").addAttribute(R.attr.leftTextSize, "20sp")
                .addAttribute(R.attr.isEtSingleLine, "true").build());
        // 20 sp at density 2 gives 40 px.
        assertEquals(40f, ((TextView) row.findViewById(R.id.tv_left)).getTextSize(), 0.01f);
        // Switching to the multi-line model lifts max lines above 1 even though isEtSingleLine was
        // set true.
        row.setModel(LeftTextRightTvEt.MODEL_EDITTEXT_MULT);
        assertTrue(((EditText) row.findViewById(R.id.et_input)).getMaxLines() > 1);

        KeyDownProgress progress = new KeyDownProgress(screen, 0);
        progress.show();
        // Back while shown has no assertion; the test only requires the call to complete without
        // throwing.
        progress.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        LinearLayout item = new LinearLayout(screen);
        // The three ids the adapter binds; only the image slot is an ImageView, so the casts
        // inside the bind succeed.
        int[] ids = {R.id.tv_name_item_nameinfo, R.id.tv_info_item_nameinfo, R.id.iv_info_item_nameinfo};
        for (int id : ids) {
            View view = id == R.id.iv_info_item_nameinfo ? new ImageView(screen) : new TextView(screen);
            view.setId(id);
            item.addView(view);
        }
        NameInfoAdapter adapter = new NameInfoAdapter() {};
        // Gson reads this lenient JSON with unquoted names and single quotes; type 1 carries a
        // picture path in info.
        adapter.setNewData(Collections.singletonList(new Gson().fromJson("{name:'名片',info:'/card.jpg',type:1}", NameInfoItem.class)));
        adapter.onBindViewHolder(new BaseViewHolder(item), 0);
        // For type 1 the info text is hidden and the picture shown instead.
        assertEquals(View.GONE, item.findViewById(R.id.tv_info_item_nameinfo).getVisibility());
        // The picture loads asynchronously, so the test waits for a drawable rather than checking
        // at once.
        AppTest.waitUntil(() -> ((ImageView) item.findViewById(R.id.iv_info_item_nameinfo)).getDrawable() != null);
    }

    /**
     * Returns {width, height} of the compressed file. inJustDecodeBounds fills only outWidth and
     * outHeight without allocating pixels.
     */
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
        // The results fit a 960-wide by 1280-tall box by the smaller ratio. For 2000×1000 that is
        // min(960/2000, 1280/1000) = 0.48, giving 960×480.
        int[] wide = compressed(2000, 1000);
        assertEquals("960x480", wide[0] + "x" + wide[1]);
        // For 1000×2000 it is min(960/1000, 1280/2000) = 0.64, giving 640×1280.
        int[] tall = compressed(1000, 2000);
        assertEquals("640x1280", tall[0] + "x" + tall[1]);
        // A picture already inside the box keeps its size; it is never enlarged.
        int[] small = compressed(300, 200);
        assertEquals("300x200", small[0] + "x" + small[1]);
    }
}
