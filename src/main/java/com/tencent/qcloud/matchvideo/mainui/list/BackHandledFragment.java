package com.tencent.qcloud.matchvideo.mainui.list;

import androidx.fragment.app.Fragment;

/**
 * A fragment that tells its host, through BackHandledInterface, that it is the one shown.
 */
public abstract class BackHandledFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
