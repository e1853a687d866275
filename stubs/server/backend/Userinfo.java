// Stand-in for the app's servers: the profile screens' hosts (server.example, service.example, live.app.example,
// one.app.example, app.example, api.example, api.videoapp.example, app-server.example, live.videoapp.example,
// www.video-app.example, live.video-app.example, admin.host.example, admin.video-site.example): profiles, follows,
// a user's and liked videos, anchor and real-name verification, the monk / lay profile, the about, rules and
// agreement pages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

final class Userinfo {

    private final App app;
    /** What users submitted, by user id: real-name photos, anchor binding, monk / lay profile. */
    private final Map<Integer, JsonObject> realName = new ConcurrentHashMap<>(), anchor = new ConcurrentHashMap<>(),
            profile = new ConcurrentHashMap<>();

    Userinfo(App app) {
        this.app = app;
        Backend b = app.backend;
        JsonObject pages = App.seed("userinfo").getAsJsonObject().getAsJsonObject("pages");
        b.route("/about", r -> page(pages.getAsJsonObject("about")));
        b.route("/convention", r -> page(pages.getAsJsonObject("convention")));
        b.route("/wap/post/user_xieyi.html", r -> page(pages.getAsJsonObject("agreement")));
        b.route("/wap/post/about", r -> page(pages.getAsJsonObject("agreement")));
        b.route("/wap/post/detail", r -> page(pages.getAsJsonObject("register_agreement")));
        b.route("/user_info", r -> {
            Accounts.User u = user(r.param("userid", ""));
            if (u == null) {
                return refuse("用户不存在");
            }
            JsonObject d = new JsonObject();
            d.addProperty("star_num", String.valueOf(app.data.following(u.id).size()));
            d.addProperty("fans_num", String.valueOf(app.data.fans(u.id).size()));
            return ok(d, "ok");
        });
        b.route("/user_info2", r -> {
            Accounts.User me = user(r.param("userid", "")), star = user(r.param("starid", ""));
            if (star == null) {
                return refuse("用户不存在");
            }
            JsonObject d = row(star);
            d.addProperty("star_num", String.valueOf(app.data.following(star.id).size()));
            d.addProperty("fans_num", String.valueOf(app.data.fans(star.id).size()));
            d.addProperty("fans_status", me != null && app.data.following(me.id).contains(star.id) ? 1 : 0);
            return ok(d, "ok");
        });
        b.route("/get_mystars", r -> users(r, u -> {
            List<Integer> ids = new java.util.ArrayList<>(app.data.following(u.id));
            java.util.Collections.reverse(ids);
            return ids;
        }));
        b.route("/get_myfans", r -> users(r, u -> app.data.fans(u.id).stream().sorted().collect(Collectors.toList())));
        b.route("/create_star", r -> {
            Accounts.User me = user(r.param("userid", "")), star = user(r.param("star_id", ""));
            if (me == null || star == null) {
                return refuse("用户不存在");
            }
            if (me == star) {
                return refuse("不能关注自己");
            }
            if (app.data.following(me.id).remove(star.id)) {
                return ok(null, "取关成功");
            }
            app.data.following(me.id).add(star.id);
            return ok(null, "关注成功");
        });
        b.route("/api/user/fans", r -> {
            Accounts.User me = app.accounts.byToken(r.param("token"));
            if (me == null) {
                return status("1", "请先登录", null);
            }
            Accounts.User star = user(r.param("start_id", ""));
            return star != null && app.data.following(me.id).remove(star.id)
                    ? status("0", "已取消关注", null) : status("1", "未关注该用户", null);
        });
        b.route("/get_my_view", r -> videos(r, u -> app.data.videos.stream().filter(v -> v.owner == u.id)));
        b.route("/get_zans_view", r -> videos(r, u -> app.data.videos.stream().filter(v -> v.likes.contains(u.id))));
        b.route("/phone_code", r -> {
            String phone = r.param("phone", "");
            if (!phone.matches("1\\d{10}")) {
                return refuse("手机号格式不正确");
            }
            app.accounts.sendCode(phone, "authentication");
            return ok(null, "验证码已发送");
        });
        // real-name verification sends its photos as multipart, the anchor binding a plain form
        b.route("/authentication", r -> String.valueOf(r.header("content-type")).startsWith("multipart/") ? verifyRealName(r) : bindAnchor(r));
        b.route("/api/user/complete", r -> {
            Accounts.User u = app.accounts.byToken(r.param("token"));
            if (u == null) {
                return status("1", "请先登录", null);
            }
            if (r.param("name", "").trim().isEmpty()) {
                return status("1", "请输入姓名", null);
            }
            if (!r.param("identity", "").matches("[12]")) {
                return status("1", "身份有误", null);
            }
            JsonObject p = new JsonObject();
            for (String k : new String[]{"identity", "name", "sex", "age", "city", "is_refuge", "teacher", "temple", "education", "description"}) {
                p.addProperty(k, r.param(k, ""));
            }
            profile.put(u.id, p);
            return status("0", "提交成功", null);
        });
        // the operator reviews what a user submitted for verification and their profile
        b.route("/__backend/userinfo", r -> {
            Accounts.User u = user(r.param("userid", ""));
            JsonObject o = new JsonObject();
            if (u != null) {
                o.add("realname", realName.get(u.id));
                o.add("anchor", anchor.get(u.id));
                o.add("profile", profile.get(u.id));
            }
            return o;
        });
    }

