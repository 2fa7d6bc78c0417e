// Part of the backend stand-in (see BackendServer): saved stations, invoice titles, car-sticker photos and wallet
// recharges.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renterix.dotop.ddkz.utils.HttpBase;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class CollectServices {

    private static final SecureRandom random = new SecureRandom();

    static void register(BackendServer s) {
        // Saved stations: the user's saved stations that sell the asked grade
        s.register("CollectionList", p -> {
            String gmId = BackendServer.need(p, "gm_id");
            JsonArray saved = favourites(s, BackendServer.need(p, "user_id"));
            JsonArray info = new JsonArray();
            for (JsonElement id : saved) {
                JsonObject station = station(s, id.getAsInt());
                JsonObject price = GasServices.prices(station).getAsJsonObject(gmId);
                if (price == null) {
                    continue;
                }
                JsonObject row = station.deepCopy();
                row.remove("prices");
                row.remove("oils");
                for (String field : new String[]{"activity_name", "dingdang_member_day", "td_count"}) {
                    if (!row.has(field)) {
                        row.addProperty(field, field.equals("activity_name") ? "" : "0");
                    }
                }
                row.addProperty("image_url", s.baseUrl() + station.get("image_url").getAsString());
                row.add("dd_price", price.get("dd_price"));
                row.addProperty("yz_before_price", price.get("yz_before_price").getAsString());
                info.add(row);
            }
            JsonObject data = BackendServer.ok("", info);
            data.addProperty("count", saved.size());
            return data;
        });
        s.register("DeleteCollection", p -> {
            JsonArray saved = favourites(s, BackendServer.need(p, "user_id"));
            List<JsonElement> gone = new ArrayList<>();
            for (String id : BackendServer.need(p, "gass_id").split(",")) {
                JsonElement e = find(saved, id.trim());
                if (e == null) {
                    throw new BackendServer.Refusal("1", "该油站不在收藏中");
                }
                gone.add(e);
            }
            gone.forEach(saved::remove);
            return BackendServer.ok("已取消收藏", null);
        });

        // Invoice titles of a user; the bank account travels as coupon_id
        s.register("Gasstationinvoice_Sel", p -> {
            String userId = BackendServer.need(p, "user_id");
            LoginServices.user(s, userId);
            JsonArray info = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("invoices")) {
                if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    row.remove("user_id");
                    info.add(row);
                }
            }
            return BackendServer.ok("", info);
        });
        s.register("CreateInvoice", p -> {
            String userId = BackendServer.need(p, "user_id");
            LoginServices.user(s, userId);
            JsonObject invoice = new JsonObject();
            int id = s.db.get("nextInvoiceId").getAsInt();
            s.db.addProperty("nextInvoiceId", id + 1);
            invoice.addProperty("id", String.valueOf(id));
            invoice.addProperty("user_id", userId);
            fillInvoice(invoice, p);
            s.db.getAsJsonArray("invoices").add(invoice);
            return BackendServer.ok("添加成功", null);
        });
        s.register("UpdateInvoice", p -> {
            fillInvoice(invoice(s, BackendServer.need(p, "invoice_id")), p);
            return BackendServer.ok("修改成功", null);
        });
        s.register("DeleteInvoice", p -> {
            s.db.getAsJsonArray("invoices").remove(invoice(s, BackendServer.need(p, "invoice_id")));
            return BackendServer.ok("删除成功", null);
        });

        // Car-sticker photos: one a month, three at most, each reviewed (status 0 under review, 1 passed, 2 refused)
        s.register("GetCarPhoto", p -> {
            JsonObject sticker = sticker(s, BackendServer.need(p, "user_id"));
            JsonArray data = new JsonArray();
            for (JsonElement e : sticker.getAsJsonArray("photos")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("img_url", s.baseUrl() + row.get("img_url").getAsString());
                data.add(row);
            }
            JsonObject carsticker = new JsonObject();
            carsticker.add("car_card", sticker.get("car_card"));
            JsonObject info = new JsonObject();
            info.add("data", data);
            info.add("carsticker", carsticker);
            return BackendServer.ok("", info);
        });
        s.register("UpdateCarSticker", p -> {
            JsonObject sticker = sticker(s, BackendServer.need(p, "user_id"));
            String carCard = BackendServer.need(p, "car_card");
            byte[] image = photo(p);
            if (!carCard.matches("[\u4e00-\u9fa5][A-Z][A-Z_0-9]{5}")) {
                throw new BackendServer.Refusal("1", "车牌号码不正确");
            }
            String stored = sticker.get("car_card").getAsString();
            if (!stored.isEmpty() && !stored.equals(carCard)) {
                throw new BackendServer.Refusal("1", "车牌号与已登记的不一致");
            }
            JsonArray photos = sticker.getAsJsonArray("photos");
            if (photos.size() > 0) {
                String last = photos.get(photos.size() - 1).getAsJsonObject().get("status").getAsString();
                if (!last.equals("1")) {
                    throw new BackendServer.Refusal("1", last.equals("0") ? "正在审核中" : "请重新上传未通过的照片");
                }
                if (photos.size() >= 3) {
                    throw new BackendServer.Refusal("1", "车贴奖励已全部领取");
                }
            }
            int id = s.db.get("nextCarPhotoId").getAsInt();
            s.db.addProperty("nextCarPhotoId", id + 1);
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(id));
            row.addProperty("img_url", s.keep("car_" + id, image));
            row.addProperty("create_time", today());
            row.addProperty("status", "0");
            photos.add(row);
            sticker.addProperty("car_card", carCard);
            return BackendServer.ok("上传成功，请等待审核", null);
        });
        s.register("ModifyCarStickerImg", p -> {
            String id = BackendServer.need(p, "ci_id");
            byte[] image = photo(p);
            for (Map.Entry<String, JsonElement> user : s.db.getAsJsonObject("carStickers").entrySet()) {
                for (JsonElement e : user.getValue().getAsJsonObject().getAsJsonArray("photos")) {
                    JsonObject row = e.getAsJsonObject();
                    if (row.get("id").getAsString().equals(id)) {
                        if (!row.get("status").getAsString().equals("2")) {
                            throw new BackendServer.Refusal("1", "该照片无需重新上传");
                        }
                        row.addProperty("img_url", s.keep("car_" + id, image));
                        row.addProperty("status", "0");
                        row.addProperty("create_time", today());
                        return BackendServer.ok("上传成功，请等待审核", null);
                    }
                }
            }
            throw new BackendServer.Refusal("1", "照片不存在");
        });

        // Wallet recharges: packages, then an unpaid recharge order handed to WeChat or Alipay
        s.register("GetDiscount", p -> BackendServer.ok("", s.db.getAsJsonArray("rechargeDiscounts")));
        s.register("Recharge", p -> {
            String userId = BackendServer.need(p, "user_id");
            LoginServices.user(s, userId);
            JsonObject discount = (JsonObject) find(s.db.getAsJsonArray("rechargeDiscounts"), BackendServer.need(p, "discount_id"));
            if (discount == null) {
                throw new BackendServer.Refusal("1", "充值活动不存在");
            }
            BigDecimal price = new BigDecimal(discount.get("discount_price").getAsString());
            if (price.compareTo(new BigDecimal(BackendServer.need(p, "order_price"))) != 0) {
                throw new BackendServer.Refusal("1", "充值金额不正确");
            }
            String type = BackendServer.need(p, "type");
            JsonObject payment = (JsonObject) find(s.db.getAsJsonArray("payment"), BackendServer.need(p, "payment_id"));
            String className = payment == null ? "" : payment.get("class_name").getAsString();
            if (!(type.equals("wechat") && className.equals("wxpay") || type.equals("alipay") && className.equals("alipay"))) {
                throw new BackendServer.Refusal("1", "该支付方式不能充值");
            }
            int id = s.db.get("nextRechargeId").getAsInt();
            s.db.addProperty("nextRechargeId", id + 1);
            String tradeNo = "CZ" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + id;
            JsonObject order = new JsonObject();
            order.addProperty("id", id);
            order.addProperty("user_id", userId);
            order.addProperty("discount_id", discount.get("id").getAsString());
            order.addProperty("order_price", price.toPlainString());
            order.addProperty("type", type);
            order.addProperty("out_trade_no", tradeNo);
            order.addProperty("status", "unpaid");
            s.db.getAsJsonArray("recharges").add(order);
            if (type.equals("wechat")) {
                JsonObject info = new JsonObject();
                info.addProperty("appid", HttpBase.WxAppid);
                info.addProperty("mch_id", "1900000109");
                info.addProperty("nonce_str", Long.toHexString(random.nextLong()));
                info.addProperty("prepay_id", "wx" + tradeNo);
                return BackendServer.ok("", BackendServer.wxPay(info));
            }
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", tradeNo);
            biz.addProperty("total_amount", price.setScale(2).toPlainString());
            biz.addProperty("subject", "钱包充值-" + discount.get("discount_name").getAsString());
            // The sign appended here is random hex, unlike Alipay's app-pay order strings, whose
            // sign is an RSA2 signature over the other fields that Alipay checks, so this string
            // only has the shape of one.
            String orderString = "app_id=2021000000000000&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&version=1.0&sign=" + Long.toHexString(random.nextLong());
            JsonObject data = BackendServer.ok("", null);
            data.addProperty("info", orderString);
            return data;
        });
    }

    static JsonArray favourites(BackendServer s, String userId) throws BackendServer.Refusal {
        LoginServices.user(s, userId);
        JsonObject all = s.db.getAsJsonObject("favourites");
        if (!all.has(userId)) {
            all.add(userId, new JsonArray());
        }
        return all.getAsJsonArray(userId);
    }

    static JsonObject station(BackendServer s, int id) throws BackendServer.Refusal {
        for (JsonElement e : s.db.getAsJsonArray("stations")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal("1", "油站不存在");
    }

    /** The element of the array that is this id, or the object whose "id" it is. */
    static JsonElement find(JsonArray array, String id) {
        for (JsonElement e : array) {
            JsonElement key = e.isJsonObject() ? e.getAsJsonObject().get("id") : e;
            if (key.getAsString().equals(id)) {
                return e;
            }
        }
        return null;
    }

    static JsonObject invoice(BackendServer s, String id) throws BackendServer.Refusal {
        JsonElement e = find(s.db.getAsJsonArray("invoices"), id);
        if (e == null) {
            throw new BackendServer.Refusal("1", "发票抬头不存在");
        }
        return e.getAsJsonObject();
    }

    /** Type 0 needs the name, 1 also the tax number, 2 also address, phone, bank and account. */
    static void fillInvoice(JsonObject invoice, Map<String, String> p) throws BackendServer.Refusal {
        String type = BackendServer.need(p, "type");
        if (!type.matches("[012]")) {
            throw new BackendServer.Refusal("1", "发票类型不正确");
        }
        String[][] fields = {{"company", "发票名称"}, {"code", "税号"}, {"address", "公司地址"}, {"mobile", "电话"},
                {"open_bank", "开户银行"}, {"coupon_id", "银行账号"}};
        int needed = type.equals("0") ? 1 : type.equals("1") ? 2 : fields.length;
        for (int i = 0; i < fields.length; i++) {
            String value = p.getOrDefault(fields[i][0], "").trim();
            if (i < needed && value.isEmpty()) {
                throw new BackendServer.Refusal("1", "请填写" + fields[i][1]);
            }
            invoice.addProperty(fields[i][0].equals("coupon_id") ? "account" : fields[i][0], i < needed ? value : "");
        }
        invoice.addProperty("type", type);
    }

    static JsonObject sticker(BackendServer s, String userId) throws BackendServer.Refusal {
        LoginServices.user(s, userId);
        JsonObject all = s.db.getAsJsonObject("carStickers");
        if (!all.has(userId)) {
            JsonObject sticker = new JsonObject();
            sticker.addProperty("car_card", "");
            sticker.add("photos", new JsonArray());
            all.add(userId, sticker);
        }
        return all.getAsJsonObject(userId);
    }

    /** The photo of the request: a JPEG data URL; answers its bytes. */
    static byte[] photo(Map<String, String> p) throws BackendServer.Refusal {
        String carpic = BackendServer.need(p, "carpic");
        byte[] jpeg;
        try {
            jpeg = carpic.startsWith(HttpBase.base64) ? Base64.getDecoder().decode(carpic.substring(HttpBase.base64.length())) : new byte[0];
        } catch (IllegalArgumentException e) {
            jpeg = new byte[0];
        }
        if (jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            throw new BackendServer.Refusal("1", "照片格式不正确");
        }
        return jpeg;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
