// Part of the backend stand-in (see BackendServer): the update check and the APK it names, the pages the app opens,
// the CITIC pay packet of an order and the WeChat binding of a user.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renterix.dotop.ddkz.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Registers handlers on the BackendServer for the update check, a zip served as the APK of the
 * stored latest version, HTML pages titled from the stored "pages" map, a CITIC pay packet and
 * WeChat binding. GetUpdate checks the user's version against the stored min_version through
 * older, which pads the shorter version with zeros, so "2.0" and "2.0.0" compare equal. page
 * answers null, and so a 404, when a path has no title or a lookup it makes refuses. The packet
 * joins the order's fields with an MD5 sign over them plus the stored key, then base64-encodes the
 * result.
 */
class UpdateServices {

    static void register(BackendServer s) {
        s.register("GetUpdate", p -> {
            BackendServer.need(p, "client_type");
            String current = BackendServer.need(p, "user_version");
            JsonObject app = s.db.getAsJsonObject("appUpdate");
            String latest = app.get("version").getAsString();
            JsonObject info = new JsonObject();
            info.addProperty("version", latest);
            // forced when the user's version is older than the oldest one still supported
            info.addProperty("need_update", older(current, app.get("min_version").getAsString()) ? "1" : "0");
            info.addProperty("download_url", s.baseUrl() + "apk/ddkz-" + latest + ".apk");
            return BackendServer.ok("", info);
        });
        s.serve("/apk/", exchange -> {
            String latest = s.db.getAsJsonObject("appUpdate").get("version").getAsString();
            boolean known = exchange.getRequestURI().getPath().equals("/apk/ddkz-" + latest + ".apk");
            BackendServer.send(exchange, known ? 200 : 404, "application/vnd.android.package-archive", known ? apk(latest) : new byte[0]);
        });
        // The pages that the app opens in its WebViews, each titled in "pages"; the invitation and tariff pages show the state
        s.serve("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            BackendServer.parse(exchange.getRequestURI().getRawQuery(), query);
            String page;
            synchronized (s) {
                page = page(s, exchange.getRequestURI().getPath().substring(1), query);
            }
            BackendServer.send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8",
                    page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8));
        });
        s.register("GetCiticPacket", p -> {
            JsonObject order = OrderServices.order(s, "order_id", BackendServer.need(p, "order_id"));
            JsonObject citic = s.db.getAsJsonObject("citic");
            String fields = "merId=" + citic.get("mer_id").getAsString() + "&orderNo=" + order.get("order_no").getAsString()
                    + "&amount=" + order.get("order_price").getAsString() + "&notifyUrl=" + s.baseUrl() + "api/citic";
            String packet = fields + "&sign=" + MD5.md5(fields + citic.get("key").getAsString());
            JsonObject info = new JsonObject();
            info.addProperty("packet", Base64.getEncoder().encodeToString(packet.getBytes(StandardCharsets.UTF_8)));
            return BackendServer.ok("", info);
        });
        s.register("UpdateUserWechatInfo", p -> {
            JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
            String unionid = BackendServer.need(p, "unionid");
            for (JsonElement u : s.db.getAsJsonArray("users")) {
                JsonElement bound = u.getAsJsonObject().get("unionid");
                if (u != user && bound != null && bound.getAsString().equals(unionid)) {
                    throw new BackendServer.Refusal("1", "该微信已绑定其他账号");
                }
            }
            for (String field : new String[]{"openid", "unionid", "headpic", "nickname", "sex"}) {
                user.addProperty(field, p.getOrDefault(field, ""));
            }
            return BackendServer.ok("微信绑定成功", null);
        });
    }

    /** The page at this path ("mobile/index/invite_qr/1001" under the key "mobile/index/invite_qr/{uid}"), or null. */
    static String page(BackendServer s, String path, Map<String, String> query) {
        JsonElement title = s.db.getAsJsonObject("pages").get(path.replaceFirst("/\\d+$", "/{uid}"));
        if (title == null) {
            return null;
        }
        String body = "", uid = path.substring(path.lastIndexOf('/') + 1);
        try {
            if (path.startsWith("mobile/index/invite_qr/")) {
                String url = UserCentreServices.inviteUrl(s, LoginServices.user(s, uid));
                body = "<p><a href=\"" + url + "\">" + url + "</a></p>";
            } else if (path.startsWith("mobile/index/invite_detail/")) {
                body = UserCentreServices.rewards(s, LoginServices.user(s, uid));
            } else if (path.equals("wechat/standard/index.html")) {
                body = RentalServices.tariff(s, query.getOrDefault("reurl", ""));
            }
        } catch (BackendServer.Refusal r) {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title.getAsString() + "</title></head><body><h1>"
                + title.getAsString() + "</h1>" + body + "</body></html>";
    }

    /** Whether version a ("1.9.4") comes before version b ("2.0"), part by part. */
    static boolean older(String a, String b) {
        int[] x = Arrays.stream(a.split("\\.")).mapToInt(Integer::parseInt).toArray();
        int[] y = Arrays.stream(b.split("\\.")).mapToInt(Integer::parseInt).toArray();
        int n = Math.max(x.length, y.length);
        return Arrays.compare(Arrays.copyOf(x, n), Arrays.copyOf(y, n)) < 0;
    }

    /** The APK of this version: a zip holding its version name. */
    static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
