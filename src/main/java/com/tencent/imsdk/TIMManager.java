/*
 * Public entry point of the SDK: one lazily created shared instance that forwards init to
 * IMContext. Login, logout, listeners, the push token and the current user go to the IMUser that
 * IMContext returns for the stored identifier. Environment and server time difference go straight
 * to NetworkHelper. getInstance and getInstanceById both overwrite the identifier on the one
 * shared instance, so later calls act for whichever identifier was set last.
 */
package com.tencent.imsdk;

import android.content.Context;

import com.tencent.imsdk.core.IMContext;
import com.tencent.imsdk.core.IMUser;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.utils.PushReportHepler;

public class TIMManager {
    private static final String TAG = TIMManager.class.getSimpleName();
    /**
     * Selects the IMUser for every forwarded user call; empty after getInstance.
     */
    private String mIdentifier = "";

    /**
     * Holder class idiom: the instance is created when MgrHolder is first loaded, which happens on
     * the first getInstance or getInstanceById call.
     */
    private static class MgrHolder {
        public static TIMManager instance = new TIMManager();
    }
    private TIMManager() {}

    protected void setIdentifier(String identifier) {
       mIdentifier = identifier;
    }

    /**
     * 获取TIMManager单例对象
     *
     * @return TIMManager单例对象
     */
    public static TIMManager getInstance() {
        // Passes an empty identifier, so later calls ask IMContext.getUser for the empty string.
        return getInstanceById("");
    }

    /**
     * 获取独立的账号的消息管理类
     * @return 独立的账号的消息管理类
     */
    public static TIMManager getInstanceById(String identifier) {
        MgrHolder.instance.setIdentifier(identifier);
        return MgrHolder.instance;
    }

    /**
     * 初始化TIMManager
     * @param context      应用的上下文，一般为对应应用的ApplicationContext
     * @param sdkConfig    TIMManager初始化参数，详见{@link TIMSdkConfig}
     * @return 成功返回true, 失败返回false
     */
    public boolean init(Context context, TIMSdkConfig sdkConfig) {
        // Unlike the user calls below, init does not pass mIdentifier.
        return IMContext.getInstance().init(context, sdkConfig);
    }


    /**
     * 登录方法
     * @param identifier 用户id
     * @param usersig    用户身份凭证
     * @param config     用户配置信息，详见{@link TIMUserConfig}
     * @param callBack   登录回调
     */
    public void login(final String identifier, final String usersig, final TIMUserConfig config, final TIMCallBack callBack) {
        // The identifier argument is the account to log in, while mIdentifier only chooses which
        // IMUser object handles the login; the two may differ.
        IMContext.getInstance().getUser(mIdentifier).login(identifier, usersig, config, callBack);
    }


    /**
     * 登出方法
     * @param callBack   登出回调
     */
    public void logout(final TIMCallBack callBack) {
        QLog.i(TAG, "Logout|0-CallByUser");
        IMContext.getInstance().getUser(mIdentifier).logout(callBack);
    }

    /**
     * 添加消息监听器
     * @param listener   消息回调
     */
    public void addMessageListener(TIMMessageListener listener) {
        IMContext.getInstance().getUser(mIdentifier).addMessageListener(listener);
    }

    /**
     * 移除消息监听器
     * @param listener   消息回调
     */
    public void removeMessageListener(TIMMessageListener listener) {
        IMContext.getInstance().getUser(mIdentifier).removeMessageListener(listener);
    }

    /**
     * 设置推送监听器
     * @param listener   推送回调
     */
    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        IMContext.getInstance().getUser(mIdentifier).setOfflinePushListener(listener);
    }

    /**
     * 获取与服务器的时间差
     * @return 与服务器的时间差
     */
    public long getServerTimeDiff() {
        // Read from NetworkHelper directly; it does not depend on mIdentifier.
        return NetworkHelper.getServerTimeDiff();
    }

    /**
     * 获取当前登录用户的identifier
     **/
    public String getLoginUser() {
       return IMContext.getInstance().getUser(mIdentifier).getLoginUser();
    }

    /**
     * 获取会话，仅在已登录时设置会话类型和对端id
     * @param type       会话类型，详见{@link TIMConversationType}
     * @param peer       对端id
     */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        IMUser user = IMContext.getInstance().getUser(mIdentifier);
        // The conversation always carries the user's identifier, but type and peer are set only
        // when logged in, so before login the caller gets a conversation without them.
        TIMConversation conversation = new TIMConversation(user.getIdentifier());
        if (user.isLoggedIn()){
            conversation.setType(type);
            conversation.setPeer(peer);
        }
        return conversation;
    }

    /**
     * 设置环境
     * @param env 环境
     */
    public void setEnv(int env) {
        QLog.i(TAG, "setEnv " + env);
        // Changes the environment in NetworkHelper for all callers, whatever identifier is set.
        NetworkHelper.setEnv(env);
    }

    public int getEnv() {
        return NetworkHelper.getEnv();
    }

    /**
     * 设置推送token
     * @param token 推送token
     */
    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callBack) {
        IMContext.getInstance().getUser(mIdentifier).setOfflinePushToken(token, callBack);
    }

    /**
     * 上报推送事件
     * @param busiIdStr 业务ID字符串
     */
    public void reportPushEvent(String busiIdStr) {
        PushReportHepler.thirdpartyReport(busiIdStr);
    }

    /**
     * 获取 SDK 版本号
     * @return SDK 版本号字符串
     */
    public String getVersion() {
        return "LiteIM 1.3.1.141";
    }
}
