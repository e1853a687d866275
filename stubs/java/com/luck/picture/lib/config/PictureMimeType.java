// Stand-in for PictureSelector 2.x (not served by any registry here): media kinds, told apart by file extension.
package com.luck.picture.lib.config;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class PictureMimeType {

    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "webm", "flv", "wmv");
    private static final List<String> AUDIO = Arrays.asList("mp3", "aac", "amr", "wav", "m4a", "ogg", "flac");

    /** Images and videos. */
    public static int ofAll() {
        return PictureConfig.TYPE_ALL;
    }

    /** The PictureConfig.TYPE_* of a picture type such as "video/mp4". */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return PictureConfig.TYPE_VIDEO;
        }
        if (pictureType != null && pictureType.startsWith("audio")) {
            return PictureConfig.TYPE_AUDIO;
        }
        return PictureConfig.TYPE_IMAGE;
    }

    /** The picture type ("image/jpg", "video/mp4" …) of a file, from its extension. */
    public static String typeOfPath(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "jpeg" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (VIDEO.contains(ext)) {
            return "video/" + ext;
        }
        if (AUDIO.contains(ext)) {
            return "audio/" + ext;
        }
        return "image/" + ext;
    }
}
