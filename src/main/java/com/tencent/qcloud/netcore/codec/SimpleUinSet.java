package com.tencent.qcloud.netcore.codec;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Uins whose requests use the short head, once the server has seen their full head on this link.
 */
public class SimpleUinSet {
    private static final Set<String> uins = Collections.synchronizedSet(new HashSet<String>());

    public static void add(String uin) {
        uins.add(uin);
    }

    public static void remove(String uin) {
        uins.remove(uin);
    }

    public static boolean contains(String uin) {
        return uins.contains(uin);
    }

    public static void clear() {
        uins.clear();
    }
}
