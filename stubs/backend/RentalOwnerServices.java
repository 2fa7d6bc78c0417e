// Part of the backend stand-in (see BackendServer): the older rental version's owner side, on the rental state the
// renter side keeps (RentalServices: "rentalOrders", "rentalDevices", "rentalBids", "rentalCategories", "rentalTariffs") -
// the owner's orders by status, grabbing an order with one of his devices, his devices and adding one (under review:
// "status" 0, refused 2, approved 1 or absent), and the users' "messages". GetOrderDetail and GetDeviceDetail are
// RentalServices'; the owner's view of an order comes from tab() and ownerView() here.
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
import java.util.LinkedHashMap;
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
                if (tab(s, e.getAsJsonObject(), me) == status) {
                    rows.add(e.getAsJsonObject());
                }
            }
            rows.sort((a, b) -> b.get("order_id").getAsInt() - a.get("order_id").getAsInt());
            JsonArray info = new JsonArray();
            for (JsonObject o : page(rows, p)) {
                JsonObject row = RentalServices.names(s, o);
                for (String f : new String[]{"order_id", "order_type", "order_time", "create_time", "hours", "address",
                        "start_address", "end_address", "order_tip"}) {
                    row.add(f, o.get(f));
                }
                row.addProperty("order_price", (int) Math.round(o.get("order_price").getAsDouble()));
                ownerView(s, o, me, row);
                info.add(row);
            }
            return BackendServer.ok("", info);
        });

        s.register("GrabOrder", p -> {
            String me = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
            JsonObject o = RentalServices.order(s, BackendServer.need(p, "order_id"));
            JsonObject d = RentalServices.device(s, Integer.parseInt(BackendServer.need(p, "user_device_id")));
            if (!me.equals(d.get("user_id").getAsString()) || status(d) != 1 || !fits(s, d, o)) {
                throw new BackendServer.Refusal("1", "该设备不能接此订单");
            }
            if (o.get("state").getAsInt() != 1) {
                throw new BackendServer.Refusal("1", "订单已被抢");
            }
            if (bidBy(s, o, me)) {
                throw new BackendServer.Refusal("1", "您已抢过此单");
            }
            JsonObject bid = new JsonObject();
            bid.add("order_id", o.get("order_id"));
            bid.add("user_device_id", d.get("id"));
            s.db.getAsJsonArray("rentalBids").add(bid);
            message(s, o.get("user_id").getAsString(), 2, "有车主抢了您的订单 " + o.get("order_id").getAsString() + "，请选择设备");
            return BackendServer.ok("抢单成功，等待用户选择", null);
        });

        s.register("GetDeviceList", p -> {
            String me = LoginServices.user(s, BackendServer.need(p, "user_id")).get("id").getAsString();
            BackendServer.need(p, "status");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("rentalDevices")) {
                if (e.getAsJsonObject().get("user_id").getAsString().equals(me)) {
                    rows.add(e.getAsJsonObject());
                }
            }
            rows.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
            JsonArray info = new JsonArray();
            for (JsonObject d : page(rows, p)) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "device_no", "device_category_name", "device_type_name", "brand", "model",
                        "address", "out_year"}) {
                    row.add(f, d.get(f));
                }
                row.addProperty("headpic", s.baseUrl() + d.get("headpic").getAsString());
                row.addProperty("status", status(d));
                RentalServices.deviceRecord(s, d, row);
                List<String[]> areas = d.has("some_position") ? areaNames(d.get("some_position").getAsString()) : null;
                List<String> names = new ArrayList<>();
                for (String[] a : areas == null ? new ArrayList<String[]>() : areas) {
                    names.add(String.join("", a));
                }
                row.addProperty("position", areas == null ? d.get("address").getAsString() : String.join(",", names));
                info.add(row);
            }
            return BackendServer.ok("", info);
        });

        s.register("AddUserDevice", p -> {
            JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
            JsonElement category = s.db.getAsJsonObject("rentalCategories").get(BackendServer.need(p, "device_category_id"));
            if (category == null) {
                throw new BackendServer.Refusal("1", "请选择类型");
            }
            JsonObject tariff = s.db.getAsJsonObject("rentalTariffs").getAsJsonObject(BackendServer.need(p, "device_type_id"));
            if (tariff == null) {
                throw new BackendServer.Refusal("1", "请选择规格");
            }
            Map<String, byte[]> photos = new LinkedHashMap<>();
            photos.put("headpic", image(p, "headpic", "请上传设备照片"));
            JsonObject d = new JsonObject();
            List<String[]> areas = new ArrayList<>();
            if (category.getAsString().equals("货车")) {
                photos.put("driving_license", image(p, "driving_license", "请上传行驶证照片"));
                photos.put("driver_license", image(p, "driver_license", "请上传驾驶证照片"));
            } else {
                photos.put("cerpic", image(p, "cerpic", "请上传合格证照片"));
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
                areas = areaNames(p.getOrDefault("some_position", ""));
                if (areas == null || areas.isEmpty() || areas.size() > 3) {
                    throw new BackendServer.Refusal("1", "请添加施工区域");
                }
                d.addProperty("some_position", p.get("some_position"));
                d.addProperty("price", price);
            }
            int id = 0;
            for (JsonElement e : s.db.getAsJsonArray("rentalDevices")) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            }
            id++;
            d.addProperty("id", id);
            d.add("user_id", user.get("id"));
            d.add("user_name", user.get("user_phone"));
            d.addProperty("device_no", String.format("SB%05d", id));
            d.add("device_category_name", category);
            d.add("device_type_name", tariff.get("name"));
            d.addProperty("brand", p.getOrDefault("brand", ""));
            d.addProperty("model", p.getOrDefault("model", ""));
            d.addProperty("out_year", p.getOrDefault("out_year", ""));
            String[] first = areas.isEmpty() ? new String[]{"", "", ""} : areas.get(0);
            d.addProperty("province", first[0]);
            d.addProperty("city", first[1]);
            d.addProperty("address", String.join("", first));
            for (Map.Entry<String, byte[]> photo : photos.entrySet()) {
                d.addProperty(photo.getKey(), s.keep("device_" + id + "_" + photo.getKey(), photo.getValue()));
            }
            d.addProperty("status", 0);
            s.db.getAsJsonArray("rentalDevices").add(d);
            message(s, user.get("id").getAsString(), 1, "您的设备 " + d.get("device_no").getAsString() + " 已提交，等待审核");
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

    /**
     * Which of the owner's tabs shows the order: 2 his in progress, 3 his finished or cancelled, 1 open in a category he
     * has an approved device for, or one he bid on; 0 none (also his own orders as a renter).
     */
    static int tab(BackendServer s, JsonObject o, String me) throws BackendServer.Refusal {
        int state = o.get("state").getAsInt();
        int chosen = o.get("device_id").getAsInt();
        if (chosen != 0 && RentalServices.device(s, chosen).get("user_id").getAsString().equals(me)) {
            return state == 2 ? 2 : 3;
        }
        if (o.get("user_id").getAsString().equals(me)) {
            return 0;
        }
        if (bidBy(s, o, me)) {
            return 1;
        }
        if (state == 1) {
            for (JsonElement e : s.db.getAsJsonArray("rentalDevices")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("user_id").getAsString().equals(me) && status(d) == 1 && fits(s, d, o)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /** The owner's view of an order: status texts, whether he may grab it, the renter's contact only once it is his. */
    static void ownerView(BackendServer s, JsonObject o, String me, JsonObject into) throws BackendServer.Refusal {
        int state = o.get("state").getAsInt();
        int tab = tab(s, o, me);
        boolean bid = bidBy(s, o, me);
        String[] status;
        if (tab == 2 || tab == 3) {
            status = state == 2 ? new String[]{"进行中", "请按时到达施工地点"}
                    : state == 3 ? new String[]{"已完成", "订单已结束"} : new String[]{"已取消", "用户取消了订单"};
        } else if (state == 1) {
            status = bid ? new String[]{"已抢单", "等待用户选择"} : new String[]{"待抢单", "等待车主抢单"};
        } else {
            status = state == 4 ? new String[]{"已取消", "用户取消了订单"} : new String[]{"已被抢", "用户选择了其他车主"};
        }
        into.addProperty("status", status[0]);
        into.addProperty("status2", status[1]);
        boolean his = tab == 2 || tab == 3;
        into.addProperty("contact_name", his ? o.get("contact_name").getAsString() : "");
        into.addProperty("contact_phone", his ? o.get("contact_phone").getAsString() : "");
        into.addProperty("can_grab", state == 1 && !bid ? 1 : 0);
    }

    static boolean bidBy(BackendServer s, JsonObject o, String me) throws BackendServer.Refusal {
        for (JsonElement e : s.db.getAsJsonArray("rentalBids")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("order_id").getAsInt() == o.get("order_id").getAsInt()
                    && RentalServices.device(s, b.get("user_device_id").getAsInt()).get("user_id").getAsString().equals(me)) {
                return true;
            }
        }
        return false;
    }

    /** A device fits an order of its category. */
    static boolean fits(BackendServer s, JsonObject d, JsonObject o) {
        return d.get("device_category_name").getAsString().equals(
                s.db.getAsJsonObject("rentalCategories").get(o.get("device_category_id").getAsString()).getAsString());
    }

    /** Review state of a device: 0 under review, 1 approved (devices without it), 2 refused. */
    static int status(JsonObject d) {
        return d.has("status") ? d.get("status").getAsInt() : 1;
    }

    /** The "province,city,area|..." codes as names {province, city, area}, null when a code is unknown. */
    static List<String[]> areaNames(String codes) {
        List<String[]> names = new ArrayList<>();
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
            String[] name = new String[3];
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
                name[i] = found.get("name").getAsString();
                level = found.has("children") ? found.getAsJsonArray("children") : new JsonArray();
            }
            names.add(name);
        }
        return names;
    }

    static List<JsonObject> page(List<JsonObject> rows, Map<String, String> p) throws BackendServer.Refusal {
        int size = Integer.parseInt(BackendServer.need(p, "page_size"));
        int page = Integer.parseInt(BackendServer.need(p, "current_page"));
        int from = Math.min(rows.size(), Math.max(0, (page - 1) * size));
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    /** The picture of the parameter, a JPEG data URL; answers its bytes. */
    static byte[] image(Map<String, String> p, String name, String refusal) throws BackendServer.Refusal {
        String value = p.getOrDefault(name, "");
        try {
            byte[] picture = value.startsWith(HttpBase.base64) ? Base64.getDecoder().decode(value.substring(HttpBase.base64.length())) : null;
            if (picture != null && picture.length > 0) {
                return picture;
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
}
