// Stand-in for the app's servers: balances, recharge orders (WeChat Pay / Alipay order data, the payment
// provider's notification that credits an order) and gifts on videos, computed from Accounts and Data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Money {

    /** Where a payment provider reports a paid order (out_trade_no = the order id). */
    static final String NOTIFY = "/api/finance/notify";

    Money(App app) {
        Accounts accounts = app.accounts;
        Data data = app.data;
        JsonObject pay = App.seed("pay").getAsJsonObject();
        JsonObject wx = pay.getAsJsonObject("wechat"), ali = pay.getAsJsonObject("alipay");
        Backend b = app.backend;
        b.route("/api/center/user_money", accounts.authed((r, me) -> {
            JsonArray rules = new JsonArray();
            for (Data.CoinRule c : data.coinRules) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(c.id));
                o.addProperty("coin", String.valueOf(c.coin));
                o.addProperty("price", c.price);
                rules.add(o);
            }
            JsonObject d = new JsonObject();
            d.addProperty("money", String.valueOf(me.coins));
            d.add("coinrule", rules);
            return App.ok(d);
        }));
        b.route("/api/finance/create_wechat_orderid", accounts.authed((r, me) -> {
            Object o = order(r, me, data, "wechat");
            if (!(o instanceof Data.Order)) {
                return o;
            }
            return App.ok(wechat(wx, (Data.Order) o));
        }));
        // data: an Alipay order string; its biz_content names the order as out_trade_no
        b.route("/api/finance/create_ali_orderid", accounts.authed((r, me) -> {
            Object o = order(r, me, data, "alipay");
            if (!(o instanceof Data.Order)) {
                return o;
            }
            Data.Order order = (Data.Order) o;
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", order.id);
            biz.addProperty("total_amount", order.fee);
            biz.addProperty("subject", order.coin + "阳光");
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            String s = "app_id=" + ali.get("app_id").getAsString() + "&biz_content=" + enc(biz.toString())
                    + "&charset=utf-8&method=alipay.trade.app.pay&notify_url=" + enc("http://matchvideo-server.example" + NOTIFY)
                    + "&sign_type=RSA2&timestamp=" + enc(Data.format(order.time, "yyyy-MM-dd HH:mm:ss")) + "&version=1.0";
            // The string names sign_type RSA2, which Alipay defines as an RSA signature over
            // SHA-256 made with the merchant's private key; this stub instead signs with
            // HMAC-SHA256 under the seed's "key", so the sign is not one Alipay itself would
            // accept.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ali.get("key").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return App.ok(s + "&sign=" + enc(Base64.getEncoder().encodeToString(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)))));
        }));
        b.route("/api/finance/order", accounts.authed((r, me) -> {
            List<Data.Order> mine = data.orders.stream().filter(o -> o.user == me.id).collect(Collectors.toList());
            JsonArray list = new JsonArray();
            for (Data.Order o : Data.page(mine, r.intParam("page", 1), r.intParam("pageSize", 10))) {
                JsonObject j = new JsonObject();
                j.addProperty("orderid", o.id);
                j.addProperty("createtime", Data.format(o.time, "yyyy-MM-dd HH:mm"));
                j.addProperty("total_fee", o.fee);
                j.addProperty("coin", String.valueOf(o.coin));
                j.addProperty("type", o.type);
                j.addProperty("status", o.paid ? "已支付" : "未支付");
                list.add(j);
            }
            return App.ok(list);
        }));
        // called by a payment provider only (in tests: a test playing it), never by the app
        b.route(NOTIFY, r -> {
            String id = r.param("out_trade_no", "");
            Data.Order o = data.orders.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
            if (o == null) {
                return App.fail("订单不存在");
            }
            data.pay(o, accounts);
            return App.ok(null, "success");
        });
        // the operator's view of a user's orders (recharges and donations: body, people, num, paid), newest first
        b.route("/__backend/orders", r -> Backend.GSON.toJsonTree(data.orders.stream()
                .filter(o -> o.user == r.intParam("user", 0)).collect(Collectors.toList())));
        b.route("/api/video/get_gift_list", r -> {
            JsonArray list = new JsonArray();
            for (Data.Gift g : data.gifts) {
                JsonObject o = new JsonObject();
                o.addProperty("id", g.id);
                o.addProperty("names", g.name);
                o.addProperty("images", g.image);
                o.addProperty("price", String.valueOf(g.price));
                list.add(o);
            }
            return App.ok(list);
        });
        b.route("/api/video/get_gift_record", r -> {
            int video = r.intParam("videoid", 0);
            List<Data.GiftRecord> all = data.giftRecords.stream().filter(g -> g.video == video).collect(Collectors.toList());
            Collections.reverse(all);
            JsonArray list = new JsonArray();
            for (Data.GiftRecord g : Data.page(all, r.intParam("page", 1), r.intParam("pageSize", 10))) {
                JsonObject o = new JsonObject();
                o.add("user_info", Videos.brief(accounts.byId(g.from)));
                o.addProperty("createtime", Data.format(g.time, "yyyy-MM-dd HH:mm"));
                o.addProperty("num", String.valueOf(g.count));
                o.addProperty("gift", data.gift(g.gift).name);
                list.add(o);
            }
            return App.ok(list);
        });
        b.route("/api/video/send_gift", accounts.authed((r, me) -> {
            Data.Video v = data.video(r.intParam("videoid", 0));
            Data.Gift g = data.gift(r.intParam("giftid", 0));
            int count = r.intParam("giftNums", 1);
            if (v == null || g == null || count <= 0) {
                return App.fail("礼物或视频不存在");
            }
            if (!data.sendGift(me, v, g, count)) {
                return App.fail("余额不足，请先充值");
            }
            JsonArray a = new JsonArray();
            a.add(String.valueOf(me.coins));
            return App.ok(a, "赠送成功");
        }));
    }

    /** A new unpaid order for one of the coin packages (coin, total_fee), or the refusal. */
    private static Object order(Backend.Request r, Accounts.User me, Data data, String type) {
        String coin = r.param("coin", ""), fee = r.param("total_fee", "");
        Data.CoinRule rule = data.coinRules.stream()
                .filter(c -> String.valueOf(c.coin).equals(coin) && c.price.equals(fee)).findFirst().orElse(null);
        if (rule == null) {
            return App.fail("充值金额有误");
        }
        return data.newOrder(me.id, type, rule.price, rule.coin);
    }

    /** What the app hands to WeChat Pay for an order (the seed's "wechat" merchant), signed with the merchant key. */
    static JsonObject wechat(JsonObject wx, Data.Order order) throws Exception {
        JsonObject d = new JsonObject();
        d.addProperty("appid", wx.get("appid").getAsString());
        d.addProperty("partnerid", wx.get("partnerid").getAsString());
        // With WeChat Pay, the prepayid is issued by WeChat's unified order API; this stub does
        // not call WeChat and builds the prepayid itself as "wx" followed by the order id.
        d.addProperty("prepayid", "wx" + order.id);
        d.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        d.addProperty("timestamp", String.valueOf(Data.now()));
        d.addProperty("orderid", order.id);
        String signed = "appid=" + d.get("appid").getAsString() + "&noncestr=" + d.get("noncestr").getAsString()
                + "&package=Sign=WXPay&partnerid=" + d.get("partnerid").getAsString() + "&prepayid="
                + d.get("prepayid").getAsString() + "&timestamp=" + d.get("timestamp").getAsString()
                + "&key=" + wx.get("key").getAsString();
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", x));
        }
        d.addProperty("sign", hex.toString());
        return d;
    }

    private static String enc(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
