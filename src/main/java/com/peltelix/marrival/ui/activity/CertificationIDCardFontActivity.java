/*
 * Lets the user set one ID-card photo, either taken with the camera or chosen from the gallery,
 * and hands its path back to the caller. An existing path arrives in the "bean" extra and is
 * previewed. Tapping the image opens a two-item picker whose choices go through PermissionHelper
 * before takePhoto or pickPhoto launch an external activity. onActivityResult compresses the
 * returned image into a new file from createImageFile and stores that file's path in imagePath,
 * which the save button returns under "bean" with RESULT_OK. picturePath holds the camera's target
 * file across the camera round trip and is kept in the saved instance state.
 */
package com.peltelix.marrival.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.TitleBuilder;
import com.peltelix.marrival.util.DialogUtils;
import com.peltelix.marrival.util.ImagePathResolver;
import com.peltelix.marrival.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 身份证照片activity
 */
@RuntimePermissions
public class CertificationIDCardFontActivity extends BaseActivity implements View.OnClickListener {
    ImageView frontImageView;  //正面
    Button saveButton;   //保存
    AlertDialog pickerDialog;  //拍照或相册的弹出框
    /**
     * Absolute path of the file the camera was told to write into. It is set in takePhoto and read
     * back in onActivityResult under request code 1.
     */
    private String picturePath;
    /**
     * URI for picturePath that is passed to the camera as EXTRA_OUTPUT. Nothing reads it after
     * launch.
     */
    private Uri photoUri;
    /**
     * Path returned on save. It starts as the incoming "bean" extra, which may be null, and is
     * replaced only after a compression succeeds.
     */
    private String imagePath;
    private List<String> picturePaths = new ArrayList<>();   //照片路径

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certificationidcardfont;
    }

    @Override
    protected void initView() {
        imagePath = getIntent().getStringExtra("bean");
        new TitleBuilder(this)
                .setLeftImage(R.drawable.ic_back)
                .setTitleText("\u8eab\u4efd\u8bc1\u7167\u7247(\u6b63\u9762)")
                .build();
        frontImageView = (ImageView) findViewById(R.id.iv_add_certificationidcardfont);
        saveButton = (Button) findViewById(R.id.btn_save_certificationidcardfont);
    }

    @Override
    protected void initListeners() {
        // The preview is loaded only when a non-empty path was passed in. Otherwise the image view
        // keeps whatever the layout gives it.
        if (imagePath != null && !imagePath.equals("")) {
            Glide.with(this).load(imagePath).asBitmap().into(frontImageView);
        }
        frontImageView.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_certificationidcardfont:
                // The picker dialog is built once and reused on later taps. The item index picks
                // the route: 0 goes to the camera and 1 to the gallery.
                if (pickerDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setItems(new String[]{"\u62cd\u6444", "\u4ece\u76f8\u518c\u4e2d\u9009\u62e9"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                // This goes through PermissionHelper instead of calling takePhoto
                                // directly; takePhoto's @NeedsPermission marks CAMERA as required.
                                PermissionHelper.takePhotoWithCheck(CertificationIDCardFontActivity.this);
                            } else if (which == 1) {
                                PermissionHelper.pickPhotoWithCheck(CertificationIDCardFontActivity.this);
                            }
                        }
                    });
                    pickerDialog = builder.create();
                }
                pickerDialog.show();
                break;
            case R.id.btn_save_certificationidcardfont:
                // Null and empty paths are both rejected with the same message, so nothing is
                // returned until a photo has been loaded or picked.
                if (imagePath == null) {
                    showMessage("\u8bf7\u9009\u62e9\u56fe\u7247");
                } else if (imagePath.equals("")) {
                    showMessage("\u8bf7\u9009\u62e9\u56fe\u7247");
                } else {
                    Intent intent = new Intent();
                    // The result uses the same "bean" key the incoming path was read from, so a
                    // caller can pass the returned value straight back in next time.
                    intent.putExtra("bean", imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void takePhoto() {
        // If no installed app handles ACTION_IMAGE_CAPTURE, resolveActivity returns null and the
        // method does nothing, with no message.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // The target file is created before launch so the camera has a concrete location.
                // If creation throws, a message is shown, picturePath keeps its previous value and
                // the camera is not started.
                photoFile = createImageFile();
                picturePath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // Error occurred while creating the File
                showMessage("\u56fe\u7247\u9009\u62e9\u5931\u8d25");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // 兼容7.0，使用FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(this,
                            getPackageName() + ".fileprovider",
                            photoFile);
                }else {
                    photoUri = Uri.fromFile(photoFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);     // 指定照片保存路径（SD卡）
                // onActivityResult recognises the camera result by request code 1; the gallery
                // picker uses 0.
                startActivityForResult(intent, 1);
            }
        }
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void pickPhoto() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A cancelled capture, or any other non-OK result, leaves imagePath and the
                // preview unchanged.
                if (resultCode == RESULT_OK) {
                    try {
                        // The camera's full-size file stays at picturePath, and a second new file
                        // receives the compressed copy. Only that copy's path becomes imagePath,
                        // while the preview loads the uncompressed picturePath.
                        File destImageFile = createImageFile();
                        if (ImageUtils.compressImage(picturePath, destImageFile)) {
                            picturePaths.add(picturePath);
                            Glide.with(this).load(picturePath).asBitmap().into(frontImageView);
                            imagePath = destImageFile.getAbsolutePath();
                        } else {
                            showMessage("\u56fe\u7247\u9009\u62e9\u5931\u8d25");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        showMessage("\u56fe\u7247\u9009\u62e9\u5931\u8d25");
                    }
                }
                break;
            case 0:
                if (resultCode == RESULT_OK) {
                    try {
                        // data is the picker's result Intent. The resolved source file is never
                        // overwritten; it is only compressed into the new file created here.
                        String sourceImagePath = ImagePathResolver.getPath(this, data);
                        File destImageFile = createImageFile();
                        if (ImageUtils.compressImage(sourceImagePath, destImageFile)) {
                            Glide.with(this).load(destImageFile.getAbsolutePath()).asBitmap().into(frontImageView);
                            imagePath = destImageFile.getAbsolutePath();
                        } else {
                            showMessage("\u56fe\u7247\u9009\u62e9\u5931\u8d25");

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        showMessage("\u56fe\u7247\u9009\u62e9\u5931\u8d25");
                    }
                }
                break;
            default:
                break;
        }
    }

    // The camera app may be in front long enough for Android to recreate this screen: the path it
    // writes to must survive that.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only picturePath is written here; imagePath and photoUri are not part of the saved
        // state.
        outState.putString("picturePath", picturePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the camera target lets request 1 in onActivityResult still find the file after
        // the screen was recreated.
        picturePath = savedInstanceState.getString("picturePath");
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are forwarded to PermissionHelper, the same class that started the checks
        // from the picker dialog, so it can act on the user's answer.
        PermissionHelper.handleResult(this, requestCode, grantResults);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void showCameraRationale(final PermissionRequest request) {

        // This dialog is shown when CAMERA needs a rationale. One listener lets the pending
        // request proceed and the other cancels it.
        DialogUtils.createConfirmDialog(this, getResources().getString(R.string.permission_camera_rationale), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).show();

    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraPermissionDenied() {
        // Both denied and never-ask-again only show a warning. The picker stays usable, so the
        // user can tap the image and try again.
        showWarning(getResources().getString(R.string.permission_camera_denied));
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraPermissionNeverAskAgain() {
        showWarning(getResources().getString(R.string.permission_camera_never));
    }



    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageRationale(final PermissionRequest request) {
        // Same confirm pattern as the camera rationale, here for the storage permission that
        // pickPhoto requires.
        DialogUtils.createConfirmDialog(this, getResources().getString(R.string.permission_exterstorage_rationale), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).show();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionDenied() {
        showWarning(getResources().getString(R.string.permission_exterstorage_denied));
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionNeverAskAgain() {
        showWarning(getResources().getString(R.string.permission_exterstorage_never));
    }

}
