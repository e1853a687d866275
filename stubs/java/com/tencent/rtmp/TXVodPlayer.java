// Stand-in for the com.tencent.rtmp player (its served build runs only on native libraries): a VOD player that takes the URL into its view and keeps the play/pause state, decoding nothing.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private TXCloudVideoView mView;
    private boolean mPlaying;

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        mView = view;
    }

    /** Returns 0 when playback starts, -1 without a URL or a view. */
    public int startPlay(String url) {
        if (url == null || url.isEmpty() || mView == null) {
            return -1;
        }
        // The view names what it plays, as a renderer would show it.
        mView.setContentDescription(url);
        mPlaying = true;
        return 0;
    }

    public void pause() {
        mPlaying = false;
    }

    public void resume() {
        if (mView != null && mView.getContentDescription() != null) {
            mPlaying = true;
        }
    }

    public int stopPlay(boolean clearLastFrame) {
        mPlaying = false;
        if (clearLastFrame && mView != null) {
            mView.setContentDescription(null);
        }
        return 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }
}
