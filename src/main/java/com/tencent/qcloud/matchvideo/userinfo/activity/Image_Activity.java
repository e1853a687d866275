/*
 * Shows one static image page picked by the "flag" string extra. initView reads the extra and
 * binds the image view and the title bar; initData then sets the matching mipmap as the image's
 * background and the matching title on the bar. The base activity must call initView before
 * initData, because initData reads flag and both views.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;

public class Image_Activity extends BaseActivity {


    private TCActivityTitle back;
    private String flag;
    private ImageView imageView;

    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_image;
    }

    @Override
    public void initView(View view) {
        // flag is read once here and kept for initData, where each value from "1" to "9" selects
        // one image and one title.
        flag = getIntent().getStringExtra("flag");
        imageView = $(R.id.image_image);
        back = $(R.id.image_back);
        // The title bar's return action only closes this page.
        back.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void initData() {

        // A switch on a String compares with equals. A value outside "1" to "9" matches no case,
        // so the layout's own image and title stay as they are. For example, flag "3" sets the
        // guanyuwomne background and its title.
        switch (flag){
            case "1":
                imageView.setBackgroundResource(R.mipmap.zhiboguize);
                back.setTitle("直播规则");
                break;
            case "2":
                imageView.setBackgroundResource(R.mipmap.jianglijizhi);
                back.setTitle("奖励机制");
                break;
            case "3":
                imageView.setBackgroundResource(R.mipmap.guanyuwomne);
                back.setTitle("关于我们");
                break;
            case "4":
                imageView.setBackgroundResource(R.mipmap.yinsifuwu);
                back.setTitle("隐私服务");
                break;
            case "5":
                imageView.setBackgroundResource(R.mipmap.fuwutiaokuan);
                back.setTitle("服务条款");
                break;
            case "6":
                imageView.setBackgroundResource(R.mipmap.zhuboxieyi);
                back.setTitle("主播协议");
                break;
            case "7":
                imageView.setBackgroundResource(R.mipmap.kefurexin);
                back.setTitle("客服热线");
                break;
            case "8":
                imageView.setBackgroundResource(R.mipmap.zhuanpanyaojiang);
                back.setTitle("转盘摇奖");
                break;
            case "9":
                imageView.setBackgroundResource(R.mipmap.lianghaopaimai);
                back.setTitle("靓号拍卖");
                break;
        }
    }

    @Override
    public void widgetClick(View v) {

    }
}
