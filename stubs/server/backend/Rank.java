// Stand-in for the app's servers: the ranking hosts (rank.example, app.example compere_lists, rank-server.example,
// rank-api.example, and live.example's ranking page), computed from the gift records of the period.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Rank {

    private static final int TOP = 50;

    private final App app;

    Rank(App app) {
        this.app = app;
        Backend b = app.backend;
        // site-wide: what anchors received in the last day and week, what senders gave ever
        b.route("/compere_day_lists", r -> site("week_lists", "day_gift", received(since("d"))));
        b.route("/compere_lists", r -> site("week_lists", "week_gift", received(since("w"))));
        b.route("/compere_tuhao_list", r -> site("lists", "out_gift", app.data.ranking(g -> true, true)));
        b.route("/rank", this::rank);
    }

    /** The start of the last day (d), 7 days (w) or 30 days (m), as the main API's top_list counts; -1 for anything else. */
    private static long since(String type) {
        int days = "d".equals(type) ? 1 : "w".equals(type) ? 7 : "m".equals(type) ? 30 : 0;
        return days == 0 ? -1 : Data.now() - days * 86400L;
    }

    /** What anchors received since a time, highest first. */
    private List<Map.Entry<Integer, Integer>> received(long since) {
        return app.data.ranking(g -> g.time >= since, false);
    }

    private JsonObject site(String list, String key, List<Map.Entry<Integer, Integer>> ranking) {
        JsonObject d = new JsonObject();
        d.add(list, rows(ranking, key));
        return Userinfo.ok(d, "ok");
    }

    private JsonArray rows(List<Map.Entry<Integer, Integer>> ranking, String... keys) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Integer> e : ranking.subList(0, Math.min(TOP, ranking.size()))) {
            JsonObject o = Userinfo.row(app.accounts.byId(e.getKey()));
            for (String k : keys) {
                o.addProperty(k, String.valueOf(e.getValue()));
            }
            a.add(o);
        }
        return a;
    }

    /**
     * //rank?userid=&type=d|w|m: who gave the user gifts in the period, highest first (without userid: the
     * anchors of the period). live.example shows it as a page, the other hosts answer JSON.
     */
    private Object rank(Backend.Request r) {
        boolean page = "live.example".equals(r.host);
        String type = r.param("type", "");
        long since = since(type);
        String userid = r.param("userid", "");
        Accounts.User u = userid.isEmpty() ? null : app.accounts.byId(userid);
        String refusal = since < 0 ? "排行类型有误" : !userid.isEmpty() && u == null ? "用户不存在" : null;
        if (refusal != null) {
            return page ? html(refusal, new ArrayList<>()) : Userinfo.refuse(refusal);
        }
        List<Map.Entry<Integer, Integer>> ranking = u == null ? received(since)
                : app.data.ranking(g -> g.to == u.id && g.time >= since, true);
        if (page) {
            String title = ("d".equals(type) ? "日榜" : "w".equals(type) ? "周榜" : "月榜") + (u == null ? "" : " · " + u.nickname);
            return html(title, ranking);
        }
        JsonObject d = new JsonObject();
        d.add("week_lists", rows(ranking, "day_gift", "week_gift"));
        d.add("lists", rows(ranking, "out_gift"));
        return Userinfo.ok(d, "ok");
    }

    private Backend.Response html(String title, List<Map.Entry<Integer, Integer>> ranking) {
        StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body><h3>").append(esc(title)).append("</h3>");
        if (ranking.isEmpty()) {
            s.append("<p>暂无数据</p>");
        } else {
            s.append("<ol>");
            for (Map.Entry<Integer, Integer> e : ranking.subList(0, Math.min(TOP, ranking.size()))) {
                Accounts.User u = app.accounts.byId(e.getKey());
                s.append("<li><img src=\"").append(esc(u.avatar)).append("\" width=\"32\" height=\"32\"> ")
                        .append(esc(u.nickname)).append(" 收益").append(e.getValue()).append("</li>");
            }
            s.append("</ol>");
        }
        s.append("</body></html>");
        return new Backend.Response(200, "text/html;charset=utf-8", s.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
