/*
 * Shows one of two fixed web pages, chosen by the "flag" extra. "3" loads the about page titled
 * 关于我们, "1" loads the live-streaming rules titled 直播规则, and any other value loads nothing.
 * JavaScript is enabled, and a plain WebViewClient keeps link navigation inside the WebView. The
 * comment icon passes the "id" extra on to Zixun_Activity. list() posts the id to the get_one_post
 * endpoint and stores the parsed response in bean, showing a loading dialog while the request
 * runs.
 */
package com.tencent.qcloud.matchvideo.zixun;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.WeiboDialogUtils;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//直播规则和关于我们
public class Message_web_Activity extends BaseActivity {
    private String id;
    private String flag;
    private TCActivityTitle back;
    private ImageView zhuanfa;
    private ImageView pinglun;
    private WebView zixun;
    private Dialog dialog;
    private Gson gson=new Gson();
    private Details_Bean bean;
    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public void initView(View view) {
        id=getIntent().getStringExtra("id");
        flag=getIntent().getStringExtra("flag");
        back=$(R.id.message_back);
        zixun=$(R.id.message_web);
        zhuanfa=$(R.id.message_zhuanfa);
        pinglun=$(R.id.message_pinglun);
        pinglun.setOnClickListener(this);
        // Enabled so that scripts on the loaded pages can run.
        zixun.getSettings().setJavaScriptEnabled(true);
        // With a default WebViewClient, links on the page open inside this WebView instead of
        // being handed to an external browser.
        zixun.setWebViewClient(new WebViewClient());

        // equals is called on flag, so the launching Intent must supply that extra. Values other
        // than "3" and "1" set neither a URL nor a title.
        if(flag.equals("3")){
            zixun.loadUrl("http://www.video-app.example/about");
            back.setTitle("关于我们");
        }else if(flag.equals("1")){
            zixun.loadUrl("http://live.video-app.example/convention");
            back.setTitle("直播规则");
        }

    }

    @Override
    public void initData() {
        back.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.message_pinglun:
                // Opens the comment screen with the post id this screen was opened with.
                Intent intent=new Intent(Message_web_Activity.this,Zixun_Activity.class);
                intent.putExtra("id",id);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_web_message;
    }

    //资讯详情
    private void list(){
        //加载等待框
        dialog= WeiboDialogUtils.createLoadingDialog(Message_web_Activity.this,"加载中....");
        // The id goes under the key post_id, the same as in the detail screen.
        Map<String,String>map=new HashMap<>();
        map.put("post_id",id);
        VolleyRequestUtil.RequestPost(Message_web_Activity.this, "https://news.example/api/article/get_one_post", "tag", map, new VolleyListenerInterface(Message_web_Activity.this,
                VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // Dismissed first, so the dialog closes even when parsing fails.
                dialog.dismiss();
                try{
                    switch(new JSONObject(result).getString("status")){
                        case "1":
                            Log.i("zixun","result"+result);
                            // On status "1" the response is only stored in bean; nothing on screen
                            // is updated from it.
                            bean=gson.fromJson(result,Details_Bean.class);
                            break;
                        case "0":
                            ToastUtil.showSingletonShort("暂无数据");
                            break;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // A failed request closes the dialog and shows a generic toast.
                dialog.dismiss();
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }
        });
    }
}
