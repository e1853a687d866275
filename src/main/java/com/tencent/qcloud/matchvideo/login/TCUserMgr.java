package com.tencent.qcloud.matchvideo.login;

import android.content.Context;

import com.tencent.qcloud.matchvideo.TCApplication;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as the userinfo screens see it. The id and the first nickname and head
 * picture are what the login stored; fetchUserInfo reloads the profile from
 * api/user/get_user_center.
 */
public class TCUserMgr {
    private static final TCUserMgr INSTANCE = new TCUserMgr();

    private String mNickname;
    private String mHeadPic;
    private String mDescription = "";
    /** How many users this one follows. */
    private int mGuanzhu;
    /** How many users follow this one. */
    private int mFensi;

    public interface Callback {
        /** data is the profile object of the answer. */
        void onSuccess(JSONObject data);

        void onFailure(int code, String msg);
    }

    public static TCUserMgr getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return SPUtil.getSharedStringData("userid", "");
    }

    public String getNickname() {
        return mNickname != null ? mNickname : SPUtil.getSharedStringData("nickname", "");
    }

    public String getHeadPic() {
        return mHeadPic != null ? mHeadPic : SPUtil.getSharedStringData("headpic", "");
    }

    public String getDescription() {
        return mDescription;
    }

    public int getGuanzhu() {
        return mGuanzhu;
    }

    public int getFensi() {
        return mFensi;
    }

    public void fetchUserInfo(final TCUserMgr.Callback callback) {
        HttpClien.GetUserCenter(getUserId(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (!IsSuccessJson.SuccessJson(result)) {
                        callback.onFailure(json.optInt("code", -1), json.optString("msg"));
                        return;
                    }
                    JSONObject data = json.getJSONArray("data").getJSONObject(0);
                    mNickname = data.optString("nickname");
                    mHeadPic = data.optString("avatar");
                    mDescription = data.optString("bio");
                    mGuanzhu = data.optInt("follow");
                    mFensi = data.optInt("fans");
                    callback.onSuccess(data);
                } catch (JSONException e) {
                    callback.onFailure(-1, e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onFailure(-1, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** Stores the login where the userinfo and news screens read the user; logout clears it. */
    public void saveLogin(String userid, String token) {
        Context app = TCApplication.getApplication();
        app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("token", token).apply();
        app.getSharedPreferences("TCUserInfo", Context.MODE_PRIVATE).edit().putString("userid", userid).apply();
    }

    /** Forgets the user: the stored login (also where the userinfo screens read it) and what was fetched. */
    public void logout() {
        SPUtil.clearAll();
        Context app = TCApplication.getApplication();
        app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().clear().apply();
        app.getSharedPreferences("TCUserInfo", Context.MODE_PRIVATE).edit().clear().apply();
        mNickname = null;
        mHeadPic = null;
        mDescription = "";
        mGuanzhu = 0;
        mFensi = 0;
    }
}
