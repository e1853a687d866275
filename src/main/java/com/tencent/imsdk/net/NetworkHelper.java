/*
 * Connects the IM layer to QALSDKManager: it registers connection, user status and push listeners,
 * starts the manager, and wraps requests, login and logout so results come back as TIM callbacks.
 * Connection events go to the SDK config's listener. A forced offline logs the user out and
 * notifies that user's status listener on the main thread, a re-registration queues a message
 * sync, and pushed payloads are queued on the message processor as raw data. Error codes are
 * converted through BaseConstants, and some converted codes trigger a logout or a
 * signature-expired notice; the request timeout is shared state set by setReqTimeout and read by
 * each sendSSOMsg.
 */
package com.tencent.imsdk.net;

import android.content.Context;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.core.BaseConstants;
import com.tencent.imsdk.core.IMContext;
import com.tencent.imsdk.core.IMErrInfo;
import com.tencent.imsdk.core.IMFunc;
import com.tencent.imsdk.core.IMMsgProcessor;
import com.tencent.imsdk.core.IMOfflineMsgParser;
import com.tencent.imsdk.core.IMRawData;
import com.tencent.imsdk.core.IMUser;
import com.tencent.imsdk.log.QLog;
import com.tencent.qcloud.netwrapper.qal.QALCallBack;
import com.tencent.qcloud.netwrapper.qal.QALConnListener;
import com.tencent.qcloud.netwrapper.qal.QALOffLineMsg;
import com.tencent.qcloud.netwrapper.qal.QALOfflinePushListener;
import com.tencent.qcloud.netwrapper.qal.QALPushListener;
import com.tencent.qcloud.netwrapper.qal.QALSDKManager;
import com.tencent.qcloud.netwrapper.qal.QALUserStatusListener;
import com.tencent.qcloud.netwrapper.qal.QALValueCallBack;

public class NetworkHelper {
    private static final String TAG = NetworkHelper.class.getSimpleName();
    
    /**
     * Default request timeout in milliseconds, used by the four-argument sendSSOMsg and whenever a
     * caller passes a timeout of zero or less.
     */
    private static long mTimeout = 30 * 1000;//request超时

    /**
     * Logs only the payload length, e.g. "12 bytes", or "null" for a missing array.
     */
    private static String payloadSize(byte[] data) {
        return data == null ? "null" : data.length + " bytes";
    }

    

