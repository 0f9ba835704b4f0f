package com.zalmetec.sunny.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the camera app or picks one from the gallery, and turns the result into a
 * cropped, scaled bitmap that is also saved to FileUtils.getAvatarFile().
 */
public class PhotoPicker {

    // Not 1-3: UserInfoActivity uses those for its ProfileModifyActivity results.
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_GALLERY = 102;

    public static void openCamera(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * For a camera or gallery result: cuts the largest centred part with the ratio
     * aspectX:aspectY, scales it to outputX x outputY, saves it to the avatar file and returns it.
     * Returns null for any other result.
     */
    public static Bitmap getResultBitmap(Activity activity, int requestCode, int resultCode, Intent data,
                                         int outputX, int outputY, int aspectX, int aspectY) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Bitmap picked = null;
        if (requestCode == REQUEST_CAMERA) {
            // Without EXTRA_OUTPUT the camera app returns the picture under "data".
            picked = data.getParcelableExtra("data");
        } else if (requestCode == REQUEST_GALLERY) {
            Uri uri = data.getData();
            if (uri == null) {
                return null;
            }
            try {
                InputStream in = activity.getContentResolver().openInputStream(uri);
                picked = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (picked == null) {
            return null;
        }
        int width = picked.getWidth();
        int height = picked.getHeight();
        int cropWidth = width;
        int cropHeight = width * aspectY / aspectX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * aspectX / aspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(picked, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        Bitmap result = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        FileUtils.saveBitmap(FileUtils.getAvatarFile().getPath(), result);
        return result;
    }
}
