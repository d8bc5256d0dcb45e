/*
 * Robolectric tests of the personal screens: cache cleaning, ID card and head photos, personal
 * info, name and ID number entry, certification and address. Each screen is opened directly with
 * the intent it would receive, so no server flow is needed. The photo tests register a camera app
 * for the capture intent and read where the screen asked the photo to go through the app's
 * FileProvider. They write a 1200×1600 JPEG there and hand the result back; save then checks that
 * the screen finished with a 960×1280 copy. The permission tests set the package manager's
 * rationale flags and the app's grants to reach each warning toast.
 */
package com.peltelix.marrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelix.marrival.ui.activity.CertificationActivity;
import com.peltelix.marrival.ui.activity.CertificationIDCardBackActivity;
import com.peltelix.marrival.ui.activity.CertificationIDCardFontActivity;
import com.peltelix.marrival.ui.activity.CertificationIDNumberActivity;
import com.peltelix.marrival.ui.activity.CertificationNameActivity;
import com.peltelix.marrival.ui.activity.CleanCacheActivity;
import com.peltelix.marrival.ui.activity.PersonalInfoActivity;
import com.peltelix.marrival.ui.activity.UpPersonalAddressActivity;
import com.peltelix.marrival.ui.activity.UpPersonalPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass fills in the component, so callers can pass a bare intent carrying only extras.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String right(Activity screen, int row) {
        // Reads the right-hand text inside the given row's own view, since several rows share the
        // tv_righttext id.
        return ((TextView) screen.findViewById(row).findViewById(R.id.tv_righttext)).getText().toString();
    }

    /** Picks 拍摄 (0) or 从相册中选择 (1) on the screen's picture. */
    private static void choose(Activity screen, int picture, int item) {
        click(screen, picture);
        // The picture click shows a list dialog, and clicking its item takes the same path as a
        // user's pick.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    /** Has the camera app write a photo where the screen asked; returns the screen's request to it. */
    private Intent capture(Activity screen, int picture) throws IOException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity that resolves the capture intent, so a lookup for a camera app
        // succeeds.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Granted up front so the pick goes straight to the camera; the back-photo test shows that
        // without the grant a permission request comes first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        choose(screen, picture, 0);
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI uses the app's own FileProvider authority.
        assertEquals("com.peltelix.marrival.fileprovider", output.getAuthority());
        // The part of the URI path after /files/ is taken as relative to the external files
        // folder, so the photo lands in the file the screen later reads.
        writePhoto(new File(app.getExternalFilesDir(null), output.getPath().substring("/files/".length())), 1200, 1600);
        return capture.intent;
    }

    /** Takes a photo with the camera app. */
    private void takePhoto(Activity screen, int picture) throws IOException {
        // The capture intent is passed back as the request, so the result reaches the screen as
        // the answer to that request.
        shadowOf(screen).receiveResult(capture(screen, picture), Activity.RESULT_OK, null);
    }

    /** Saves and returns the compressed picture handed back as "bean". */
    private static String save(Activity screen, int button) {
        click(screen, button);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String path = shadowOf(screen).getResultIntent().getStringExtra("bean");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the image size without loading its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // From the 1200×1600 photo the saved copy is 960×1280, each side scaled by 0.8.
        assertEquals(960, options.outWidth);
        assertEquals(1280, options.outHeight);
        return path;
    }

    @Test
    public void cleanCacheShowsTheSizeAndEmptiesItOnConfirm() throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "cached"))) {
            // 1536 bytes is 1.5 × 1024, which the screen shows as 1.50K with two decimals.
            out.write(new byte[1536]);
        }
        CleanCacheActivity clean = open(CleanCacheActivity.class, new Intent());
        assertEquals("1.50K", ((TextView) clean.findViewById(R.id.tv_size_cleancache)).getText().toString());
        click(clean, R.id.btn_clean_cleancache);
        // The clean button asks for confirmation in a support-library AlertDialog; confirming
        // empties the cache, after which the size reads 0K.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertToast("清理成功");
        assertEquals("0K", ((TextView) clean.findViewById(R.id.tv_size_cleancache)).getText().toString());
    }

    @Test
    public void frontPhotoIsTakenCompressedShownAndHandedBack() throws IOException {
        ActivityController<CertificationIDCardFontActivity> controller = Robolectric.buildActivity(CertificationIDCardFontActivity.class).setup();
        CertificationIDCardFontActivity front = controller.get();
        click(front, R.id.btn_save_certificationidcardfont);
        // Saving before any picture is chosen only shows the pick-a-picture toast.
        assertToast("请选择图片");
        Intent camera = capture(front, R.id.iv_add_certificationidcardfont);
        // Android recreates the screen while the camera app is in front
        front = controller.recreate().get();
        // Views are read from the recreated screen, because the first screen's views belong to the
        // destroyed instance.
        ImageView picture = (ImageView) front.findViewById(R.id.iv_add_certificationidcardfont);
        // The current drawable is kept by identity so the wait below notices when the photo
        // replaces it.
        Object placeholder = picture.getDrawable();
        // The result goes to the recreated screen, so the photo's location must survive recreation
        // for the picture to change.
        shadowOf(front).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> picture.getDrawable() != placeholder);
        assertTrue(save(front, R.id.btn_save_certificationidcardfont).endsWith(".jpg"));
    }

    @Test
    public void backPhotoFromTheGalleryAndItsPermissionWarnings() throws IOException {
        CertificationIDCardBackActivity back = open(CertificationIDCardBackActivity.class, new Intent());
        // With the rationale flag on, picking the camera first shows an explanation dialog, and
        // its positive button asks for the permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        choose(back, R.id.iv_add_certificationidcardback, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(back).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Denying while a rationale is due gives the camera-denied toast.
        back.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertToast(app.getString(R.string.permission_camera_denied));

        // With the flag off, the pick asks at once, and a denial gives the never-again camera
        // toast instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        choose(back, R.id.iv_add_certificationidcardback, 0);
        request = shadowOf(back).getLastRequestedPermission();
        back.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertToast(app.getString(R.string.permission_camera_never));

        // For the gallery, the storage permission plays the same part; declining its explanation
        // dialog gives the storage-denied toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        choose(back, R.id.iv_add_certificationidcardback, 1);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertToast(app.getString(R.string.permission_exterstorage_denied));

        // Once storage is granted, the gallery pick starts ACTION_PICK for a result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(back, R.id.iv_add_certificationidcardback, 1);
        ShadowActivity.IntentForResult pick = shadowOf(back).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(app.getCacheDir(), "gallery.jpg");
        writePhoto(photo, 1200, 1600);
        // The chosen photo comes back as a file URI in the result's data.
        shadowOf(back).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The saved path differs from the picked file, so the screen hands back its compressed
        // copy rather than the original.
        assertFalse(save(back, R.id.btn_save_certificationcardback).equals(photo.getPath()));
    }

    @Test
    public void personalInfoPicksTheSexAndTheHeadPicture() throws IOException {
        PersonalInfoActivity info = open(PersonalInfoActivity.class, new Intent());
        click(info, R.id.litrt_visitingcard_personalinfo);
        // The visiting card row starts its screen for a result under REQUEST_VISITING_CARD, and
        // that screen carries the card title.
        assertEquals(PersonalInfoActivity.REQUEST_VISITING_CARD, shadowOf(info).getNextStartedActivityForResult().requestCode);
        UpPersonalPicActivity card = next(info, UpPersonalPicActivity.class);
        assertEquals("名片", ((TextView) card.findViewById(R.id.tv_title_title)).getText().toString());
        // Updating with no sex chosen only shows the sex prompt.
        click(info, R.id.btn_update_personalinfo);
        assertToast("请选择性别");
        click(info, R.id.litrtl_sex_personalinfo);
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 followed by the positive button sets the row's right text to the second choice.
        shadowOf(sex).clickOnItem(1);
        sex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("女", right(info, R.id.litrtl_sex_personalinfo));

        click(info, R.id.litrtl_photo_personalinfo);
        UpPersonalPicActivity pic = next(info, UpPersonalPicActivity.class);
        assertEquals("头像", ((TextView) pic.findViewById(R.id.tv_title_title)).getText().toString());
        // The head picture screen reuses the front ID card screen's ids for its picture and save
        // button.
        takePhoto(pic, R.id.iv_add_certificationidcardfont);
        String path = save(pic, R.id.btn_save_certificationidcardfont);
        // The picture screen's result intent, with the saved path under bean, is fed back to the
        // info screen, which then shows the head image on its row.
        shadowOf(info).receiveResult(new Intent(info, UpPersonalPicActivity.class), Activity.RESULT_OK, shadowOf(pic).getResultIntent());
        ImageView head = (ImageView) info.findViewById(R.id.litrtl_photo_personalinfo).findViewById(R.id.iv_right);
        assertEquals(View.VISIBLE, head.getVisibility());
        waitUntil(() -> head.getDrawable() != null);
        assertNotNull(path);

        // With sex and head picture set, update now shows a dialog instead of a toast.
        click(info, R.id.btn_update_personalinfo);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The back arrow raises a confirm dialog, and its positive button finishes the screen.
        info.findViewById(R.id.rl_left_title).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(info.isFinishing());
    }

    @Test
    public void nameAndIdNumberAreCheckedAndHandedBack() {
        CertificationNameActivity name = open(CertificationNameActivity.class, new Intent().putExtra("bean", ""));
        // The title's right text acts as the submit button: empty input gets the real-name prompt,
        // and typed input is returned as bean.
        click(name, R.id.tv_right_title);
        assertToast("请输入您的真实姓名");
        type(name, R.id.et_name_certificationname, "张三");
        click(name, R.id.tv_right_title);
        assertEquals("张三", shadowOf(name).getResultIntent().getStringExtra("bean"));

        // Empty input gets the enter prompt; 16 digits, or 18 characters ending in Y, get the
        // invalid-number prompt, and the screen stays open.
        String[][] numbers = {{"", "请输入身份证号"}, {"1101011990010112", "请输入正确的身份证号"}, {"11010119900101123Y", "请输入正确的身份证号"}};
        for (String[] number : numbers) {
            CertificationIDNumberActivity id = open(CertificationIDNumberActivity.class, new Intent());
            type(id, R.id.et_idcardnumber_certificationidcardnumber, number[0]);
            click(id, R.id.tv_right_title);
            assertToast(number[1]);
            assertFalse(id.isFinishing());
        }
        // 15 digits, and 17 digits followed by X, are both accepted and returned unchanged as
        // bean.
        for (String number : new String[]{"110101900101123", "11010119900101123X"}) {
            CertificationIDNumberActivity id = open(CertificationIDNumberActivity.class, new Intent());
            type(id, R.id.et_idcardnumber_certificationidcardnumber, number);
            click(id, R.id.tv_right_title);
            assertEquals(number, shadowOf(id).getResultIntent().getStringExtra("bean"));
        }
    }

    @Test
    public void certificationAsksForTheNameFirstAndItsArrowCloses() {
        CertificationActivity certification = open(CertificationActivity.class, new Intent());
        // Update first requires the real name.
        click(certification, R.id.btn_update_certification);
        assertToast("请填写真实姓名");
        // with no personal data loaded, the rows are read-only
        click(certification, R.id.litrt_name_certification);
        click(certification, R.id.litrt_address_certification);
        // Neither row starts a screen.
        assertNull(shadowOf(certification).getNextStartedActivity());
        certification.findViewById(R.id.rl_left_title).performClick();
        assertTrue(certification.isFinishing());
    }

    @Test
    public void addressShowsTheGivenOneAndSavesItBack() {
        Intent given = new Intent().putExtra("address", "浙江省 杭州市 西湖区").putExtra("addressdetail", "文三路1号");
        UpPersonalAddressActivity address = open(UpPersonalAddressActivity.class, given);
        // The given address text is shown, and the no-city hint is hidden.
        assertEquals("浙江省 杭州市 西湖区", ((TextView) address.findViewById(R.id.tv_city_uppersonaladdress)).getText().toString());
        assertEquals(View.GONE, address.findViewById(R.id.tv_nocity_uppersonaladdress).getVisibility());
        click(address, R.id.btn_save_uppersonaladdress);
        // The shown text alone does not allow saving: without pid, cid and aid the city prompt
        // appears.
        assertToast("请选择城市信息");

        // putExtra changes the same given intent, so this screen gets the address text plus the
        // three ids, with the detail emptied.
        address = open(UpPersonalAddressActivity.class, given.putExtra("pid", "33").putExtra("cid", "3301").putExtra("aid", "330106").putExtra("addressdetail", ""));
        click(address, R.id.btn_save_uppersonaladdress);
        // With the ids present but the detail empty, saving gives the detail prompt.
        assertToast("请填写详细地址");
        type(address, R.id.et_detailaddress_uppersonaladdress, "文三路2号");
        click(address, R.id.btn_save_uppersonaladdress);
        // The saved result carries the area id and the typed detail.
        Intent saved = shadowOf(address).getResultIntent();
        assertEquals("330106", saved.getStringExtra("aid"));
        assertEquals("文三路2号", saved.getStringExtra("addressdetail"));
    }
}
