package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;

/**
 * Settings screen: binds activity_setting and calls setScreenRoate(true). All other BaseActivity
 * hooks are empty.
 */
public class Setting_Activity extends BaseActivity {
    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View view) {

    }

    @Override
    public void initData() {

    }
}
