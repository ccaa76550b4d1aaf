/*
 * File helpers over plain paths that report IO failures as false or null instead of throwing. Both
 * writers create missing parent folders before touching the file; the reader loads the whole file
 * into memory.
 */
package com.solrotra.sdk.library.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes the file if it is there, makes its missing folders and creates it empty. */
    public static boolean createFileByDeleteOldFile(String filePath) {
        File file = new File(filePath);
        // A file that exists but cannot be deleted stops here, so the method never reports success
        // over old content.
        if (file.exists() && !file.delete()) return false;
        File parent = file.getParentFile();
        // parent is null for a bare file name, which resolves against the working directory.
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        try {
            // createNewFile returns false if the file appeared again between the delete and this
            // call.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeFileFromString(String filePath, String content, boolean append, String charsetName) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        // With append false an existing file is truncated; try-with-resources closes the stream on
        // success and on failure.
        try (OutputStream os = new FileOutputStream(file, append)) {
            // An unknown charsetName throws UnsupportedEncodingException, an IOException, so it
            // also gives false.
            os.write(content.getBytes(charsetName));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isFileExists(String filePath) {
        // isFile is false for a directory, so a folder path gives false.
        return filePath != null && new File(filePath).isFile();
    }

    /** The whole file as text, or null when it is missing or unreadable. */
    public static String readFile2String(String filePath, String charsetName) {
        try (InputStream is = new FileInputStream(filePath)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Decoding happens once all bytes are collected, so a multi-byte character split
            // across two 4096-byte reads stays whole.
            return bos.toString(charsetName);
        } catch (IOException e) {
            return null;
        }
    }
}
