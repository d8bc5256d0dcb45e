package com.peltelix.marrival.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 *
 */
public class ImageUtils {

    /**
     * Fits the image into 960x1280 keeping its aspect ratio, applies the EXIF rotation and writes
     * JPEG quality 80 to file. Returns false on a source that cannot be decoded, out-of-memory,
     * unreadable EXIF, or an output file that cannot be written.
     */
    public static boolean compressImage(String src, File file) {
        final float maxHeight = 1280.0f;
        final float maxWidth = 960.0f;
        float actualHeight;
        float actualWidth;
        float imgRatio;
        float maxRatio;
        // 只读取图片尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(src, options);

        actualHeight = options.outHeight;
        actualWidth = options.outWidth;
        // For example, a 3000x4000 photo has imgRatio 0.75. That equals maxRatio 960/1280, so the
        // else branch gives exactly 960x1280.
        imgRatio = actualWidth / actualHeight;
        maxRatio = maxWidth / maxHeight;

        // Images already inside 960x1280 keep their size; nothing is scaled up.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Relatively taller than the box: height is pinned to 1280 and width follows. For
            // example, 2000x4000 (ratio 0.5) becomes 640x1280.
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = imgRatio * actualWidth;
                actualHeight = maxHeight;
            } else if (imgRatio > maxRatio) {
                // Relatively wider: width is pinned to 960, so 4000x2000 becomes 960x480.
                imgRatio = maxWidth / actualWidth;
                actualHeight = imgRatio * actualHeight;
                actualWidth = maxWidth;
            } else {
                actualHeight = maxHeight;
                actualWidth = maxWidth;
            }
        }

        final int outWidth = (int) actualWidth;
        final int outHeight = (int) actualHeight;

        // Must run while outWidth and outHeight still hold the source size. inJustDecodeBounds is
        // switched off only afterwards, for the real decode.
        options.inSampleSize = calculateInSampleSize(options, outWidth,
                outHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        Bitmap bmp;
        Bitmap scaledBitmap;
        try {
            // 缩放小图
            bmp = BitmapFactory.decodeFile(src, options);
            if (bmp == null) {
                return false;
            }
            scaledBitmap = Bitmap.createBitmap(outWidth, outHeight,
                    Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return false;
        }

        // After the second decode, outWidth and outHeight hold the sampled bitmap's size, so these
        // ratios scale bmp exactly onto the output. For example, 3000x4000 sampled by 3 is
        // 1000x1333, giving ratioX 0.96.
        float ratioX = outWidth / (float) options.outWidth;
        float ratioY = outHeight / (float) options.outHeight;
        float middleX = outWidth / 2.0f;
        float middleY = outHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // bmp is drawn centred, and the matrix scales about that same centre, so it fills the
        // canvas.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2,
                middleY - bmp.getHeight() / 2, new Paint(
                        Paint.FILTER_BITMAP_FLAG));

        // 按Exif方向信息旋转
        try {
            ExifInterface exif = new ExifInterface(src);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();

            // Any other orientation leaves the matrix as identity.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            // A 90 or 270 degree turn swaps the sides, so 960x1280 becomes 1280x960.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);
        } catch (IOException exception) {
            exception.printStackTrace();
            return false;
        }

        boolean success = true;

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Returns at least 1: the smaller of the rounded height and width ratios, then raised until
     * the sampled pixels are at most twice reqWidth*reqHeight. For example, 4000x3000 to 960x720
     * gives ratios 4 and 4; 12,000,000/16 = 750,000 ≤ 1,382,400, so the result is 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory. So we should be more
        // aggressive with sample down the image (=larger inSampleSize).

        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Encodes JPEG at quality 100. With needRecycle the bitmap is recycled after encoding and must
     * not be used again.
     */
    public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The decoded bitmap is recycled inside bitmapToBytes. Base64.DEFAULT output is line-wrapped.
     */
    public static String encodeImageToBase64(String path){
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        byte[] bytes = bitmapToBytes(bitmap,true);
        return new String(Base64.encode(bytes,Base64.DEFAULT));
    }
}
