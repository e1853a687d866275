// Stand-in for the app's servers: profiles and follows of the main API (anchor info, follow toggle, user
// centre, fans and follows lists, saving the profile), computed from Accounts and Data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Social {

    Social(App app) {
        Accounts accounts = app.accounts;
        Data data = app.data;
        Backend b = app.backend;
        // mobile and e-mail only for the user themself
        b.route("/api/user/get_anchor_info", r -> {
            Accounts.User u = accounts.byId(r.param("pusherid", ""));
            if (u == null) {
                return App.fail("用户不存在");
            }
            Accounts.User me = app.videos.viewer(r);
            boolean self = me != null && me.id == u.id;
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("avatar", u.avatar);
            o.addProperty("nickname", u.nickname);
            o.addProperty("level", String.valueOf(u.level));
            o.addProperty("bio", u.bio);
            o.addProperty("birthday", u.birthday);
            o.addProperty("email", self ? u.email : "");
            o.addProperty("gender", u.gender);
            o.addProperty("mobile", self ? u.mobile : "");
            o.addProperty("area", u.area);
            o.addProperty("location", u.location);
            o.addProperty("rec_id", u.recId);
            o.addProperty("is_fans", me != null && data.following(me.id).contains(u.id) ? 1 : 0);
            return App.ok(o);
        });
        b.route("/api/user/set_follow", accounts.authed((r, me) -> {
            Accounts.User u = accounts.byId(r.param("pusherid", ""));
            if (u == null) {
                return App.fail("用户不存在");
            }
            if (u.id == me.id) {
                return App.fail("不能关注自己");
            }
            boolean follow = !data.following(me.id).remove(u.id);
            if (follow) {
                data.following(me.id).add(u.id);
            }
            return App.ok(null, follow ? "关注成功" : "已取消关注");
        }));
        b.route("/api/user/get_user_center", r -> {
            Accounts.User u = accounts.byId(r.param("userid", ""));
            if (u == null) {
                return App.fail("用户不存在");
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("avatar", u.avatar);
            o.addProperty("nickname", u.nickname);
            o.addProperty("gender", String.valueOf(u.gender));
            o.addProperty("level", String.valueOf(u.level));
            o.addProperty("bio", u.bio);
            o.addProperty("fans", String.valueOf(data.fans(u.id).size()));
            o.addProperty("follow", String.valueOf(data.following(u.id).size()));
            o.addProperty("score", String.valueOf(data.received(u.id, 0)));
            o.addProperty("money", String.valueOf(u.coins));
            JsonArray a = new JsonArray();
            a.add(o);
            return App.ok(a);
        });
        // type 1: whom the user follows, type 2: the user's fans; newest first; is_att: the asker follows them
        b.route("/api/center/get_fans_list", r -> {
            Accounts.User me = app.videos.viewer(r);
            int user = r.intParam("userid", 0);
            List<Integer> ids = new ArrayList<>(r.param("type", "1").equals("2") ? data.fans(user) : data.following(user));
            Collections.reverse(ids);
            JsonArray list = new JsonArray();
            for (int id : Data.page(ids, r.intParam("page", 1), r.intParam("pageSize", 10))) {
                Accounts.User u = accounts.byId(id);
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(u.id));
                o.addProperty("is_att", me != null && data.following(me.id).contains(u.id) ? 1 : 0);
                o.add("userinfo", app.videos.person(u));
                list.add(o);
            }
            return App.ok(list);
        });
        b.route("/api/user/profile", accounts.authed((r, me) -> {
            String rec = r.param("rec_id", String.valueOf(me.recId)).trim();
            if (!rec.equals("0") && (accounts.byId(rec) == null || accounts.byId(rec) == me)) {
                return App.fail("推荐人编号不存在");
            }
            if (r.param("nickname", "").trim().isEmpty()) {
                return App.fail("昵称不能为空");
            }
            if (!r.param("email", "").isEmpty() && !r.param("email").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                return App.fail("邮箱格式不正确");
            }
            String mobile = r.param("mobile", me.mobile);
            if (!mobile.equals(me.mobile) && accounts.byMobile(mobile) != null) {
                return App.fail("该手机号已注册");
            }
            me.avatar = r.param("avatar", me.avatar);
            me.nickname = r.param("nickname").trim();
            me.bio = r.param("bio", "");
            me.gender = r.intParam("gender", me.gender);
            me.birthday = r.param("birthday", "");
            me.email = r.param("email", "");
            me.area = r.param("area", "");
            me.location = r.param("location", "");
            me.mobile = mobile;
            me.recId = Integer.parseInt(rec);
            return App.ok(null, "修改成功");
        }));
    }
}
