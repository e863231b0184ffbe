/*
 * Helpers for copying content from a uri into a file and for drawing icons at the system app icon
 * size; createIconThumbnail builds on createIconBitmap.
 */
package mobi.zalrefen.android.stock.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.meldaro.kidsshell.utilities.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Utilities {

    /**
     * Copies what the uri points at into dst. Failures are logged and leave dst incomplete.
     */
    public static void copyFromUri(Context context, Uri uri, File dst) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(dst)) {
            // The copy goes through an 8 KB buffer, and each pass writes only the bytes actually
            // read.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Draws the icon into a square bitmap of the launcher's icon size.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        // The system app icon size, in pixels for this screen.
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The drawable's bounds are restored after drawing, so a drawable shown elsewhere keeps
        // its size.
        Rect oldBounds = icon.copyBounds();
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        icon.setBounds(oldBounds);
        return bitmap;
    }

    /**
     * The icon is wrapped as a fixed-size bitmap, so every icon held by LauncherModel has the same
     * size.
     */
    public static Drawable createIconThumbnail(Drawable icon, Context context) {
        return new FastBitmapDrawable(createIconBitmap(icon, context));
    }
}
