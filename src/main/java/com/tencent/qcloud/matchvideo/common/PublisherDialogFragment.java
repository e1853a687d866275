/*
 * Dialog with two buttons: one opens the system content picker for any video, the other closes the
 * dialog. When the picker returns, TCUtils.getPath turns the chosen uri into a file path and
 * makeCover writes a cover JPEG to the cache. TCVideoPublisherActivity then starts with the path
 * and cover path as the extras "path" and "coverpath", and the dialog is dismissed.
 */
package com.tencent.qcloud.matchvideo.common;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.utils.TCUtils;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.videopublish.TCVideoPublisherActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The main screen's live button: publish a video. The video comes from the system picker, a cover
 * is taken from it where the platform can make one, and the publisher opens with both.
 */
public class PublisherDialogFragment extends DialogFragment {
    /**
     * Request code checked in onActivityResult, so that only this picker's result is handled.
     */
    private static final int CHOOSE_VIDEO = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the view is returned, so the dialog has no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_publisher_dialog, container, false);
        view.findViewById(R.id.publish_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, CHOOSE_VIDEO);
            }
        });
        view.findViewById(R.id.publish_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or an empty result returns quietly and leaves the dialog
        // open.
        if (requestCode != CHOOSE_VIDEO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = TCUtils.getPath(getActivity(), data.getData());
        // The path must name an existing regular file; otherwise the user gets a toast and the
        // dialog stays.
        if (path == null || !new File(path).isFile()) {
            DHLOG.TOAST("无法读取该视频");
            return;
        }
        Intent intent = new Intent(getActivity(), TCVideoPublisherActivity.class);
        intent.putExtra("path", path);
        // The publisher always gets the coverpath extra, and it is "" when no cover could be made.
        intent.putExtra("coverpath", makeCover(path));
        startActivity(intent);
        // Dismissed only after the publisher has been started.
        dismiss();
    }

    /** A JPEG of the video's first frame in the cache, or "" when the platform cannot make one. */
    private String makeCover(String videoPath) {
        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                return "";
            }
            // The timestamp in the name keeps covers from separate picks apart; nothing here
            // deletes them.
            File cover = new File(getActivity().getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
            // try-with-resources closes the stream even when compress throws; 90 is the JPEG
            // quality out of 100.
            try (FileOutputStream out = new FileOutputStream(cover)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return cover.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
