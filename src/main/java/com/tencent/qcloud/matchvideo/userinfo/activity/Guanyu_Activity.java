/*
 * An "about" screen with five tappable rows. Tapping a row builds one Intent carrying a "flag"
 * string and starts the page that flag selects. The return control in the title bar closes the
 * screen.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allen.library.SuperTextView;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;
import com.tencent.qcloud.matchvideo.zixun.Message_web_Activity;

/**
 * 关于页面
 *
 */
public class Guanyu_Activity extends BaseActivity {
    private TCActivityTitle title;
    private SuperTextView guanyu,yinsi,fuwu,zhubo,kefu;

    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_guanyu;
    }

    @Override
    public void initView(View view) {
        // Views are looked up by id; the activity itself is passed as the click listener, so a tap
        // on any of the five rows reaches this class's click handling.
        title = $(R.id.guanyu_back);
        guanyu = $(R.id.guanyu_women);
        yinsi = $(R.id.guanyu_yinsi);
        fuwu = $(R.id.guanyu_fuwu);
        zhubo = $(R.id.guanyu_xieyi);
        kefu = $(R.id.guanyu_kefu);
        guanyu.setOnClickListener(this);
        yinsi.setOnClickListener(this);
        fuwu.setOnClickListener(this);
        zhubo.setOnClickListener(this);
        kefu.setOnClickListener(this);
        title.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void widgetClick(View v) {
        // One Intent is shared by all branches, and each case sets both the target class and a
        // flag value from "3" to "7" for that screen to read. Only "3" opens Message_web_Activity;
        // "4" to "7" all open Image_Activity and differ only by flag.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.guanyu_women://关于我们
                intent.setClass(Guanyu_Activity.this,Message_web_Activity.class);
                intent.putExtra("flag","3");
            break;
            case R.id.guanyu_yinsi://隐私条约
                intent.setClass(Guanyu_Activity.this,Image_Activity.class);
                intent.putExtra("flag","4");
            break;
            case R.id.guanyu_fuwu://用户协议
                intent.setClass(Guanyu_Activity.this,Image_Activity.class);
                intent.putExtra("flag","5");
            break;
            case R.id.guanyu_xieyi://主播协议
                intent.setClass(Guanyu_Activity.this,Image_Activity.class);
                intent.putExtra("flag","6");
            break;
            case R.id.guanyu_kefu://客服中心
                intent.setClass(Guanyu_Activity.this,Image_Activity.class);
                intent.putExtra("flag","7");
            break;
            default:
            break;
        }
        startActivity(intent);
    }

    @Override
    public void doBusiness(Context mContext) {

    }
}
