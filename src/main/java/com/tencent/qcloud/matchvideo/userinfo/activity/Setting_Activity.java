/*
 * Whatever view reaches widgetClick starts ChangeMobileActivity, since the view argument is never
 * inspected. initView registers the activity as click listener on change_mobile only; doBusiness
 * and initData are left empty.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.ChangeMobileActivity;

/**
 * Settings screen: binds activity_setting and calls setScreenRoate(true). Its one row opens
 * ChangeMobileActivity.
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
        $(R.id.change_mobile).setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View view) {
        // Because no id is checked here, any further view registered in initView would open this
        // same screen.
        startActivity(new Intent(this, ChangeMobileActivity.class));
    }

    @Override
    public void initData() {

    }
}
