// Stand-in for the COS XML SDK (not served by any registry here): storage region names.
package com.tencent.cos.xml.common;

public enum Region {
    AP_Guangzhou_2("ap-guangzhou-2");

    private final String region;

    Region(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }
}
