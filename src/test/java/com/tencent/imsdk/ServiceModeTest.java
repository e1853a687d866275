package com.tencent.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.tencent.qcloud.netwrapper.remote.QalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's network side run in QalService. A sandbox of its own (the extra instrumented
 * package only sets it apart), so that the singletons start in service mode there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.qcloud.netwrapper.remote")
public class ServiceModeTest {

    @Test
    public void usersLogInAndTalkThroughTheBoundService() {
        Application app = RuntimeEnvironment.getApplication();
        // The host runs the service and hands its binder to the library's bind.
        Intent intent = new Intent(app, QalService.class);
        QalService service = Robolectric.buildService(QalService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QalService.class),
                service.onBind(intent));

        TIMSdkConfig config = new TIMSdkConfig(ImTestSupport.SDK_APP_ID).setAccoutType("792")
                .setLogLevel(TIMLogLevel.OFF).enableServiceMode(true);
        assertTrue(TIMManager.getInstance().init(app, config));
        assertEquals(QalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The binding completes on the main looper; sends before it are dropped.
        shadowOf(Looper.getMainLooper()).idle();

        ImTestSupport.login("svc_a", new TIMUserConfig());
        ImTestSupport.login("svc_b", new TIMUserConfig());
        final List<TIMMessage> received = new CopyOnWriteArrayList<>();
        TIMManager.getInstanceById("svc_b").addMessageListener(msgs -> {
            received.addAll(msgs);
            return false;
        });

        ImTestSupport.send("svc_a", "svc_b", ImTestSupport.text("through the service")).awaitSuccess("send");
        ImTestSupport.await("message at b", 10000, () -> !received.isEmpty());
        assertEquals("svc_a", received.get(0).getSender());
        assertEquals("through the service", ((TIMTextElem) received.get(0).getElement(0)).getText());
        ImTestSupport.logout("svc_a");
        assertEquals("", TIMManager.getInstanceById("svc_a").getLoginUser());
    }
}
