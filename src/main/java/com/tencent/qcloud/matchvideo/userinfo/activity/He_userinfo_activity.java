/*
 * An activity shell: initParms only calls setScreenRoate(true), bindLayout returns 0, and every
 * other hook is empty.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.qcloud.matchvideo.base.BaseActivity;

public class He_userinfo_activity extends BaseActivity {
	@Override
	public void initParms(Bundle parms) {
		setScreenRoate(true);

	}
	@Override
	public int bindLayout() {
		// Returns 0, so no layout resource id is supplied.
		return 0;
	}

	@Override
	public void initView(View view) {

	}

	@Override
	public void initData() {

	}

	@Override
	public void widgetClick(View v) {

	}

	@Override
	public void doBusiness(Context mContext) {

	}

}
