package com.tencent.qcloud.matchvideo;

import com.tencent.qcloud.matchvideo.utils.SPUtil;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app as tests run it (robolectric.properties). Robolectric makes a new application with empty
 * preferences for each test, but SPUtil keeps the preferences it first opened in a static field: each
 * test drops them, so no test sees an earlier test's login.
 */
public class TestTCApplication extends TCApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        try {
            Field cached = SPUtil.class.getDeclaredField("mSharedPreferences");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
