/*
 * Path helpers in which a path rejected by StringUtils.isBlank becomes null and a null File counts
 * as not existing, so neither case throws.
 */
package com.peltelix.marrival.util;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(String filePath) {
        return isFileExists(toFile(filePath));
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static File toFile(String filePath) {
        return StringUtils.isBlank(filePath) ? null : new File(filePath);
    }
}
