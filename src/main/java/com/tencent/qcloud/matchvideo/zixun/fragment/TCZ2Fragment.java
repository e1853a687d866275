package com.tencent.qcloud.matchvideo.zixun.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Second news tab (法事资讯): the posts of post_type 1, listed as TCZ1Fragment lists its own.
 */
public class TCZ2Fragment extends TCZ1Fragment {

    public static Fragment getInstance(Bundle bundle) {
        TCZ2Fragment fragment = new TCZ2Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String postType() {
        return "1";
    }
}
