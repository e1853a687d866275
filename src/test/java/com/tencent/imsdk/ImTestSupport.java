package com.tencent.imsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the IM tests. The library is a process-wide singleton, so it is initialised
 * once per test JVM and every test logs in users of its own.
 */
public final class ImTestSupport {
    public static final int SDK_APP_ID = 1400000001;

    private ImTestSupport() {
    }

    public static void init(TIMConnListener connListener) {
        TIMSdkConfig config = new TIMSdkConfig(SDK_APP_ID).setAccoutType("792").setLogLevel(TIMLogLevel.OFF)
                .setConnectionListener(connListener);
        assertTrue(TIMManager.getInstance().init(RuntimeEnvironment.getApplication(), config));
    }

    /**
     * Idles the main looper, where the library delivers its callbacks, until cond holds.
     */
    public static void await(String what, long timeoutMs, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void login(String id, TIMUserConfig config) {
        Done result = new Done();
        TIMManager.getInstanceById(id).login(id, "sig-" + id, config, result);
        result.awaitSuccess("login of " + id);
    }

    public static void logout(String id) {
        Done result = new Done();
        TIMManager.getInstanceById(id).logout(result);
        result.awaitSuccess("logout of " + id);
    }

    /** A message of one text element. */
    public static TIMMessage text(String content) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(content);
        msg.addElement(elem);
        return msg;
    }

    /** Sends a C2C message from a logged-in user; returns the send's outcome, not yet awaited. */
    public static Result<TIMMessage> send(String from, String to, TIMMessage msg) {
        Result<TIMMessage> result = new Result<>();
        TIMManager.getInstanceById(from).getConversation(TIMConversationType.C2C, to).sendMessage(msg, result);
        return result;
    }

    /**
     * Calls a static method of the running IM server replacement, which lives outside the test
     * sandbox's class loader.
     */
    public static Object server(String method, Object... args) {
        try {
            Class<?> cls = Class.forName("imserver.ImServer", true, ClassLoader.getSystemClassLoader());
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new IllegalArgumentException("no server method " + method);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * TIMValueCallBack that records its outcome.
     */
    public static class Result<T> extends Outcome implements TIMValueCallBack<T> {
        public final AtomicReference<T> value = new AtomicReference<>();

        @Override
        public void onSuccess(T t) {
            value.set(t);
            done = true;
        }

        public T awaitSuccess(String what) {
            awaitOk(what);
            return value.get();
        }
    }

    /**
     * TIMCallBack that records its outcome.
     */
    public static class Done extends Outcome implements TIMCallBack {
        @Override
        public void onSuccess() {
            done = true;
        }

        public void awaitSuccess(String what) {
            awaitOk(what);
        }
    }

    public abstract static class Outcome {
        public volatile boolean done;
        public volatile int code;
        public volatile String desc;

        public void onError(int code, String desc) {
            this.code = code;
            this.desc = desc;
            done = true;
        }

        void awaitOk(String what) {
            ImTestSupport.await(what, 20000, () -> done);
            if (code != 0) {
                throw new AssertionError(what + " failed: " + code + " " + desc);
            }
        }

        public int awaitError(String what, long timeoutMs) {
            ImTestSupport.await(what, timeoutMs, () -> done);
            if (code == 0) {
                throw new AssertionError(what + " succeeded");
            }
            return code;
        }
    }
}
