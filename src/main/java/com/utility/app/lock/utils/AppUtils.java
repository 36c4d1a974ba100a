/*
 * Lists the packages of home-screen activities, formats a millisecond time as a date, and decodes
 * an image file scaled to fit a box. getBitmap reads only the image bounds first, picks a
 * power-of-two sample size from them, decodes, then scales down what is still too large.
 */
package com.utility.app.lock.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /** Turns on the lock service's log lines. */
    public static boolean isDebugOn = false;

    /**
     * @return the packages of the home-screen apps
     */
    public static List<String> getLauncherPkg(Context context) {
        // Lists every activity answering CATEGORY_HOME, so there are several entries when several
        // home apps are installed.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<String> packages = new ArrayList<String>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            packages.add(info.activityInfo.packageName);
        }
        return packages;
    }

    public static String getFormattedDateFromTimestamp(long millis) {
        // Uses the default locale and time zone, with a new formatter for each call.
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Decodes an image file to fit within width x height, keeping its proportions; null when the
     * file is no image.
     */
    public static Bitmap getBitmap(String path, BitmapFactory.Options options, int width, int height) {
        // A passed options object is changed in place: inJustDecodeBounds and inSampleSize are set
        // on it.
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        // This first decode fills only outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the next doubling still covers the box. Example: 4000x3000
        // into 1000x750 gives 2, then 4 (1000x750 still covers it), and stops before 8 (500 wide).
        // The image decodes at 1000x750, the scale is 1 and it is returned as is.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Images already within the box are never enlarged.
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max keeps each side at least one pixel.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
