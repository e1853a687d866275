/*
 * Checks that an activity named wxapi.WXEntryActivity under the app's own package resolves to this
 * class, is exported so another app can start it, and finishes as soon as it is started.
 */
package com.tencent.qcloud.matchvideo.wxapi;

import static com.tencent.qcloud.matchvideo.Steps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatFindsItUnderItsNameAndItClosesAtOnce() {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // The class name is built from the package name at run time, so the manifest entry must
        // follow that exact pattern.
        Intent callback = new Intent().setClassName(app, app + ".wxapi.WXEntryActivity");
        ActivityInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0).activityInfo;
        assertEquals(WXEntryActivity.class.getName(), declared.name);
        assertTrue(declared.exported);
        assertTrue(start(WXEntryActivity.class, callback).isFinishing());
    }
}
