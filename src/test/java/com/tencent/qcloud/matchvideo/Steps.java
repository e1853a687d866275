package com.tencent.qcloud.matchvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.TCLoginActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.TCRegisterActivity;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.zixun.fragment.TCZixunFragment;

import org.xutils.common.Callback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** What tests do as a user would: start screens, follow the screens they open, wait for the server. */
public final class Steps {

    private Steps() {
    }

    /** Lets the main looper run (and its clock advance) until the condition holds, for up to 10 s. */
    public static void until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits until the app starts a screen, checks it is the expected one, and opens it. */
    public static <T extends Activity> T follow(Class<T> screen) {
        return start(screen, next(screen));
    }

    /** Waits until the app starts a screen and checks it is the expected one; returns its intent. */
    public static Intent next(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    public static void type(Activity screen, int editTextId, String text) {
        ((EditText) screen.findViewById(editTextId)).setText(text);
    }

    /** A mobile number nobody has registered yet. */
    public static String newPhone() {
        return "13" + ThreadLocalRandom.current().nextInt(100_000_000, 1_000_000_000);
    }

    /** The last SMS code the server sent to the phone for the event ("register", "resetpwd"). */
    public static String smsCode(String phone, String event) {
        JsonArray sent = JsonParser.parseString(backend("outbox?mobile=" + phone)).getAsJsonArray();
        String code = null;
        for (JsonElement sms : sent) {
            if (sms.getAsJsonObject().get("event").getAsString().equals(event)) {
                code = sms.getAsJsonObject().get("code").getAsString();
            }
        }
        assertNotNull("no " + event + " code sent to " + phone, code);
        return code;
    }

    /** A user registered and logged in through the app's screens. */
    public static final class User {
        public final String phone, password, id;

        User(String phone, String password, String id) {
            this.phone = phone;
            this.password = password;
            this.id = id;
        }
    }

    /**
     * Registers a new phone on TCRegisterActivity with the SMS code from the outbox, then logs in on
     * TCLoginActivity; returns once the login is stored and CHMainActivity's intent is taken (not opened).
     */
    public static User loginAsNewUser() {
        String phone = newPhone(), password = "pw" + phone.substring(5);
        TCRegisterActivity register = start(TCRegisterActivity.class);
        type(register, R.id.register_phone, phone);
        register.findViewById(R.id.fasongyazhengma).performClick();
        until(() -> !register.findViewById(R.id.fasongyazhengma).isEnabled());
        type(register, R.id.register_yazheng, smsCode(phone, "register"));
        type(register, R.id.register_password, password);
        register.findViewById(R.id.ischeck).performClick();
        register.findViewById(R.id.register_regiser).performClick();
        until(register::isFinishing);
        return logIn(new User(phone, password, null));
    }

    /** Logs the user in on TCLoginActivity; returns once CHMainActivity's intent is taken (not opened). */
    public static User logIn(User user) {
        TCLoginActivity login = start(TCLoginActivity.class);
        type(login, R.id.login_phone, user.phone);
        type(login, R.id.login_yazheng, user.password);
        login.findViewById(R.id.login_login).performClick();
        next(CHMainActivity.class);
        return new User(user.phone, user.password, SPUtil.getSharedStringData("userid", ""));
    }

    /** The main screen's 我的 tab, which holds the profile tab (userinfo.TCUserInfoFragment). */
    public static CHMainActivity profileTab() {
        CHMainActivity main = start(CHMainActivity.class);
        main.findViewById(R.id.btn_user).performClick();
        return main;
    }

    /** The main screen's 资讯 tab turned to a page (0 每日禅语, 1 法事资讯, 2 佛友动态); returns the page shown. */
    public static Fragment newsPage(int page) {
        CHMainActivity main = start(CHMainActivity.class);
        main.findViewById(R.id.btn_zixun).performClick();
        Fragment news = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TCZixunFragment).findFirst().get();
        ViewPager pager = news.getView().findViewById(R.id.pager);
        ((ViewGroup) ((ViewGroup) news.getView().findViewById(R.id.tabs)).getChildAt(0)).getChildAt(page).performClick();
        Fragment[] shown = new Fragment[1];
        until(() -> {
            for (Fragment p : news.getChildFragmentManager().getFragments()) {
                shown[0] = p.getUserVisibleHint() && p.getView() != null && pager.getCurrentItem() == page ? p : shown[0];
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** The logged-in user publishes videos 视频1 … 视频n, oldest first, through the app's own call. */
    public static void publishVideos(User user, int n) {
        for (int i = 1; i <= n; i++) {
            String title = "视频" + i;
            call(c -> HttpClien.PostVideo(user.id, "0", title, "http://matchvideo-server.example/static/" + title + ".png",
                    "", "http://matchvideo-server.example/static/" + title + ".mp4", c));
        }
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.isShown() && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root.isShown() && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }

    /** The texts of all the rows of a list, scrolling it to each row in turn. */
    public static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            int row = i;
            list.scrollToPosition(row);
            until(() -> list.findViewHolderForAdapterPosition(row) != null);
            texts.addAll(texts(list.findViewHolderForAdapterPosition(row).itemView));
        }
        return texts;
    }

    /** Makes one of the app's own HttpClien calls as the logged-in user and waits for the answer. */
    public static String call(Consumer<Callback.CommonCallback<String>> request) {
        String[] answer = new String[1];
        request.accept(new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                answer[0] = result;
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                answer[0] = ex.toString();
            }

            public void onCancelled(CancelledException cex) {
            }

            public void onFinished() {
            }
        });
        until(() -> answer[0] != null);
        return answer[0];
    }

    /** GETs a path of the backend replacement's operator view, e.g. "log" or "outbox?mobile=…". */
    public static String backend(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection)
                    new URL("http://matchvideo-server.example/__backend/" + path).openConnection();
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
