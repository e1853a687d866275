// Stand-in for the Alipay SDK (not served by any registry here): payment is a service not rebuilt, so every order answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class PayTask {

    /**
     * Answers an order string with Alipay's result map. The default answers unpaid ("6001",
     * cancelled); only test code replaces it.
     */
    public static volatile Function<String, Map<String, String>> answer = orderInfo -> {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "payment service not available");
        result.put("result", "");
        return result;
    };

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return answer.apply(orderInfo);
    }
}
