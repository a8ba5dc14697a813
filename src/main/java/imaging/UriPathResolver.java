package imaging;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes a picked or captured picture small enough to hand to the game.
 */
public class UriPathResolver {
    /** Longest side, in pixels, of a scaled picture. */
    static final int MAX_SIDE = 1280;
    static final int JPEG_QUALITY = 80;

    /**
     * Decodes the picture at the smallest power-of-two reduction whose longest side is at most
     * MAX_SIDE, saves it as scaled_[name].jpg in the cache folder and returns that path.
     */
    public static String scaleImage(Uri uri, Activity activity) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the picture's size, not its pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // For example, 4000x3000: 4000 and then 2000 exceed 1280, and 4000/4 = 1000 does not, so
        // inSampleSize is 4 and the result is 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        // Opened again because the first stream was read to the end.
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        String name = uri.getLastPathSegment();
        int dot = name.lastIndexOf('.');
        // "photo.png" gives "scaled_photo.jpg"; ".hidden" has its dot at 0 and keeps its whole
        // name. The same name overwrites the earlier file.
        File scaled = new File(activity.getCacheDir(), "scaled_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(scaled)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            // Recycled even if compressing or writing fails.
            bitmap.recycle();
        }
        return scaled.getPath();
    }
}
