/*
 * Displays one system message: onCreate reads the Msg_id string extra, initview binds the three
 * text views and then GetDate requests that message through HttpClien.GetMsgInfo. When
 * IsSuccessJson.SuccessJson accepts the reply, it is parsed into SysMsgInfoModel and its summary,
 * creation time and content fill the views. Otherwise the reply goes to
 * IsSuccessJson.NoSuccessJsonMsg. The views must be bound before GetDate runs, because the
 * callback writes to them.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.model.SysMsgInfoModel;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;

public class SysMsgInfoActivity extends AppCompatActivity{
    private TextView title_text,title_time,title_context;
    private String Msg_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg_info);
        // Msg_id arrives as a string, so the list screen converts the numeric id before putting
        // the extra; a missing extra leaves this null, and null is passed straight into the
        // request.
        Msg_id = getIntent().getStringExtra("Msg_id");
        initview();
    }

    private void initview() {
        title_text = (TextView) findViewById(R.id.title_text);
        title_time = (TextView) findViewById(R.id.title_time);
        title_context = (TextView) findViewById(R.id.title_context);
        GetDate();
    }

    private void GetDate() {
        HttpClien.GetMsgInfo(Msg_id,new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    SysMsgInfoModel model = MyJson.GsonJson(result,SysMsgInfoModel.class);
                    // Only element 0 of data is read, so the reply must hold at least one entry
                    // with a msg_info object.
                    SysMsgInfoModel.DataBean.MsgInfoBean msg_info = model.getData().get(0).getMsg_info();
                    title_text.setText(msg_info.getSummary());
                    title_time.setText(msg_info.getCreatetime());
                    title_context.setText(msg_info.getContent());
                }
                else {
                    // On a rejected reply the views keep whatever text the layout gave them.
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }
            // onError, onCancelled and onFinished do nothing, so a failed request leaves the
            // screen unfilled without any message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * Takes a View so it can be bound from a layout's onClick attribute, and closes the screen.
     */
    public void finishthis(View view) {
        finish();
    }
}
