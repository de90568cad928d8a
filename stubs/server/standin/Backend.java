// Stand-in backend replacement (test/start harness only): the state and endpoint logic of the app's remote server.
// Users, SMS codes, sessions, third-party bindings, profile sections, photos, cards, loans with their progress,
// credit, points, messages, feedback, the event log and activations live in memory; every answer is computed from
// them and from the request. Configuration tables come from config.json beside this file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import standin.StandInServer.Reply;

final class Backend {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] SECTIONS = {"realname", "address", "householdAddress", "qq", "job", "contact"};
    private static final String[][] TABLES = {{"bankList", "bankListVersion"}, {"jobPosition", "jobPositionVersion"},
            {"jobIncomeRank", "jobIncomeRankVersion"}, {"area", "areaVersion"}, {"marryStatus", "marryStatusVersion"},
            {"eduDegree", "eduDegreeVersion"}, {"contactRelationship", "contactRelationshipVersion"},
            {"creditCardAmount", "creditCardAmountVersion"}, {"productFee", "productFeeVersion"},
            {"banner", "bannerVersion"}, {"dataFeedbackType", "feedbackTypeVersion"}};
    // photo slot, multipart file field, request flag suffix
    private static final String[][] SLOTS = {{"face", "face", "Face"}, {"idcard1", "idCard1", "Idcard1"},
            {"idcard2", "idCard2", "Idcard2"}, {"avator", "avator", "Avator"}};
    private static final String[] STATUS_NAMES = {"", "审核中", "审核未通过", "", "", "待还款", "已取消", "已结清"};

    private final JsonObject config;
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<String, User>();      // phone -> user
    private final Map<String, User> sessions = new HashMap<String, User>();         // sid -> user
    private final Map<String, String> codes = new HashMap<String, String>();        // phone|type -> code
    private final Map<String, User> bindings = new HashMap<String, User>();         // channel|openId -> user
    private final Map<String, JsonObject> thirdProfiles = new HashMap<String, JsonObject>(); // channel|openId -> info
    private final List<JsonObject> events = new ArrayList<JsonObject>();
    private final List<JsonObject> activations = new ArrayList<JsonObject>();
    private int nextUserId, nextNid, nextMessageId;

    static final class User {
        String phone, password, userId, invitedBy, idBeginDate, idEndDate;
        int points;
        final JsonObject account = new JsonObject();   // User VO fields known from sign-up and logins
        final JsonObject sections = new JsonObject();  // saved profile sections
        final Map<String, byte[]> photos = new HashMap<String, byte[]>();
        final Map<String, String> photoTimes = new HashMap<String, String>();
        final List<JsonObject> cards = new ArrayList<JsonObject>();
        final List<Loan> loans = new ArrayList<Loan>();          // oldest first
        final List<JsonObject> pointRecords = new ArrayList<JsonObject>();
        final List<JsonObject> messages = new ArrayList<JsonObject>();
        final List<JsonObject> feedback = new ArrayList<JsonObject>();
    }

    static final class Loan {
        String nid;
        int amount, period, productId, cardId, status, verifyStage;
        float fee, paid;
        long addTime, loanTime, dueTime, settleTime;
        final List<JsonObject> progress = new ArrayList<JsonObject>(); // oldest first
    }

    Backend(JsonObject config) {
        this.config = config;
        reset();
    }

    synchronized void reset() {
        users.clear();
        sessions.clear();
        codes.clear();
        bindings.clear();
        thirdProfiles.clear();
        events.clear();
        activations.clear();
        nextUserId = 10001;
        nextNid = 1;
        nextMessageId = 1;
    }

    // ---- dispatch ----

    synchronized Reply call(String endpoint, JsonObject p, Map<String, byte[]> files, String ip) {
        System.out.println("[standin] " + endpoint + " " + p);
        switch (endpoint) {
            case "user/activate": activations.add(p); return ok(new JsonObject());
            case "user/sendCode": return sendCode(p);
            case "user/register": return register(p);
            case "user/login": return login(p, ip);
            case "user/thirdAuthLogin": return thirdAuthLogin(p);
            case "user/bindPhone": return bindPhone(p);
            case "user/resetPassword": return resetPassword(p);
            case "user/saveThirdInfo": return saveThirdInfo(p);
            case "config/getConfig": return getConfig(p);
            case "banner/getBanner": return getBanner(p);
            case "eventLog/addLogV2": events.add(p); return ok(new JsonObject());
            default:
        }
        User u = sessions.get(s(p, "sid"));
        if (u == null && "loan/fastApprove".equals(endpoint)) u = userById(s(p, "userId"));
        if (u == null) {
            Reply r = fail("E03000001", "请先登录");
            return files.isEmpty() ? r : new Reply(400, r.type, r.body); // uploads only look at the HTTP status
        }
        switch (endpoint) {
            case "user/getInfoV3": return ok(userInfo(u, p));
            case "user/changePassword": return changePassword(u, p);
            case "user/changePhone": return changePhone(u, p);
            case "user/saveIdentityAllV2": return saveIdentity(u, p);
            case "job/saveJob": return saveJob(u, p);
            case "user/saveContact": return saveContact(u, p);
            case "loan/canApplyV4": { Reply r = applyBlock(u); return r != null ? r : ok(new JsonObject()); }
            case "user/getPersonalPhotoPathV2": return photoPaths(u, p);
            case "user/getUserPhotosV2": return photos(u, p);
            case "user/uploadPersonalPhoto": return uploadPhotos(u, p, files);
            case "user/uploadAvator": storePhoto(u, "avator", files.get("avator"), s(p, "avatorPath")); return ok(new JsonObject());
            case "loan/applyBorrow": return applyBorrow(u, p);
            case "loan/fastApprove": return fastApprove(u, p);
            case "loan/cancelBorrow": return cancelBorrow(u, p);
            case "loan/repay": return repay(u, p);
            case "loan/getLastBorrowProgressV2":
                return ok(u.loans.isEmpty() ? new JsonArray() : newestFirst(u.loans.get(u.loans.size() - 1).progress));
            case "loan/getBorrowList": return borrowList(u);
            case "bank/getCardList": return cardList(u, p);
            case "bank/addCard": return addCard(u, p);
            case "user/getIntegral": return ok(obj("points", u.points, "records", newestFirst(u.pointRecords)));
            case "message/getMessageList": return messageList(u);
            case "feedback/addFeedback": return addFeedback(u, p);
            default: return Reply.json(404, obj("status", 0, "error", "E00000404", "msg", "接口不存在: " + endpoint));
        }
    }

    // ---- account ----

    private Reply sendCode(JsonObject p) {
        String phone = s(p, "phone"), type = s(p, "type");
        if (!isPhone(phone)) return fail("E03010004", "请输入正确的手机号");
        boolean known = users.containsKey(phone);
        if (known && ("registerCode".equals(type) || "changePhoneCode".equals(type))) return fail("E03010002", "该手机号已注册");
        if (!known && "forgetPasswordCode".equals(type)) return fail("E03010005", "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, code);
        System.out.println("[standin] " + s(p, "sendType", "sms") + " code for " + phone + " (" + type + "): " + code);
        return ok(new JsonObject());
    }

    /** True (and the code is used up) when code is the last one sent to phone for type. */
    private boolean takeCode(String phone, String type, String code) {
        if (code == null || !code.equals(codes.get(phone + "|" + type))) return false;
        codes.remove(phone + "|" + type);
        return true;
    }

    private Reply register(JsonObject p) {
        String phone = s(p, "username");
        if (!isPhone(phone)) return fail("E03010004", "请输入正确的手机号");
        if (users.containsKey(phone)) return fail("E03010002", "该手机号已注册");
        if (!takeCode(phone, "registerCode", s(p, "smsCode"))) return fail("E03010003", "验证码错误");
        return ok(sessionData(createUser(phone, s(p, "password"), s(p, "inviteCode", ""))));
    }

    private User createUser(String phone, String password, String inviteCode) {
        User u = new User();
        u.phone = phone;
        u.password = password;
        u.userId = String.valueOf(nextUserId++);
        u.invitedBy = inviteCode;
        u.account.addProperty("username", phone);
        u.account.addProperty("inviteCode", phone);
        u.account.addProperty("invitedBy", inviteCode);
        users.put(phone, u);
        addPoints(u, 10, "注册奖励");
        message(u, "注册成功", "欢迎加入！完善资料即可获得借款额度。");
        User inviter = users.get(inviteCode);
        if (inviter != null && inviter != u) {
            addPoints(inviter, 20, "邀请好友注册");
            message(inviter, "邀请成功", "您邀请的好友" + phone.substring(0, 3) + "****" + phone.substring(7) + "已注册，奖励20积分。");
        }
        return u;
    }

    private JsonObject sessionData(User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u);
        return obj("session", obj("sid", sid, "userId", u.userId, "username", u.phone), "username", u.phone);
    }

    private Reply login(JsonObject p, String ip) {
        User u = users.get(s(p, "username"));
        if (u == null || u.password == null || !u.password.equals(s(p, "password"))) {
            return fail("E03010001", "用户名或密码错误");
        }
        String[] keys = {"Channel", "LoginIp", "LoginTime", "ProductVersion"};
        String[] values = {s(p, "channel"), ip, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                s(p, "versionCode")};
        for (int k = 0; k < keys.length; k++) {
            if (u.account.has("last" + keys[k])) u.account.add("prev" + keys[k], u.account.get("last" + keys[k]));
            u.account.addProperty("last" + keys[k], values[k]);
        }
        return ok(sessionData(u));
    }

    private Reply thirdAuthLogin(JsonObject p) {
        User u = bindings.get(s(p, "channel") + "|" + s(p, "openId"));
        return u == null ? fail("E03010006", "该帐号未绑定手机号") : ok(sessionData(u));
    }

    private Reply bindPhone(JsonObject p) {
        String phone = s(p, "username"), key = s(p, "channel") + "|" + s(p, "openId");
        if (!isPhone(phone)) return fail("E03010004", "请输入正确的手机号");
        if (!takeCode(phone, "phoneServiceCode", s(p, "smsCode"))) return fail("E03010003", "验证码错误");
        User u = users.get(phone);
        if (bindings.containsKey(key) && bindings.get(key) != u) return fail("E03010009", "该帐号已绑定别的手机号");
        if (u == null) u = createUser(phone, null, "");
        bindings.put(key, u);
        return ok(sessionData(u));
    }

    /** Keeps the platform profile; links the identity to the signed-in user when there is one. */
    private Reply saveThirdInfo(JsonObject p) {
        String key = s(p, "channel") + "|" + s(p, "openId");
        User u = sessions.get(s(p, "sid"));
        if (u != null) {
            if (bindings.containsKey(key) && bindings.get(key) != u) return fail("E03010009", "该帐号已绑定别的手机号");
            bindings.put(key, u);
        }
        thirdProfiles.put(key, obj("nickname", s(p, "nickname"), "info", s(p, "info")));
        return ok(new JsonObject());
    }

    private Reply resetPassword(JsonObject p) {
        User u = users.get(s(p, "username"));
        if (u == null) return fail("E03010005", "该手机号未注册");
        if (!takeCode(u.phone, "forgetPasswordCode", s(p, "smsCode"))) return fail("E03010003", "验证码错误");
        u.password = s(p, "password");
        return ok(new JsonObject());
    }

    private Reply changePassword(User u, JsonObject p) {
        if (u.password == null || !u.password.equals(s(p, "oldPassword"))) return fail("E03010007", "原密码错误");
        u.password = s(p, "password");
        return ok(new JsonObject());
    }

    private Reply changePhone(User u, JsonObject p) {
        String phone = s(p, "username");
        if (!isPhone(phone)) return fail("E03010004", "请输入正确的手机号");
        if (users.containsKey(phone)) return fail("E03010002", "该手机号已注册");
        if (!takeCode(phone, "changePhoneCode", s(p, "smsCode"))) return fail("E03010003", "验证码错误");
        users.remove(u.phone);
        u.phone = phone;
        u.account.addProperty("username", phone);
        users.put(phone, u);
        return ok(obj("username", phone));
    }

    // ---- profile ----

    /** The saved sections, plus the computed parts the with* flags ask for. */
    private JsonObject userInfo(User u, JsonObject p) {
        JsonObject d = new JsonObject();
        if (u.sections.has("user")) {
            JsonObject user = u.account.deepCopy();
            for (Map.Entry<String, JsonElement> e : u.sections.getAsJsonObject("user").entrySet()) {
                user.add(e.getKey(), e.getValue().deepCopy());
            }
            d.add("user", user);
        }
        for (String name : SECTIONS) {
            if (u.sections.has(name)) d.add(name, u.sections.get(name).deepCopy());
        }
        if (flag(p, "withCreditAmount")) {
            float credit = creditAmount(u), used = usedAmount(u);
            d.add("creditAmount", obj("creditAmount", credit, "usedAmount", used, "availableAmount", credit - used));
        }
        if (flag(p, "withBorrow")) {
            // the latest loan, whatever its status, so the home panel follows it; addTime 0 means "no loan yet"
            d.add("borrow", u.loans.isEmpty() ? obj("addTime", 0) : loanJson(u.loans.get(u.loans.size() - 1)));
        }
        if (flag(p, "withLastOverdueStatus")) d.addProperty("lastOverdueStatus", lastOverdueStatus(u));
        if (flag(p, "withPhotoStatus")) d.addProperty("photoComplete", photoComplete(u) ? 1 : 0);
        if (flag(p, "withDebitCard")) d.add("debitCard", copy(u.cards));
        return d;
    }

    private Reply saveIdentity(User u, JsonObject p) {
        String cardId = s(p, "cardId", "");
        JsonObject realname = obj("realname", s(p, "realname"), "cardId", cardId, "status", 1);
        if (cardId.length() == 18) realname.addProperty("gender", (cardId.charAt(16) - '0') % 2 == 1 ? "男" : "女");
        u.sections.add("realname", realname);
        JsonObject user = u.sections.has("user") ? u.sections.getAsJsonObject("user") : new JsonObject();
        user.addProperty("eduSchool", s(p, "eduSchool"));
        if (p.has("eduDegree")) user.addProperty("eduDegree", i(p, "eduDegree"));
        if (p.has("marryStatus")) user.addProperty("marryStatus", i(p, "marryStatus"));
        u.sections.add("user", user);
        u.sections.add("address", address(p, "address."));
        u.sections.add("householdAddress", address(p, "householdAddress."));
        u.sections.add("qq", obj("account", s(p, "qq")));
        return ok(new JsonObject());
    }

    /** An Address section from the flat prefix.province/city/district/address keys, names from the area table. */
    private JsonObject address(JsonObject p, String prefix) {
        JsonObject a = obj("address", s(p, prefix + "address"), "status", 1);
        for (String level : new String[]{"province", "city", "district"}) {
            int id = i(p, prefix + level);
            a.addProperty(level, id);
            a.addProperty(level + "Name", areaName(config.getAsJsonObject("area").getAsJsonArray("data"), id));
        }
        return a;
    }

    private static String areaName(JsonArray items, int id) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("id").getAsInt() == id) return item.get("name").getAsString();
            String name = item.has("children") ? areaName(item.getAsJsonArray("children"), id) : null;
            if (name != null) return name;
        }
        return null;
    }

    private Reply saveJob(User u, JsonObject p) {
        JsonObject job = obj("status", "1");
        for (String k : new String[]{"companyName", "companyTelArea", "companyTel", "companyTelExtNumber", "department",
                "hireDate", "companyAddr"}) {
            job.addProperty(k, s(p, k));
        }
        for (String k : new String[]{"positionCategoryId", "positionId", "incomeRankId", "companyAddrProvince",
                "companyAddrCity", "companyAddrDistrict"}) {
            job.addProperty(k, i(p, k));
        }
        u.sections.add("job", job);
        return ok(new JsonObject());
    }

    private Reply saveContact(User u, JsonObject p) {
        JsonElement e = p.get("contact");
        JsonArray list = e == null ? new JsonArray()
                : e.isJsonArray() ? e.getAsJsonArray() : JsonParser.parseString(e.getAsString()).getAsJsonArray();
        if (list.size() == 0) return fail("E03030104", "请填写紧急联系人");
        for (JsonElement c : list) {
            if (s(c.getAsJsonObject(), "name", "").isEmpty() || s(c.getAsJsonObject(), "phone", "").isEmpty()) {
                return fail("E03030104", "请填写联系人姓名和电话");
            }
        }
        u.sections.add("contact", list);
        return ok(new JsonObject());
    }

    /** Why the user may not apply (or edit the profile) now, or null when they may. */
    private Reply applyBlock(User u) {
        if (!u.sections.has("realname") || !u.sections.has("user")) return fail("E03010013", "请先完善身份信息");
        JsonObject job = u.sections.getAsJsonObject("job");
        if (job == null || s(job, "hireDate", "").isEmpty()) return fail("E03010013", "请先完善工作信息");
        if (!u.sections.has("contact")) return fail("E03010013", "请先填写紧急联系人");
        if (!photoComplete(u)) return fail("E03010013", "请先上传身份证和人脸照片");
        if (current(u) != null) return fail("E03010008", "您有一笔借款正在处理中，暂时不能修改资料或再次申请");
        return null;
    }

    // ---- photos ----

    private static boolean photoComplete(User u) {
        return u.photos.containsKey("face") && u.photos.containsKey("idcard1") && u.photos.containsKey("idcard2");
    }

    private Reply photoPaths(User u, JsonObject p) {
        JsonObject d = new JsonObject();
        for (String[] slot : SLOTS) {
            String time = u.photoTimes.get(slot[0]);
            if (flag(p, "with" + slot[2] + "Path")) d.addProperty(slot[0] + "Path", time == null ? "" : time);
        }
        return ok(d);
    }

    private Reply photos(User u, JsonObject p) {
        JsonObject d = new JsonObject();
        for (String[] slot : SLOTS) {
            byte[] img = u.photos.get(slot[0]);
            if (flag(p, "with" + slot[2])) d.addProperty(slot[0], img == null ? "" : Base64.getEncoder().encodeToString(img));
        }
        return ok(d);
    }

    private Reply uploadPhotos(User u, JsonObject p, Map<String, byte[]> files) {
        for (int k = 0; k < 3; k++) {
            storePhoto(u, SLOTS[k][0], files.get(SLOTS[k][1]), s(p, SLOTS[k][0] + "Path"));
        }
        if (p.has("beginDate")) u.idBeginDate = s(p, "beginDate");
        if (p.has("endDate")) u.idEndDate = s(p, "endDate");
        return ok(obj("photoComplete", photoComplete(u) ? 1 : 0));
    }

    /** An empty or missing part keeps the stored picture. */
    private static void storePhoto(User u, String slot, byte[] data, String time) {
        if (data == null || data.length == 0) return;
        u.photos.put(slot, data);
        u.photoTimes.put(slot, time == null || time.isEmpty() ? String.valueOf(System.currentTimeMillis()) : time);
    }

    // ---- credit and loans ----

    /** 1000 to start with, 500 more for each completed part of the profile (identity, job, contacts, photos). */
    private static float creditAmount(User u) {
        int credit = 1000;
        credit += u.sections.has("realname") && u.sections.has("user") ? 500 : 0;
        credit += u.sections.has("job") ? 500 : 0;
        credit += u.sections.has("contact") ? 500 : 0;
        return credit + (photoComplete(u) ? 500 : 0);
    }

    private static float usedAmount(User u) {
        float used = 0;
        for (Loan l : u.loans) {
            if (l.status == 1 || l.status == 5) used += l.amount - l.paid;
        }
        return used;
    }

    /** 1 when the last settled loan was repaid after its due day. */
    private static int lastOverdueStatus(User u) {
        for (int k = u.loans.size() - 1; k >= 0; k--) {
            Loan l = u.loans.get(k);
            if (l.status == 7) return daysBetween(l.dueTime, l.settleTime) > 0 ? 1 : 0;
        }
        return 0;
    }

    /** The loan under way (applying or lent), or null. */
    private static Loan current(User u) {
        for (Loan l : u.loans) {
            if (l.status == 1 || l.status == 5) return l;
        }
        return null;
    }

    private static Loan loan(User u, String nid) {
        for (Loan l : u.loans) {
            if (l.nid.equals(nid)) return l;
        }
        return null;
    }

    /** The fee-table entry for amount and period (days), and productId when one is given; null when there is none. */
    private JsonObject feeEntry(int amount, int period, int productId) {
        for (JsonElement e : config.getAsJsonObject("productFee").getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("amount").getAsInt() != amount) continue;
            for (JsonElement f : e.getAsJsonObject().getAsJsonArray("feeList")) {
                JsonObject fee = f.getAsJsonObject();
                boolean samePeriod = fee.get("period").getAsString().replaceAll("\\D", "").equals(String.valueOf(period));
                if (samePeriod && (productId == 0 || fee.get("productId").getAsInt() == productId)) return fee;
            }
        }
        return null;
    }

    private Reply applyBorrow(User u, JsonObject p) {
        Reply blocked = applyBlock(u);
        if (blocked != null) return blocked;
        int amount = i(p, "amount"), period = i(p, "period");
        JsonObject fee = feeEntry(amount, period, i(p, "productId"));
        if (fee == null) return fail("E03020003", "没有该金额和期限的借款产品");
        if (amount > creditAmount(u) - usedAmount(u)) return fail("E03020002", "可用额度不足");
        JsonObject card = card(u, i(p, "cardId"));
        if (card == null) return fail("E03020004", "请先添加银行卡");
        Loan l = new Loan();
        l.nid = String.format("B%s%05d", new SimpleDateFormat("yyyyMMdd").format(new Date()), nextNid++);
        l.amount = amount;
        l.period = period;
        l.productId = fee.get("productId").getAsInt();
        l.fee = fee.get("fee").getAsFloat();
        l.cardId = card.get("id").getAsInt();
        l.status = 1;
        l.verifyStage = 1;
        l.addTime = System.currentTimeMillis();
        u.loans.add(l);
        progress(l, "提交申请", "借款" + amount + "元，期限" + period + "天，正在审核中");
        message(u, "借款申请已提交", "您申请的" + amount + "元借款正在审核中。");
        return ok(obj("nid", l.nid));
    }

    /** Accelerated review: the application is approved and lent at once (the fee is kept back from the payout). */
    private Reply fastApprove(User u, JsonObject p) {
        Loan l = loan(u, s(p, "nid"));
        if (l == null || l.status != 1) return fail("E03020001", "该借款当前不在审核中");
        l.status = 5;
        l.verifyStage = 2;
        l.loanTime = System.currentTimeMillis();
        l.dueTime = l.loanTime + l.period * DAY;
        JsonObject card = card(u, l.cardId);
        String cardNo = s(card, "cardNo", "");
        progress(l, "审核通过", "您的借款申请已通过审核");
        progress(l, "放款成功", money(l.amount - l.fee) + "元已打入尾号" + cardNo.substring(Math.max(0, cardNo.length() - 4))
                + "的银行卡，请于" + day(l.dueTime) + "前还款" + l.amount + "元");
        message(u, "放款成功", "您的" + l.amount + "元借款已放款，请于" + day(l.dueTime) + "前还款。");
        return ok(new JsonObject());
    }

    private Reply cancelBorrow(User u, JsonObject p) {
        Loan l = loan(u, s(p, "nid"));
        if (l == null || l.status != 1) return fail("E03020001", "该借款已不能取消");
        l.status = 6;
        progress(l, "已取消", "您已取消本次借款申请");
        message(u, "借款已取消", "您已取消" + l.amount + "元的借款申请。");
        return ok(new JsonObject());
    }

    private Reply repay(User u, JsonObject p) {
        Loan l = loan(u, s(p, "nid"));
        if (l == null || l.status != 5) return fail("E03020001", "该借款无需还款");
        if (card(u, i(p, "cardId")) == null) return fail("E03020004", "请先添加银行卡");
        float due = l.amount - l.paid;
        l.paid = l.amount;
        l.status = 7;
        l.settleTime = System.currentTimeMillis();
        progress(l, "还款成功", "已还款" + money(due) + "元，借款已结清");
        message(u, "还款成功", "您已还清" + l.amount + "元借款，感谢您按约还款。");
        if (daysBetween(l.dueTime, l.settleTime) <= 0) addPoints(u, 10, "按时还款");
        return ok(new JsonObject());
    }

    private Reply borrowList(User u) {
        JsonArray list = new JsonArray();
        for (int k = u.loans.size() - 1; k >= 0; k--) {
            list.add(loanJson(u.loans.get(k)));
        }
        return ok(list);
    }

    /** The Borrow VO of a loan as of now. */
    private static JsonObject loanJson(Loan l) {
        int days = l.dueTime > 0 ? daysBetween(System.currentTimeMillis(), l.dueTime) : 0;
        int passDue = l.status == 5 && days < 0 ? -days : 0;
        JsonArray details = new JsonArray();
        details.add(obj("feeName", "本金", "curReceiveAmount", (float) l.amount));
        details.add(obj("feeName", "服务费", "curReceiveAmount", l.fee));
        return obj("nid", l.nid, "amount", (float) l.amount, "periodValue", l.period, "addTime", l.addTime,
                "loanTime", l.loanTime, "settleTime", l.settleTime, "status", l.status,
                "statusName", passDue > 0 ? "已逾期" : STATUS_NAMES[l.status],
                "cancelable", l.status == 1 ? 1 : 0, "canRepay", l.status == 5 ? 1 : 0,
                "verifyStage", l.verifyStage, "verifyStageName", l.verifyStage == 2 ? "审核通过" : "待审核",
                "dueDay", l.dueTime > 0 ? day(l.dueTime) : null, "dayPassDue", passDue,
                "daysBeforeDue", l.status == 5 ? Math.max(0, days) : 0, "debtAmount", (float) l.amount,
                "paidAmount", l.paid, "unpaidAmount", l.status == 5 ? l.amount - l.paid : 0f,
                "periodRepayDtlInfos", details);
    }

    private static void progress(Loan l, String title, String content) {
        l.progress.add(obj("time", System.currentTimeMillis(), "title", title, "content", content));
    }

    // ---- cards ----

    /** The card with this id (1-based, in the order added), else the first card; null when the user has none. */
    private static JsonObject card(User u, int cardId) {
        for (JsonObject c : u.cards) {
            if (c.get("id").getAsInt() == cardId) return c;
        }
        return u.cards.isEmpty() ? null : u.cards.get(0);
    }

    private Reply cardList(User u, JsonObject p) {
        int type = i(p, "cardType");
        JsonArray list = new JsonArray();
        for (JsonObject c : u.cards) {
            if (type == 0 || c.get("cardType").getAsInt() == type) list.add(c.deepCopy());
        }
        return ok(list);
    }

    private Reply addCard(User u, JsonObject p) {
        String bankName = itemName("bankList", i(p, "bankId")), cardNo = s(p, "cardNo", "");
        if (bankName == null) return fail("E03040001", "请选择开户银行");
        if (!cardNo.matches("\\d{13,19}")) return fail("E03040002", "银行卡号不正确");
        if (!isPhone(s(p, "mobile"))) return fail("E03010004", "请输入正确的手机号");
        for (JsonObject c : u.cards) {
            if (cardNo.equals(s(c, "cardNo"))) return fail("E03040003", "该银行卡已添加");
        }
        long now = System.currentTimeMillis();
        u.cards.add(obj("id", u.cards.size() + 1, "bankId", i(p, "bankId"), "bankName", bankName, "cardNo", cardNo,
                "cardType", p.has("cardType") ? i(p, "cardType") : 1, "creditAmount", 0, "enabled", 1,
                "mobile", s(p, "mobile"), "status", 1, "addTime", now, "updateTime", now));
        return ok(new JsonObject());
    }

    // ---- points, messages, feedback ----

    private static void addPoints(User u, int points, String title) {
        u.points += points;
        u.pointRecords.add(obj("title", title, "points", points, "time", System.currentTimeMillis()));
    }

    private void message(User u, String title, String content) {
        u.messages.add(obj("id", nextMessageId++, "title", title, "content", content,
                "time", System.currentTimeMillis(), "read", 0));
    }

    /** Newest first, as they were; getting the list marks them read. */
    private Reply messageList(User u) {
        JsonArray list = newestFirst(u.messages);
        for (JsonObject m : u.messages) {
            m.addProperty("read", 1);
        }
        return ok(list);
    }

    private Reply addFeedback(User u, JsonObject p) {
        String type = itemName("dataFeedbackType", i(p, "typeId")), content = s(p, "content", "").trim();
        if (type == null) return fail("E03050001", "请选择反馈类型");
        if (content.isEmpty()) return fail("E03050002", "请填写反馈内容");
        u.feedback.add(obj("typeId", i(p, "typeId"), "typeName", type, "content", content,
                "time", System.currentTimeMillis()));
        return ok(new JsonObject());
    }

    // ---- config, banner, pages, third-party user info ----

    /** Every table whose version the client does not hold, plus upgrade and vendor info when asked for. */
    private Reply getConfig(JsonObject p) {
        JsonObject d = new JsonObject();
        for (String[] t : TABLES) {
            JsonObject table = config.getAsJsonObject(t[0]);
            if (!p.has(t[1]) || i(p, t[1]) != table.get("version").getAsLong()) d.add(t[0], table.deepCopy());
        }
        if (flag(p, "withUpgradeInfo")) d.add("upgradeInfo", config.get("upgradeInfo").deepCopy());
        if (flag(p, "withVenderInfo")) d.add("venderInfo", config.get("venderInfo").deepCopy());
        return ok(d);
    }

    /** The whole body is the Banner VO: status, the items for the asked location, version. */
    private Reply getBanner(JsonObject p) {
        JsonObject banner = config.getAsJsonObject("banner");
        String location = s(p, "location");
        JsonArray items = new JsonArray();
        for (JsonElement e : banner.getAsJsonArray("data")) {
            if (location == null || location.equals(s(e.getAsJsonObject(), "location"))) items.add(e.deepCopy());
        }
        return Reply.json(200, obj("status", 1, "data", items, "version", banner.get("version")));
    }

    JsonObject page(String name) {
        JsonObject pages = config.getAsJsonObject("pages");
        return pages.has(name) ? pages.getAsJsonObject(name) : null;
    }

    /** The platform's own user-info JSON, with a nickname made from the openid or uid asked about. */
    Reply thirdPartyInfo(String path, Map<String, String> q) {
        String avatar = "https://api.lender.example/static/avatar_";
        if (path.endsWith("/sns/userinfo")) {
            String id = q.get("openid"), tail = last4(id);
            // Any non-null access_token is accepted here and its value is never checked, unlike
            // the WeChat user-info endpoint, which rejects a token it did not issue or one that
            // has expired.
            if (id == null || q.get("access_token") == null) {
                return Reply.json(200, obj("errcode", 40003, "errmsg", "invalid openid"));
            }
            return Reply.json(200, obj("openid", id, "nickname", "微信用户" + tail, "sex", 1, "country", "CN",
                    "headimgurl", avatar + "wechat_" + tail + ".png", "unionid", id));
        }
        if (path.endsWith("/2/users/show.json")) {
            String id = q.get("uid"), tail = last4(id);
            // As with WeChat, only the presence of access_token is tested, while the Weibo
            // users/show endpoint refuses a token that is not valid for the app.
            if (id == null || q.get("access_token") == null) {
                return Reply.json(200, obj("error_code", 21301, "error", "auth faild"));
            }
            return Reply.json(200, obj("id", id.matches("\\d{1,18}") ? (Object) Long.valueOf(id) : id, "idstr", id,
                    "screen_name", "微博用户" + tail, "name", "微博用户" + tail, "gender", "m",
                    "profile_image_url", avatar + "weibo_" + tail + ".png", "avatar_large", avatar + "weibo_" + tail + ".png"));
        }
        // Every path that is neither the WeChat nor the Weibo one is answered as a QQ user-info
        // request, whatever the path is.
        String id = q.get("openid"), tail = last4(id);
        if (id == null || q.get("openkey") == null) {
            return Reply.json(200, obj("ret", 1002, "msg", "openid or openkey is missing"));
        }
        return Reply.json(200, obj("ret", 0, "is_lost", 0, "nickname", "QQ用户" + tail, "gender", "男",
                "figureurl", avatar + "qq_" + tail + ".png"));
    }

    private String itemName(String table, int id) {
        for (JsonElement e : config.getAsJsonObject(table).getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }

    // ---- test accessors ----

    synchronized String lastCode(String phone, String type) {
        return codes.get(phone + "|" + type);
    }

    synchronized List<String> eventOpTypes() {
        List<String> list = new ArrayList<String>();
        for (JsonObject e : events) {
            list.add(s(e, "opType"));
        }
        return list;
    }

    synchronized int activationCount() {
        return activations.size();
    }

    synchronized void moveDueDate(String phone, int days) {
        Loan l = users.containsKey(phone) ? current(users.get(phone)) : null;
        if (l != null && l.status == 5) l.dueTime += days * DAY;
    }

    synchronized void publishVersion(int code, String name) {
        config.getAsJsonObject("upgradeInfo").addProperty("latestVersionCode", code);
        config.getAsJsonObject("upgradeInfo").addProperty("latestVersion", name);
    }

    synchronized JsonObject userState(String phone) {
        User u = users.get(phone);
        if (u == null) return null;
        JsonObject photos = new JsonObject();
        for (Map.Entry<String, byte[]> e : u.photos.entrySet()) {
            photos.add(e.getKey(), obj("time", u.photoTimes.get(e.getKey()), "bytes", e.getValue().length));
        }
        JsonArray loans = new JsonArray();
        for (Loan l : u.loans) {
            JsonObject j = loanJson(l);
            j.add("progress", copy(l.progress));
            loans.add(j);
        }
        JsonArray bound = new JsonArray();
        for (Map.Entry<String, User> e : bindings.entrySet()) {
            if (e.getValue() == u) bound.add(e.getKey());
        }
        return obj("phone", u.phone, "password", u.password, "userId", u.userId, "invitedBy", u.invitedBy,
                "sections", u.sections.deepCopy(), "photos", photos, "idBeginDate", u.idBeginDate,
                "idEndDate", u.idEndDate, "photoComplete", photoComplete(u) ? 1 : 0, "creditAmount", creditAmount(u),
                "availableAmount", creditAmount(u) - usedAmount(u), "cards", copy(u.cards), "borrows", loans,
                "points", u.points, "messages", copy(u.messages), "feedback", copy(u.feedback), "bindings", bound);
    }

    private User userById(String userId) {
        for (User u : users.values()) {
            if (u.userId.equals(userId)) return u;
        }
        return null;
    }

    // ---- helpers ----

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            String key = (String) kv[k];
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else if (v != null) o.addProperty(key, v.toString());
        }
        return o;
    }

    private static Reply ok(JsonElement data) {
        return Reply.json(200, obj("status", 1, "data", data));
    }

    private static Reply fail(String error, String msg) {
        return Reply.json(200, obj("status", 0, "error", error, "msg", msg));
    }

    private static JsonArray copy(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o.deepCopy());
        }
        return a;
    }

    private static JsonArray newestFirst(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (int k = list.size() - 1; k >= 0; k--) {
            a.add(list.get(k).deepCopy());
        }
        return a;
    }

    /** A parameter as text whether it came as a JSON string or number; null when absent. */
    static String s(JsonObject p, String key) {
        JsonElement e = p == null ? null : p.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject p, String key, String fallback) {
        String v = s(p, key);
        return v == null ? fallback : v;
    }

    /** A parameter as an int whether it came as a number or as text; 0 when absent or not a number. */
    static int i(JsonObject p, String key) {
        String v = s(p, key);
        try {
            return v == null || v.trim().isEmpty() ? 0 : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean flag(JsonObject p, String key) {
        return i(p, key) == 1 || "true".equals(s(p, key));
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("\\d{11}");
    }

    private static String last4(String s) {
        return s == null || s.length() <= 4 ? s : s.substring(s.length() - 4);
    }

    private static String money(float f) {
        return f == (int) f ? String.valueOf((int) f) : String.format("%.2f", f);
    }

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    /** Calendar days from the date of a to the date of b. */
    private static int daysBetween(long a, long b) {
        ZoneId zone = ZoneId.systemDefault();
        return (int) ChronoUnit.DAYS.between(Instant.ofEpochMilli(a).atZone(zone).toLocalDate(),
                Instant.ofEpochMilli(b).atZone(zone).toLocalDate());
    }
}
