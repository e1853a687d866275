/*
 * Maps the wallet reply, where data is a single object rather than a list. money is the current
 * balance, and coinrule lists the recharge packages. Each CoinruleBean pairs a coin amount with
 * its price, and all of these values are strings.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/center/user_money: the balance and the recharge packages (coin for price).
 */
public class MoneyModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String money;
        /**
         * This is null when the reply lists no packages, so check it before iterating.
         */
        private List<CoinruleBean> coinrule;

        public String getMoney() {
            return money;
        }

        public List<CoinruleBean> getCoinrule() {
            return coinrule;
        }

        public static class CoinruleBean {
            private String id;
            private String coin;
            private String price;

            public String getId() {
                return id;
            }

            public String getCoin() {
                return coin;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
