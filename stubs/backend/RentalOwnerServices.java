// Part of the backend stand-in (see BackendServer): the older rental version's owner side - the owner's orders by
// status, grabbing an order with a device, order and device details, the owner's devices and adding one, and the user's
// messages. State: "deviceCategories", "rentalOrders", "devices", "messages".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renterix.dotop.ddkz.utils.HttpBase;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

class RentalOwnerServices {

    /** The province / city / area list the app ships (codes and names of the work areas). */
    private static final String PROVINCES = System.getProperty("ddkz.provinces", "src/main/assets/my_province.json");

    static void register(BackendServer s) {
        s.register("GetOrderListEx", p -> {
            String me = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
            int status = Integer.parseInt(BackendServer.need(p, "status"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("rentalOrders")) {
                JsonObject o = e.getAsJsonObject();
                if (tab(s, o, me) == status) {
                    rows.add(o);
                }
            }
            rows.sort((a, b) -> b.get("order_id").getAsInt() - a.get("order_id").getAsInt());
            JsonArray info = new JsonArray();
            for (JsonObject o : page(rows, p)) {
                info.add(orderRow(s, o, me));
            }
            return BackendServer.ok("", info);
        });

        s.register("GetOrderDetail", p -> {
            String me = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
            JsonObject o = order(s, BackendServer.need(p, "order_id"));
            boolean owner = "1".equals(BackendServer.need(p, "type"));
            if (owner ? tab(s, o, me) == 0 : !o.get("user_id").getAsString().equals(me)) {
                throw new BackendServer.Refusal("1", "订单不存在");
            }
            JsonObject info = orderRow(s, o, me);
            info.addProperty("order_no", "ZL" + o.get("order_id").getAsString());
            for (String f : new String[]{"payment_status", "month_num"}) {
                info.addProperty(f, o.has(f) ? o.get(f).getAsInt() : 0);
            }
            for (String f : new String[]{"require", "note"}) {
                info.addProperty(f, o.has(f) ? o.get(f).getAsString() : "");
            }
            info.addProperty("day_num", o.has("day_num") ? o.get("day_num").getAsString() : "0");
            for (String f : new String[]{"day_price", "month_price", "day_discount", "start_price", "start_num", "out_price",
                    "out_num", "coupon_price"}) {
                info.addProperty(f, o.has(f) ? o.get(f).getAsDouble() : 0.0);
            }
            // the owner sees the renter's contact once the order is his; the renter sees the owner's phone
            String phone = "";
            String name = "";
            if (owner && me.equals(str(o, "owner_id"))) {
                phone = o.get("contact_phone").getAsString();
                name = o.get("contact_name").getAsString();
            } else if (!owner && o.has("owner_id")) {
                phone = LoginServices.user(s, o.get("owner_id").getAsString()).get("user_phone").getAsString();
            }
            info.addProperty("contact_phone", phone);
            info.addProperty("contact_name", name);
            info.addProperty("can_grab", owner && "open".equals(str(o, "state")) && bidOf(o, me) == null ? 1 : 0);
            return BackendServer.ok("", info);
        });

        s.register("GrabOrder", p -> {
            String me = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
            JsonObject o = order(s, BackendServer.need(p, "order_id"));
            JsonObject d = device(s, BackendServer.need(p, "user_device_id"));
            if (!me.equals(d.get("user_id").getAsString()) || d.get("status").getAsInt() != 1
                    || d.get("device_category_id").getAsInt() != o.get("device_category_id").getAsInt()) {
                throw new BackendServer.Refusal("1", "该设备不能接此订单");
            }
            if (!"open".equals(str(o, "state"))) {
                throw new BackendServer.Refusal("1", "订单已被抢");
            }
            if (bidOf(o, me) != null) {
                throw new BackendServer.Refusal("1", "您已抢过此单");
            }
            JsonObject bid = new JsonObject();
            bid.addProperty("user_id", me);
            bid.add("user_device_id", d.get("id"));
            o.getAsJsonArray("bids").add(bid);
            message(s, o.get("user_id").getAsString(), 2, "有车主抢了您的订单 ZL" + o.get("order_id").getAsString() + "，请选择设备");
            return BackendServer.ok("抢单成功，等待用户选择", null);
        });

        s.register("GetDeviceList", p -> {
            String me = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
            BackendServer.need(p, "status");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("devices")) {
                if (e.getAsJsonObject().get("user_id").getAsString().equals(me)) {
                    rows.add(e.getAsJsonObject());
                }
            }
            rows.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
            JsonArray info = new JsonArray();
            for (JsonObject d : page(rows, p)) {
                JsonObject row = deviceInfo(s, d);
                row.add("id", d.get("id"));
                row.add("user_point", d.get("user_point"));
                info.add(row);
            }
            return BackendServer.ok("", info);
        });

        s.register("GetDeviceDetail", p -> {
            JsonObject d = device(s, BackendServer.need(p, "user_device_id"));
            String orderId = BackendServer.need(p, "order_id");
            // within an order, only a device that bid on it
            if (!orderId.equals("0") && bidOf(order(s, orderId), d.get("user_id").getAsString()) == null) {
                throw new BackendServer.Refusal("1", "设备不存在");
            }
            JsonObject info = deviceInfo(s, d);
            info.add("user_device_id", d.get("id"));
            info.addProperty("user_id", d.get("user_id").getAsInt());
            info.addProperty("user_point", d.get("user_point").getAsString());
            info.add("user_name", LoginServices.user(s, d.get("user_id").getAsString()).get("user_phone"));
            return BackendServer.ok("", info);
        });

        s.register("AddUserDevice", p -> {
            String me = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
            JsonObject category = category(s, BackendServer.need(p, "device_category_id"));
            String typeId = BackendServer.need(p, "device_type_id");
            if (type(category, typeId) == null) {
                throw new BackendServer.Refusal("1", "请选择规格");
            }
            image(p, "headpic", "请上传设备照片");
            JsonObject d = new JsonObject();
            if (category.get("number").getAsString().equals("HC")) {
                image(p, "driving_license", "请上传行驶证照片");
                image(p, "driver_license", "请上传驾驶证照片");
                d.addProperty("some_position", "");
                d.addProperty("price", 0);
            } else {
                image(p, "cerpic", "请上传合格证照片");
                if (p.getOrDefault("brand", "").trim().isEmpty()) {
                    throw new BackendServer.Refusal("1", "请填写品牌");
                }
                if (!p.getOrDefault("out_year", "").matches("(19|20)\\d\\d")) {
                    throw new BackendServer.Refusal("1", "请输入出厂年份");
                }
                double price;
                try {
                    price = Double.parseDouble(p.getOrDefault("price", ""));
                } catch (NumberFormatException e) {
                    price = 0;
                }
                if (price <= 0) {
                    throw new BackendServer.Refusal("1", "请填写设备价格");
                }
                String[] areas = p.getOrDefault("some_position", "").split("\\|");
                if (areas.length > 3 || areas[0].isEmpty() || areaNames(p.get("some_position")) == null) {
                    throw new BackendServer.Refusal("1", "请添加施工区域");
                }
                d.addProperty("some_position", p.get("some_position"));
                d.addProperty("price", price);
            }
            int id = s.db.get("nextDeviceId").getAsInt();
            s.db.addProperty("nextDeviceId", id + 1);
            d.addProperty("id", id);
            d.addProperty("user_id", me);
            d.addProperty("device_category_id", category.get("id").getAsInt());
            d.addProperty("device_type_id", Integer.parseInt(typeId));
            d.addProperty("brand", p.getOrDefault("brand", ""));
            d.addProperty("model", p.getOrDefault("model", ""));
            d.addProperty("out_year", p.getOrDefault("out_year", ""));
            d.addProperty("status", 0);
            d.addProperty("order_count", 0);
            d.addProperty("user_point", "");
            s.db.getAsJsonArray("devices").add(d);
            message(s, me, 1, "您的设备 " + deviceNo(d) + " 已提交，等待审核");
            return BackendServer.ok("提交成功", null);
        });

        s.register("GetMessage", p -> {
            String me = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
            JsonArray info = new JsonArray();
            JsonArray all = s.db.getAsJsonArray("messages");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject m = all.get(i).getAsJsonObject();
                if (m.get("user_id").getAsString().equals(me)) {
                    JsonObject row = m.deepCopy();
                    row.remove("user_id");
                    info.add(row);
                    m.addProperty("read_flg", 1);
                }
            }
            return BackendServer.ok("", info);
        });
    }

    /** Which of the owner's tabs shows the order: 1 open (or grabbed by another after this owner's bid), 2 his in progress, 3 his done, 0 none. */
    static int tab(BackendServer s, JsonObject o, String me) {
        String state = str(o, "state");
        if (me.equals(str(o, "owner_id"))) {
            return "done".equals(state) ? 3 : 2;
        }
        if ("open".equals(state)) {
            for (JsonElement e : s.db.getAsJsonArray("devices")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("user_id").getAsString().equals(me) && d.get("status").getAsInt() == 1
                        && d.get("device_category_id").getAsInt() == o.get("device_category_id").getAsInt()) {
                    return 1;
                }
            }
        }
        return bidOf(o, me) != null ? 1 : 0;
    }

    static JsonObject orderRow(BackendServer s, JsonObject o, String me) throws BackendServer.Refusal {
        JsonObject row = new JsonObject();
        JsonObject category = category(s, o.get("device_category_id").getAsString());
        row.add("order_id", o.get("order_id"));
        row.add("order_type", o.get("order_type"));
        row.add("device_category_name", category.get("name"));
        row.addProperty("device_type_name", type(category, o.get("device_type_id").getAsString()).get("name").getAsString());
        for (String f : new String[]{"order_time", "create_time", "hours", "address", "start_address", "end_address",
                "order_price", "order_tip"}) {
            row.add(f, o.get(f));
        }
        String state = str(o, "state");
        String status;
        String status2;
        if (me.equals(str(o, "owner_id"))) {
            status = "done".equals(state) ? "已完成" : "进行中";
            status2 = "done".equals(state) ? "订单已结束" : "请按时到达施工地点";
        } else if ("open".equals(state)) {
            boolean bid = bidOf(o, me) != null;
            status = bid ? "已抢单" : "待抢单";
            status2 = bid ? "等待用户选择" : "等待车主抢单";
        } else {
            status = "已被抢";
            status2 = "用户选择了其他车主";
        }
        row.addProperty("status", status);
        row.addProperty("status2", status2);
        return row;
    }

    static JsonObject deviceInfo(BackendServer s, JsonObject d) throws BackendServer.Refusal {
        JsonObject category = category(s, d.get("device_category_id").getAsString());
        List<String> areas = areaNames(d.get("some_position").getAsString());
        JsonObject row = new JsonObject();
        row.addProperty("device_no", deviceNo(d));
        row.add("device_category_name", category.get("name"));
        row.addProperty("device_type_name", type(category, d.get("device_type_id").getAsString()).get("name").getAsString());
        for (String f : new String[]{"brand", "model", "out_year", "status", "order_count"}) {
            row.add(f, d.get(f));
        }
        row.addProperty("address", areas == null || areas.isEmpty() ? "" : areas.get(0));
        row.addProperty("position", areas == null ? "" : String.join(",", areas));
        row.addProperty("headpic", s.baseUrl() + "img/device_" + d.get("id").getAsString() + ".png");
        return row;
    }

    static String deviceNo(JsonObject d) {
        return String.format("SB%05d", d.get("id").getAsInt());
    }

    /** The "province,city,area|..." codes as names (province + city + area), null when a code is unknown. */
    static List<String> areaNames(String codes) {
        List<String> names = new ArrayList<>();
        if (codes.isEmpty()) {
            return names;
        }
        JsonArray provinces;
        try (Reader r = Files.newBufferedReader(Paths.get(PROVINCES), StandardCharsets.UTF_8)) {
            provinces = JsonParser.parseReader(r).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(PROVINCES, e);
        }
        for (String area : codes.split("\\|")) {
            String[] c = area.split(",");
            StringBuilder name = new StringBuilder();
            JsonArray level = provinces;
            for (int i = 0; i < 3; i++) {
                JsonObject found = null;
                for (JsonElement e : level) {
                    if (i < c.length && e.getAsJsonObject().get("value").getAsString().equals(c[i])) {
                        found = e.getAsJsonObject();
                    }
                }
                if (found == null) {
                    return null;
                }
                name.append(found.get("name").getAsString());
                level = found.has("children") ? found.getAsJsonArray("children") : new JsonArray();
            }
            names.add(name.toString());
        }
        return names;
    }

    static List<JsonObject> page(List<JsonObject> rows, Map<String, String> p) throws BackendServer.Refusal {
        int size = Integer.parseInt(BackendServer.need(p, "page_size"));
        int page = Integer.parseInt(BackendServer.need(p, "current_page"));
        int from = Math.min(rows.size(), Math.max(0, (page - 1) * size));
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    static void image(Map<String, String> p, String name, String refusal) throws BackendServer.Refusal {
        String value = p.getOrDefault(name, "");
        try {
            if (value.startsWith(HttpBase.base64) && Base64.getDecoder().decode(value.substring(HttpBase.base64.length())).length > 0) {
                return;
            }
        } catch (IllegalArgumentException e) {
            // not base64
        }
        throw new BackendServer.Refusal("1", refusal);
    }

    static void message(BackendServer s, String userId, int messageType, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("user_id", userId);
        m.addProperty("content", content);
        m.addProperty("message_type", messageType);
        m.addProperty("type", messageType);
        m.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        m.addProperty("read_flg", 0);
        s.db.getAsJsonArray("messages").add(m);
    }

    static JsonObject bidOf(JsonObject o, String me) {
        for (JsonElement e : o.getAsJsonArray("bids")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(me)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject order(BackendServer s, String id) throws BackendServer.Refusal {
        return find(s.db.getAsJsonArray("rentalOrders"), "order_id", id, "订单不存在");
    }

    static JsonObject device(BackendServer s, String id) throws BackendServer.Refusal {
        return find(s.db.getAsJsonArray("devices"), "id", id, "设备不存在");
    }

    static JsonObject category(BackendServer s, String id) throws BackendServer.Refusal {
        return find(s.db.getAsJsonArray("deviceCategories"), "id", id, "请选择类型");
    }

    static JsonObject type(JsonObject category, String id) {
        for (JsonElement e : category.getAsJsonArray("device_type")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject find(JsonArray rows, String key, String id, String refusal) throws BackendServer.Refusal {
        for (JsonElement e : rows) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal("1", refusal);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
