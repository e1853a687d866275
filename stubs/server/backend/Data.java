// Stand-in for the app's servers: the shared world every host answers from (videos, matches, follows,
// gifts, orders, messages, posts), kept in memory and seeded with what an operator creates.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class Data {

    public static final class Comment {
        public int user;
        public String text;
        public long time;
    }

    public static final class Video {
        public int id, owner, match, plays;
        public String title, cover, playUrl, location = "";
        public long time;
        public final Set<Integer> likes = ConcurrentHashMap.newKeySet();
        public final List<Comment> comments = new CopyOnWriteArrayList<>();
    }

    /** One entrant of a match with the enrolment form as sent (realname, declaration, phone, …). */
    public static final class Entrant {
        public int user;
        public long time;
        public final Map<String, String> form = new LinkedHashMap<>();
    }

    public static final class Match {
        public int id;
        public String name, image, banner, enrollUrl, prizes;
        public long start, end;
        public final List<Entrant> entrants = new CopyOnWriteArrayList<>();

        public boolean running(long now) {
            return start <= now && now < end;
        }

        public Entrant entrant(int user) {
            return entrants.stream().filter(e -> e.user == user).findFirst().orElse(null);
        }
    }

    public static final class Gift {
        public int id, price;
        public String name, image;
    }

    /** A gift sent: `price` is coins per piece at the time, so the value is count * price. */
    public static final class GiftRecord {
        public int from, to, video, match, gift, count, price;
        public long time;
    }

    public static final class Banner {
        public String image, type, title;
        public int typeid, userid;
    }

    /** A recharge package: so many coins for a price. */
    public static final class CoinRule {
        public int id, coin;
        public String price;
    }

    /** A recharge order; a payment provider's notification marks it paid and credits its coins. */
    public static final class Order {
        public String id, type, fee;
        public int user, coin;
        public boolean paid;
        public long time;
        /** What it pays for ("充值", or a donation such as "随喜"), the donation kind and what it is for (post id …). */
        public String body = "充值", people = "1", num = "";
    }

    /** A withdrawal of gift earnings, in fen; status 0 waits for the operator to pay it out. */
    public static final class Withdrawal {
        public int user, status;
        public long fen, time;
    }

    /** A system message; user 0 means every user. type 0 is a system message, 1 a notice. */
    public static final class Message {
        public int id, user, type;
        public String summary, content;
        public long time;
        public final Set<Integer> readBy = ConcurrentHashMap.newKeySet();
    }

    /** A news post: post_type 0 and 1 are articles, 2 the community feed. */
    public static final class Post {
        public int id, type, author, reads;
        public String title = "", content;
        public long time;
        public final List<String> images = new CopyOnWriteArrayList<>();
        public final Set<Integer> likes = ConcurrentHashMap.newKeySet();
        public final List<Comment> comments = new CopyOnWriteArrayList<>();
    }

    public final List<Video> videos = new CopyOnWriteArrayList<>();
    public final List<Match> matches = new CopyOnWriteArrayList<>();
    /** Who follows whom: follower → the users they follow, in the order followed. */
    public final Map<Integer, Set<Integer>> follows = new ConcurrentHashMap<>();
    public final List<Gift> gifts = new CopyOnWriteArrayList<>();
    public final List<GiftRecord> giftRecords = new CopyOnWriteArrayList<>();
    public final List<Banner> banners = new CopyOnWriteArrayList<>();
    public final List<CoinRule> coinRules = new CopyOnWriteArrayList<>();
    public final List<Order> orders = new CopyOnWriteArrayList<>();
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    public final List<Post> posts = new CopyOnWriteArrayList<>();
    public final List<String> reportCategories = new CopyOnWriteArrayList<>();
    public final List<Withdrawal> withdrawals = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    Data(App app) {
        long now = now();
        for (JsonElement e : App.seed("matches").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Match m = new Match();
            m.id = o.get("id").getAsInt();
            m.name = o.get("name").getAsString();
            m.image = o.get("image").getAsString();
            m.banner = o.get("banner").getAsString();
            m.enrollUrl = o.get("enroll_url").getAsString();
            m.prizes = o.get("prizes").getAsString();
            // an operator's dates, given relative to the server's start so that a fresh start has running matches
            m.start = now + o.get("start_days").getAsLong() * 86400;
            m.end = now + o.get("end_days").getAsLong() * 86400;
            matches.add(m);
        }
        for (JsonElement e : App.seed("banners").getAsJsonArray()) {
            banners.add(Backend.GSON.fromJson(e, Banner.class));
        }
        for (JsonElement e : App.seed("gifts").getAsJsonArray()) {
            gifts.add(Backend.GSON.fromJson(e, Gift.class));
        }
        for (JsonElement e : App.seed("coins").getAsJsonArray()) {
            coinRules.add(Backend.GSON.fromJson(e, CoinRule.class));
        }
        for (JsonElement e : App.seed("report_categories").getAsJsonArray()) {
            reportCategories.add(e.getAsString());
        }
        for (JsonElement e : App.seed("messages").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Message m = new Message();
            m.id = nextId();
            m.type = o.get("type").getAsInt();
            m.summary = o.get("summary").getAsString();
            m.content = o.get("content").getAsString();
            m.time = now - o.get("hours_ago").getAsLong() * 3600;
            messages.add(m);
        }
        for (JsonElement e : App.seed("operators").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Accounts.User u = app.accounts.create(o.get("mobile").getAsString(), o.get("password").getAsString());
            u.nickname = o.get("nickname").getAsString();
            u.bio = o.get("bio").getAsString();
            for (JsonElement ve : o.getAsJsonArray("videos")) {
                JsonObject vo = ve.getAsJsonObject();
                Video v = addVideo(u.id, vo.get("title").getAsString(), vo.get("cover").getAsString(),
                        vo.get("play_url").getAsString(), vo.get("match").getAsInt());
                v.id = vo.get("id").getAsInt();
                v.time = now - vo.get("hours_ago").getAsLong() * 3600;
                v.plays = vo.get("plays").getAsInt();
                Match m = match(v.match);
                if (m != null && m.entrant(u.id) == null) {
                    Entrant en = new Entrant();
                    en.user = u.id;
                    en.time = v.time;
                    en.form.put("realname", u.nickname);
                    m.entrants.add(en);
                }
            }
            for (JsonElement pe : o.getAsJsonArray("posts")) {
                JsonObject po = pe.getAsJsonObject();
                Post p = addPost(u.id, po.get("post_type").getAsInt(), po.get("content").getAsString());
                p.title = po.get("title").getAsString();
                p.time = now - po.get("hours_ago").getAsLong() * 3600;
                po.getAsJsonArray("images").forEach(i -> p.images.add(i.getAsString()));
            }
        }
        videos.sort((a, b) -> Long.compare(b.time, a.time));
        posts.sort((a, b) -> Long.compare(b.time, a.time));
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A time for display, e.g. "2024-05-01 12:30" (pattern "yyyy-MM-dd HH:mm"). */
    public static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    public int nextId() {
        return ids.incrementAndGet();
    }

    /** A new video, newest first in {@link #videos}. */
    public Video addVideo(int owner, String title, String cover, String playUrl, int match) {
        Video v = new Video();
        v.id = nextId();
        v.owner = owner;
        v.title = title;
        v.cover = cover;
        v.playUrl = playUrl;
        v.match = match;
        v.time = now();
        videos.add(0, v);
        return v;
    }

    /** A new post, newest first in {@link #posts}. */
    public Post addPost(int author, int type, String content) {
        Post p = new Post();
        p.id = nextId();
        p.author = author;
        p.type = type;
        p.content = content;
        p.time = now();
        posts.add(0, p);
        return p;
    }

    public Video video(int id) {
        return videos.stream().filter(v -> v.id == id).findFirst().orElse(null);
    }

    public Match match(int id) {
        return matches.stream().filter(m -> m.id == id).findFirst().orElse(null);
    }

    public Gift gift(int id) {
        return gifts.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    public Post post(int id) {
        return posts.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    public Set<Integer> following(int user) {
        return follows.computeIfAbsent(user, k -> new CopyOnWriteArraySet<>());
    }

    public List<Integer> fans(int user) {
        return follows.entrySet().stream().filter(e -> e.getValue().contains(user)).map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    /**
     * Sends a gift: takes the coins from the sender (false when they're short) and records it; it counts
     * toward the video's match only while that match runs.
     */
    public synchronized boolean sendGift(Accounts.User from, Video to, Gift gift, int count) {
        int cost = gift.price * count;
        if (count <= 0 || from.coins < cost) {
            return false;
        }
        from.coins -= cost;
        GiftRecord r = new GiftRecord();
        r.from = from.id;
        r.to = to.owner;
        r.video = to.id;
        r.time = now();
        Match m = match(to.match);
        r.match = m != null && m.running(r.time) ? m.id : 0;
        r.gift = gift.id;
        r.count = count;
        r.price = gift.price;
        giftRecords.add(r);
        return true;
    }

    /** Highest value first; List.sort is stable, so ties keep their order. */
    static final Comparator<Map.Entry<Integer, Integer>> HIGHEST_FIRST = (a, b) -> b.getValue() - a.getValue();

    /** The coin value of the chosen gifts, summed per receiver (or per sender), highest first. */
    public List<Map.Entry<Integer, Integer>> ranking(Predicate<GiftRecord> which, boolean bySender) {
        Map<Integer, Integer> sums = new LinkedHashMap<>();
        for (GiftRecord r : giftRecords) {
            if (which.test(r)) {
                sums.merge(bySender ? r.from : r.to, r.count * r.price, Integer::sum);
            }
        }
        List<Map.Entry<Integer, Integer>> list = new ArrayList<>(sums.entrySet());
        list.sort(HIGHEST_FIRST);
        return list;
    }

    /** The coin value of all gifts a user has received (in one match, or all when match is 0). */
    public int received(int user, int match) {
        return giftRecords.stream().filter(r -> r.to == user && (match == 0 || r.match == match))
                .mapToInt(r -> r.count * r.price).sum();
    }

    /** A new unpaid order, newest first in {@link #orders}; its id is "MV", the time and a serial number. */
    public Order newOrder(int user, String type, String fee, int coin) {
        Order o = new Order();
        o.time = now();
        o.id = "MV" + format(o.time, "yyyyMMddHHmmss") + nextId();
        o.user = user;
        o.type = type;
        o.fee = fee;
        o.coin = coin;
        orders.add(0, o);
        return o;
    }

    /** Credits a paid order once. */
    public synchronized boolean pay(Order o, Accounts accounts) {
        Accounts.User u = accounts.byId(o.user);
        if (o.paid || u == null) {
            return false;
        }
        o.paid = true;
        u.coins += o.coin;
        return true;
    }

    /** Page `page` (from 1) of `size` items; past the end an empty list. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
