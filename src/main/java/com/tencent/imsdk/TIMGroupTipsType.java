/*
 * Group tips kinds as int values read through getType: Invalid is 0, Join is 1 and Quit is 2.
 */
package com.tencent.imsdk;

/**
 * 群Tips类型
 */
public enum TIMGroupTipsType {
    Invalid(0),
    /** 有人加入群 */
    Join(1),
    /** 有人退出群 */
    Quit(2);

    private final int type;

    TIMGroupTipsType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
