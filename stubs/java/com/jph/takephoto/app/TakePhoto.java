// Stand-in for TakePhoto (not served by any registry here): picks an image through the gallery (a device) and turns the returned Uri into a file path.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TakePhoto {

    static final int REQUEST_PICK = 1006;

    private final TakePhotoActivity activity;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    /**
     * Kept for the caller; the compressed copy would only be read through a compress path, which
     * nothing reads, so picks are handed on with their original path.
     */
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
    }

    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            activity.takeCancel();
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            activity.takeFail(null, "no image returned");
            return;
        }
        try {
            activity.takeSuccess(new TResult(new TImage(toPath(uri))));
        } catch (IOException e) {
            activity.takeFail(null, String.valueOf(e.getMessage()));
        }
    }

    /** A file (or bare path) Uri gives its path; a content Uri is copied into the cache. */
    private String toPath(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        File out = new File(activity.getCacheDir(),
                "pick_" + System.currentTimeMillis() + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg"));
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try (InputStream is = in) {
            Files.copy(is, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return out.getAbsolutePath();
    }
}
