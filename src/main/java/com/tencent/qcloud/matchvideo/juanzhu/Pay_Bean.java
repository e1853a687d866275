package com.tencent.qcloud.matchvideo.juanzhu;

import com.tencent.qcloud.matchvideo.model.WXPayModel;

/**
 * api/wxpay/wx_pay (donations and recharge by amount): the WeChat Pay order.
 */
public class Pay_Bean extends WXPayModel {
}
