// Stand-in for the WeChat OpenSDK (not taken from the registry): WeChat and its payment are not rebuilt, so requests are never delivered and nothing is paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            /** No WeChat app receives the request: it is not sent, so nothing is paid. */
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
