// Part of the backend stand-in (see BackendServer): base data, sign-in and user info.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

class LoginServices {

    private static final SecureRandom random = new SecureRandom();

    static void register(BackendServer s) {
        s.register("GetBasicData", p -> {
            BackendServer.need(p, "client");
            JsonObject info = new JsonObject();
            info.add("table", absolute(s, s.db.getAsJsonArray("nav"), "icon_on", "icon_off"));
            info.add("payment", absolute(s, s.db.getAsJsonArray("payment"), "logo"));
            info.add("map", s.db.get("map"));
            return BackendServer.ok("", info);
        });
        s.register("GetBasiceInfo", p -> {
            JsonObject user = user(s, BackendServer.need(p, "user_id"));
            JsonObject info = userInfo(user);
            UserCentreServices.profile(s, user, info);
            return BackendServer.ok("", info);
        });
        s.register("LoginByMobile", p -> {
            return BackendServer.ok("登录成功", userInfo(userByPhone(s, BackendServer.need(p, "username"))));
        });
        s.register("FreeLogin", p -> {
            BackendServer.need(p, "opToken");
            JsonElement phone = s.db.getAsJsonObject("carrierTokens").get(BackendServer.need(p, "token"));
            if (phone == null) {
                throw new BackendServer.Refusal("1", "一键登录失败，请使用验证码登录");
            }
            return BackendServer.ok("", phone);
        });
        s.register("SendCaptcha", p -> {
            String phone = BackendServer.need(p, "phone");
            if (!phone.matches("1\\d{10}")) {
                throw new BackendServer.Refusal("1", "手机号格式不正确");
            }
            s.db.getAsJsonObject("captchas").addProperty(phone, String.format("%06d", random.nextInt(1000000)));
            return BackendServer.ok("验证码已发送", null);
        });
        s.register("UserLogin", p -> {
            String phone = BackendServer.need(p, "username");
            JsonElement code = s.db.getAsJsonObject("captchas").get(phone);
            JsonObject data = new JsonObject();
            if (code == null || !code.getAsString().equals(p.get("captcha"))) {
                data.addProperty("code", 1);
                data.addProperty("msg", "验证码错误");
                return data;
            }
            s.db.getAsJsonObject("captchas").remove(phone);
            JsonObject user = userByPhone(s, phone);
            for (String field : new String[]{"unionid", "openid", "headpic", "nickname", "sex"}) {
                String value = p.get(field);
                if (value != null && !value.isEmpty() && !value.equals("null")) {
                    user.addProperty(field, value);
                }
            }
            JsonObject info = new JsonObject();
            info.add("id", user.get("id"));
            data.addProperty("code", 0);
            data.addProperty("msg", "登录成功");
            data.add("info", info);
            return data;
        });
    }

    /** A copy of the rows with the named fields made absolute URLs on this server. */
    static JsonArray absolute(BackendServer s, JsonArray rows, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject copy = row.getAsJsonObject().deepCopy();
            for (String f : fields) {
                copy.addProperty(f, s.baseUrl() + copy.get(f).getAsString());
            }
            out.add(copy);
        }
        return out;
    }

    static JsonObject user(BackendServer s, String id) throws BackendServer.Refusal {
        for (JsonElement u : s.db.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(id)) {
                return u.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal("1", "用户不存在");
    }

    /** The user with this phone number, registered on first sign-in. */
    static JsonObject userByPhone(BackendServer s, String phone) {
        for (JsonElement u : s.db.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("user_phone").getAsString().equals(phone)) {
                return u.getAsJsonObject();
            }
        }
        JsonObject user = new JsonObject();
        int id = s.db.get("nextUserId").getAsInt();
        s.db.addProperty("nextUserId", id + 1);
        user.addProperty("id", String.valueOf(id));
        user.addProperty("user_phone", phone);
        user.addProperty("wallet", 0);
        s.db.getAsJsonArray("users").add(user);
        return user;
    }

    static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.add("id", user.get("id"));
        info.add("user_phone", user.get("user_phone"));
        return info;
    }
}