	public static void init(Context context, TIMSdkConfig config){ 
        // The listeners are registered before QALSDKManager.init is called further down.
        QALSDKManager.getInstance().setConnectionListener(new QALConnListener() {
    		@Override
    		public void onConnected(){ 
                // The SDK config is read when the event arrives, so the listener in place at that
                // moment is notified; with no config or no listener only the log line is written.
                TIMSdkConfig sdkConfig = IMContext.getInstance().getSdkConfig();
                if (sdkConfig != null && sdkConfig.getConnectionListener() != null) {
                    sdkConfig.getConnectionListener().onConnected();
                }
    			QLog.i(TAG, "onConnected");
    		}

    		@Override
    		public void onDisconnected(int code, String desc) { 
                TIMSdkConfig sdkConfig = IMContext.getInstance().getSdkConfig();
                if (sdkConfig != null && sdkConfig.getConnectionListener() != null) {
                    sdkConfig.getConnectionListener().onDisconnected(code, desc);
                }
    			QLog.e(TAG, "onDisconnected, code:" + code+"|desc:"+desc );
    		}
            
			@Override
			public void onWifiNeedAuth(String wifiName) {
				QLog.i(TAG, "onWifiNeedAuth, desc: " + wifiName);
			}
        }); 
        
        QALSDKManager.getInstance().setUserStatusListener(new QALUserStatusListener() {
             
            @Override
            public void onForceOffline(String identifier) {
            	QLog.i(TAG, "ForceOffline|1-Recv|Succ|recv forceoffline id: "+identifier);
        		// The user is looked up by the identifier the event carries; nothing happens
        		// beyond the log line unless that user has a user config.
        		IMUser user = IMContext.getInstance().getUser(identifier);

        		if ((user.getUserConfig()) != null) {
                    // Logout runs before the listener is notified, so the callback sees the user
                    // already logged out; the null argument means no completion callback.
                    user.logout(null);
                    QLog.i(TAG,"ForceOffline|2-Logout|Succ");
        			final TIMUserStatusListener listener = user.getUserConfig().getUserStatusListener();
        			if (listener != null) {
        				// Posted to the main thread, so onForceOffline runs there rather than on
        				// the thread delivering the event.
        				IMContext.getInstance().runOnMainThread(new Runnable() {

        					@Override
        					public void run() {
                                listener.onForceOffline();
                                QLog.e(TAG,"ForceOffline|3-Callback|Succ");
        					}

        				});
        			} else {
                        QLog.e(TAG,"ForceOffline|3-Callback|Fail|no listener found");
        			}
        		}
            }  
    
            @Override
            public void onRegisterSucc(String identifier) {
                QLog.e(TAG, "reconnected...register success id:" + identifier);
                // A user who is no longer logged in gets no sync after re-registration.
                if(!IMContext.getInstance().getUser(identifier).isLoggedIn()){ //退出了
                    return;
                }
    
                //触发同步消息
                IMMsgProcessor.SyncMsgInfo syncinfo = new IMMsgProcessor.SyncMsgInfo(identifier, false);
                // Queues a sync request for this identifier, which the message processor handles
                // later.
                IMContext.getInstance().getMsgProcessor().offerSyncMsgInfo(syncinfo);
            }
            

            @Override
            public void onRegisterFail(String identifier, int errorCode, String errorDesc) {
                QLog.e(TAG, "reconnected...onRegisterFail error" + errorCode + "|" + errorDesc + "/" + identifier);
            }
        }); 
    
        QALSDKManager.getInstance().addPushListener("im_open_push.msg_push", new QALPushListener() {
            
            @Override
            public void onError(String identifier, int errorCode, String errorDesc) { 
                QLog.e(TAG, "recv push cmd im_open_push.msg_push error, id: " +identifier +"|code:"+errorCode+"|desc: "+errorDesc);
            }
            
            @Override
            public void onSuccess(String identifier, byte[] reqData) { 
                QLog.d(TAG, "cmd:im_open_push.msg_push|req:"+payloadSize(reqData));
                // When no message processor exists yet, the pushed payload is dropped after
                // logging.
                if(IMContext.getInstance().getMsgProcessor() != null){
                	IMContext.getInstance().getMsgProcessor().offerRawData(new IMRawData(identifier, reqData));
                }
            }
        }); 
        
        // App id, service flag and log path come from the config; the output level is then set
        // from the config's log level converted to QAL's integer scale.
        QALSDKManager.getInstance().init(context, config.getSdkAppId(), config.isServiceEnabled(), config.getLogPath()); 
        QALSDKManager.getInstance().setOutputLogLevel(config.getLogLevel().convert().getIntLevel());  
    }

	public static void sendSSOMsg(final String identifier,final String serviceCmd, final byte[] reqData, final TIMValueCallBack<byte[]> cb){
		NetworkHelper.sendSSOMsg(identifier, serviceCmd, reqData, mTimeout, cb);
	}
	
