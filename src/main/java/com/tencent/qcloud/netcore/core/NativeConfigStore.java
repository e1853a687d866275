package com.tencent.qcloud.netcore.core;

import com.tencent.qcloud.netcore.config.ConfigStoreImpl;

/**
 * The process's encrypted key/value store, kept in QALConfigStore.dat under the app's files.
 */
public class NativeConfigStore {
    private final ConfigStoreImpl store = new ConfigStoreImpl();

    NativeConfigStore(String rootPath) {
        store.setSaveRootPath(rootPath);
        store.loadConfig();
    }

    public String getConfig(String key) {
        return store.getConfig(key);
    }

    public void n_setConfig(String key, String value) {
        store.setConfig(key, value);
    }
}