    /** The envelope of these hosts: code 200 with the data. */
    static JsonObject ok(Object data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", Backend.GSON.toJsonTree(data));
        }
        return o;
    }

    /** Their refusal is the main API's: code 1 with the reason. */
    static JsonObject refuse(String msg) {
        return App.fail(msg);
    }

    /**
     * The article / post hosts' envelope. Reads answer status "1" with data ("0": none); writes answer
     * status "0" when done and "1" when refused, as their callers read them.
     */
    static JsonObject status(String status, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", Backend.GSON.toJsonTree(data));
        }
        return o;
    }

    /** A refusal for the multipart uploads, whose callers tell only an HTTP error from a success. */
    static Backend.Response refused(JsonObject envelope) {
        return new Backend.Response(400, "application/json;charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    Accounts.User user(String id) {
        return app.accounts.byId(id);
    }

    /** A user as the lists show one. */
    static JsonObject row(Accounts.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", String.valueOf(u.id));
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("description", u.bio);
        return o;
    }

    private Object users(Backend.Request r, java.util.function.Function<Accounts.User, List<Integer>> ids) {
        Accounts.User u = user(r.param("userid", ""));
        if (u == null) {
            return refuse("用户不存在");
        }
        JsonArray list = new JsonArray();
        for (int id : Data.page(ids.apply(u), r.intParam("page", 1), r.intParam("num", 10))) {
            list.add(row(app.accounts.byId(id)));
        }
        return ok(list, "ok");
    }

    private Object videos(Backend.Request r, java.util.function.Function<Accounts.User, java.util.stream.Stream<Data.Video>> which) {
        Accounts.User u = user(r.param("userid", ""));
        if (u == null) {
            return refuse("用户不存在");
        }
        JsonArray list = new JsonArray();
        for (Data.Video v : Data.page(which.apply(u).collect(Collectors.toList()), r.intParam("page", 1), r.intParam("num", 10))) {
            list.add(app.videos.basic(v));
        }
        return ok(list, "ok");
    }

    /** Anchor verification: name, WeChat and a phone proven by the code phone_code sent to it. */
    private Object bindAnchor(Backend.Request r) {
        Accounts.User u = user(r.param("userid", ""));
        if (u == null) {
            return refuse("用户不存在");
        }
        if (r.param("member_name", "").trim().isEmpty() || r.param("wechat", "").trim().isEmpty()) {
            return refuse("请填写姓名和微信号");
        }
        if (!app.accounts.takeCode(r.param("phone", ""), "authentication", r.param("code"))) {
            return refuse("验证码错误");
        }
        JsonObject a = new JsonObject();
        for (String k : new String[]{"member_name", "phone", "wechat"}) {
            a.addProperty(k, r.param(k));
        }
        anchor.put(u.id, a);
        return ok(null, "绑定成功");
    }

    /** Real-name verification: the name, the area and both sides of the ID card, kept for the operator. */
    private Object verifyRealName(Backend.Request r) {
        Accounts.User u = user(r.param("userid", ""));
        if (u == null) {
            return refused(refuse("用户不存在"));
        }
        byte[] front = r.files.get("member_positive"), back = r.files.get("member_reverse");
        if (front == null || back == null || front.length == 0 || back.length == 0) {
            return refused(refuse("请上传身份证正反面照片"));
        }
        if (r.param("member_name", "").trim().isEmpty()) {
            return refused(refuse("请填写真实姓名"));
        }
        JsonObject s = new JsonObject();
        for (String k : new String[]{"member_name", "phone", "area", "area_description"}) {
            s.addProperty(k, r.param(k, ""));
        }
        s.addProperty("member_positive", app.news.upload("auth", u, front));
        s.addProperty("member_reverse", app.news.upload("auth", u, back));
        s.addProperty("time", Data.now());
        realName.put(u.id, s);
        return ok(null, "提交成功，请等待审核");
    }

    private static Backend.Response page(JsonObject p) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.get("title").getAsString()
                + "</title></head><body><h3>" + p.get("title").getAsString() + "</h3><p>" + p.get("text").getAsString()
                + "</p></body></html>";
        return new Backend.Response(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
