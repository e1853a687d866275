package com.tencent.qcloud.matchvideo.utils;

import android.content.Intent;

import com.tencent.qcloud.matchvideo.TCApplication;
import com.tencent.qcloud.matchvideo.mainui.activity.TCLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class IsSuccessJson {
    public static boolean SuccessJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            if (jsonObject.getInt("code") == 0) {
                return true;
            } else if (jsonObject.getInt("code") == 7001) {
                //登录失效 重新登录
                SPUtil.clearAll();
                Intent intent = new Intent(TCApplication.getApplication() , TCLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                TCApplication.getApplication().startActivity(intent);
                return false;
            }else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void NoSuccessJsonMsg(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            DHLOG.TOAST(jsonObject.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
