// Part of the backend stand-in (see BackendServer): the older version's user centre - profile (avatar, industry, real-name
// check), bank card, wallet with its balance details and withdrawals, invitation rewards, feedback and the server time.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.renterix.dotop.ddkz.utils.HttpBase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Registers the user-centre handlers on the BackendServer, each finding the user through
 * LoginServices.user and then reading or changing that user's object in the shared db. Wallet and
 * list handlers share two helpers: rows, which collects a user's entries in a stored list newest
 * first, and page, which slices those entries by current_page and page_size and strips user_id
 * from the copies. GetDrawMoney refuses the request unless all of these hold: the clock from now
 * (a stored serverTime, if one is set) falls on a Monday, both verification states are 3, and the
 * amount has at most two decimals and is above zero but not above the wallet. When it goes ahead,
 * it lowers the wallet and appends one withdrawal with status 0 and one balance detail.
 * GetMyWallet counts withdrawals with a status of at most 1 as still under audit.
 */
class UserCentreServices {

    static void register(BackendServer s) {
        s.register("GetTime", p -> {
            JsonObject info = new JsonObject();
            info.addProperty("time", String.valueOf(now(s) / 1000));
            return BackendServer.ok("", info);
        });
        s.register("UpdateHeaderPic", p -> {
            JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
            String url = s.baseUrl() + s.keep("head_" + user.get("id").getAsString(), image(p, "file"));
            user.addProperty("headpic", url);
            JsonObject info = new JsonObject();
            info.addProperty("url", url);
            return BackendServer.ok("上传成功", info);
        });
        s.register("UpdateWork", p -> {
            JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
            String work = BackendServer.need(p, "work_type");
            if (!s.db.getAsJsonObject("industries").has(work)) {
                throw new BackendServer.Refusal("1", "行业不存在");
            }
            user.addProperty("work_type", work);
            return BackendServer.ok("修改成功", null);
        });
        s.register("UploadCardData", p -> {
            JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
            String name = BackendServer.need(p, "card_name");
            String no = BackendServer.need(p, "card_no");
            if (!no.matches("\\d{17}[\\dXx]")) {
                throw new BackendServer.Refusal("1", "身份证号码格式不正确");
            }
            if (num(user, "status") == 1 || num(user, "status") == 3) {
                throw new BackendServer.Refusal("1", "实名认证资料已提交");
            }
            user.addProperty("cardpic_front", s.keep("card_" + user.get("id").getAsString(), image(p, "cardpic_front")));
            user.addProperty("card_name", name);
            user.addProperty("card_no", no.toUpperCase());
            user.addProperty("status", 1);
            return BackendServer.ok("提交成功", null);
        });
        s.register("UploadBankData", p -> {
            JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
            String account = BackendServer.need(p, "bank_account");
            String bank = BackendServer.need(p, "bank_name");
            if (!HttpBase.checkBankCard(account)) {
                throw new BackendServer.Refusal("1", "银行卡号不正确");
            }
            if (!s.db.getAsJsonArray("banks").contains(new JsonPrimitive(bank))) {
                throw new BackendServer.Refusal("1", "不支持该银行");
            }
            user.addProperty("bank_account", account);
            user.addProperty("bank_name", bank);
            user.addProperty("bank_city", BackendServer.need(p, "bank_city"));
            user.addProperty("bank_account_name", BackendServer.need(p, "bank_account_name"));
            user.addProperty("bank_status", 1);
            return BackendServer.ok("提交成功", null);
        });
        s.register("GetBankInfo", p -> {
            JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
            JsonObject info = new JsonObject();
            for (String f : new String[]{"bank_account", "bank_name", "bank_city", "bank_account_name"}) {
                info.addProperty(f, text(user, f));
            }
            info.addProperty("bank_status", String.valueOf(num(user, "bank_status")));
            return BackendServer.ok("", info);
        });
        s.register("GetMyWallet", p -> {
            JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
            BigDecimal audit = BigDecimal.ZERO;
            for (JsonObject w : rows(s, "withdrawals", user)) {
                if (w.get("status").getAsInt() <= 1) {
                    audit = audit.add(w.get("amount").getAsBigDecimal());
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("available_cash", user.get("wallet").getAsBigDecimal().setScale(2, RoundingMode.HALF_UP).toPlainString());
            info.addProperty("audit_money", audit.setScale(2).toPlainString());
            return BackendServer.ok("", info);
        });
        s.register("GetBalanceDetailList", p -> BackendServer.ok("", page(s, p, "balanceDetails")));
        s.register("GetDrawMoneyList", p -> BackendServer.ok("", page(s, p, "withdrawals")));
        s.register("GetDrawMoney", p -> {
            JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
            BigDecimal amount;
            try {
                amount = new BigDecimal(BackendServer.need(p, "number_money")).setScale(2);
            } catch (ArithmeticException | NumberFormatException e) {
                throw new BackendServer.Refusal("1", "提现金额不正确");
            }
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(now(s));
            if (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                throw new BackendServer.Refusal("1", "不是星期一无法提现");
            }
            if (num(user, "status") != 3 || num(user, "bank_status") != 3) {
                throw new BackendServer.Refusal("1", "请先完成实名认证和银行卡认证");
            }
            BigDecimal wallet = user.get("wallet").getAsBigDecimal();
            if (amount.signum() <= 0 || amount.compareTo(wallet) > 0) {
                throw new BackendServer.Refusal("1", "提现金额大于了可提现金额");
            }
            user.addProperty("wallet", wallet.subtract(amount));
            int id = s.db.get("nextWithdrawalId").getAsInt();
            s.db.addProperty("nextWithdrawalId", id + 1);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now(s)));
            JsonObject w = new JsonObject();
            w.add("user_id", user.get("id"));
            w.addProperty("id", id);
            w.addProperty("amount", amount);
            w.addProperty("withdraw_no", Integer.parseInt(new SimpleDateFormat("yyMMdd").format(new Date(now(s)))) * 1000 + id % 1000);
            w.addProperty("create_time", time);
            w.addProperty("end_time", "");
            w.addProperty("status", 0);
            s.db.getAsJsonArray("withdrawals").add(w);
            JsonObject d = new JsonObject();
            d.add("user_id", user.get("id"));
            d.addProperty("id", s.db.getAsJsonArray("balanceDetails").size() + 1);
            d.addProperty("event", 2);
            d.addProperty("amount", amount);
            d.addProperty("create_time", time);
            d.addProperty("note", "提现至" + text(user, "bank_name"));
            s.db.getAsJsonArray("balanceDetails").add(d);
            return BackendServer.ok("提现申请已提交", null);
        });
        s.register("UserInvite", p -> {
            JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
            JsonObject info = new JsonObject();
            info.addProperty("sum_reward", rewardSum(s, user));
            info.addProperty("invite_url", inviteUrl(s, user));
            return BackendServer.ok("", info);
        });
        s.register("UserFeedBack", p -> {
            JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
            JsonObject f = new JsonObject();
            f.add("user_id", user.get("id"));
            f.addProperty("type", p.getOrDefault("type", ""));
            f.addProperty("content", BackendServer.need(p, "content"));
            s.db.getAsJsonArray("feedback").add(f);
            return BackendServer.ok("提交成功", null);
        });
    }

