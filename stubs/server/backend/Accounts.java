// Stand-in for the app's servers: accounts, SMS codes, log-in tokens (api/sms, api/user/login, register,
// resetpwd, changemobile, app_third). Codes are random per phone and event and "sent" to an outbox that a
// run or a test reads (GET /__backend/outbox?mobile=…) and to the server's log.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Accounts {

    /** A registered user and the profile the other modules read and write. */
    public static final class User {
        public final int id;
        public String mobile, password, token, openid;
        public String nickname, avatar, bio = "", birthday = "", email = "", area = "", location = "";
        public int gender = 1, recId, level = 1;
        /** The balance, in coins. */
        public int coins;
        /** The coin value of received gifts already exchanged for coins (gift_to_jewel). */
        public int exchanged;

        User(int id) {
            this.id = id;
            nickname = "用户" + id;
            avatar = App.PICTURES + "avatar" + id + ".png";
        }
    }

    /** A route's code for the logged-in user of the request. */
    public interface UserHandler {
        Object handle(Backend.Request r, User me) throws Exception;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final List<JsonObject> outbox = new ArrayList<>();

    Accounts(App app) {
        Backend b = app.backend;
        b.route("/api/sms/send", r -> {
            String mobile = r.param("mobile", ""), event = r.param("event", "");
            if (!mobile.matches("1\\d{10}")) {
                return App.fail("手机号格式不正确");
            }
            sendCode(mobile, event);
            return App.ok(null, "验证码已发送");
        });
        b.route("/__backend/outbox", r -> {
            JsonArray list = new JsonArray();
            synchronized (outbox) {
                outbox.stream().filter(s -> s.get("mobile").getAsString().equals(r.param("mobile", ""))).forEach(list::add);
            }
            return list;
        });
        b.route("/api/user/register", r -> {
            String mobile = r.param("username", "");
            if (!takeCode(mobile, "register", r.param("captcha"))) {
                return App.fail("验证码错误");
            }
            if (byMobile(mobile) != null) {
                return App.fail("该手机号已注册");
            }
            create(mobile, r.param("password", ""));
            return App.ok(null, "注册成功");
        });
        b.route("/api/user/login", r -> {
            User u = byMobile(r.param("username", ""));
            if (u == null || !u.password.equals(r.param("password"))) {
                return App.fail("账号或密码错误");
            }
            return login(u);
        });
        b.route("/api/user/resetpwd", r -> {
            User u = byMobile(r.param("mobile", ""));
            if (!takeCode(r.param("mobile", ""), "resetpwd", r.param("captcha"))) {
                return App.fail("验证码错误");
            }
            if (u == null) {
                return App.fail("该手机号未注册");
            }
            u.password = r.param("newpassword", u.password);
            return App.ok(null, "密码已重置");
        });
        b.route("/api/user/changemobile", authed((r, u) -> {
            String mobile = r.param("mobile", "");
            if (!takeCode(mobile, "resetpwd", r.param("captcha"))) {
                return App.fail("验证码错误");
            }
            if (byMobile(mobile) != null) {
                return App.fail("该手机号已注册");
            }
            u.mobile = mobile;
            u.password = r.param("newpassword", u.password);
            return App.ok(null, "手机号已更换");
        }));
        b.route("/api/user/app_third", r -> {
            String openid = r.param("openid", "");
            if (openid.isEmpty()) {
                return App.fail("授权失败");
            }
            User u = users.values().stream().filter(x -> openid.equals(x.openid)).findFirst().orElse(null);
            if (u == null) {
                u = newUser();
                u.openid = openid;
                u.nickname = r.param("openname", u.nickname);
                u.avatar = r.param("avatar", u.avatar);
            }
            return login(u);
        });
    }

    /** The user of the request's token header, or null (see authed). */
    public User user(Backend.Request r) {
        return byToken(r.header("token"));
    }

    /** A route that answers App.expired() when the request's token names no user, else runs the handler. */
    public Backend.Handler authed(UserHandler handler) {
        return r -> {
            User me = user(r);
            return me == null ? App.expired() : handler.handle(r, me);
        };
    }

    /** The user a login token was issued to, or null. */
    public User byToken(String token) {
        return token == null ? null : users.values().stream().filter(u -> token.equals(u.token)).findFirst().orElse(null);
    }

    public User byId(int id) {
        return users.get(id);
    }

    public User byId(String id) {
        try {
            return byId(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public java.util.Collection<User> all() {
        return users.values();
    }

    /** A new account with a phone and password (registration, and the operator's seeded accounts). */
    public User create(String mobile, String password) {
        User u = newUser();
        u.mobile = mobile;
        u.password = password;
        return u;
    }

    private User newUser() {
        synchronized (users) {
            User u = new User(10001 + users.size());
            users.put(u.id, u);
            return u;
        }
    }

    User byMobile(String mobile) {
        return users.values().stream().filter(u -> mobile.equals(u.mobile)).findFirst().orElse(null);
    }

    /** Makes a random code for the phone and event and "sends" it: to the outbox and the log. */
    public void sendCode(String mobile, String event) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile + "/" + event, code);
        JsonObject sms = new JsonObject();
        sms.addProperty("mobile", mobile);
        sms.addProperty("event", event);
        sms.addProperty("code", code);
        synchronized (outbox) {
            outbox.add(sms);
        }
        System.out.println("[backend] SMS to " + mobile + " (" + event + "): " + code);
    }

    /** A code is good once, for the phone and event it was sent for. */
    public boolean takeCode(String mobile, String event, String code) {
        return code != null && !code.isEmpty() && codes.remove(mobile + "/" + event, code);
    }

    private JsonObject login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject info = new JsonObject();
        info.addProperty("id", String.valueOf(u.id));
        info.addProperty("token", u.token);
        info.addProperty("nickname", u.nickname);
        info.addProperty("avatar", u.avatar);
        JsonObject row = new JsonObject();
        row.add("userinfo", info);
        JsonArray data = new JsonArray();
        data.add(row);
        return App.ok(data, "登录成功");
    }
}
