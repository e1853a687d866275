// Stand-in for the app's servers: matches of the main API (list, detail, videos, enrolment, a user's
// matches, the per-match video count, the match ranking), computed from Data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Matches {

    private static final String[] FORM = {"realname", "declaration", "phone", "weixin", "address"};

    private final Accounts accounts;
    private final Data data;
    private final Videos videos;

    Matches(App app) {
        accounts = app.accounts;
        data = app.data;
        videos = app.videos;
        Backend b = app.backend;
        b.route("/api/match/get_match_list", r -> {
            List<Data.Match> all = data.matches.stream().sorted(Comparator.comparingLong((Data.Match m) -> -m.start))
                    .collect(Collectors.toList());
            JsonArray list = new JsonArray();
            for (Data.Match m : Data.page(all, r.intParam("page", 1), r.intParam("pageSize", 10))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("name", m.name);
                o.addProperty("match_image", m.image);
                o.addProperty("nums", String.valueOf(m.entrants.size()));
                o.addProperty("remainingTime", daysLeft(m));
                list.add(o);
            }
            return App.ok(list);
        });
        // userid is whose view this is (the app's "personid", "0" from the lists): their enrolment, score
        // and videos; is_match tells whether the asking user already takes part.
        b.route("/api/match/match_info", r -> {
            Data.Match m = data.match(r.intParam("id", 0));
            if (m == null) {
                return App.fail("大赛不存在");
            }
            int person = r.intParam("userid", 0);
            Accounts.User me = accounts.user(r);
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("name", m.name);
            o.addProperty("match_banner", m.banner);
            o.addProperty("match_image", m.image);
            o.addProperty("enroll_url", m.enrollUrl);
            o.addProperty("nums", String.valueOf(m.entrants.size()));
            o.addProperty("totalScore", String.valueOf(person == 0
                    ? data.giftRecords.stream().filter(g -> g.match == m.id).mapToInt(g -> g.count * g.price).sum()
                    : data.received(person, m.id)));
            o.addProperty("remainingTime", daysLeft(m));
            o.addProperty("strat_time", Data.format(m.start, "yyyy-MM-dd"));
            o.addProperty("end_time", Data.format(m.end, "yyyy-MM-dd"));
            o.addProperty("is_enroll", m.entrant(person) != null ? 1 : 0);
            o.addProperty("is_match", me != null && m.entrant(me.id) != null ? 1 : 0);
            JsonArray list = new JsonArray();
            data.videos.stream().filter(v -> v.match == m.id && (person == 0 || v.owner == person))
                    .forEach(v -> list.add(videos.video(v)));
            o.add("videos", list);
            JsonArray a = new JsonArray();
            a.add(o);
            return App.ok(a);
        });
        b.route("/api/match/match_video", r -> {
            int match = r.intParam("matchid", 0);
            return videos.list(r, data.videos.stream().filter(v -> v.match == match).collect(Collectors.toList()));
        });
        b.route("/api/match/enroll_match", accounts.authed((r, me) -> {
            Data.Match m = data.match(r.intParam("matchid", 0));
            if (m == null) {
                return App.fail("大赛不存在");
            }
            if (Data.now() >= m.end) {
                return App.fail("大赛已结束");
            }
            if (m.entrant(me.id) != null) {
                return App.fail("您已报名该大赛");
            }
            Data.Entrant e = new Data.Entrant();
            for (String f : FORM) {
                if (r.param(f, "").trim().isEmpty()) {
                    return App.fail("请填写完整的报名信息");
                }
                e.form.put(f, r.param(f).trim());
            }
            e.form.put("rec_id", r.param("rec_id", ""));
            e.user = me.id;
            e.time = Data.now();
            m.entrants.add(e);
            return App.ok(null, "报名成功");
        }));
        // in the order enrolled (the app turns each page round); is_progress=1: only running matches
        b.route("/api/match/get_user_match", r -> {
            int user = r.intParam("userid", 0);
            boolean running = r.param("is_progress", "").equals("1");
            List<Data.Match> all = data.matches.stream()
                    .filter(m -> m.entrant(user) != null && (!running || m.running(Data.now())))
                    .sorted(Comparator.comparingLong(m -> m.entrant(user).time)).collect(Collectors.toList());
            JsonArray list = new JsonArray();
            for (Data.Match m : Data.page(all, r.intParam("page", 1), r.intParam("pageSize", 10))) {
                List<Map.Entry<Integer, Integer>> rank = ranking(m);
                JsonObject info = new JsonObject();
                // the banner as a key of the media bucket, where the app's list looks for it
                info.addProperty("match_banner", m.banner.replaceFirst("^https?://[^/]+/", ""));
                info.addProperty("match_image", m.image);
                info.addProperty("strat_time", Data.format(m.start, "yyyy-MM-dd"));
                info.addProperty("end_time", Data.format(m.end, "yyyy-MM-dd"));
                JsonObject o = new JsonObject();
                o.addProperty("matchid", String.valueOf(m.id));
                o.addProperty("matchname", m.name);
                o.addProperty("rank", String.valueOf(1 + rank.stream().map(Map.Entry::getKey).collect(Collectors.toList()).indexOf(user)));
                o.add("match_info", info);
                list.add(o);
            }
            return App.ok(list);
        });
        b.route("/api/match/user_matchvideo_num", r -> {
            int match = r.intParam("matchid", 0), user = r.intParam("userid", 0);
            return App.ok(data.videos.stream().filter(v -> v.match == match && v.owner == user).count());
        });
        // the prize page a match's enroll_url names
        b.route("/wap/match/prizes", r -> {
            Data.Match m = data.match(r.intParam("id", 0));
            return m == null ? null : new Backend.Response(200, "text/html;charset=utf-8", ("<html><body><h3>" + m.name
                    + "</h3><p>" + m.prizes + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        b.route("/api/match/match_top", r -> {
            Data.Match m = data.match(r.intParam("matchid", 0));
            return m == null ? App.fail("大赛不存在") : App.ok(videos.ranking(ranking(m)));
        });
    }

    /** Whole days left until the end, "0" once it's over. */
    private static String daysLeft(Data.Match m) {
        long left = m.end - Data.now();
        return String.valueOf(left <= 0 ? 0 : (left + 86399) / 86400);
    }

    /** Every entrant with the value of the gifts received in the match, highest first. */
    private List<Map.Entry<Integer, Integer>> ranking(Data.Match m) {
        List<Map.Entry<Integer, Integer>> list = new ArrayList<>();
        m.entrants.forEach(e -> list.add(new AbstractMap.SimpleEntry<>(e.user, data.received(e.user, m.id))));
        list.sort(Data.HIGHEST_FIRST);
        return list;
    }
}
