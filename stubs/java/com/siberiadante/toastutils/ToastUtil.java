// Stand-in for SiberiaDante ToastUtils (not served by any registry here): short toasts through one reused Toast, so a new message replaces the shown one.
package com.siberiadante.toastutils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Context appContext;
    private static Toast toast;

    /** Must be called once, from the Application's onCreate. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        toast = null;
    }

    public static void showSingletonShort(String text) {
        if (appContext == null) throw new IllegalStateException("ToastUtil.init(Context) was not called");
        if (toast == null) {
            toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
