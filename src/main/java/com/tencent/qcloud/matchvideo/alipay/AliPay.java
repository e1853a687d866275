package com.tencent.qcloud.matchvideo.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.activity.MoneyActivity;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Recharge with Alipay: the server makes the order (api/finance/create_ali_orderid, its data is the
 * signed order string), the Alipay SDK pays it, and the outcome goes back to MoneyActivity.
 */
public class AliPay {
    /** Alipay's resultStatus for a paid order. */
    private static final String PAID = "9000";
    private final Activity mActivity;

    public AliPay(Activity activity) {
        mActivity = activity;
    }

    /** id, the coin package, is not part of the order request. */
    public void initPay(String price, String coin, String id, String platform) {
        HttpClien.GetAliPayOrderNum(coin, price, platform, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    try {
                        pay(new JSONObject(result).getString("data"));
                    } catch (JSONException e) {
                        DHLOG.TOAST("支付失败...");
                    }
                } else {
                    DHLOG.TOAST("支付失败...");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DHLOG.E(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** payV2 blocks until the payment ends, so it runs off the main thread. */
    private void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
                final String status = result == null ? null : result.get("resultStatus");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean paid = PAID.equals(status);
                        DHLOG.TOAST(paid ? "支付成功" : "支付失败");
                        if (mActivity instanceof MoneyActivity) {
                            ((MoneyActivity) mActivity).rechargeResult(paid, status);
                        }
                    }
                });
            }
        }).start();
    }
}
