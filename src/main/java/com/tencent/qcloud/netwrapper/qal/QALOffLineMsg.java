/*
 * Holds one offline message as a mutable bean: an identifier, a command name, a raw body and an
 * Android Context, each kept through plain accessors with no checks.
 */
package com.tencent.qcloud.netwrapper.qal;

import android.content.Context;

public class QALOffLineMsg {
    private String identifer = null;
    private String cmd = null;
    private byte[] msgBody = null;
    private Context context = null;

    public void setID(String id) {
        identifer = id;
    }

    public String getID() {
        return identifer;
    }

    public void setCmd(String name) {
        cmd = name;
    }

    public String getCmd() {
        return cmd;
    }

    public void setBody(byte[] body) {
        // The array reference is stored as given, so later changes by the caller show through
        // getBody.
        msgBody = body;
    }

    public byte[] getBody() {
        return msgBody;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

}
