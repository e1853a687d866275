// Stand-in for the app's servers: the money hosts of the profile screens (app.example, api.example,
// one.payapi.example, pay.example): the coin ("diamond") balance and price lists, WeChat Pay orders for recharges
// and donations (made unpaid: nothing is ever paid in a run), and gift earnings with withdrawals and exchanges.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

final class Pay {

    private final App app;
    private final JsonObject wechat;
    private final JsonArray amounts;
    /** Coins a yuan buys; a coin of gifts received is worth as much when withdrawn. */
    private final int coinsPerYuan;

    Pay(App app) {
        this.app = app;
        JsonObject seed = App.seed("pay").getAsJsonObject();
        wechat = seed.getAsJsonObject("wechat");
        amounts = seed.getAsJsonArray("amounts");
        coinsPerYuan = seed.get("coins_per_yuan").getAsInt();
        Backend b = app.backend;
        b.route("/get_my_balance", r -> {
            Accounts.User u = app.accounts.byId(r.param("userid", ""));
            if (u == null) {
                return Userinfo.refuse("用户不存在");
            }
            JsonObject d = new JsonObject();
            d.addProperty("jewel_num", String.valueOf(u.coins));
            return Userinfo.ok(d, "ok");
        });
        b.route("/get_chongzhi_list", r -> {
            JsonArray list = new JsonArray();
            for (Data.CoinRule c : app.data.coinRules) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(c.id));
                o.addProperty("jewel", String.valueOf(c.coin));
                o.addProperty("price", new BigDecimal(c.price).movePointRight(2).intValue());
                list.add(o);
            }
            return Userinfo.ok(list, "ok");
        });
        b.route("/wx_pay", r -> {
            Accounts.User u = app.accounts.byId(r.param("userid", ""));
            Data.CoinRule rule = app.data.coinRules.stream().filter(c -> String.valueOf(c.id).equals(r.param("shop_id"))).findFirst().orElse(null);
            if (u == null || rule == null) {
                return Userinfo.refuse(u == null ? "用户不存在" : "充值套餐不存在");
            }
            return Userinfo.ok(Money.wechat(wechat, order(u, rule.price, rule.coin, "充值", "1", String.valueOf(rule.id))), "ok");
        });
        b.route("/api/wxpay/get_jine", r -> {
            JsonObject o = Userinfo.ok(null, "ok");
            o.add("menber", amounts);
            return o;
        });
        b.route("/api/wxpay/wx_pay", this::wxPay);
        b.route("/income_statistics", r -> {
            Accounts.User u = app.accounts.byId(r.param("userid", ""));
            if (u == null) {
                return Userinfo.refuse("用户不存在");
            }
            long earned = earned(u);
            JsonObject d = new JsonObject();
            d.addProperty("in_gift", String.valueOf(earned / fenPerCoin()));
            d.addProperty("jewel", String.valueOf(u.coins));
            d.addProperty("total", String.valueOf(earned));
            return Userinfo.ok(d, "ok");
        });
        b.route("/application_list", r -> {
            Accounts.User u = app.accounts.byId(r.param("userid", ""));
            if (u == null) {
                return Userinfo.refuse("用户不存在");
            }
            List<Data.Withdrawal> mine = app.data.withdrawals.stream().filter(w -> w.user == u.id)
                    .sorted((a, c) -> Long.compare(c.time, a.time)).collect(Collectors.toList());
            JsonArray list = new JsonArray();
            for (Data.Withdrawal w : Data.page(mine, r.intParam("page", 1), r.intParam("num", 10))) {
                JsonObject o = new JsonObject();
                o.addProperty("money", String.valueOf(w.fen));
                o.addProperty("status", w.status);
                o.addProperty("create_time", Data.format(w.time, "yyyy-MM-dd HH:mm"));
                list.add(o);
            }
            return Userinfo.ok(list, "ok");
        });
        b.route("/application_presentation", r -> {
            Accounts.User u = app.accounts.byId(r.param("userid", ""));
            double money;
            try {
                money = Double.parseDouble(r.param("money", ""));
            } catch (NumberFormatException e) {
                money = -1;
            }
            long fen = Math.round(money);
            synchronized (this) {
                if (u == null || money <= 0 || fen != money || fen > earned(u)) {
                    return Userinfo.refuse(u == null ? "用户不存在" : money <= 0 || fen != money ? "提现金额有误" : "可提现金额不足");
                }
                Data.Withdrawal w = new Data.Withdrawal();
                w.user = u.id;
                w.fen = fen;
                w.time = Data.now();
                app.data.withdrawals.add(w);
            }
            return Userinfo.ok(null, "提现申请已提交");
        });
        b.route("/gift_to_jewel", r -> {
            Accounts.User u = app.accounts.byId(r.param("userid", ""));
            int n = r.intParam("jewel", -1);
            synchronized (this) {
                if (u == null || n <= 0 || (long) n * fenPerCoin() > earned(u)) {
                    return Userinfo.refuse(u == null ? "用户不存在" : n <= 0 ? "兑换数量有误" : "礼物不足");
                }
                u.exchanged += n;
                u.coins += n;
            }
            return Userinfo.ok(null, "兑换成功");
        });
    }

    private int fenPerCoin() {
        return 100 / coinsPerYuan;
    }

    /** What a user's gifts earned and is still theirs to withdraw or exchange, in fen. */
    private long earned(Accounts.User u) {
        long out = app.data.withdrawals.stream().filter(w -> w.user == u.id).mapToLong(w -> w.fen).sum();
        return (long) (app.data.received(u.id, 0) - u.exchanged) * fenPerCoin() - out;
    }

    /** https://one.payapi.example and https://pay.example /api/wxpay/wx_pay: a recharge by amount (people "1") or a donation. */
    private Object wxPay(Backend.Request r) throws Exception {
        Accounts.User u = app.accounts.byToken(r.param("token"));
        if (u == null) {
            return Userinfo.refuse("请先登录");
        }
        int fee = r.intParam("total_fee", 0);
        String people = r.param("people", ""), num = r.param("num", "");
        if (fee <= 0 || !people.matches("[1-5]")) {
            return Userinfo.refuse("金额有误");
        }
        int coin = 0;
        if (people.equals("1")) {
            JsonObject amount = null;
            for (JsonElement e : amounts) {
                if (e.getAsJsonObject().get("id").getAsString().equals(num)) {
                    amount = e.getAsJsonObject();
                }
            }
            if (amount == null || fee != new BigDecimal(amount.get("price").getAsString()).movePointRight(2).intValue()) {
                return Userinfo.refuse("充值金额有误");
            }
            coin = new BigDecimal(amount.get("price").getAsString()).add(new BigDecimal(amount.get("give").getAsString()))
                    .multiply(BigDecimal.valueOf(coinsPerYuan)).intValue();
        }
        String yuan = new BigDecimal(fee).movePointLeft(2).stripTrailingZeros().toPlainString();
        return Userinfo.ok(Money.wechat(wechat, order(u, yuan, coin, r.param("body", "充值"), people, num)), "ok");
    }

    private Data.Order order(Accounts.User u, String yuan, int coin, String body, String people, String num) {
        Data.Order o = app.data.newOrder(u.id, "wechat", yuan, coin);
        o.body = body;
        o.people = people;
        o.num = num;
        return o;
    }
}
