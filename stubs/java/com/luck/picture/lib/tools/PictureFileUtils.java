// Stand-in for PictureSelector 2.x (not served by any registry here): the cache of copied media files.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class PictureFileUtils {

    private static File cacheDir(Context context) {
        return new File(context.getCacheDir(), "picture_selector");
    }

    /** Copies a content Uri into the cache and returns the copy's path. */
    public static String copyToCache(Context context, Uri uri) throws IOException {
        File dir = cacheDir(context);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = uri.getLastPathSegment();
        String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        File out = File.createTempFile("media_", ext, dir);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try (InputStream is = in) {
            Files.copy(is, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return out.getAbsolutePath();
    }

    public static void deleteCacheDirFile(Context context) {
        File[] files = cacheDir(context).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
