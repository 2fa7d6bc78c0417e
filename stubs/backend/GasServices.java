// Part of the backend stand-in (see BackendServer): the home tab's services - navigation grid, city activity and banners,
// oil grades, stations near a point (GCJ-02, distances in metres, priced by grade), notices and the user's city.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.renterix.dotop.ddkz.utils.Common;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class GasServices {

    static void register(BackendServer s) {
        s.register("GetNavigationBar", p -> {
            BackendServer.need(p, "client");
            JsonObject info = new JsonObject();
            info.add("list", LoginServices.absolute(s, s.db.getAsJsonArray("homeNav"), "img", "url", "share_url"));
            return BackendServer.ok("", info);
        });
        s.register("GetActivity", p -> {
            String city = city(s, p);
            JsonArray info = new JsonArray();
            for (JsonElement a : s.db.getAsJsonArray("homeActivities")) {
                JsonObject act = a.getAsJsonObject();
                if (act.get("city").getAsString().equals(city)) {
                    JsonObject one = absolute(s, act, "activity_url", "image_url", "share_url");
                    one.remove("city");
                    one.remove("home");
                    one.add("home_activity_info", absolute(s, act.getAsJsonObject("home"),
                            "activity_url", "image_url", "share_url", "icon_image_url"));
                    info.add(one);
                }
            }
            return BackendServer.ok("", info);
        });
        s.register("GetBanner", p -> {
            String city = city(s, p);
            JsonArray cityFirst = new JsonArray();
            JsonArray everywhere = new JsonArray();
            for (JsonElement b : s.db.getAsJsonArray("banners")) {
                String bannerCity = b.getAsJsonObject().get("city").getAsString();
                if (bannerCity.equals(city)) {
                    cityFirst.add(b);
                } else if (bannerCity.isEmpty()) {
                    everywhere.add(b);
                }
            }
            cityFirst.addAll(everywhere);
            return BackendServer.ok("", LoginServices.absolute(s, cityFirst, "image", "url", "share_url"));
        });
        s.register("GetGasolinemodelList", p -> {
            List<JsonObject> grades = new ArrayList<>();
            for (JsonElement g : s.db.getAsJsonArray("grades")) {
                grades.add(g.getAsJsonObject());
            }
            // petrol (classify 1) before diesel (2), each by id
            grades.sort(Comparator.<JsonObject>comparingInt(g -> g.get("classify").getAsInt())
                    .thenComparingInt(g -> g.get("id").getAsInt()));
            JsonArray info = new JsonArray();
            grades.forEach(info::add);
            return BackendServer.ok("", info);
        });
        s.register("GetGasstationList", p -> {
            String grade = BackendServer.need(p, "gm_id");
            grade(s, grade);
            double lat = number(p, "latitude"), lon = number(p, "longitude");
            double mil = number(p, "mil");
            List<JsonObject> near = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("stations")) {
                JsonObject st = e.getAsJsonObject();
                JsonObject price = prices(st).getAsJsonObject(grade);
                double d = Common.getDistance(lat, lon, st.get("latitude").getAsDouble(), st.get("longitude").getAsDouble());
                if (price == null || d > mil) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.add("id", st.get("id"));
                row.add("gasstation_name", st.get("gasstation_name"));
                row.add("address", st.get("address"));
                row.addProperty("image_url", s.baseUrl() + st.get("image_url").getAsString());
                row.add("dd_price", price.get("dd_price"));
                row.add("yz_before_price", price.get("yz_before_price"));
                row.addProperty("qq_latitude", st.get("latitude").getAsString());
                row.addProperty("qq_longitude", st.get("longitude").getAsString());
                row.add("isShowTimeLimit", st.has("isShowTimeLimit") ? st.get("isShowTimeLimit") : new JsonPrimitive(0));
                row.add("activity_text", st.has("activity_text") ? st.get("activity_text") : new JsonPrimitive(""));
                row.add("discount_display", st.has("discount_display") ? st.get("discount_display") : new JsonPrimitive("0"));
                near.add(row);
            }
            near.sort(Comparator.comparingDouble(r -> Common.getDistance(lat, lon,
                    r.get("qq_latitude").getAsDouble(), r.get("qq_longitude").getAsDouble())));
            JsonArray info = new JsonArray();
            near.forEach(info::add);
            return BackendServer.ok("", info);
        });
        s.register("NotifyMsg", p -> {
            LoginServices.user(s, BackendServer.need(p, "user_id"));
            JsonArray info = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("notices")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("user_id").getAsString().equals(p.get("user_id")) && !n.get("read").getAsBoolean()) {
                    JsonObject msg = new JsonObject();
                    msg.add("msg_title", n.get("msg_title"));
                    msg.add("msg_desc", n.get("msg_desc"));
                    info.add(msg);
                    n.addProperty("read", true);
                }
            }
            return BackendServer.ok("", info);
        });
        s.register("UpdateUserCity", p -> {
            JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
            String city = city(s, p);
            if (city.isEmpty()) {
                throw new BackendServer.Refusal("1", "当前位置不在服务城市内");
            }
            user.addProperty("city", city);
            return BackendServer.ok("更新成功", null);
        });
    }

    /** The served city whose centre lies within its radius of the request's point, else "". */
    private static String city(BackendServer s, Map<String, String> p) throws BackendServer.Refusal {
        double lat = number(p, "latitude"), lon = number(p, "longitude");
        String best = "";
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : s.db.getAsJsonArray("gasCities")) {
            JsonObject c = e.getAsJsonObject();
            double d = Common.getDistance(lat, lon, c.get("latitude").getAsDouble(), c.get("longitude").getAsDouble());
            if (d <= c.get("radius").getAsDouble() && d < bestDistance) {
                best = c.get("name").getAsString();
                bestDistance = d;
            }
        }
        return best;
    }

    private static JsonObject grade(BackendServer s, String id) throws BackendServer.Refusal {
        for (JsonElement g : s.db.getAsJsonArray("grades")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(id)) {
                return g.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal("1", "油品不存在");
    }

    private static JsonObject absolute(BackendServer s, JsonObject row, String... fields) {
        JsonArray one = new JsonArray();
        one.add(row);
        return LoginServices.absolute(s, one, fields).get(0).getAsJsonObject();
    }

    private static double number(Map<String, String> p, String name) throws BackendServer.Refusal {
        try {
            return Double.parseDouble(BackendServer.need(p, name));
        } catch (NumberFormatException e) {
            throw new BackendServer.Refusal("1", "参数错误: " + name);
        }
    }

    /** The station's price per grade id: its own table, or taken from its oils (stations of the buying path). */
    static JsonObject prices(JsonObject st) {
        if (st.has("prices")) {
            return st.getAsJsonObject("prices");
        }
        JsonObject prices = new JsonObject();
        for (JsonElement e : st.getAsJsonArray("oils")) {
            JsonObject oil = e.getAsJsonObject();
            JsonObject price = new JsonObject();
            price.add("dd_price", oil.get("dd_price"));
            price.addProperty("yz_before_price", oil.get("yz_before_price").getAsDouble());
            prices.add(oil.get("gm_id").getAsString(), price);
        }
        return prices;
    }
}
