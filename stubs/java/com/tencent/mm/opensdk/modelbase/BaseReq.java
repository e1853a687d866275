// Stand-in for the WeChat OpenSDK (not taken from the registry): base of the requests sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
