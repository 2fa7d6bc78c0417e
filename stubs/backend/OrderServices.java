// Part of the backend stand-in (see BackendServer): station grades and prices, coupons, wallet, membership, fuel orders
// and their payment. An order's price is computed here from the grade's prices and activity rule, the amount, the coupons
// and a membership bought with it (the rules the app shows), and an order whose price disagrees is refused.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

class OrderServices {

    static void register(BackendServer s) {
        s.register("GetOilDetailById", p -> {
            BackendServer.need(p, "client");
            List<JsonObject> oils = new ArrayList<>();
            for (JsonElement e : station(s, BackendServer.need(p, "gasstation_id")).getAsJsonArray("oils")) {
                oils.add(e.getAsJsonObject());
            }
            oils.sort((a, b) -> Boolean.compare(a.get("oil_type").getAsInt() == 0, b.get("oil_type").getAsInt() == 0));
            JsonArray info = new JsonArray();
            for (JsonObject oil : oils) {
                JsonObject a = oil.getAsJsonObject("activity");
                boolean special = a.get("activity_no").getAsInt() == 1;
                JsonObject o = new JsonObject();
                o.add("oil_no", oil.get("glmodel_name"));
                o.add("oil_type", oil.get("oil_type"));
                o.add("dd_price", oil.get("dd_price"));
                o.addProperty("yz_before_price", oil.get("yz_before_price").getAsDouble());
                o.add("sc_price", oil.get("sc_price"));
                o.addProperty("activity_price", special ? num(a, "activity_price") : 0);
                o.addProperty("begin_price", special ? (int) num(a, "begin_price") : 0);
                o.addProperty("begin_liters", special ? (int) num(a, "begin_liters") : 0);
                info.add(o);
            }
            return BackendServer.ok("", info);
        });
        s.register("getGasstationDetailAndLastOrder", p -> {
            String user = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
            JsonObject st = station(s, BackendServer.need(p, "gasstation_id"));
            JsonObject gasstation = new JsonObject();
            for (String f : new String[]{"id", "gasstation_name", "latitude", "longitude"}) {
                gasstation.addProperty(f, st.get(f).getAsString());
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : st.getAsJsonArray("oils")) {
                JsonObject oil = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("id", oil.get("gm_id"));
                for (String f : new String[]{"glmodel_name", "sc_price", "yz_before_price", "yz_price", "dd_price"}) {
                    o.add(f, oil.get(f));
                }
                o.add("oilgun", oil.get("guns"));
                JsonObject a = oil.getAsJsonObject("activity").deepCopy();
                for (String f : new String[]{"activity_price", "begin_price", "begin_liters", "special_price", "extra_price",
                        "benefit_price", "benefit_liters", "benefit_limit_price", "benefit_status"}) {
                    if (!a.has(f)) {
                        a.addProperty(f, 0);
                    }
                }
                o.add("activity", a);
                data.add(o);
            }
            JsonElement last = JsonNull.INSTANCE;
            for (JsonElement e : s.db.getAsJsonArray("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (order.get("user_id").getAsString().equals(user) && order.get("status").getAsInt() == 1
                        && order.get("gasstation_id").getAsString().equals(st.get("id").getAsString())) {
                    JsonObject o = new JsonObject();
                    o.add("gm_id", order.get("gm_id"));
                    last = o;
                }
            }
            JsonObject info = new JsonObject();
            info.add("gasstation", gasstation);
            info.add("data", data);
            info.add("last_order", last);
            return BackendServer.ok("", info);
        });
        // The station's coupons; without is_gasstation, the old screens' rental coupons.
        s.register("GetCouponInfo", p -> {
            if (!"1".equals(p.get("is_gasstation"))) {
                return RentalServices.coupons(s, p);
            }
            String user = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
            double orderPrice = Double.parseDouble(BackendServer.need(p, "order_price"));
            JsonArray info = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (usable(c, user, p.get("gasstation_id"))
                        && (orderPrice <= 0 || num(c, "use_price") <= orderPrice)
                        && (!"1".equals(p.get("is_gasstation")) || !"0".equals(c.get("is_gasstation").getAsString()))) {
                    JsonObject copy = c.deepCopy();
                    copy.remove("user_id");
                    copy.remove("used");
                    copy.remove("gasstation_id");
                    info.add(copy);
                }
            }
            return BackendServer.ok("", info);
        });
        s.register("CheckIsMember", p -> member(s, LoginServices.user(s, BackendServer.need(p, "user_id")))
                ? BackendServer.ok("会员", null) : BackendServer.error("1", "非会员"));
        s.register("CreateGreaseOrder", p -> createOrder(s, p));
        s.register("Gasstationpay", p -> {
            BackendServer.need(p, "client");
            JsonObject order = unpaid(order(s, "order_id", BackendServer.need(p, "order_id")));
            String type = BackendServer.need(p, "type");
            JsonObject payment = null;
            for (JsonElement e : s.db.getAsJsonArray("payment")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(BackendServer.need(p, "payment_id"))
                        && e.getAsJsonObject().get("class_name").getAsString().equals(type)) {
                    payment = e.getAsJsonObject();
                }
            }
            if (payment == null) {
                throw new BackendServer.Refusal("1", "不支持的支付方式");
            }
            order.add("payment_id", payment.get("id"));
            double price = order.get("order_price").getAsDouble();
            JsonObject info = new JsonObject();
            switch (type) {
                case "wallet":
                    JsonObject user = LoginServices.user(s, order.get("user_id").getAsString());
                    double wallet = user.get("wallet").getAsDouble();
                    if (wallet < price - 0.001) {
                        throw new BackendServer.Refusal("1", "余额不足");
                    }
                    user.addProperty("wallet", round(wallet - price));
                    settle(s, order);
                    return BackendServer.ok("支付成功", null);
                case "alipay":
                    info.addProperty("authPayInfo", "app_id=2021000000000000&biz_content={\"out_trade_no\":\""
                            + order.get("order_no").getAsString() + "\",\"total_amount\":\"" + money(price)
                            + "\",\"subject\":\"加油订单\"}&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0");
                    return BackendServer.ok("", info);
                case "cmbpay":
                    info.add("order_no", order.get("order_no"));
                    return BackendServer.ok("", info);
                default:
                    info.addProperty("mweb_url", s.baseUrl() + "h5/pay.html?order_no=" + order.get("order_no").getAsString()
                            + "&payment_id=" + payment.get("id").getAsString());
                    return BackendServer.ok("", info);
            }
        });
        s.register("GetCMBAppPayReqInfo", p -> {
            JsonObject order = unpaid(order(s, "order_no", BackendServer.need(p, "order_no")));
            if (Math.abs(Double.parseDouble(BackendServer.need(p, "order_price")) - order.get("order_price").getAsDouble()) > 0.005) {
                throw new BackendServer.Refusal("1", "订单金额不符");
            }
            JsonObject req = new JsonObject();
            req.add("orderNo", order.get("order_no"));
            req.addProperty("amount", money(order.get("order_price").getAsDouble()));
            JsonObject info = new JsonObject();
            info.addProperty("requestData", req.toString());
            info.addProperty("mCMBH5Url", s.baseUrl() + "h5/cmb_pay.html");
            info.addProperty("mCMBJumpUrl", "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay");
            return BackendServer.ok("", info);
        });
        s.register("QueryAcpOrder", p -> order(s, "order_no", BackendServer.need(p, "order_no")).get("status").getAsInt() == 1
                ? BackendServer.ok("已支付", null) : BackendServer.error("1", "订单未支付"));
        s.register("GetOrderInfo", p -> {
            JsonObject order = order(s, "order_id", BackendServer.need(p, "order_id"));
            if (!order.get("user_id").getAsString().equals(BackendServer.need(p, "user_id"))) {
                throw new BackendServer.Refusal("1", "订单不存在");
            }
            JsonObject st = station(s, order.get("gasstation_id").getAsString());
            JsonObject oil = oil(st, order.get("gm_id").getAsString());
            JsonObject info = new JsonObject();
            info.add("third_gasstation", st.get("third_gasstation"));
            info.addProperty("qr", st.get("qr").getAsString().isEmpty() ? "" : s.baseUrl() + st.get("qr").getAsString());
            info.add("gasstation_name", st.get("gasstation_name"));
            info.add("order_no", order.get("order_no"));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            info.addProperty("create_time", f.format(new Date(order.get("create_time").getAsLong() * 1000)));
            for (JsonElement g : oil.getAsJsonArray("guns")) {
                if (g.getAsJsonObject().get("id").getAsString().equals(order.get("oilgun_id").getAsString())) {
                    info.add("oilgun_name", g.getAsJsonObject().get("oilgun_name"));
                }
            }
            info.add("glmodel_name", oil.get("glmodel_name"));
            info.addProperty("name", order.get("status").getAsInt() == 1 ? payment(s, order.get("payment_id").getAsInt()) : "未支付");
            for (String m : new String[]{"dd_price", "machine_price", "order_price", "coupon_price", "member_coupon_price"}) {
                info.addProperty(m, money(order.get(m).getAsDouble()));
            }
            info.add("is_benefit_order", order.get("is_benefit_order"));
            info.add("status", order.get("status"));
            return BackendServer.ok("", info);
        });
        s.register("GetAdPicture", p -> {
            BackendServer.need(p, "client");
            return BackendServer.ok("", LoginServices.absolute(s, s.db.getAsJsonArray("adPictures"), "url", "share_url", "image"));
        });
    }

    private static JsonObject createOrder(BackendServer s, Map<String, String> p) throws BackendServer.Refusal {
        String user = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
        JsonObject st = station(s, BackendServer.need(p, "gasstation_id"));
        JsonObject oil = oil(st, BackendServer.need(p, "gm_id"));
        String gun = BackendServer.need(p, "oilgun_id");
        boolean gunOk = false;
        for (JsonElement g : oil.getAsJsonArray("guns")) {
            gunOk |= g.getAsJsonObject().get("id").getAsString().equals(gun);
        }
        if (!gunOk) {
            throw new BackendServer.Refusal("1", "请选择油枪号");
        }
        double amount = Double.parseDouble(BackendServer.need(p, "machine_price"));
        if (amount < 10) {
            throw new BackendServer.Refusal("1", "加油金额不得少于10元");
        }
        JsonObject coupon = coupon(s, user, p.get("coupon_id"), st, amount, 0);
        JsonObject memberCoupon = coupon(s, user, p.get("member_coupon_id"), st, amount, 1);
        boolean buysMembership = "1".equals(p.get("is_member"));
        double[] price = price(oil, amount, coupon, memberCoupon);
        double pay = price[0] + (buysMembership ? s.db.get("memberPrice").getAsDouble() : 0);
        double sent = Double.parseDouble(BackendServer.need(p, "order_price"))
                - (coupon == null ? 0 : Double.parseDouble(BackendServer.need(p, "coupon_price")));
        if (Math.abs(sent - pay) > 0.015) {
            throw new BackendServer.Refusal("1", "订单金额有误，请重新下单");
        }
        int id = s.db.get("nextOrderId").getAsInt();
        s.db.addProperty("nextOrderId", id + 1);
        JsonObject order = new JsonObject();
        order.addProperty("order_id", id);
        order.addProperty("order_no", "DD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", id));
        order.addProperty("user_id", user);
        order.add("gasstation_id", st.get("id"));
        order.add("gm_id", oil.get("gm_id"));
        order.addProperty("oilgun_id", gun);
        order.addProperty("machine_price", amount);
        order.addProperty("order_price", pay);
        order.addProperty("coupon_id", coupon == null ? "0" : coupon.get("id").getAsString());
        order.addProperty("coupon_price", price[1]);
        order.addProperty("member_coupon_id", memberCoupon == null ? "0" : memberCoupon.get("id").getAsString());
        order.addProperty("member_coupon_price", memberCoupon == null ? 0 : num(memberCoupon, "amount"));
        order.addProperty("is_member", buysMembership ? 1 : 0);
        order.add("dd_price", oil.get("dd_price"));
        order.addProperty("is_benefit_order", (int) price[2]);
        order.addProperty("status", 0);
        order.addProperty("payment_id", 0);
        order.addProperty("create_time", System.currentTimeMillis() / 1000);
        s.db.getAsJsonArray("orders").add(order);
        JsonObject info = new JsonObject();
        info.addProperty("order_id", id);
        info.add("order_no", order.get("order_no"));
        return BackendServer.ok("下单成功", info);
    }

    /** {amount to pay before a membership, coupon's value, 1 if the grade's allowance applies} as the app shows them. */
    static double[] price(JsonObject oil, double amount, JsonObject coupon, JsonObject memberCoupon) {
        double before = oil.get("yz_before_price").getAsDouble();
        double liters = amount / before;
        JsonObject a = oil.getAsJsonObject("activity");
        boolean benefit = a.get("activity_no").getAsInt() == 2 && num(a, "benefit_price") > 0
                && amount >= num(a, "benefit_limit_price") && num(a, "benefit_liters") > 0;
        double saving = discount(oil, amount, liters, benefit);
        double couponMoney = 0;
        double pay;
        if (coupon == null) {
            pay = amount - (saving - fee(saving));
        } else if ("1".equals(coupon.get("discount_type").getAsString())) {
            if ("9".equals(coupon.get("is_gasstation").getAsString())) {
                double discounted = round(oil.get("sc_price").getAsDouble() * num(coupon, "discount_per"));
                couponMoney = round(Math.min(50, before * liters - discounted * liters));
            } else {
                couponMoney = num(coupon, "amount");
            }
            pay = amount - couponMoney;
        } else {
            couponMoney = num(coupon, "amount");
            pay = amount - couponMoney - (saving - fee(saving + couponMoney));
        }
        pay -= memberCoupon == null ? 0 : num(memberCoupon, "amount");
        return new double[]{round(Math.max(pay, 0)), couponMoney, benefit ? 1 : 0};
    }

    /** The saving of the grade's price rule on this amount, before the service fee. */
    private static double discount(JsonObject oil, double amount, double liters, boolean benefit) {
        double before = oil.get("yz_before_price").getAsDouble();
        double dd = oil.get("dd_price").getAsDouble();
        JsonObject a = oil.getAsJsonObject("activity");
        if (a.get("activity_no").getAsInt() == 1 && amount >= num(a, "begin_price") && num(a, "begin_liters") > 0
                && num(a, "activity_price") > 0) {
            double over = amount - num(a, "begin_price");
            double specialLiters = (amount - over) / before - num(a, "begin_liters");
            return amount - (num(a, "begin_liters") * num(a, "activity_price") + specialLiters * num(a, "special_price")
                    + over / before * num(a, "extra_price"));
        }
        if (benefit) {
            double bl = num(a, "benefit_liters");
            return bl == 100 ? 0 : amount - (num(a, "benefit_price") * bl + (liters - bl) * dd);
        }
        return before * liters - dd * liters;
    }

    /** The service fee kept from a saving. */
    private static int fee(double saving) {
        return saving < 3 ? 0 : saving < 5 ? 1 : saving < 10 ? 2 : saving < 15 ? 3 : saving < 20 ? 4 : saving < 25 ? 5 : 6;
    }

    private static JsonObject coupon(BackendServer s, String user, String id, JsonObject st, double amount, int type)
            throws BackendServer.Refusal {
        if (id == null || id.equals("0")) {
            return null;
        }
        for (JsonElement e : s.db.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id) && c.get("coupon_type").getAsInt() == type
                    && usable(c, user, st.get("id").getAsString()) && num(c, "use_price") <= amount) {
                return c;
            }
        }
        throw new BackendServer.Refusal("1", type == 1 ? "会员红包不可用" : "优惠券不可用");
    }

    private static boolean usable(JsonObject c, String user, String station) {
        long now = System.currentTimeMillis() / 1000;
        return c.get("user_id").getAsString().equals(user) && !c.get("used").getAsBoolean()
                && c.get("start_time").getAsLong() <= now && now <= c.get("end_time").getAsLong()
                && (station == null || !c.has("gasstation_id") || c.get("gasstation_id").getAsString().equals(station));
    }

    /** A paid order: its coupons are used and a membership bought with it starts. */
    private static void settle(BackendServer s, JsonObject order) {
        order.addProperty("status", 1);
        for (JsonElement e : s.db.getAsJsonArray("coupons")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            if (id.equals(order.get("coupon_id").getAsString()) || id.equals(order.get("member_coupon_id").getAsString())) {
                e.getAsJsonObject().addProperty("used", true);
            }
        }
        if (order.get("is_member").getAsInt() == 1 && !s.db.getAsJsonArray("members").contains(order.get("user_id"))) {
            s.db.getAsJsonArray("members").add(order.get("user_id"));
        }
    }

    private static boolean member(BackendServer s, JsonObject user) {
        return s.db.getAsJsonArray("members").contains(user.get("id"));
    }

    private static String payment(BackendServer s, int id) {
        for (JsonElement e : s.db.getAsJsonArray("payment")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    static JsonObject station(BackendServer s, String id) throws BackendServer.Refusal {
        for (JsonElement e : s.db.getAsJsonArray("stations")) {
            JsonObject st = e.getAsJsonObject();
            if (st.get("id").getAsString().equals(id)) {
                if (!st.has("oils")) {
                    st.add("oils", oilsFromPrices(s, st));
                }
                return st;
            }
        }
        throw new BackendServer.Refusal("1", "加油站不存在");
    }

    /** A station of the home list has only its price per grade: its oils get two guns each and no activity. */
    private static JsonArray oilsFromPrices(BackendServer s, JsonObject st) {
        JsonArray oils = new JsonArray();
        for (Map.Entry<String, JsonElement> price : st.getAsJsonObject("prices").entrySet()) {
            JsonObject grade = null;
            for (JsonElement g : s.db.getAsJsonArray("grades")) {
                if (g.getAsJsonObject().get("id").getAsString().equals(price.getKey())) {
                    grade = g.getAsJsonObject();
                }
            }
            JsonObject p = price.getValue().getAsJsonObject();
            JsonObject oil = new JsonObject();
            oil.addProperty("gm_id", price.getKey());
            oil.add("glmodel_name", grade.get("glmodel_name"));
            oil.addProperty("oil_type", grade.get("classify").getAsInt() == 2 ? 0 : 1);
            oil.add("sc_price", grade.get("sc_price"));
            oil.addProperty("yz_before_price", p.get("yz_before_price").getAsString());
            oil.add("yz_price", p.get("dd_price"));
            oil.add("dd_price", p.get("dd_price"));
            JsonArray guns = new JsonArray();
            for (int n = 1; n <= 2; n++) {
                JsonObject gun = new JsonObject();
                gun.addProperty("id", st.get("id").getAsString() + price.getKey() + n);
                gun.addProperty("oilgun_name", n + "号");
                guns.add(gun);
            }
            oil.add("guns", guns);
            JsonObject activity = new JsonObject();
            activity.addProperty("activity_no", 0);
            activity.addProperty("activity_name1", "");
            activity.addProperty("activity_name2", "");
            oil.add("activity", activity);
            oils.add(oil);
        }
        if (!st.has("third_gasstation")) {
            st.addProperty("third_gasstation", "");
            st.addProperty("qr", "");
        }
        return oils;
    }

    private static JsonObject oil(JsonObject station, String gmId) throws BackendServer.Refusal {
        for (JsonElement e : station.getAsJsonArray("oils")) {
            if (e.getAsJsonObject().get("gm_id").getAsString().equals(gmId)) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal("1", "该加油站暂无此油品");
    }

    static JsonObject order(BackendServer s, String field, String value) throws BackendServer.Refusal {
        for (JsonElement e : s.db.getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal("1", "订单不存在");
    }

    private static JsonObject unpaid(JsonObject order) throws BackendServer.Refusal {
        if (order.get("status").getAsInt() == 1) {
            throw new BackendServer.Refusal("1", "订单已支付");
        }
        return order;
    }

    private static double num(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsDouble() : 0;
    }

    private static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
