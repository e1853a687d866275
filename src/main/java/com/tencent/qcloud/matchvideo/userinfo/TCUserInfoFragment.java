/*
 * Shows the signed-in user's profile tab and routes each of its rows to another screen.
 * onCreateView binds every row, registers this fragment as the click listener for all of them, and
 * fills in the name and ID that TCUserMgr already holds. Each onResume asks TCUserMgr to fetch the
 * user info again and redraws the name, signature, counters and head picture on the UI thread.
 * onClick switches on the clicked view's id to start an activity, log out or show a version
 * dialog. loadCounts posts the stored user id and writes the follow counters from the parsed
 * reply.
 */
package com.tencent.qcloud.matchvideo.userinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allen.library.SuperTextView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.TCUtils;
import com.tencent.qcloud.matchvideo.common.widget.TCLineControllerView;
import com.tencent.qcloud.matchvideo.login.TCUserMgr;
import com.tencent.qcloud.matchvideo.mainui.activity.EditActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.TCLoginActivity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Chongzhi_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Fabu_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Guanyu_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Guanzhu_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Image_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.New_User_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Renzheng_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Setting_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Shouyi_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Tiezi_Activity;
import com.tencent.qcloud.matchvideo.userinfo.bean.User_Bean;
import com.tencent.qcloud.matchvideo.zixun.Message_web_Activity;
import com.tencent.rtmp.TXLiveBase;
import com.umeng.socialize.ShareAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TCUserInfoFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "TCUserInfoFragment";
    private ImageView mHeadPic;
    private ImageView qiandao,fabu;
    private TextView huafeei;
    private TextView jingyan;
    private TextView tiezi;
    private TextView qianming;
    /**
     * Rows from the layout; fensi and guanzhu also show a count through setRightString, which
     * onResume and loadCounts both overwrite.
     */
    private SuperTextView  jizhi,guanyu,shouyi,zuanshi,shipin,paimai,guanzhu,fensi,yaojiang,guize,s_shezhi,renzheng;
    private TCLineControllerView chongzhi,shezhi,shiming,mBtnSet,mVersion;
    private Button mBtnLogout;
    private TextView mNickName;
    private TextView mUserId;
    private RelativeLayout head;
    private Dialog dialog;
    private ShareAction mShareAction;
    /**
     * Holds the last response parsed in loadCounts(); it is replaced on every successful reply.
     */
    private User_Bean bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        // Each cast assumes the layout has a view of that type under that id; a missing id returns
        // null, and the setOnClickListener call below would throw.
        zuanshi = (SuperTextView) view.findViewById(R.id.user_zuanshi);
        shipin = (SuperTextView) view.findViewById(R.id.lcv_ui_shipin);
        head = (RelativeLayout) view.findViewById(R.id.head);
        qiandao = (ImageView) view.findViewById(R.id.qiandao);
        fabu = (ImageView) view.findViewById(R.id.fabu);
        mHeadPic = (ImageView) view.findViewById(R.id.iv_ui_head);
        mNickName = (TextView) view.findViewById(R.id.tv_ui_nickname);
        mUserId = (TextView) view.findViewById(R.id.tv_ui_user_id);
        jingyan = (TextView) view.findViewById(R.id.user_jingyan);
        huafeei = (TextView) view.findViewById(R.id.user_expense);
        tiezi = (TextView) view.findViewById(R.id.posts_num);
        paimai = (SuperTextView) view.findViewById(R.id.user_paimai);
        guize = (SuperTextView) view.findViewById(R.id.user_zhibo);
        s_shezhi = (SuperTextView) view.findViewById(R.id.user_shezhi);
        jizhi = (SuperTextView) view.findViewById(R.id.user_liwu);
        qianming = (TextView) view.findViewById(R.id.user_description);
        shouyi = (SuperTextView) view.findViewById(R.id.user_shouyi);
        guanzhu = (SuperTextView) view.findViewById(R.id.start_num);
        guanyu = (SuperTextView) view.findViewById(R.id.user_guanyu);
        fensi = (SuperTextView) view.findViewById(R.id.fans_num);
        shezhi = (TCLineControllerView)view.findViewById(R.id.lcv_ui_shezhi);
        yaojiang = (SuperTextView) view.findViewById(R.id.user_shiming);
        renzheng = (SuperTextView) view.findViewById(R.id.user_renzheng);
        shiming = (TCLineControllerView)view.findViewById(R.id.lcv_ui_shiming);
        mBtnSet = (TCLineControllerView)view.findViewById(R.id.lcv_ui_set);
        chongzhi = (TCLineControllerView)view.findViewById(R.id.lcv_ui_chongzhi);
        mBtnLogout = (Button) view.findViewById(R.id.lcv_ui_logout);
        mVersion = (TCLineControllerView) view.findViewById(R.id.lcv_ui_version);
        // Every view shares this fragment as its listener, so onClick must have a case for each
        // id; a view registered here with no case in the switch just ignores taps.
        zuanshi.setOnClickListener(this);
        fabu.setOnClickListener(this);
        tiezi.setOnClickListener(this);
        guanzhu.setOnClickListener(this);
        fensi.setOnClickListener(this);
        guanyu.setOnClickListener(this);
        shiming.setOnClickListener(this);
        yaojiang.setOnClickListener(this);
        shouyi.setOnClickListener(this);
        mBtnSet.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
        paimai.setOnClickListener(this);
        mVersion.setOnClickListener(this);
        qiandao.setOnClickListener(this);
        shezhi.setOnClickListener(this);
        head.setOnClickListener(this);
        guize.setOnClickListener(this);
        jizhi.setOnClickListener(this);
        s_shezhi.setOnClickListener(this);
        chongzhi.setOnClickListener(this);
        shipin.setOnClickListener(this);
        renzheng.setOnClickListener(this);
        // Shows the values TCUserMgr already holds so the header is not blank; onResume replaces
        // them once the fetch answers.
        mNickName.setText(TCUserMgr.getInstance().getNickname());
        mUserId.setText("ID:"+TCUserMgr.getInstance().getUserId());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the edit screen or any other page redraws the
        // header with fresh data.
        TCUserMgr.getInstance().fetchUserInfo(new TCUserMgr.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The tab may have left its activity before the answer came: nothing to show then.
                if (getActivity() == null) {
                    return;
                }
                // runOnUiThread keeps the view updates on the main thread whichever thread
                // delivers the reply.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The values are read back from TCUserMgr after the fetch, not from the
                        // data argument.
                        mNickName.setText(TCUserMgr.getInstance().getNickname());
                        qianming.setText(TCUserMgr.getInstance().getDescription());
                        mUserId.setText("ID:"+TCUserMgr.getInstance().getUserId());
                        // The view in fensi (R.id.fans_num) takes getGuanzhu(), and guanzhu
                        // (R.id.start_num) takes getFensi(). loadCounts() and onClick keep the same
                        // pairing, so change all three together.
                        fensi.setRightString(TCUserMgr.getInstance().getGuanzhu()+"");
                        guanzhu.setRightString(TCUserMgr.getInstance().getFensi()+"");
                        // The picture is loaded from the URL that TCUserMgr holds, with
                        // R.drawable.face passed in as well.
                        TCUtils.showPicWithUrl(getActivity(), mHeadPic, TCUserMgr.getInstance().getHeadPic(), R.drawable.face);
                    }
                });
            }
            // A failed fetch changes nothing, so the header keeps what it showed before.
            @Override
            public void onFailure(int code, final String msg) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Any exception from starting EditActivity is printed and swallowed, so a failed start leaves
     * the user on this tab.
     */
    private void enterEditUserInfo() {
        try {
            Intent intent = new Intent(getContext(), EditActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // A blank Intent shared by the cases that only call setClass; the other cases build their
        // own Intent instead.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.lcv_ui_shezhi:
                startActivity(new Intent(getContext(),Guanyu_Activity.class));
                break;
            case R.id.head:
                enterEditUserInfo();
                break;
            case R.id.lcv_ui_shipin:
                startActivity(new Intent(getContext(),New_User_Activity.class));
                break;
            // The monk / lay profile (个人资料).
            case R.id.lcv_ui_set:
                startActivity(new Intent(getContext(), TCUserInfoZiliaoActivity.class));
                break;
            // Clears the session in TCUserMgr, opens the login screen with FLAG_ACTIVITY_CLEAR_TOP
            // and finishes the host activity, so Back does not lead to this tab again.
            case R.id.lcv_ui_logout:
                TCUserMgr.getInstance().logout();
                Intent intent1 = new Intent(getContext(), TCLoginActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                getActivity().finish();
                break;
            case R.id.lcv_ui_shiming:
                startActivity(new Intent(getContext(),TCUserInfoRenzhenActivity.class));
                break;
            // start_num opens the list with "get_myfans" and fans_num opens it with "get_mystars".
            // Keep this matched with the counters set in onResume and loadCounts().
            case R.id.start_num:
                intent = new Intent(getContext(),Guanzhu_Activity.class);
                intent.putExtra("flag","get_myfans");
                startActivity(intent);
                break;
            case R.id.fans_num:
                intent = new Intent(getContext(),Guanzhu_Activity.class);
                intent.putExtra("flag","get_mystars");
                startActivity(intent);
                break;
            case R.id.lcv_ui_version:
                showSDKVersion();
                break;
            case R.id.lcv_ui_chongzhi:
                startActivity(new Intent(getContext(),Top_Activity.class));
                break;
            // The posts screen gets the head picture and a display name.
            case R.id.posts_num:
                intent = new Intent(getContext(),Tiezi_Activity.class);
                intent.putExtra("img",TCUserMgr.getInstance().getHeadPic());
                // TextUtils.isEmpty is true for null or "", so an empty nickname sends the user id
                // as the name; with nickname "" and id "123", name is "123".
                if (TextUtils.isEmpty(TCUserMgr.getInstance().getNickname())){
                    intent.putExtra("name",TCUserMgr.getInstance().getUserId());
                }else {
                    intent.putExtra("name",TCUserMgr.getInstance().getNickname());
                }
                startActivity(intent);
                break;
            case R.id.fabu:
                startActivity(new Intent(getContext(),Fabu_Activity.class));
                break;
            case R.id.user_guanyu:
                intent.setClass(getContext(), Guanyu_Activity.class);
                startActivity(intent);
                break;
            case R.id.user_zuanshi:
                Intent intent2 = new Intent(getContext(), Chongzhi_Activity.class);
                startActivity(intent2);
                break;
            case R.id.user_shouyi:
                intent.setClass(getContext(), Shouyi_Activity.class);
                startActivity(intent);
                break;
            // Three rows open Image_Activity, and only the flag tells them apart: "2" here, "8"
            // for user_shiming and "9" for user_paimai.
            case R.id.user_liwu:
                intent.setClass(getContext(), Image_Activity.class);
                intent.putExtra("flag","2");
                startActivity(intent);
                break;
            case R.id.user_shiming:
                intent.setClass(getContext(), Image_Activity.class);
                intent.putExtra("flag","8");
                startActivity(intent);
                break;
            case R.id.user_shezhi:
                intent.setClass(getContext(), Setting_Activity.class);
                startActivity(intent);
                break;
            case R.id.user_paimai:
                intent.setClass(getContext(), Image_Activity.class);
                intent.putExtra("flag","9");
                startActivity(intent);
                break;
            case R.id.user_renzheng:
                intent.setClass(getContext(), Renzheng_Activity.class);
                startActivity(intent);
                break;
            // Message_web_Activity is opened with flag "1".
            case R.id.user_zhibo:
                intent.setClass(getContext(), Message_web_Activity.class);
                intent.putExtra("flag", "1");
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a dialog that lists three versions, one per line, and closes when its single positive
     * button is pressed.
     */
    private void showSDKVersion(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ConfirmDialogStyle);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // The message joins the app's versionName, the TXLiveBase SDK string and the TIMManager
        // version with "\r\n" between them, so each one sits on its own line.
        builder.setMessage("APP : " + getAppVersion() + "\r\nRTMP SDK: " + TXLiveBase.getSDKVersionStr() + "\r\nIM SDK: " + TIMManager.getInstance().getVersion());
        builder.show();
    }

    /**
     * Reads versionName from this app's own PackageInfo; flags 0 asks for no extra package data.
     */
    private String getAppVersion(){
        PackageManager pm = getActivity().getPackageManager();
        // Stays "" if the package lookup throws, so the dialog then shows nothing after "APP : ".
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
}
    /**
     * Requests counts for the user id stored in the "TCUserInfo" preferences; if no id was ever
     * stored, the default "" is sent as userid.
     */
    private void loadCounts() {
        SharedPreferences sp = getContext().getSharedPreferences("TCUserInfo", Context.MODE_PRIVATE);
        String userId = sp.getString("userid", "");
        final Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        // The reply is handled in onMySuccess or onMyError, and the callbacks write directly to
        // fensi and guanzhu.
        VolleyRequestUtil.RequestPost(getActivity(), "https://server.example/user_info", "tag", params, new VolleyListenerInterface(getActivity(), VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    bean = gson.fromJson(result, User_Bean.class);
                    // Only code 200 updates the counters; any other code shows a toast and leaves
                    // the counters as they were.
                    if (bean.getCode() == 200) {
                        // star_num goes into fensi and fans_num into guanzhu, the same swap as in
                        // onResume.
                        fensi.setRightString(bean.getData().getStar_num() + "");
                        guanzhu.setRightString(bean.getData().getFans_num() + "");
                    } else {
                        ToastUtil.showSingletonShort("网络异常");
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }
        });
    }
}
