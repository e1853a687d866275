// Stand-in for the app's servers: videos of the main API (lists, search, rankings, info, likes, comments,
// deletion, publishing) and the home banners, all computed from Data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Videos {

    private final Accounts accounts;
    private final Data data;

    Videos(App app) {
        accounts = app.accounts;
        data = app.data;
        Backend b = app.backend;
        b.route("/api/common/lunbo", r -> {
            JsonArray list = new JsonArray();
            for (Data.Banner x : data.banners) {
                JsonObject o = new JsonObject();
                o.addProperty("image", x.image);
                o.addProperty("type", x.type);
                o.addProperty("typeid", x.typeid);
                o.addProperty("userid", String.valueOf(x.userid));
                o.addProperty("title", x.title);
                list.add(o);
            }
            return App.ok(list);
        });
        // recommended: the most liked, then the most played, then the newest
        b.route("/api/video/get_recommend_list", r -> list(r, data.videos.stream()
                .sorted(Comparator.comparingInt((Data.Video v) -> -v.likes.size()).thenComparingInt(v -> -v.plays))
                .collect(Collectors.toList())));
        b.route("/api/video/get_video_list", r -> list(r, data.videos));
        b.route("/api/attention/attention_list", accounts.authed((r, me) -> list(r, filter(v -> data.following(me.id).contains(v.owner)))));
        b.route("/api/video/get_user_video", r -> {
            int user = r.intParam("userid", 0);
            return list(r, filter(v -> v.owner == user));
        });
        b.route("/api/video/search_video", r -> {
            List<String> words = Arrays.stream(r.param("keywords", "").trim().split("\\s+"))
                    .filter(w -> !w.isEmpty()).collect(Collectors.toList());
            if (r.param("type", "1").equals("2")) {
                List<JsonObject> users = new ArrayList<>();
                for (Accounts.User u : accounts.all()) {
                    if (!words.isEmpty() && words.stream().allMatch(w -> w.equals(String.valueOf(u.id)) || u.nickname.contains(w))) {
                        users.add(person(u));
                    }
                }
                users.sort(Comparator.comparingInt(o -> o.get("id").getAsInt()));
                return App.ok(listOf(Data.page(users, r.intParam("page", 1), r.intParam("pageSize", 10))));
            }
            return list(r, filter(v -> !words.isEmpty() && words.stream().allMatch(w -> v.title.contains(w)
                    || accounts.byId(v.owner).nickname.contains(w))));
        });
        b.route("/api/video/search_userid_video", r -> {
            int match = r.intParam("matchid", 0), user = r.intParam("userid", 0);
            return list(r, filter(v -> v.match == match && v.owner == user));
        });
        b.route("/api/video/top_list", r -> {
            long days = r.param("typeTop", "3").equals("1") ? 7 : r.param("typeTop", "3").equals("2") ? 30 : 0;
            long since = days == 0 ? 0 : Data.now() - days * 86400;
            return App.ok(ranking(data.ranking(g -> g.time >= since, false)));
        });
        b.route("/api/video/get_video_info", r -> {
            Data.Video v = data.video(r.intParam("videoid", 0));
            if (v == null) {
                return App.fail("视频不存在");
            }
            v.plays++;
            Accounts.User me = viewer(r);
            JsonObject o = video(v);
            o.addProperty("id", v.id);
            o.addProperty("createtime", String.valueOf(v.time));
            o.addProperty("is_laud", me != null && v.likes.contains(me.id) ? 1 : 0);
            o.addProperty("matchid", v.match);
            JsonArray a = new JsonArray();
            a.add(o);
            return App.ok(a);
        });
        b.route("/api/video/add_laud", accounts.authed((r, me) -> {
            Data.Video v = data.video(r.intParam("videoid", 0));
            if (v == null) {
                return App.fail("视频不存在");
            }
            boolean liked = !v.likes.remove(me.id);
            if (liked) {
                v.likes.add(me.id);
            }
            return App.ok(null, liked ? "点赞成功" : "已取消点赞");
        }));
        b.route("/api/video/get_comment_list", r -> {
            Data.Video v = data.video(r.intParam("videoid", 0));
            if (v == null) {
                return App.fail("视频不存在");
            }
            List<Data.Comment> all = new ArrayList<>(v.comments);
            JsonArray list = new JsonArray();
            for (Data.Comment c : Data.page(all, r.intParam("page", 1), r.intParam("pageSize", 10))) {
                JsonObject o = new JsonObject();
                o.addProperty("comment", c.text);
                o.addProperty("createtime", Data.format(c.time, "yyyy-MM-dd HH:mm"));
                o.add("user_info", brief(accounts.byId(c.user)));
                list.add(o);
            }
            return App.ok(list);
        });
        b.route("/api/video/set_comment", accounts.authed((r, me) -> {
            Data.Video v = data.video(r.intParam("videoid", 0));
            String text = r.param("comment", "").trim();
            if (v == null) {
                return App.fail("视频不存在");
            }
            if (text.isEmpty()) {
                return App.fail("评论内容不能为空");
            }
            Data.Comment c = new Data.Comment();
            c.user = me.id;
            c.text = text;
            c.time = Data.now();
            v.comments.add(0, c);
            return App.ok(null, "评论成功");
        }));
        b.route("/api/video/get_report_category", r -> {
            JsonArray list = new JsonArray();
            for (int i = 0; i < data.reportCategories.size(); i++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", i + 1);
                o.addProperty("name", data.reportCategories.get(i));
                list.add(o);
            }
            return App.ok(list);
        });
        b.route("/api/video/video_delete", accounts.authed((r, me) -> {
            Data.Video v = data.video(r.intParam("videoid", 0));
            if (v == null) {
                return App.fail("视频不存在");
            }
            if (v.owner != me.id) {
                return App.fail("只能删除自己的视频");
            }
            data.videos.remove(v);
            return App.ok(null, "删除成功");
        }));
        b.route("/api/video/push_video", accounts.authed((r, me) -> {
            String title = r.param("title", "").trim(), url = r.param("play_url", "");
            int matchId = r.intParam("matchid", 0);
            Data.Match m = data.match(matchId);
            if (title.isEmpty()) {
                return App.fail("视频标题不能为空");
            }
            if (url.isEmpty()) {
                return App.fail("视频地址不能为空");
            }
            if (matchId != 0) {
                if (m == null || m.entrant(me.id) == null) {
                    return App.fail("请先报名该大赛");
                }
                if (!m.running(Data.now())) {
                    return App.fail("大赛已结束");
                }
                if (data.videos.stream().filter(v -> v.owner == me.id && v.match == matchId).count() >= 3) {
                    return App.fail("每个大赛只能发布3个视频");
                }
            }
            Data.Video v = data.addVideo(me.id, title, r.param("frontcover", ""), url, matchId);
            v.location = r.param("location", "");
            return App.ok(null, "发布成功");
        }));
    }

    /** The viewer: the user of the token, else the one the `userid` parameter names. */
    Accounts.User viewer(Backend.Request r) {
        Accounts.User me = accounts.user(r);
        return me != null ? me : accounts.byId(r.param("userid", ""));
    }

    private List<Data.Video> filter(Predicate<Data.Video> p) {
        return data.videos.stream().filter(p).collect(Collectors.toList());
    }

    /** A page of videos in the shape {data: {list: [...]}}. */
    JsonObject list(Backend.Request r, List<Data.Video> all) {
        List<JsonObject> page = new ArrayList<>();
        Data.page(all, r.intParam("page", 1), r.intParam("pageSize", 10)).forEach(v -> page.add(video(v)));
        return App.ok(listOf(page));
    }

    private static JsonObject listOf(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        JsonObject d = new JsonObject();
        d.add("list", a);
        return d;
    }

    /** What every list shows of a video: its file, owner, title, cover, place and time (the profile hosts' lists only this). */
    JsonObject basic(Data.Video v) {
        Accounts.User owner = accounts.byId(v.owner);
        JsonObject o = new JsonObject();
        o.addProperty("file_id", String.valueOf(v.id));
        o.addProperty("userid", String.valueOf(v.owner));
        o.addProperty("nickname", owner == null ? "" : owner.nickname);
        o.addProperty("avatar", owner == null ? "" : owner.avatar);
        o.addProperty("title", v.title);
        o.addProperty("frontcover", v.cover);
        o.addProperty("location", v.location);
        o.addProperty("play_url", v.playUrl);
        o.addProperty("create_time", String.valueOf(v.time));
        return o;
    }

    /** One video as every list of the main API shows it; video_state 0 = no match, 1 = match running, 2 = match over. */
    JsonObject video(Data.Video v) {
        Data.Match m = data.match(v.match);
        JsonObject o = basic(v);
        o.add("user_info", brief(accounts.byId(v.owner)));
        o.addProperty("createtime", String.valueOf(v.time));
        o.addProperty("play_num", String.valueOf(v.plays));
        o.addProperty("laud_num", v.likes.size());
        o.addProperty("video_state", m == null ? 0 : m.running(Data.now()) ? 1 : 2);
        JsonObject mi = new JsonObject();
        mi.addProperty("name", m == null ? "" : m.name);
        o.add("match_info", mi);
        return o;
    }

    /** {nickname, avatar} of a user. */
    static JsonObject brief(Accounts.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        return o;
    }

    /** {id, avatar, nickname, score (the value of the gifts received)} of a user, as the user lists show one. */
    JsonObject person(Accounts.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("avatar", u.avatar);
        o.addProperty("nickname", u.nickname);
        o.addProperty("score", String.valueOf(data.received(u.id, 0)));
        return o;
    }

    /** Ranking rows {userid, icon (a medal for the first three, else ""), total, user_info}. */
    JsonArray ranking(List<Map.Entry<Integer, Integer>> sums) {
        JsonArray rows = new JsonArray();
        for (Map.Entry<Integer, Integer> e : sums) {
            Accounts.User u = accounts.byId(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("userid", u.id);
            o.addProperty("icon", rows.size() < 3 ? App.PICTURES + "rank" + (rows.size() + 1) + ".png" : "");
            o.addProperty("total", String.valueOf(e.getValue()));
            o.add("user_info", brief(u));
            rows.add(o);
        }
        return rows;
    }
}
