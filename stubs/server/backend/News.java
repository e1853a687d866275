// Stand-in for the app's servers: the news hosts (api.server.example, news.example, api.example, social.example):
// the operator's articles (post_type 0 and 1) and users' posts (2) with their pictures, reads, likes and comments,
// with the files users upload kept in the object storage (Storage).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

final class News {

    private static final int MAX_FILES = 9;

    private final App app;

    News(App app) {
        this.app = app;
        Backend b = app.backend;
        b.route("/api/article/get_post", r -> r.param("post_id") != null ? detail(r) : list(r));
        b.route("/api/article/get_one_post", this::detail);
        b.route("/api/article/get_comments", r -> {
            Data.Post p = post(r);
            if (p == null) {
                return Userinfo.status("0", "暂无数据", null);
            }
            List<Data.Comment> all = new ArrayList<>(p.comments);
            java.util.Collections.reverse(all);
            JsonArray list = new JsonArray();
            for (Data.Comment c : Data.page(all, r.intParam("page", 1), 10)) {
                Accounts.User u = app.accounts.byId(c.user);
                JsonObject o = new JsonObject();
                o.addProperty("comment", c.text);
                o.addProperty("nickname", u.nickname);
                o.addProperty("avatar", u.avatar);
                o.addProperty("create_time", String.valueOf(c.time));
                list.add(o);
            }
            return Userinfo.status("1", "ok", list);
        });
        b.route("/api/user/create_comment", r -> {
            Accounts.User u = app.accounts.byToken(r.param("token"));
            Data.Post p = post(r);
            String text = r.param("content", "").trim();
            if (u == null || p == null || text.isEmpty()) {
                return Userinfo.status("1", u == null ? "请先登录" : p == null ? "帖子不存在" : "评论内容不能为空", null);
            }
            Data.Comment c = new Data.Comment();
            c.user = u.id;
            c.text = text;
            c.time = Data.now();
            p.comments.add(c);
            return Userinfo.status("0", "评论成功", null);
        });
        b.route("/api/user/zan_posts", r -> {
            Accounts.User u = app.accounts.byToken(r.param("token"));
            Data.Post p = post(r);
            if (u == null || p == null) {
                return Userinfo.status("1", u == null ? "请先登录" : "帖子不存在", null);
            }
            if (p.likes.remove(u.id)) {
                return Userinfo.status("0", "已取消点赞", null);
            }
            p.likes.add(u.id);
            return Userinfo.status("0", "点赞成功", null);
        });
        b.route("/api/user/create_dynamic", r -> {
            boolean multipart = r.header("content-type") != null && r.header("content-type").startsWith("multipart/");
            Accounts.User u = app.accounts.byToken(r.param("token"));
            String text = r.param("content", "").trim();
            String refusal = u == null ? "请先登录" : text.isEmpty() ? "内容不能为空"
                    : r.files.size() > MAX_FILES ? "最多上传" + MAX_FILES + "张图片" : null;
            if (refusal != null) {
                JsonObject no = Userinfo.status("1", refusal, null);
                return multipart ? Userinfo.refused(no) : no;
            }
            Data.Post p = app.data.addPost(u.id, 2, text);
            r.files.values().forEach(f -> p.images.add(upload("post", u, f)));
            return Userinfo.status("0", "发布成功", null);
        });
        b.route("/api/user/get_my_dynamic", r -> {
            Accounts.User u = app.accounts.byToken(r.param("token"));
            if (u == null) {
                return Userinfo.status("0", "请先登录", null);
            }
            return page(app.data.posts.stream().filter(p -> p.type == 2 && p.author == u.id).collect(Collectors.toList()), r, u);
        });
    }

    /** Keeps a file a user uploaded in the object storage, under dir/, and answers its URL. */
    String upload(String dir, Accounts.User u, byte[] bytes) {
        String ext = ext(bytes);
        return app.storage.store(dir + "/" + u.id + "_" + app.data.nextId() + ext, type(ext), bytes);
    }

    private Data.Post post(Backend.Request r) {
        return app.data.post(r.intParam("post_id", 0));
    }

    private Object list(Backend.Request r) {
        int type = r.intParam("post_type", -1);
        if (type < 0 || type > 2) {
            return Userinfo.status("0", "暂无数据", null);
        }
        List<Data.Post> all = app.data.posts.stream().filter(p -> p.type == type).collect(Collectors.toList());
        return page(all, r, app.accounts.byToken(r.param("token")));
    }

    /** One page of posts, newest first, as the feed and "my posts" show them; zan_status is the viewer's like. */
    private Object page(List<Data.Post> all, Backend.Request r, Accounts.User viewer) {
        JsonArray list = new JsonArray();
        for (Data.Post p : Data.page(all, r.intParam("page", 1), 10)) {
            Accounts.User a = app.accounts.byId(p.author);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(p.id));
            o.addProperty("post_type", p.type);
            o.addProperty("title", p.title);
            o.addProperty("content", p.content);
            o.addProperty("image_num", p.images.size());
            JsonArray images = new JsonArray();
            p.images.forEach(images::add);
            o.add("image", images);
            o.addProperty("comment_num", String.valueOf(p.comments.size()));
            o.addProperty("read_num", String.valueOf(p.reads));
            o.addProperty("zan_num", String.valueOf(p.likes.size()));
            o.addProperty("zan_status", viewer != null && p.likes.contains(viewer.id) ? 1 : 0);
            o.addProperty("auther_id", String.valueOf(p.author));
            o.addProperty("auther_name", a.nickname);
            o.addProperty("auther_img", a.avatar);
            o.addProperty("create_time", String.valueOf(p.time));
            list.add(o);
        }
        return Userinfo.status("1", "ok", list);
    }

    /** One post, read once more. */
    private Object detail(Backend.Request r) {
        Data.Post p = post(r);
        if (p == null) {
            return Userinfo.status("0", "暂无数据", null);
        }
        p.reads++;
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(p.id));
        o.addProperty("title", p.title);
        o.addProperty("content", p.content);
        o.addProperty("create_time", String.valueOf(p.time));
        o.addProperty("read_num", String.valueOf(p.reads));
        o.addProperty("comment_num", String.valueOf(p.comments.size()));
        JsonArray images = new JsonArray();
        for (String url : p.images) {
            JsonObject i = new JsonObject();
            i.addProperty("image", url);
            images.add(i);
        }
        o.add("image", images);
        return Userinfo.status("1", "ok", o);
    }

    /** The file's kind from its first bytes (the app names its parts "imag0" …, without an extension). */
    private static String ext(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return ".png";
        }
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return ".jpg";
        }
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return ".gif";
        }
        if (b.length > 7 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') {
            return ".mp4";
        }
        return ".bin";
    }

    private static String type(String ext) {
        switch (ext) {
            case ".png": return "image/png";
            case ".jpg": return "image/jpeg";
            case ".gif": return "image/gif";
            case ".mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }
}
