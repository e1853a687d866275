/*
 * One shared static map from key to AuthData: put skips null keys or values and replaces existing
 * entries, and get returns null when a key is absent.
 */
package com.tencent.qcloud.netcore.codec;

import java.util.HashMap;

public class AuthDataMap {
    private static HashMap<String, AuthData> map = new HashMap<>();

    public static AuthData get(String key) {
        return map.get(key);
    }

    public static void put(String key, AuthData value) {
        if (key == null || value == null) {
            return;
        }
        map.put(key, value);
    }

    public static void clear() {
        map.clear();
    }
}
