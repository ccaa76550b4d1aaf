package org.cocos2dx.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's photo helper: album pick, camera capture and crop through Android intents (their
 * results come back to the activity under the given request codes), and saving the cropped image
 * within a size limit. Files are handed to other apps as content Uris of the app's FileProvider.
 */
public class PhotoUtils {

    public static void doSelectFromAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picks from the shared image collection; the result's data Uri is the chosen image.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Starts the camera writing into photoFile and returns the Uri it writes to. */
    public static Uri doTakePhoto(Activity activity, File photoFile, int requestCode) {
        // The camera writes through a content Uri of the app's FileProvider, not a file path.
        Uri photoUri = getFileUri(activity, photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The grants let the camera app write into the app's file through that Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return photoUri;
    }

    /** Crops source to a square of size x size pixels, written into outFile. */
    public static void startPhotoCrop(Activity activity, int size, Uri source, File outFile, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        // With return-data false the crop is written to EXTRA_OUTPUT, so no bitmap travels back in
        // the result Intent.
        intent.putExtra("return-data", false);
        // The format goes as the enum's name, "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity, outFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Saves the image at source into dest as JPEG, lowering the quality until it fits in maxBytes.
     * Returns false when it cannot be read or does not fit even at the lowest quality.
     */
    public static boolean savePhotoBitmap(Activity activity, Uri source, File dest, int maxBytes) {
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // decodeStream returns null for data it cannot read as an image.
        if (bitmap == null) return false;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Qualities 100, 90, ... 10 are tried and 0 never is; e.g. with maxBytes 200000, 240000
        // bytes at 100 and 180000 at 90, it stops at 90.
        for (int quality = 100; quality > 0; quality -= 10) {
            // Each attempt starts from an empty buffer, so the size is that attempt's alone.
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            if (bytes.size() <= maxBytes) break;
        }
        // Still too large at quality 10: nothing is written.
        if (bytes.size() > maxBytes) return false;
        // The result of mkdirs is not checked; a missing folder shows up as an IOException below.
        dest.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bytes.writeTo(out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Uri getFileUri(Activity activity, File file) {
        // getUriForFile throws IllegalArgumentException when no provider with this authority
        // covers the file's path.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}
