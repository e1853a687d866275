// Stand-in for PictureSelector 2.x (not served by any registry here): a gallery selection, started through the system's gallery (a device).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {

    private final Activity activity;
    final Context appContext;
    int maxSelectNum = 9;
    int selectionMode = PictureConfig.MULTIPLE;
    boolean compress;
    List<LocalMedia> selected = new ArrayList<>();

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    /** The look of the library's own gallery screen, which the system gallery replaces. */
    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** The gallery lets the user confirm only with enough picked; nothing to check here. */
    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    /** Gallery layout. */
    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /** Gallery preview. */
    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    /** Gallery camera button. */
    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    /** Gallery animation. */
    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    /** With compression, each picked picture's compress path is the file itself (it is not scaled); videos and audio have none. */
    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /** Compression runs in line either way. */
    public PictureSelectionModel synOrAsy(boolean synOrAsy) {
        return this;
    }

    /** Already picked media stay picked; the gallery's result adds to them. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        this.selected = new ArrayList<>(selectionMedia);
        return this;
    }

    /** Nothing is compressed, small or large. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    /** Opens the gallery for images and videos (the only mode in use: PictureMimeType.ofAll()). */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE);
        PictureSelector.pending = this;
        activity.startActivityForResult(intent, requestCode);
    }
}
