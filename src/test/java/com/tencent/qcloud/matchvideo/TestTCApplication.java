package com.tencent.qcloud.matchvideo;

import com.tencent.qcloud.matchvideo.utils.SPUtil;

import org.robolectric.TestLifecycleApplication;
import org.xutils.db.DbManagerImpl;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The app as tests run it (robolectric.properties). Robolectric makes a new application with empty
 * preferences for each test, but SPUtil keeps the preferences it first opened in a static field: each
 * test drops them, so no test sees an earlier test's login. xUtils likewise keeps its open databases
 * (the search history) in a static map: each test closes them, so the next opens its own.
 */
public class TestTCApplication extends TCApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        try {
            Field cached = SPUtil.class.getDeclaredField("mSharedPreferences");
            cached.setAccessible(true);
            cached.set(null, null);
            Field dbs = DbManagerImpl.class.getDeclaredField("DAO_MAP");
            dbs.setAccessible(true);
            for (Object db : ((Map<?, ?>) dbs.get(null)).values().toArray()) {
                ((DbManagerImpl) db).close();
            }
        } catch (ReflectiveOperationException | IOException e) {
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
