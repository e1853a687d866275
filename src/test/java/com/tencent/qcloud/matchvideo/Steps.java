package com.tencent.qcloud.matchvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.matchvideo.base.MyFrPagerAdapter;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.MoneyActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.TCLoginActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.TCRegisterActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.zixun.fragment.TCZixunFragment;

import org.xutils.common.Callback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

/** What tests do as a user would: start screens, follow the screens they open, wait for the server. */
public final class Steps {

    private Steps() {
    }

    /** Lets the main looper run (and its clock advance) until the condition holds, for up to 30 s (a slow machine). */
    public static void until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean(); ) {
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

    /** Lets the main looper run for a second more, for answers still on their way (e.g. to a screen just left). */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
    }

    /**
     * Does the step with the servers out of reach (as {@link #offline(String...)}, for the schemes given,
     * all when none) and waits until the condition holds; then back online.
     */
    public static void offline(Runnable step, BooleanSupplier condition, String... schemes) {
        offline(schemes);
        try {
            step.run();
            until(condition);
        } finally {
            online();
        }
    }

    /** Whether a shown view in the root has the text (a spinner's "正在刷新...", a footer's "正在加载..."). */
    public static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(View::isShown);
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

    /** The shown view with the id: tabs hide (not remove) their views, so several may carry the same id. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shown(Activity screen, int id) {
        return (T) shown(screen.getWindow().getDecorView(), id);
    }

    /** Waits until a view with the id is shown (a list with an empty view hides until it has rows) and returns it. */
    public static <T extends View> T whenShown(Activity screen, int id) {
        until(() -> shown(screen, id) != null);
        return shown(screen, id);
    }

    private static View shown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void type(Activity screen, int editTextId, String text) {
        ((EditText) screen.findViewById(editTextId)).setText(text);
    }

    /** Picks the first province, city and district in the address picker that the view opens. */
    public static void pickAddress(Activity screen, int addressView) {
        screen.findViewById(addressView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a view shows: the texts of its TextViews in order, separated by spaces. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = texts(((ViewGroup) view).getChildAt(i));
            all.append(all.length() > 0 && !t.isEmpty() ? " " : "").append(t);
        }
        return all.toString();
    }

    /** The text of the TextView with the id. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the view showing the text (a button without an id). */
    public static void tapText(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    /** What each row of a list or grid shows: the texts of its visible TextViews, joined by spaces. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(shownTexts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String shownTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return " " + ((TextView) view).getText();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    /** Taps the row of a list or grid whose texts contain the text. */
    public static void tapRow(AdapterView<?> list, String text) {
        tapRow(list, text, 0);
    }

    /** Taps the view `viewId` in the row whose texts contain the text (0: the row itself). */
    public static void tapRow(AdapterView<?> list, String text, int viewId) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                View row = list.getAdapter().getView(i, null, list);
                if (viewId == 0) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                } else {
                    row.findViewById(viewId).performClick();
                }
                return;
            }
        }
        fail("no row shows " + text + ": " + rows);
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

    /** A registered, logged-in user (token: their login token). */
    public static final class User {
        public final String phone, password, id, token;

        User(String phone, String password, String id, String token) {
            this.phone = phone;
            this.password = password;
            this.id = id;
            this.token = token;
        }
    }

    /**
     * Registers a new phone on TCRegisterActivity with the SMS code from the outbox, then logs in on
     * TCLoginActivity; returns once the login is stored and CHMainActivity's intent is taken (not opened).
     */
    public static User loginAsNewUser() {
        String phone = newPhone(), password = "pw" + phone.substring(5);
        TCRegisterActivity register = start(TCRegisterActivity.class);
        fillCodeForm(register, phone, "register", password);
        register.findViewById(R.id.ischeck).performClick();
        register.findViewById(R.id.register_regiser).performClick();
        until(register::isFinishing);
        return login(phone, password);
    }

    /**
     * Fills a form that asks an SMS code (registering, resetting the password, changing the phone): types the
     * phone, asks the code, waits until the button is disabled, types the code sent for the event and the password.
     */
    public static void fillCodeForm(Activity form, String phone, String event, String password) {
        type(form, R.id.register_phone, phone);
        form.findViewById(R.id.fasongyazhengma).performClick();
        until(() -> !form.findViewById(R.id.fasongyazhengma).isEnabled());
        type(form, R.id.register_yazheng, smsCode(phone, event));
        type(form, R.id.register_password, password);
    }

    /** Logs in on TCLoginActivity; returns once the login is stored and CHMainActivity's intent is taken. */
    public static User login(String phone, String password) {
        TCLoginActivity login = start(TCLoginActivity.class);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_yazheng, password);
        login.findViewById(R.id.login_login).performClick();
        next(CHMainActivity.class);
        return new User(phone, password, SPUtil.getSharedStringData("userid", ""), SPUtil.getSharedStringData("token", ""));
    }

    /** Another user, registered and logged in through the server's API as the app does (not on this device). */
    public static User apiUser() {
        String phone = newPhone(), password = "pw" + phone.substring(5);
        User none = new User(phone, password, "", "");
        api(none, "api/sms/send", "mobile", phone, "event", "register");
        api(none, "api/user/register", "username", phone, "captcha", smsCode(phone, "register"), "password", password);
        JsonObject info = api(none, "api/user/login", "username", phone, "password", password).getAsJsonArray()
                .get(0).getAsJsonObject().getAsJsonObject("userinfo");
        return new User(phone, password, info.get("id").getAsString(), info.get("token").getAsString());
    }

    /**
     * Calls the main API as the app does for the user (POST, JSON body of the key/value pairs, token
     * header) and checks the answer succeeded; returns its data. For what the test's other users do
     * in screens of other issues (publishing, paying, sending gifts).
     */
    public static JsonElement api(User user, String path, Object... params) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < params.length; i += 2) {
            body.addProperty((String) params[i], String.valueOf(params[i + 1]));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://matchvideo-server.example/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("token", user.token);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                assertEquals(answer.toString(), 0, answer.get("code").getAsInt());
                return answer.get("data");
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The user publishes a video (in a match, or none for 0) and returns its id. */
    public static String publish(User user, String title, int match) {
        api(user, "api/video/push_video", "userid", user.id, "matchid", match, "title", title,
                "frontcover", "http://matchvideo-server.example/static/c.png", "location", "",
                "play_url", "http://matchvideo-server.example/static/v.mp4");
        return api(user, "api/video/get_user_video?userid=" + user.id).getAsJsonObject().getAsJsonArray("list")
                .get(0).getAsJsonObject().get("file_id").getAsString();
    }

    /**
     * The user buys coins enough for `count` of the catalogue's gift, in 10-coin packages (the test plays the
     * payment provider), and sends them to the video.
     */
    public static void sendGifts(User from, String video, int gift, int count) {
        int price = 0;
        for (JsonElement g : api(from, "api/video/get_gift_list").getAsJsonArray()) {
            price = g.getAsJsonObject().get("id").getAsInt() == gift ? g.getAsJsonObject().get("price").getAsInt() : price;
        }
        // the packages of 10 coins for 1 and of 980 coins for 98
        int need = price * count, coin = need <= 10 ? 10 : 980;
        for (int coins = 0; coins < need; coins += coin) {
            String order = api(from, "api/finance/create_wechat_orderid", "coin", coin, "total_fee", coin / 10)
                    .getAsJsonObject().get("orderid").getAsString();
            api(from, "api/finance/notify?out_trade_no=" + order);
        }
        api(from, "api/video/send_gift", "videoid", video, "giftid", gift, "giftNums", count);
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

    /** What all the rows of a list show, a row a line (empty for a row not laid out), scrolling to each in turn. */
    public static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            rows.append(row == null ? "" : texts(row.itemView)).append('\n');
        }
        return rows.toString();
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

    /** Taps a tab's button on the main screen and returns the view of the tab's fragment. */
    public static View tab(CHMainActivity main, int button, Class<? extends Fragment> fragment) {
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + fragment.getSimpleName() + " on the main screen");
    }

    /** Taps tab i of a tabbed pager (R.id.tabs over R.id.pager) in the view and returns the tab's page once it has its view. */
    public static View pagerTab(View host, int i) {
        ((ViewGroup) ((ViewGroup) host.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i).performClick();
        Fragment page = ((MyFrPagerAdapter) ((ViewPager) host.findViewById(R.id.pager)).getAdapter()).getItem(i);
        until(() -> page.getView() != null);
        return page.getView();
    }

    /**
     * Opens the player on a video of an operator (with the match its server info names), taps its gift
     * button and returns the gift dialog once the gifts show.
     */
    public static Dialog openGifts(String videoId, String pusherId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodPlayerActivity.class)
                .putExtra("file_id", videoId).putExtra("pusher_id", pusherId)
                .putExtra("play_url", "http://matchvideo-server.example/static/video" + videoId + ".mp4");
        VodPlayerActivity player = start(VodPlayerActivity.class, intent);
        until(() -> player.findViewById(R.id.video_match).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.player_gift).performClick();
        until(() -> player.getSupportFragmentManager().findFragmentByTag("gift") != null);
        Dialog gifts = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("gift")).getDialog();
        RecyclerView list = gifts.findViewById(R.id.giftlist);
        until(() -> list.getAdapter().getItemCount() == 4);
        return gifts;
    }

    /** Sends the gift at the position of an open gift dialog's grid. */
    public static void sendGift(Dialog gifts, int position) {
        RecyclerView list = gifts.findViewById(R.id.giftlist);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        gifts.findViewById(R.id.sendgift).performClick();
    }

    /**
     * Recharges the logged-in user on MoneyActivity with the coin package at the grid position, paid with
     * Alipay: the Alipay stand-in is set to paid, the test playing the payment provider tells the server the
     * order is paid. Returns the screen once its balance has reloaded.
     */
    public static MoneyActivity recharge(int position) {
        MoneyActivity money = start(MoneyActivity.class);
        GridView shop = money.findViewById(R.id.money_shop);
        TextView balance = money.findViewById(R.id.money_diamonds);
        until(() -> shop.getChildCount() > position);
        String before = balance.getText().toString();
        shop.performItemClick(shop.getChildAt(position), position, position);
        money.findViewById(R.id.money_alipay).performClick();
        Function<String, Map<String, String>> unpaid = PayTask.answer;
        PayTask.answer = order -> {
            String biz = URLDecoder.decode(order.replaceAll(".*biz_content=([^&]*).*", "$1"), StandardCharsets.UTF_8);
            get("http://matchvideo-server.example/api/finance/notify?out_trade_no="
                    + JsonParser.parseString(biz).getAsJsonObject().get("out_trade_no").getAsString());
            return Collections.singletonMap("resultStatus", "9000");
        };
        try {
            money.findViewById(R.id.money_pay).performClick();
            until(() -> !balance.getText().toString().equals(before));
        } finally {
            PayTask.answer = unpaid;
        }
        return money;
    }

    /** A user's orders (recharges and donations) as the operator sees them, newest first. */
    public static JsonArray orders(User user) {
        return JsonParser.parseString(backend("orders?user=" + user.id)).getAsJsonArray();
    }

    /** A new user with a video and four new givers who sent it rockets worth 400, 300, 200 and 100 coins. */
    public static final class Gifts {
        public final User receiver;
        public final List<User> givers = new ArrayList<>();

        Gifts(User receiver) {
            this.receiver = receiver;
        }
    }

    private static Gifts gifts;

    /**
     * The gifts of {@link Gifts}, made once per run; the last giver's avatar is a picture the server
     * doesn't have. Leaves the last giver logged in.
     */
    public static Gifts gifts() {
        if (gifts == null) {
            Gifts made = new Gifts(loginAsNewUser());
            String video = publish(made.receiver, "礼物视频" + made.receiver.id, 0);
            for (int rockets = 4; rockets >= 1; rockets--) {
                User giver = loginAsNewUser();
                made.givers.add(giver);
                sendGifts(giver, video, 4, rockets);
            }
            User last = made.givers.get(3);
            api(last, "api/user/profile", "nickname", "用户" + last.id, "avatar", "http://matchvideo-server.example/none/" + last.id + ".png");
            gifts = made;
        }
        return gifts;
    }

    /**
     * The rows a ranking list (item_paihang) shows, as "place name amount"; checks that rows 1–3 have
     * their colours and later rows are plain, without the top-three badge.
     */
    public static List<String> rankRows(RecyclerView list) {
        int[] colours = {R.color.pai_first, R.color.pai_second, R.color.pai_three, R.color.pai_qita};
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals(list.getContext().getColor(colours[Math.min(i, 3)]), ((ColorDrawable) row.getBackground()).getColor());
            assertEquals(i < 3, row.findViewById(R.id.paihang_bg).getVisibility() == View.VISIBLE);
            rows.add(texts(row));
        }
        return rows;
    }

    /** How often the backend's request log matches the pattern (a regular expression). */
    public static int requests(String pattern) {
        return backend("log").split(pattern, -1).length - 1;
    }

    /** A user's record as the operator sees it. */
    public static JsonObject userinfo(User user) {
        return JsonParser.parseString(backend("userinfo?userid=" + user.id)).getAsJsonObject();
    }

    /** GETs a path of the backend replacement's operator view, e.g. "log" or "outbox?mobile=…". */
    public static String backend(String path) {
        return get("http://matchvideo-server.example/__backend/" + path);
    }

    /** Whether a list's refresh layout still shows its refreshing header or its loading footer (its last view). */
    public static boolean spinning(SmartRefreshLayout layout) {
        return layout.getRefreshHeader().getVisibility() == View.VISIBLE
                || layout.getChildAt(layout.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    private static ProxySelector online;
    private static ServerSocket down;

    /**
     * Takes the device off the network for the schemes given, e.g. "http" (all when none): every connection
     * the app opens for them from now on goes to a local proxy that hangs up at once (a proxy that refused
     * them would make the JVM try the host itself), until {@link #online()}. Returns the URLs the app asks
     * for meanwhile, in order; each of them fails.
     */
    public static List<String> offline(String... schemes) {
        try {
            down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ServerSocket hangUp = down;
        new Thread(() -> {
            while (!hangUp.isClosed()) {
                try {
                    hangUp.accept().close();
                } catch (IOException closed) {
                    // back online
                }
            }
        }).start();
        Proxy dead = new Proxy(Proxy.Type.HTTP, hangUp.getLocalSocketAddress());
        List<String> asked = new CopyOnWriteArrayList<>();
        ProxySelector up = online = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (schemes.length > 0 && !Arrays.asList(schemes).contains(uri.getScheme())) {
                    return up.select(uri);
                }
                asked.add(uri.toString());
                return Collections.singletonList(dead);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                up.connectFailed(uri, address, e);
            }
        });
        return asked;
    }

    /** Back on the network after {@link #offline(String...)}. */
    public static void online() {
        ProxySelector.setDefault(online);
        try {
            down.close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** GETs a URL of any host the app reaches. */
    public static String get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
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
