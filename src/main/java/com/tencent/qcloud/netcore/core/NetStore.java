/*
 * Holds the one process-wide config store, created on the first init with the app's files
 * directory as its root; later inits keep the first store.
 */
package com.tencent.qcloud.netcore.core;

import android.content.Context;

public class NetStore {
    private static NativeConfigStore nativeConfigStore;

    static synchronized void init(Context context) {
        if (nativeConfigStore == null) {
            nativeConfigStore = new NativeConfigStore(context.getFilesDir().getPath());
        }
    }

    /**
     * null until the core has been initialised.
     */
    public static NativeConfigStore getNativeConfigStore() {
        return nativeConfigStore;
    }
}
