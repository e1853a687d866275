package com.tencent.qcloud.matchvideo;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.siberiadante.toastutils.ToastUtil;

import org.xutils.x;

/**
 * The application: holds the instance that SPUtil, DHLOG and the screens reach through
 * getApplication(), and starts the libraries that need it.
 */
public class TCApplication extends Application {

    private static TCApplication instance;

    public static TCApplication getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        Fresco.initialize(this);
        ToastUtil.init(this);
    }
}
