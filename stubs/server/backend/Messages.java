// Stand-in for the app's servers: system messages of the main API with each user's read state, and the
// operator's route for sending one (GET/POST /__backend/message?summary=&content=[&type=&user=]).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

final class Messages {

    Messages(App app) {
        Accounts accounts = app.accounts;
        Data data = app.data;
        Backend b = app.backend;
        b.route("/api/message/get_msg_list", accounts.authed((r, me) -> {
            JsonArray list = new JsonArray();
            for (Data.Message m : Data.page(inbox(data, me), r.intParam("page", 1), r.intParam("pageSize", 10))) {
                JsonObject o = new JsonObject();
                o.addProperty("msg_id", String.valueOf(m.id));
                o.addProperty("is_read", m.readBy.contains(me.id) ? 1 : 0);
                o.add("msg_info", info(m));
                list.add(o);
            }
            return App.ok(list);
        }));
        b.route("/api/message/msg_info", accounts.authed((r, me) -> {
            Data.Message m = inbox(data, me).stream().filter(x -> String.valueOf(x.id).equals(r.param("msgid")))
                    .findFirst().orElse(null);
            if (m == null) {
                return App.fail("消息不存在");
            }
            m.readBy.add(me.id);
            JsonObject o = new JsonObject();
            o.addProperty("msg_id", String.valueOf(m.id));
            o.add("msg_info", info(m));
            JsonArray a = new JsonArray();
            a.add(o);
            return App.ok(a);
        }));
        b.route("/api/message/no_read_msg", accounts.authed((r, me) -> {
            List<Data.Message> all = inbox(data, me);
            JsonObject d = new JsonObject();
            d.addProperty("info", all.isEmpty() ? "暂无消息" : all.get(0).summary);
            d.addProperty("count", all.stream().filter(m -> !m.readBy.contains(me.id)).count());
            return App.ok(d);
        }));
        b.route("/__backend/message", r -> {
            if (r.param("summary", "").isEmpty() || r.param("content", "").isEmpty()) {
                return App.fail("summary and content are required");
            }
            Data.Message m = new Data.Message();
            m.id = data.nextId();
            m.user = r.intParam("user", 0);
            m.type = r.intParam("type", 0);
            m.summary = r.param("summary");
            m.content = r.param("content");
            m.time = Data.now();
            data.messages.add(0, m);
            return App.ok(m.id);
        });
    }

    /** A user's messages (their own and those to everyone), newest first. */
    private static List<Data.Message> inbox(Data data, Accounts.User me) {
        return data.messages.stream().filter(m -> m.user == 0 || m.user == me.id)
                .sorted((a, b) -> Long.compare(b.time, a.time)).collect(Collectors.toList());
    }

    private static JsonObject info(Data.Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("type", m.type);
        o.addProperty("summary", m.summary);
        o.addProperty("content", m.content);
        o.addProperty("createtime", Data.format(m.time, "yyyy-MM-dd HH:mm"));
        return o;
    }
}
