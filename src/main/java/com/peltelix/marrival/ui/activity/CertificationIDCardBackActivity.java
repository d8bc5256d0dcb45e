/*
 * Produces one compressed image of the card's back for the caller. The image comes from either the
 * camera, which writes into a temp file named before launch, or the gallery, whose result is
 * turned into a file path. Either source is compressed into a fresh temp file in the app's
 * external Pictures directory, and that file's path becomes imagePath. photoPath must survive the
 * activity being recreated while the camera is open. Launches go through the generated permissions
 * dispatcher, and onRequestPermissionsResult must forward to it so the annotated callbacks run.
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
 * Screen for the back side of the ID card. CertificationIDCardBackActivityPermissionsDispatcher
 * wraps takePhoto and pickFromGallery in runtime permission checks. The chosen compressed image
 * path is returned as "bean".
 */
@RuntimePermissions
public class CertificationIDCardBackActivity extends BaseActivity implements View.OnClickListener {
    ImageView imageView;
    Button saveButton;

    /**
     * Built on the first tap and reused after that.
     */
    AlertDialog pickDialog;

    /**
     * This is the camera's output file. It is set before the camera starts and read when request
     * code 1 returns.
     */
    private String photoPath;
    /**
     * This is a FileProvider content URI on Android N and later, and a file URI before that.
     */
    private Uri photoUri;
    /**
     * Starts as the incoming "bean" value and is replaced by each successfully compressed file's
     * path.
     */
    private String imagePath;

    private List<String> imagePaths = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certificationidcardback;
    }

    @Override
    protected void initView() {
        // Read here, before initListeners uses it to show the existing image.
        imagePath = getIntent().getStringExtra("bean");
        new TitleBuilder(this).setLeftImage(R.drawable.ic_back).setTitleText("身份证照片(反面)").build();
        imageView = (ImageView) findViewById(R.id.iv_add_certificationidcardback);
        saveButton = (Button) findViewById(R.id.btn_save_certificationcardback);
    }

    @Override
    protected void initListeners() {
        // Both null and empty mean there is no earlier image to preview.
        if (imagePath != null && !imagePath.equals("")) {
            Glide.with(this)
                    .load(imagePath)
                    .asBitmap()
                    .into(imageView);
        }
        imageView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_certificationidcardback:
                if (pickDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Item 0 takes a photo and item 1 opens the gallery. The WithCheck calls run
                    // the method only once its permission is granted.
                    builder.setItems(new String[]{"拍摄", "从相册中选择"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                CertificationIDCardBackActivityPermissionsDispatcher.takePhotoWithCheck(CertificationIDCardBackActivity.this);
                            } else if (which == 1) {
                                CertificationIDCardBackActivityPermissionsDispatcher.pickFromGalleryWithCheck(CertificationIDCardBackActivity.this);
                            }
                        }
                    });
                    pickDialog = builder.create();
                }

                pickDialog.show();
                break;
            case R.id.btn_save_certificationcardback:
                // Null and empty are rejected with the same prompt, so the caller never receives
                // an empty path.
                if (imagePath == null) {
                    showMessage("请选择图片");
                } else if (imagePath.equals("")) {
                    showMessage("请选择图片");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("bean", imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @NeedsPermission(android.Manifest.permission.CAMERA)
    public void takePhoto() {
        Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles image capture, the tap does nothing.
        if (intentPhoto.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // The file must exist before the camera starts, because its path is the capture
                // target. On IOException the toast shows and the camera is not launched.
                photoFile = createImageFile();
                photoPath = photoFile.getAbsolutePath();
            } catch (IOException e) {
                showMessage("图片选择失败");
            }
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                } else {
                    photoUri = Uri.fromFile(photoFile);
                }
                intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Request code 1 marks camera results in onActivityResult; 0 marks gallery
                // results.
                startActivityForResult(intentPhoto, 1);
            }
        }
    }

    @NeedsPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void pickFromGallery() {
        Intent intentPickGallery;
        // Before KitKat the generic content chooser filtered to images is used; later, a pick from
        // the shared external image store.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intentPickGallery = new Intent(Intent.ACTION_GET_CONTENT);
            intentPickGallery.setType("image/*");
        } else {
            intentPickGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intentPickGallery, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                File destFile = null;
                try {
                    // The compressed copy goes to a new file, so the camera original at photoPath
                    // is left as it is.
                    destFile = createImageFile();
                    // If compression fails, a toast is shown and imagePath keeps its previous
                    // value.
                    if (ImageUtils.compressImage(photoPath, destFile)) {
                        imagePaths.add(photoPath);
                        // The camera branch previews the original photo, while imagePath becomes
                        // the compressed copy.
                        Glide.with(this).load(photoPath).asBitmap().into(imageView);
                        imagePath = destFile.getAbsolutePath();
                    } else {
                        showMessage("图片选择失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showMessage("图片选择失败");
                }
            }
        } else if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                try {
                    // Converts the picker's returned data into a file path that ImageUtils can
                    // read.
                    String srcPath = ImagePathResolver.getPath(this, data);
                    File destFile = createImageFile();
                    if (ImageUtils.compressImage(srcPath, destFile)) {
                        // The gallery branch previews the compressed file itself.
                        Glide.with(this).load(destFile.getAbsolutePath()).asBitmap().into(imageView);
                        imagePath = destFile.getAbsolutePath();
                    } else {
                        showMessage("图片选择失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showMessage("图片选择失败");
                }
            }
        }
    }

    // The camera app may be in front long enough for Android to recreate this screen: the path it
    // writes to must survive that.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onRestoreInstanceState.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore runs before the pending camera result is delivered, so the code 1 branch sees
        // the path that was set before launch.
        photoPath = savedInstanceState.getString("photoPath");
    }

    private File createImageFile() throws IOException {
        // The name has one-second resolution. createTempFile adds random digits between prefix and
        // suffix, so two files in the same second still differ, for example
        // JPEG_<time>_<digits>.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // If external storage is unavailable this is null, and createTempFile then uses the
        // default temp directory.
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
        // Without this forward, the permitted action and the denied or never-ask handlers would
        // not run.
        CertificationIDCardBackActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void showCameraRationale(final PermissionRequest request) {
        DialogUtils.createConfirmDialog(CertificationIDCardBackActivity.this
                , this.getResources().getString(R.string.permission_camera_rationale)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                }
        ).show();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraDenied() {
        // Denial leaves the photo untaken and only shows the reason as a long toast.
        showWarning(this.getResources().getString(R.string.permission_camera_denied));
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        // The system will no longer prompt for the camera, so only the warning is shown.
        showWarning(this.getResources().getString(R.string.permission_camera_never));
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageRationale(final PermissionRequest request) {
        DialogUtils.createConfirmDialog(CertificationIDCardBackActivity.this
                , this.getResources().getString(R.string.permission_exterstorage_rationale)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                }
        ).show();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStorageDenied() {
        // Denial leaves the gallery closed and only shows the warning.
        showWarning(this.getResources().getString(R.string.permission_exterstorage_denied));
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStorageNeverAskAgain() {
        // The system will no longer prompt for storage, so the gallery stays unavailable and only
        // the warning is shown.
        showWarning(this.getResources().getString(R.string.permission_exterstorage_never));
    }

}