	public static void sendSSOMsg(final String identifier,final String serviceCmd, final byte[] reqData, final long timeout, final TIMValueCallBack<byte[]> cb){
        
        QLog.d(TAG, "request, id: "+identifier +"|cmd: "+serviceCmd+"|req: "+payloadSize(reqData));
        // A timeout of zero or less falls back to mTimeout; e.g. timeout 0 with the default gives
        // 30000 ms.
        long realTimeout = timeout <= 0 ? mTimeout : timeout;
    	// With no TIM callback a null QAL callback is passed, so the request's result is not
    	// delivered anywhere here.
    	QALValueCallBack callBack = cb == null ? null : new QALValueCallBack() {
    		
    		@Override
    		public void onError(int errorCode, String errorDesc) { 
                IMErrInfo errInfo = new IMErrInfo(errorCode, errorDesc);
                // Converts the code in errInfo; only the converted code decides the
                // signature-expired path.
                BaseConstants.covertErrorCode(errInfo);
				if(errInfo.getCode() == 6206){
	        		TIMUserConfig userConfig = IMContext.getInstance().getUser(identifier).getUserConfig();
	        		if (userConfig != null) { 
	        			final TIMUserStatusListener listener = userConfig.getUserStatusListener();
	        			if (listener != null) { 
	                        // Called directly on the thread delivering the error, unlike
	                        // onForceOffline, which posts its callback to the main thread.
	                        listener.onUserSigExpired();
	        			} 
	        		} 
	
				}
				// The caller gets QAL's unconverted errorCode and errorDesc, not the values in
				// errInfo.
				cb.onError(errorCode, errorDesc);
    		}

    		@Override
    		public void onSuccess(byte[] data) { 
                QLog.d(TAG, "request, id: "+identifier +"|cmd: "+serviceCmd+"|rsp: "+payloadSize(data));
    		    cb.onSuccess(data);
    		}
        };    	
    	
    	QALSDKManager.getInstance().sendMsg(identifier, serviceCmd, reqData, realTimeout, callBack); 
	}
	
	
    public static void bindID(final String identifier,String userSig,final TIMCallBack cb){ 

    	QALCallBack callBack = new QALCallBack() {
    	    
    	    @Override
    	    public void onError(int errorCode, String errorDesc) {
                IMErrInfo errInfo = new IMErrInfo(errorCode, errorDesc);
                BaseConstants.covertErrorCode(errInfo);
                // When the converted code is 6208, the user is logged out before the error is
                // passed on.
                if(errInfo.getCode() == 6208) {
                    IMContext.getInstance().getUser(identifier).logout(null);
                }
        		QLog.e(TAG, "Login|3-Online|Fail|bindID failed, code: "+errInfo.getCode()+", desc: "+errInfo.getMsg());
    	        // Unlike sendSSOMsg, the caller here receives the converted code and message.
    	        cb.onError(errInfo.getCode(), errInfo.getMsg());
    	    }
    	    
    	    @Override
    	    public void onSuccess() {
    	       QLog.e(TAG, "Login|3-Online|Succ|bindID succ");

    	       // A login status of 0 at this point turns QAL's success into error 6023 for the
    	       // caller, with the message shown, and onSuccess is not called.
    	       if(IMContext.getInstance().getUser(identifier).getLoginStatus() == 0){
                   cb.onError(6023, "logout explicitly or kicked off by other device");
                   return;
    	       }
    	       
               QLog.i(TAG, "login succ. senderId: " + identifier + " tinyid: " + NetworkHelper.getTinyid(identifier) + " env: " + NetworkHelper.getEnv());
    	       cb.onSuccess();
     	    }
    	};
    	
    	QALSDKManager.getInstance().login(identifier, userSig, callBack);
        
    } 
    
    public static void unbindID(final String identifier,final TIMCallBack callback){
        
        // Both callbacks allow a null callback, and error codes are passed on unconverted.
        QALSDKManager.getInstance().unBindID(identifier, new QALCallBack() {
            
            @Override
            public void onSuccess() {
                if(callback != null)
                    callback.onSuccess();
            }
            
            @Override
            public void onError(int errorCode, String errorDesc) {
                if(callback != null)
                    callback.onError(errorCode, errorDesc);
            }
        });
        
    }
   
    public static int getEnv(){
    	return QALSDKManager.getInstance().getServerEnv();
    }
    
    public static void setEnv(int env) {
      QALSDKManager.getInstance().setEnv(env);
    }
    
    public static long getTinyid(String identifier){
    	return QALSDKManager.getInstance().getTinyId(identifier);
    }
    
    public static byte[] getA2(String identifier){
    	return QALSDKManager.getInstance().getA2(identifier);
    }
    
    public static int getBid(){
        return QALSDKManager.getInstance().getQalAppId();
    }
    
    /**
     * 获取Server时间差 单位秒
     * @return 与server的时间差 单位秒
     */
    public static long getServerTimeDiff(){
    	// The value is in seconds, as received from QALSDKManager.
    	return QALSDKManager.getInstance().getServetTimeSecondInterv();
    }
    
    /**
     * 设置Request的超时时间 
     * @param timeout 单位是毫秒 
     */
    public static void setReqTimeout(long timeout){
    	// Negative values are ignored. Zero is stored, and sendSSOMsg then falls back to this
    	// stored 0, so 0 is passed on as realTimeout.
    	if (timeout < 0) {
			return;
		}
    	mTimeout = timeout;
    }
    
    
    public static void setOfflinePushListener(final TIMOfflinePushListener listener){
    	// Offline messages are parsed from their id, context and body by IMOfflineMsgParser.
    	final QALOfflinePushListener listenerQAL = new QALOfflinePushListener(){

			@Override
			public void onPushMsg(QALOffLineMsg offlineMsg) {
				QLog.d(TAG, "recv offline push");
	        	IMOfflineMsgParser.parseOfflineMsg(offlineMsg.getID(), offlineMsg.getContext(), offlineMsg.getBody());
			}
    		
    	};
    	// Registered under the same command name as the online push listener in init.
    	QALSDKManager.getInstance().setOffLinePushListener("im_open_push.msg_push", listenerQAL);
    }
}
