package com.tencent.qcloud.matchvideo.common.utils;

import android.app.Dialog;
import android.content.Context;

import com.tencent.qcloud.matchvideo.common.LoadingDialog;

/**
 * Loading dialogs for the userinfo screens.
 */
public class WeiboDialogUtils {

    /** Shows a LoadingDialog with the message and returns it; the caller dismisses it. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(msg);
        dialog.show();
        return dialog;
    }
}
