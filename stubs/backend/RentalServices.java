// Part of the backend stand-in (see BackendServer): the older version's renter side. Orders by status with paging,
// the devices bidding on an order and choosing one, payments (cash, WeChat and Alipay prepay answers, tips), cancelling,
// order detail with its price breakdown, reviews and coupons.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MD5;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class RentalServices {

    static final String[] STATES = {"", "待选择", "进行中", "已完成", "已取消"};

    static void register(BackendServer s) {
        s.register("GetOrderList", p -> {
            String user = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
            int status = num(p, "status"), size = num(p, "page_size"), page = num(p, "current_page");
            if (size < 1 || page < 1) {
                throw new BackendServer.Refusal("1", "分页参数错误");
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("rentalOrders")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("user_id").getAsString().equals(user) && o.get("state").getAsInt() == status) {
                    mine.add(o);
                }
            }
            mine.sort((a, b) -> b.get("order_id").getAsInt() - a.get("order_id").getAsInt());
            JsonArray info = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                info.add(listRow(s, mine.get(i)));
            }
            return BackendServer.ok("", info);
        });
        s.register("GetOrderDevice", p -> {
            JsonObject order = order(s, BackendServer.need(p, "order_id"));
            JsonArray info = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("rentalBids")) {
                if (e.getAsJsonObject().get("order_id").getAsInt() == order.get("order_id").getAsInt()) {
                    JsonObject d = device(s, e.getAsJsonObject().get("user_device_id").getAsInt());
                    JsonObject row = new JsonObject();
                    row.add("order_id", order.get("order_id"));
                    row.addProperty("user_id", Integer.parseInt(d.get("user_id").getAsString()));
                    row.add("user_device_id", d.get("id"));
                    for (String f : new String[]{"device_no", "device_category_name", "device_type_name", "brand", "model",
                            "out_year", "province", "city"}) {
                        row.add(f, d.get(f));
                    }
                    row.addProperty("headpic", s.baseUrl() + d.get("headpic").getAsString());
                    deviceRecord(s, d, row);
                    info.add(row);
                }
            }
            return BackendServer.ok("", info);
        });
        s.register("GetDeviceDetail", p -> {
            JsonObject d = device(s, num(p, "user_device_id"));
            String orderId = p.get("order_id");
            if (orderId != null && !orderId.equals("0") && bid(s, order(s, orderId), d) == null) {
                throw new BackendServer.Refusal("1", "该设备未应答此订单");
            }
            JsonObject info = new JsonObject();
            info.add("user_device_id", d.get("id"));
            info.addProperty("user_id", Integer.parseInt(d.get("user_id").getAsString()));
            for (String f : new String[]{"device_category_name", "device_no", "device_type_name", "brand", "model", "out_year",
                    "address", "user_name"}) {
                info.add(f, d.get(f));
            }
            info.addProperty("headpic", s.baseUrl() + d.get("headpic").getAsString());
            info.addProperty("status", RentalOwnerServices.status(d));
            deviceRecord(s, d, info);
            return BackendServer.ok("", info);
        });
        // The app takes code "1" as the success of this call (every other call succeeds with "0").
        s.register("DeviceSuccess", p -> {
            try {
                return deviceSuccess(s, p);
            } catch (BackendServer.Refusal r) {
                throw new BackendServer.Refusal("2", r.getMessage());
            }
        });
        s.register("CreateOrder", p -> createOrder(s, p));
        s.register("PayIndex", p -> {
            JsonObject order = order(s, BackendServer.need(p, "order_id"));
            String type = payType(s, p);
            if (order.get("state").getAsInt() == 4 || !order.get("payment").getAsString().isEmpty()) {
                throw new BackendServer.Refusal("1", "订单已支付");
            }
            if (type.equals("cash")) {
                order.addProperty("payment", "cash");
                return BackendServer.ok("下单成功", null);
            }
            double amount = order.get("order_price").getAsDouble() - order.get("coupon_price").getAsDouble();
            return BackendServer.ok("", prepay(s, order, "order", type, amount));
        });
        s.register("PayTip", p -> {
            JsonObject order = order(s, BackendServer.need(p, "order_id"));
            String type = payType(s, p);
            int tip = num(p, "order_tip");
            if (type.equals("cash") || tip < 1) {
                throw new BackendServer.Refusal("1", "小费须在线支付且至少1元");
            }
            if (order.get("state").getAsInt() != 1) {
                throw new BackendServer.Refusal("1", "订单已选择设备，无需加小费");
            }
            return BackendServer.ok("", prepay(s, order, "tip", type, tip));
        });
        s.register("Refund", p -> {
            JsonObject order = order(s, BackendServer.need(p, "order_id"));
            if (order.get("state").getAsInt() != 1) {
                throw new BackendServer.Refusal("1", "订单已开始，无法取消");
            }
            order.addProperty("state", 4);
            order.addProperty("refunded", order.get("payment").getAsString().equals("online"));
            return BackendServer.ok("订单已取消", null);
        });
        s.register("GetOrderDetail", p -> {
            JsonObject order = order(s, BackendServer.need(p, "order_id"));
            String user = BackendServer.need(p, "user_id");
            JsonObject d = order.get("device_id").getAsInt() == 0 ? null : device(s, order.get("device_id").getAsInt());
            boolean owner = "1".equals(p.get("type"));
            if (owner ? RentalOwnerServices.tab(s, order, user) == 0 : !order.get("user_id").getAsString().equals(user)) {
                throw new BackendServer.Refusal("1", "无权查看此订单");
            }
            JsonObject info = detail(s, order, owner ? order.get("contact_phone").getAsString()
                    : d == null ? "" : d.get("user_name").getAsString());
            if (owner) {
                RentalOwnerServices.ownerView(s, order, user, info);
            }
            return BackendServer.ok("", info);
        });
        s.register("GetOrderReview", p -> {
            JsonObject review = review(s, order(s, BackendServer.need(p, "order_id")).get("order_id").getAsInt());
            if (review == null) {
                throw new BackendServer.Refusal("1", "暂无评价");
            }
            JsonObject info = new JsonObject();
            info.add("tag", review.get("tag"));
            info.add("star", review.get("star"));
            info.add("content", review.get("content"));
            return BackendServer.ok("", info);
        });
        s.register("AddOrderAssess", p -> {
            JsonObject order = order(s, BackendServer.need(p, "order_id"));
            if (!order.get("user_id").getAsString().equals(p.get("user_id"))) {
                throw new BackendServer.Refusal("1", "无权评价此订单");
            }
            int star = num(p, "star");
            if (star < 1 || star > 5) {
                throw new BackendServer.Refusal("1", "请选择评分");
            }
            int state = order.get("state").getAsInt();
            if ((state != 2 && state != 3) || review(s, order.get("order_id").getAsInt()) != null) {
                throw new BackendServer.Refusal("1", state == 1 ? "订单尚未开始" : "订单已评价");
            }
            JsonObject review = new JsonObject();
            review.add("order_id", order.get("order_id"));
            review.addProperty("user_id", p.get("user_id"));
            review.addProperty("star", star);
            review.addProperty("content", p.getOrDefault("content", ""));
            review.addProperty("tag", p.getOrDefault("tag", ""));
            s.db.getAsJsonArray("rentalReviews").add(review);
            order.addProperty("state", 3);
            return BackendServer.ok("评价成功", null);
        });
    }

    /** The renter's coupons (GetCouponInfo without is_gasstation): usable for the order price, 0 = any. */
    static JsonObject coupons(BackendServer s, Map<String, String> p) throws BackendServer.Refusal {
        String user = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
        double price = Double.parseDouble(BackendServer.need(p, "order_price"));
        JsonArray info = new JsonArray();
        for (JsonElement e : s.db.getAsJsonArray("rentalCoupons")) {
            JsonObject c = e.getAsJsonObject();
            boolean gasCoupon = c.has("is_gasstation") && c.get("is_gasstation").getAsInt() == 1;
            if (c.get("user_id").getAsString().equals(user) && usable(c, price) && !gasCoupon) {
                JsonObject row = c.deepCopy();
                row.remove("user_id");
                row.remove("used");
                info.add(row);
            }
        }
        return BackendServer.ok("", info);
    }

    private static JsonObject deviceSuccess(BackendServer s, Map<String, String> p) throws BackendServer.Refusal {
        JsonObject order = order(s, BackendServer.need(p, "order_id"));
        JsonObject d = device(s, num(p, "user_device_id"));
        if (order.get("state").getAsInt() != 1) {
            throw new BackendServer.Refusal("2", "订单已选择设备");
        }
        if (bid(s, order, d) == null || !d.get("user_id").getAsString().equals(p.get("user_id"))) {
            throw new BackendServer.Refusal("2", "该设备未应答此订单");
        }
        order.addProperty("state", 2);
        order.add("device_id", d.get("id"));
        JsonObject data = new JsonObject();
        data.addProperty("code", "1");
        data.addProperty("msg", "选择成功");
        return data;
    }

    private static JsonObject createOrder(BackendServer s, Map<String, String> p) throws BackendServer.Refusal {
        String user = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
        String category = s.db.getAsJsonObject("rentalCategories").has(p.get("device_category_id"))
                ? s.db.getAsJsonObject("rentalCategories").get(p.get("device_category_id")).getAsString() : null;
        if (category == null || !s.db.getAsJsonObject("rentalTariffs").has(p.get("device_type_id"))) {
            throw new BackendServer.Refusal("1", "请选择设备类型");
        }
        String phone = BackendServer.need(p, "contact_phone");
        if (!phone.matches("1\\d{10}")) {
            throw new BackendServer.Refusal("1", "联系电话格式不正确");
        }
        boolean truck = category.equals("货车");
        BackendServer.need(p, truck ? "start_address" : "address");
        double price = Double.parseDouble(BackendServer.need(p, "order_price"));
        int couponId = num(p, "coupon_id");
        double couponPrice = Double.parseDouble(p.getOrDefault("coupon_price", "0"));
        if (couponId != 0) {
            JsonObject coupon = null;
            for (JsonElement e : s.db.getAsJsonArray("rentalCoupons")) {
                if (e.getAsJsonObject().get("id").getAsInt() == couponId && e.getAsJsonObject().get("user_id").getAsString().equals(user)) {
                    coupon = e.getAsJsonObject();
                }
            }
            if (coupon == null || !usable(coupon, price) || coupon.get("amount").getAsDouble() != couponPrice) {
                throw new BackendServer.Refusal("1", "优惠券不可用");
            }
            coupon.addProperty("used", 1);
        } else {
            couponPrice = 0;
        }
        int id = s.db.get("rentalNextOrderId").getAsInt();
        s.db.addProperty("rentalNextOrderId", id + 1);
        JsonObject o = new JsonObject();
        o.addProperty("order_id", id);
        o.addProperty("user_id", user);
        o.addProperty("state", 1);
        o.addProperty("order_type", num(p, "order_type"));
        o.addProperty("device_category_id", num(p, "device_category_id"));
        o.addProperty("device_type_id", num(p, "device_type_id"));
        o.addProperty("order_time", p.getOrDefault("order_time", ""));
        o.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        o.addProperty("hours", num(p, "hours"));
        o.addProperty("mileage", Double.parseDouble(p.getOrDefault("mileage", "0")));
        for (String f : new String[]{"address", "start_address", "end_address", "contact_name", "require", "note",
                "latitude", "longitude", "start_latitude", "start_longitude", "end_latitude", "end_longitude"}) {
            o.addProperty(f, p.getOrDefault(f, ""));
        }
        o.addProperty("contact_phone", phone);
        o.addProperty("order_price", price);
        o.addProperty("coupon_id", couponId);
        o.addProperty("coupon_price", couponPrice);
        o.addProperty("order_tip", 0);
        o.addProperty("payment", "");
        o.addProperty("device_id", 0);
        s.db.getAsJsonArray("rentalOrders").add(o);
        JsonObject info = new JsonObject();
        info.addProperty("order_id", id);
        return BackendServer.ok("下单成功", info);
    }

    /** A list row: the order's fields plus its status texts. */
    private static JsonObject listRow(BackendServer s, JsonObject o) {
        JsonObject row = names(s, o);
        for (String f : new String[]{"order_id", "order_type", "order_time", "create_time", "hours", "address", "start_address", "end_address"}) {
            row.add(f, o.get(f));
        }
        row.addProperty("order_price", (int) Math.round(o.get("order_price").getAsDouble()));
        row.add("order_tip", o.get("order_tip"));
        int state = o.get("state").getAsInt();
        row.addProperty("status", STATES[state]);
        String status2;
        if (state == 1) {
            int bids = 0;
            for (JsonElement e : s.db.getAsJsonArray("rentalBids")) {
                bids += e.getAsJsonObject().get("order_id").getAsInt() == o.get("order_id").getAsInt() ? 1 : 0;
            }
            status2 = bids > 0 ? bids + "台设备应答" : "等待应答";
        } else if (state == 2) {
            status2 = "设备已出发";
        } else {
            status2 = review(s, o.get("order_id").getAsInt()) == null ? "待评价" : "已评价";
        }
        row.addProperty("status2", status2);
        return row;
    }

    /** The tariffs that a tariff page shows: start price and distance with the price a km, or the day and month prices
     *  with the discount from so many days. type is a tariff's id, or an order's device_type (1 priced by distance, 2 by
     *  rental time), which shows every tariff of that kind. */
    static String tariff(BackendServer s, String type) throws BackendServer.Refusal {
        DecimalFormat n = new DecimalFormat("0.##");
        StringBuilder page = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : s.db.getAsJsonObject("rentalTariffs").entrySet()) {
            JsonObject t = e.getValue().getAsJsonObject();
            if (!e.getKey().equals(type) && !type.equals(t.has("km_price") ? "1" : "2")) {
                continue;
            }
            page.append("<h2>").append(t.get("name").getAsString()).append("</h2><p>").append(t.has("km_price")
                    ? "起步价 " + n.format(t.get("start_price").getAsDouble()) + " 元（含 " + n.format(t.get("start_num").getAsDouble())
                            + " 公里），超出每公里 " + n.format(t.get("km_price").getAsDouble()) + " 元"
                    : "日租 " + n.format(t.get("day_price").getAsDouble()) + " 元，月租 " + n.format(t.get("month_price").getAsDouble())
                            + " 元，满 " + t.get("discount_days").getAsInt() + " 天享 " + n.format(t.get("day_discount").getAsDouble() * 10)
                            + " 折").append("</p>");
        }
        if (page.length() == 0) {
            throw new BackendServer.Refusal("1", "设备类型不存在");
        }
        return page.toString();
    }

    /** The detail: the order, its price breakdown from the device type's tariff, and the phone of the other side. */
    private static JsonObject detail(BackendServer s, JsonObject o, String contactPhone) {
        JsonObject info = names(s, o);
        info.addProperty("order_no", "DD" + o.get("create_time").getAsString().substring(0, 10).replace("-", "") + o.get("order_id").getAsInt());
        for (String f : new String[]{"order_type", "create_time", "order_time", "hours", "address", "start_address", "end_address", "require", "note"}) {
            info.add(f, o.get(f));
        }
        info.addProperty("payment_status", o.get("payment").getAsString().equals("online") ? 1 : 0);
        info.addProperty("contact_phone", contactPhone);
        JsonObject t = s.db.getAsJsonObject("rentalTariffs").getAsJsonObject(o.get("device_type_id").getAsString());
        int hours = o.get("hours").getAsInt();
        double startNum = 0, startPrice = 0, outNum = 0, outPrice = 0, dayPrice = 0, monthPrice = 0, discount = 0;
        if (t.has("km_price")) {
            startNum = t.get("start_num").getAsDouble();
            startPrice = t.get("start_price").getAsDouble();
            outNum = Math.max(0, o.get("mileage").getAsDouble() - startNum);
            outPrice = outNum * t.get("km_price").getAsDouble();
        } else {
            dayPrice = t.get("day_price").getAsDouble();
            monthPrice = t.get("month_price").getAsDouble();
            discount = hours >= 24 * t.get("discount_days").getAsInt() ? t.get("day_discount").getAsDouble() : 0;
        }
        info.addProperty("day_num", hours / 24 + "天" + (hours % 24 == 0 ? "" : hours % 24 + "小时"));
        info.addProperty("month_num", hours / (24 * 30));
        info.addProperty("day_price", dayPrice);
        info.addProperty("month_price", monthPrice);
        info.addProperty("day_discount", discount);
        info.addProperty("start_price", startPrice);
        info.addProperty("start_num", startNum);
        info.addProperty("out_price", outPrice);
        info.addProperty("out_num", outNum);
        info.addProperty("order_price", o.get("order_price").getAsDouble());
        info.addProperty("coupon_price", o.get("coupon_price").getAsDouble());
        info.addProperty("order_tip", o.get("order_tip").getAsDouble());
        return info;
    }

    static JsonObject names(BackendServer s, JsonObject o) {
        JsonObject row = new JsonObject();
        row.add("device_category_name", s.db.getAsJsonObject("rentalCategories").get(o.get("device_category_id").getAsString()));
        row.add("device_type_name", s.db.getAsJsonObject("rentalTariffs").getAsJsonObject(o.get("device_type_id").getAsString()).get("name"));
        return row;
    }

    /** order_count (finished orders of the device) and user_point (their mean star, "" without reviews). */
    static void deviceRecord(BackendServer s, JsonObject d, JsonObject into) {
        int count = 0, stars = 0, reviews = 0;
        for (JsonElement e : s.db.getAsJsonArray("rentalOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("device_id").getAsInt() == d.get("id").getAsInt() && o.get("state").getAsInt() == 3) {
                count++;
                JsonObject r = review(s, o.get("order_id").getAsInt());
                if (r != null) {
                    stars += r.get("star").getAsInt();
                    reviews++;
                }
            }
        }
        into.addProperty("order_count", count);
        into.addProperty("user_point", reviews == 0 ? "" : String.format(Locale.US, "%.1f", (double) stars / reviews));
    }

    /** A WeChat prepay (appid, mch_id, nonce_str, prepay_id, with the server's timestamp and sign) or an Alipay order string, kept as an unpaid payment. */
    private static JsonElement prepay(BackendServer s, JsonObject order, String kind, String type, double amount) {
        JsonArray payments = s.db.getAsJsonArray("rentalPayments");
        String tradeNo = "RP" + order.get("order_id").getAsInt() + "-" + (payments.size() + 1);
        JsonObject pay = new JsonObject();
        pay.addProperty("trade_no", tradeNo);
        pay.add("order_id", order.get("order_id"));
        pay.addProperty("kind", kind);
        pay.addProperty("type", type);
        pay.addProperty("amount", amount);
        pay.addProperty("paid", false);
        payments.add(pay);
        String total = String.format(Locale.US, "%.2f", amount);
        if (type.equals("wechat")) {
            JsonObject info = new JsonObject();
            info.addProperty("appid", HttpBase.WxAppid);
            info.add("mch_id", s.db.get("rentalMchId"));
            info.addProperty("nonce_str", MD5.md5(tradeNo).substring(0, 16));
            // The prepay_id is an MD5 of the trade number and amount, made here; WeChat Pay issues
            // real prepay ids only from its own unified order call.
            info.addProperty("prepay_id", "wx" + MD5.md5(tradeNo + total).substring(0, 24));
            return BackendServer.wxPay(info);
        }
        String biz = "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + total + "\",\"subject\":\"设备租赁\"}";
        // The order string carries a fixed app_id and, as its sign, an MD5 of the unencoded
        // content with no sign_type; Alipay signs app payment order strings with the merchant's
        // RSA key.
        String content = "app_id=2021000000000000&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";
        return new JsonPrimitive(content.replace(biz, URLEncoder.encode(biz, StandardCharsets.UTF_8))
                + "&sign=" + MD5.md5(content));
    }

    private static String payType(BackendServer s, Map<String, String> p) throws BackendServer.Refusal {
        String type = BackendServer.need(p, "type");
        JsonElement known = s.db.getAsJsonObject("rentalPayTypes").get(BackendServer.need(p, "payment_id"));
        if (known == null || !known.getAsString().equals(type)) {
            throw new BackendServer.Refusal("1", "支付方式错误");
        }
        return type;
    }

    private static boolean usable(JsonObject c, double price) {
        long now = System.currentTimeMillis() / 1000;
        return c.get("used").getAsInt() == 0 && c.get("start_time").getAsLong() <= now && c.get("end_time").getAsLong() >= now
                && (price <= 0 || c.get("use_price").getAsDouble() <= price);
    }

    static JsonObject order(BackendServer s, String id) throws BackendServer.Refusal {
        for (JsonElement e : s.db.getAsJsonArray("rentalOrders")) {
            if (e.getAsJsonObject().get("order_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal("1", "订单不存在");
    }

    static JsonObject device(BackendServer s, int id) throws BackendServer.Refusal {
        for (JsonElement e : s.db.getAsJsonArray("rentalDevices")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal("2", "设备不存在");
    }

    private static JsonObject bid(BackendServer s, JsonObject order, JsonObject d) {
        for (JsonElement e : s.db.getAsJsonArray("rentalBids")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("order_id").getAsInt() == order.get("order_id").getAsInt() && b.get("user_device_id").getAsInt() == d.get("id").getAsInt()) {
                return b;
            }
        }
        return null;
    }

    private static JsonObject review(BackendServer s, int orderId) {
        for (JsonElement e : s.db.getAsJsonArray("rentalReviews")) {
            if (e.getAsJsonObject().get("order_id").getAsInt() == orderId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int num(Map<String, String> p, String name) throws BackendServer.Refusal {
        try {
            return (int) Double.parseDouble(BackendServer.need(p, name));
        } catch (NumberFormatException e) {
            throw new BackendServer.Refusal("1", "参数错误: " + name);
        }
    }
}
