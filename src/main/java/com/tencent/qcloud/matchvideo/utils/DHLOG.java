package com.tencent.qcloud.matchvideo.utils;

import android.util.Log;
import android.widget.Toast;

import com.tencent.qcloud.matchvideo.TCApplication;

public class DHLOG {
    //显示提示框
    public static void TOAST(String msg) {
        Toast.makeText(TCApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
    //错误
    public static void E(String string) {
        Log.e("LOG>E" ,string);
    }
}
