/*
 * Shows a message summary tab with a system-message preview line and an unread count, both filled
 * from one unread-message request. The request runs when the view is built and again on every
 * resume, and its callback writes straight into the text views found during inflation. Tapping the
 * system row stacks the message list as a child fragment inside R.id.message_list. closeList pops
 * that list, fetches the summary again and reports whether anything was closed.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.activity.SystemMessageActivity;
import com.tencent.qcloud.matchvideo.model.SysMessageModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;

import org.xutils.common.Callback;

public class MessageFragment extends Fragment implements View.OnClickListener {

    /**
     * Both rows get this fragment as click listener, but onClick handles only the system row, so a
     * tap on the video row has no effect.
     */
    private LinearLayout video_message, system_message;
    private TextView video_messagetext, system_messagetext,un_num;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container,false);
        initview(view);
        return view;
    }


    private void initview(View view){
        video_message=(LinearLayout) view.findViewById(R.id.video_message);
        video_message.setOnClickListener(this);
        system_message=(LinearLayout) view.findViewById(R.id.system_message);
        system_message.setOnClickListener(this);
        video_messagetext= (TextView) view.findViewById(R.id.video_messagetext);
        system_messagetext= (TextView) view.findViewById(R.id.system_messagetext);
        un_num=(TextView) view.findViewById(R.id.un_num);
        // The first fetch happens here, and onResume fetches again, so a first display sends two
        // requests; whichever response arrives last sets the views.
        GetDate();
    }
    @Override
    public void onResume() {
        super.onResume();
        GetDate();
    }
    private void GetDate() {
        HttpClien.GetNoReadMsg(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only a response that passes SuccessJson is parsed; any other goes to
                // NoSuccessJsonMsg and leaves the views unchanged.
                if (IsSuccessJson.SuccessJson(result)) {
                    SysMessageModel mode = MyJson.GsonJson(result, SysMessageModel.class);
                    SysMessageModel.DataBean dataBean = mode.getData();
                    String msg = dataBean.getInfo();
                    system_messagetext.setText(msg);
                    // The badge caps at two digits: a count of 150 shows "99+", while 99 shows
                    // "99" and 0 shows "0".
                    if(dataBean.getCount()>99){
                        un_num.setText("99+");
                    }else{
                        un_num.setText(""+dataBean.getCount());
                    }
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                DHLOG.E(throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_message:
                // The list is a Fragment: it opens over this summary, within the tab, until closeList.
                getChildFragmentManager().beginTransaction().add(R.id.message_list, new SystemMessageActivity())
                        .addToBackStack(null).commit();
                break;
        }
    }

    /** Closes the system message list if it is open and reloads the summary; false when it was not open. */
    public boolean closeList() {
        // popBackStackImmediate returns false when the child back stack is empty, meaning onClick
        // added no list, and the summary is then left as it is.
        if (!getChildFragmentManager().popBackStackImmediate()) {
            return false;
        }
        // Fetching again means the summary shown after the list closes comes from the server, not
        // from the state before the list opened.
        GetDate();
        return true;
    }


}
