/*
 * Builds a payment dialog that shows an amount and lets the user pick one of two payment rows.
 * Tapping either SuperTextView row checks its radio button. The radio group's listener then turns
 * the checked id into a SelectedServer value and passes it to the DialogCallback.
 * setDialogCallback has to be called before the user taps anything, because the listener calls
 * callback without a null check.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.tencent.qcloud.matchvideo.R;

public class ServerSettingDialog extends Dialog {

  public enum SelectedServer {
    Lab,Aliyun
  };

  RadioGroup selectserver_radiogrp;
  RadioButton wei,zhi;

  SuperTextView weixin;
  SuperTextView zhifubao;

  TextView title,jine;
  Button pay;
  /**
   * Only the (Context, String) constructor sets this, and it does so before calling
   * setCustomeDialog, which writes it into title and jine.
   */
  String money;

  DialogCallback callback;
  public void setDialogCallback(DialogCallback callback){
    this.callback = callback;
  }

  public ServerSettingDialog(Context context, String money) {
    super(context, R.style.MyDialogStyle);
    this.money = money;
    setCustomeDialog();

    //    获得window窗口的属性
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    //将属性设置给窗体
    getWindow().setAttributes(lp);
  }

  public ServerSettingDialog(Context context, int themeResId) {
    super(context, themeResId);
    setCustomeDialog();
  }

  protected ServerSettingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    setCustomeDialog();
  }

  private void setCustomeDialog() {
    View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_chongzhi, null);
    selectserver_radiogrp = (RadioGroup) mView.findViewById(R.id.selectserver_radiogrp);

    weixin = (SuperTextView) mView.findViewById(R.id.chongzhi_weixin);
    zhifubao = (SuperTextView) mView.findViewById(R.id.chongzhi_zhifu);

    wei = (RadioButton) mView.findViewById(R.id.labserver_radiobtn);
    zhi = (RadioButton) mView.findViewById(R.id.aliyunserver_radiobtn);


    title = (TextView) mView.findViewById(R.id.groupnameet);
    jine = (TextView) mView.findViewById(R.id.money);
    pay = (Button) mView.findViewById(R.id.chongzhi_pay);

    title.setText("需支付：￥" + money);
    jine.setText("￥" + money);

    // The rows only check a radio button; the selection reaches callback through the group
    // listener below, not directly from here.
    weixin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        wei.setChecked(true);
      }
    });

    zhifubao.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        zhi.setChecked(true);
      }
    });

    selectserver_radiogrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int viewId) {
        // Ids other than the two buttons, including the -1 a cleared RadioGroup reports, are
        // ignored.
        switch (viewId){
          case R.id.labserver_radiobtn:
            callback.onClickRadioButton(SelectedServer.Lab);
            break;
          case R.id.aliyunserver_radiobtn:
            callback.onClickRadioButton(SelectedServer.Aliyun);
            break;
          default:
            break;
        }
      }
    });

    super.setContentView(mView);
  }

  /**
   * Receives the choice each time the checked button changes: wei maps to the first SelectedServer
   * constant and zhi to the second.
   */
  public interface DialogCallback{
    public void onClickRadioButton(SelectedServer server);
  }
}