    /** The older profile's fields of GetBasiceInfo: real-name and bank states, avatar, industry, bank card. */
    static void profile(BackendServer s, JsonObject user, JsonObject info) {
        info.addProperty("status", num(user, "status"));
        info.addProperty("bank_status", num(user, "bank_status"));
        info.addProperty("is_bank", text(user, "bank_account").isEmpty() ? 0 : 1);
        info.addProperty("headpic", text(user, "headpic"));
        JsonElement work = s.db.getAsJsonObject("industries").get(text(user, "work_type"));
        info.addProperty("work_type_name", work == null ? "" : work.getAsString());
        for (String f : new String[]{"bank_account", "bank_name", "bank_city", "bank_account_name"}) {
            info.addProperty(f, text(user, f));
        }
    }

    /** The user's invitation link. */
    static String inviteUrl(BackendServer s, JsonObject user) {
        return s.baseUrl() + "h5/invite.html?uid=" + user.get("id").getAsString();
    }

    /** The user's invitation rewards, one line an invitee, and their sum. */
    static String rewards(BackendServer s, JsonObject user) {
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonObject i : rows(s, "invites", user)) {
            list.append("<li>邀请用户 ").append(i.get("invitee").getAsString()).append("：奖励 ").append(i.get("reward").getAsInt())
                    .append(" 元</li>");
        }
        return list.append("</ul><p>累计奖励 ").append(rewardSum(s, user)).append(" 元</p>").toString();
    }

    /** The sum of the user's invitation rewards. */
    private static int rewardSum(BackendServer s, JsonObject user) {
        int sum = 0;
        for (JsonObject i : rows(s, "invites", user)) {
            sum += i.get("reward").getAsInt();
        }
        return sum;
    }

    /** The server's clock: the stored "serverTime" (ms) when one is set, else the real time. */
    private static long now(BackendServer s) {
        return s.db.has("serverTime") ? s.db.get("serverTime").getAsLong() : System.currentTimeMillis();
    }

    private static int num(JsonObject user, String field) {
        return user.has(field) ? user.get(field).getAsInt() : 0;
    }

    private static String text(JsonObject user, String field) {
        return user.has(field) ? user.get(field).getAsString() : "";
    }

    /** The picture of the parameter, a base64 data-URL image; answers its bytes. */
    private static byte[] image(Map<String, String> p, String name) throws BackendServer.Refusal {
        String value = BackendServer.need(p, name);
        int comma = value.indexOf(',');
        try {
            byte[] picture = comma < 0 ? new byte[0] : Base64.getDecoder().decode(value.substring(comma + 1));
            if (!value.startsWith("data:image/") || picture.length == 0) {
                throw new IllegalArgumentException();
            }
            return picture;
        } catch (IllegalArgumentException e) {
            throw new BackendServer.Refusal("1", "图片格式不正确");
        }
    }

    /** The user's rows of a stored list, newest first. */
    private static List<JsonObject> rows(BackendServer s, String list, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.db.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(user.get("id").getAsString())) {
                out.add(0, e.getAsJsonObject());
            }
        }
        return out;
    }

    /** One page (current_page from 1, page_size rows) of the user's rows, without the user_id. */
    private static JsonArray page(BackendServer s, Map<String, String> p, String list) throws BackendServer.Refusal {
        JsonObject user = LoginServices.user(s, BackendServer.need(p, "user_id"));
        int page = Integer.parseInt(BackendServer.need(p, "current_page"));
        int size = Integer.parseInt(BackendServer.need(p, "page_size"));
        if (page < 1 || size < 1) {
            throw new BackendServer.Refusal("1", "分页参数不正确");
        }
        List<JsonObject> all = rows(s, list, user);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject row = all.get(i).deepCopy();
            row.remove("user_id");
            out.add(row);
        }
        return out;
    }
}
