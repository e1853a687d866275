// Stand-in for PictureSelector 2.x (not served by any registry here): picks media through the system's gallery (a device) and opens viewers.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PictureSelector {

    private static final String TAG = "PictureSelector";

    /** The selection whose gallery result is awaited. */
    static PictureSelectionModel pending;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * The mime type is ignored here: the system picker is always asked for images and videos,
     * unlike PictureSelector, which opens its own gallery for the asked type.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    /** The look of the library's own viewer, which a system viewer replaces. */
    public PictureSelector themeStyle(int themeStyleId) {
        return this;
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    public void openExternalPreview(int position, List<LocalMedia> medias) {
        // Only the media at position opens, in a system viewer, unlike PictureSelector's own
        // preview, which pages through the whole list.
        view(medias.get(position).getPath(), "image/*");
    }

    private void view(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no viewer for " + path);
        }
    }

    /**
     * The selection after the gallery answered: the media picked before, then the Uris of the
     * result (its ClipData and data; file Uris or bare paths as they are, content Uris copied into
     * the cache), up to the maximum.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // PictureSelector reads the result from the Intent's extras; here it is rebuilt from the
        // picker's Uris and the static pending selection.
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel config = pending;
        if (config == null) {
            return result;
        }
        result.addAll(config.selected);
        Set<Uri> uris = new LinkedHashSet<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        int max = config.selectionMode == PictureConfig.MULTIPLE ? config.maxSelectNum : 1;
        for (Uri uri : uris) {
            if (uri == null || result.size() >= max) {
                continue;
            }
            try {
                String path;
                String type;
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    path = uri.getPath();
                    type = PictureMimeType.typeOfPath(path);
                } else {
                    path = PictureFileUtils.copyToCache(config.appContext, uri);
                    type = config.appContext.getContentResolver().getType(uri);
                    if (type == null) {
                        type = PictureMimeType.typeOfPath(path);
                    }
                }
                if (!containsPath(result, path)) {
                    result.add(new LocalMedia(path, config.compress && PictureMimeType.pictureToVideo(type) == PictureConfig.TYPE_IMAGE ? path : null, type));
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + uri, e);
            }
        }
        return result;
    }

    private static boolean containsPath(List<LocalMedia> list, String path) {
        for (LocalMedia m : list) {
            if (m.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }
}
