// Stand-in for the COS XML SDK (not served by any registry here): string helper.
package com.tencent.cos.xml.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
