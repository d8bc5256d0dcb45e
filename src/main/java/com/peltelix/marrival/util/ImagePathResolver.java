/*
 * Reads a gallery pick's result Intent: data and its Uri must be non-null, a file Uri returns its
 * path without any query, and any cursor returned is closed before the method returns.
 */
package com.peltelix.marrival.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 从相册选择图片的返回中取出图片文件路径
 */
public class ImagePathResolver {

    /**
     * A file Uri gives its path; a content Uri gives the media store's DATA column, or null when
     * the provider has no such row.
     */
    public static String getPath(Context context, Intent data) {
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Throws if the provider's result lacks the DATA column, rather than returning
                // null.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
