/*
 * Answers the app's HTTP calls from in-memory Store data: handle turns the method and path into a
 * route key, with any all-digit segment becoming {id}, and rejects unknown routes with status 404.
 * It then checks appid and an MD5 signature over the sorted parameters before the token check, and
 * only then runs the handler. Handlers read and change Store state such as users, tokens, SMS
 * codes, orders, bills, sites and issues, and return Gson trees, lists or booleans. Every refusal
 * is a thrown Fail carrying a code and an HTTP status. Payment is done in two calls: pay records
 * an unpaid order, and only a later pay/notify with a success status adds to the balance or sets
 * the deposit, at most once per order.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The paths the app calls: checks appid, sign and token as the contract says, then computes each answer from the
 * request and the Store. Callers hold the Store's lock.
 */
final class Api {

    static final String APPID = "gym_android";
    static final String SECRET = "gym_secret_2017";

    /** A refused request: code FAIL / BIZ.xxxx / AUTH.TOKEN with a message for the user. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final int status;

        Fail(String code, String message, int status) {
            super(message);
            this.code = code;
            this.status = status;
        }

        Fail(String message) {
            this("FAIL", message, 200);
        }
    }

    private final Store s;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    Api(Store store) {
        this.s = store;
    }

    /** Answers the request's data, or throws Fail. mp is the parsed body of a multipart request, else null. */
    Object handle(String method, String path, Map<String, String> p, Multipart mp) {
        // numeric segments are ids: "user/12/username" → route "user/{id}/username", id 12
        String[] seg = path.split("/");
        Long id = null;
        StringBuilder route = new StringBuilder(method).append(' ');
        for (int i = 0; i < seg.length; i++) {
            if (i > 0) route.append('/');
            if (seg[i].matches("-?\\d{1,18}")) {
                id = Long.parseLong(seg[i]);
                route.append("{id}");
            } else {
                route.append(seg[i]);
            }
        }
        String r = route.toString();
        if (!ROUTES.contains("|" + r + "|")) throw new Fail("FAIL", "接口不存在", 404);
        checkSign(p);
        checkToken(p, r.contains("user/{id}") ? id : null);
        switch (r) {
            case "GET config": return config();
            case "POST device": return device(p);
            case "POST validate": return validate(p);
            case "POST auth/login": return login(p);
            case "GET user/{id}": return getUser(id.intValue());
            case "POST user/{id}": return updateUser(id.intValue(), p);
            case "POST user/{id}/username": return changeUsername(id.intValue(), p);
            case "POST resources": return upload(mp);
            case "GET site/list": return siteList(p);
            case "GET site/{id}": return siteDetail(id, p);
            case "GET site/device": return siteJson(siteOfDevice(p.get("content")), p);
            case "POST access": return access(p);
            case "POST pay/alipay": return pay(p, "ALIPAY");
            case "POST pay/wxpay": return pay(p, "WECHAT");
            case "POST pay/notify": return payNotify(p);
            case "POST refund/deposit": return refundDeposit(p);
            case "GET bill/list": return page(mine(s.bills, p), p);
            case "GET sport/list": return page(mine(s.motions, p), p);
            case "GET credit/list": return page(mine(s.credits, p), p);
            case "GET push/message/list": return messages(p);
            case "GET issue/list": return issueList(p);
            case "POST issue": return postIssue(p);
            case "POST favour": return favour(p);
            case "POST comment": return comment(p);
            case "GET issue/{id}/comment": return commentList(id, p);
            case "POST report": return keep(s.reports, p, user(p).id, "issueId", "content");
            case "POST repair": return keep(s.repairs, p, user(p).id, "repairType", "equipmentNo", "content", "images");
            case "POST feedback": return keep(s.feedbacks, p, intParam(p, "targetId", -1), "content", "images");
            case "GET tutorial/list": return tutorials(p);
            case "GET version": return version(p);
            default: throw new Fail("FAIL", "接口不存在", 404);
        }
    }

    private static final String ROUTES = "|GET config|POST device|POST validate|POST auth/login|GET user/{id}"
            + "|POST user/{id}|POST user/{id}/username|POST resources|GET site/list|GET site/{id}|GET site/device"
            + "|POST access|POST pay/alipay|POST pay/wxpay|POST pay/notify|POST refund/deposit|GET bill/list"
            + "|GET sport/list|GET credit/list|GET push/message/list|GET issue/list|POST issue|POST favour"
            + "|POST comment|GET issue/{id}/comment|POST report|POST repair|POST feedback|GET tutorial/list"
            + "|GET version|";

    // ---- protocol checks ----

    /** md5 hex of the params except sign and token, sorted, "k=v" joined by "&", then "&key=" + secret. */
    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().equals("token")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.append("&key=").append(SECRET).toString());
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkSign(Map<String, String> p) {
        if (!APPID.equals(p.get("appid")) || !sign(p).equalsIgnoreCase(String.valueOf(p.get("sign")))) {
            throw new Fail("签名错误");
        }
    }

    // a token must be the one of the user named by userId, the path's user id, or (feedback) targetId
    private void checkToken(Map<String, String> p, Long pathUserId) {
        if (!p.containsKey("token")) return;
        Integer owner = s.tokens.get(p.get("token"));
        String named = p.get("userId");
        if (named == null && pathUserId != null) named = String.valueOf(pathUserId);
        if (named == null) named = p.get("targetId");
        if (owner == null || (named != null && !named.equals(String.valueOf(owner)))) {
            throw new Fail("AUTH.TOKEN", "登录已失效，请重新登录", 200);
        }
    }

    // ---- helpers ----

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new Fail("缺少参数 " + key);
        return v;
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数 " + key + " 不正确");
        }
    }

    private static double number(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(need(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数 " + key + " 不正确");
        }
    }

    private Store.User user(Map<String, String> p) {
        return user(intParam(p, "userId", -1));
    }

    private Store.User user(int id) {
        Store.User u = s.users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    private static String phone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return phone;
    }

    private void useCode(String phone, String code) {
        if (code == null || !code.equals(s.smsCodes.get(phone))) throw new Fail("验证码错误");
        s.smsCodes.remove(phone);
    }

    private static String money(float amount) {
        return String.format("%.2f", amount);
    }

    /** {pageCount, pageIndex, domains} for the asked page (pageIndex from 1, pageSize default 10). */
    private JsonObject page(List<?> all, Map<String, String> p) {
        int index = intParam(p, "pageIndex", 1);
        int size = intParam(p, "pageSize", 10);
        if (size <= 0) size = 10;
        JsonArray domains = new JsonArray();
        for (int i = Math.max(0, (index - 1) * size); i < Math.min(all.size(), index * size); i++) {
            domains.add(gson.toJsonTree(all.get(i)));
        }
        JsonObject page = new JsonObject();
        page.addProperty("pageCount", (all.size() + size - 1) / size);
        page.addProperty("pageIndex", index);
        page.add("domains", domains);
        return page;
    }

    // the asking user's records (bills, sport records, credits), newest first; an unknown user has none
    private static <T> List<T> mine(List<T> records, Map<String, String> p) {
        int uid = intParam(p, "userId", -1);
        List<T> out = new ArrayList<>();
        for (T t : records) {
            int owner = t instanceof Store.Bill ? ((Store.Bill) t).userId
                    : t instanceof Store.Motion ? ((Store.Motion) t).userId : ((Store.Credit) t).userId;
            if (owner == uid) out.add(0, t);
        }
        return out;
    }

    private JsonObject userJson(Store.User u, boolean withAccount) {
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        if (!withAccount) o.remove("account");
        return o;
    }

    private static JsonArray images(List<String> urls) {
        JsonArray out = new JsonArray();
        for (String url : urls) {
            if (url.trim().isEmpty()) continue;
            JsonObject img = new JsonObject();
            img.addProperty("url", url.trim());
            out.add(img);
        }
        return out;
    }

    /** A site as the app reads it; distance (metres) from longitude/latitude when the request has them. */
    private JsonObject siteJson(JsonObject site, Map<String, String> p) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "siteName", "location", "thumbnail", "temperature", "latitude", "longitude"}) {
            o.add(key, site.get(key));
        }
        if (p != null && p.containsKey("latitude") && p.containsKey("longitude")) {
            o.addProperty("distance", (float) distance(number(p, "latitude"), number(p, "longitude"),
                    site.get("latitude").getAsDouble(), site.get("longitude").getAsDouble()));
        }
        List<String> urls = new ArrayList<>();
        for (JsonElement e : site.getAsJsonArray("images")) urls.add(e.getAsString());
        o.add("images", images(urls));
        JsonArray equipments = new JsonArray();
        for (JsonElement e : site.getAsJsonArray("equipments")) {
            JsonObject eq = e.getAsJsonObject(), info = new JsonObject(), item = new JsonObject();
            info.add("equipmentName", eq.get("equipmentName"));
            info.add("thumbnail", eq.get("thumbnail"));
            item.add("equipment", info);
            item.add("number", eq.get("number"));
            equipments.add(item);
        }
        o.add("equipments", equipments);
        return o;
    }

    // great-circle distance in metres
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject siteOfDevice(String code) {
        JsonObject site = code == null ? null : s.siteByDevice.get(code.trim());
        if (site == null) throw new Fail("无效的设备码");
        return site;
    }

    private JsonObject commentJson(Store.Comment c) {
        JsonObject o = new JsonObject();
        o.add("user", userJson(s.users.get(c.userId), false));
        o.addProperty("content", c.content);
        o.addProperty("commentTime", c.commentTime);
        return o;
    }

    private JsonObject issueJson(Store.Issue i, int askerId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.add("user", userJson(s.users.get(i.userId), false));
        o.addProperty("subject", i.subject);
        o.addProperty("issueTime", i.issueTime);
        o.addProperty("isFavour", i.favours.contains(askerId) ? 1 : 0);
        o.addProperty("favourNumber", i.favours.size());
        List<String> urls = new ArrayList<>();
        for (String url : (i.images == null ? "" : i.images).split(",")) urls.add(url);
        o.add("images", images(urls));
        JsonArray comments = new JsonArray();
        for (Store.Comment c : i.comments) comments.add(commentJson(c));
        o.add("comments", comments);
        return o;
    }

    // ---- handlers ----

    private JsonArray config() {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> e : s.config.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("key", e.getKey());
            c.addProperty("value", e.getValue());
            out.add(c);
        }
        return out;
    }

    private JsonObject device(Map<String, String> p) {
        p.remove("sign");
        p.remove("stamp");
        p.put("id", String.valueOf(s.devices.size() + 1));
        s.devices.add(p);
        JsonObject o = new JsonObject();
        o.addProperty("id", s.devices.size());
        return o;
    }

    private boolean validate(Map<String, String> p) {
        String phone = phone(p.get("telephone"));
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(phone, code);
        System.out.println("[SMS] " + phone + " " + code);
        return true;
    }

    private JsonObject login(Map<String, String> p) {
        String phone = phone(p.get("username"));
        useCode(phone, p.get("validateCode"));
        Store.User u = s.usersByPhone.get(phone);
        if (u == null) u = s.createUser(phone, Store.now());
        u.deviceId = p.get("deviceId");
        if (u.token != null) s.tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(u.token, u.id);
        JsonObject o = new JsonObject();
        o.add("user", userJson(u, true));
        o.addProperty("token", u.token);
        return o;
    }

    private JsonObject getUser(int id) {
        Store.User u = user(id);
        JsonObject o = userJson(u, true);
        o.addProperty("token", u.token);
        return o;
    }

    private JsonObject updateUser(int id, Map<String, String> p) {
        Store.User u = user(id);
        if (p.containsKey("nickname")) u.nickname = p.get("nickname");
        if (p.containsKey("birthday")) u.birthday = p.get("birthday");
        if (p.containsKey("height")) u.height = p.get("height");
        if (p.containsKey("weight")) u.weight = p.get("weight");
        if (p.containsKey("avatar")) u.avatar = p.get("avatar");
        return userJson(u, true);
    }

    private boolean changeUsername(int id, Map<String, String> p) {
        Store.User u = user(id);
        String phone = phone(p.get("newUsername"));
        Store.User other = s.usersByPhone.get(phone);
        if (other != null && other != u) throw new Fail("该手机号已被使用");
        useCode(phone, p.get("validateCode"));
        s.usersByPhone.remove(u.username);
        u.username = phone;
        s.usersByPhone.put(phone, u);
        return true;
    }

    private JsonArray upload(Multipart mp) {
        Multipart.FilePart f = mp == null ? null : mp.files.get("file");
        if (f == null) throw new Fail("没有上传文件");
        String ext = ".jpg";
        int dot = f.fileName.lastIndexOf('.');
        if (dot >= 0 && f.fileName.substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) ext = f.fileName.substring(dot);
        else if ("image/png".equals(f.contentType)) ext = ".png";
        String name = "upload_" + (s.nextUpload++) + ext.toLowerCase();
        s.uploads.put(name, f.bytes);
        JsonObject o = new JsonObject();
        o.addProperty("relativeURL", "files/" + name);
        JsonArray out = new JsonArray();
        out.add(o);
        return out;
    }

    private JsonObject siteList(Map<String, String> p) {
        number(p, "latitude");
        number(p, "longitude");
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject site : s.sites) {
            if (keyword.isEmpty() || site.get("siteName").getAsString().contains(keyword)
                    || site.get("location").getAsString().contains(keyword)) {
                found.add(siteJson(site, p));
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Float.compare(a.get("distance").getAsFloat(), b.get("distance").getAsFloat());
            }
        });
        return page(found, p);
    }

    private JsonObject siteDetail(long id, Map<String, String> p) {
        JsonObject site = s.site(id);
        if (site == null) throw new Fail("场馆不存在");
        return siteJson(site, p);
    }

    private boolean access(Map<String, String> p) {
        Store.User u = user(p);
        JsonObject site = siteJson(siteOfDevice(p.get("content")), null);
        float price = s.configFloat("CONSUME");
        if (u.account.deposit <= 0) throw new Fail("BIZ.4005", "请先缴纳押金", 200);
        if (u.account.balance < price) throw new Fail("BIZ.4001", "余额不足，请先充值", 200);
        u.account.balance -= price;
        s.addBill(u.id, "CONSUME", -price, site);
        Store.Motion m = new Store.Motion();
        m.userId = u.id;
        m.site = site;
        m.sportTime = Store.now();
        s.motions.add(m);
        s.addCredit(u, "SPORT", s.newUser.get("sportCredit").getAsInt());
        return true;
    }

    // creates an unpaid order; only pay/notify marks it paid
    private Object pay(Map<String, String> p, String channel) {
        Store.User u = user(p);
        float amount = (float) number(p, "amount");
        String type = p.get("orderType");
        if (!(amount > 0)) throw new Fail("金额不正确");
        if (!"CHARGE".equals(type) && !"DEPOSIT".equals(type)) throw new Fail("订单类型错误");
        Store.Order o = new Store.Order();
        o.outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", s.nextOrder++);
        o.channel = channel;
        o.orderType = type;
        o.amount = amount;
        o.userId = u.id;
        o.createTime = Store.now();
        s.orders.put(o.outTradeNo, o);
        String subject = type.equals("CHARGE") ? "账户充值" : "健身押金";
        if (channel.equals("ALIPAY")) {
            return "out_trade_no=" + o.outTradeNo + "&total_amount=" + money(amount) + "&subject=" + subject;
        }
        o.prepayId = "wx" + o.outTradeNo;
        TreeMap<String, String> req = new TreeMap<>();
        req.put("appid", s.wechat.get("appid").getAsString());
        req.put("partnerid", s.wechat.get("partnerid").getAsString());
        req.put("prepayid", o.prepayId);
        req.put("package", "Sign=WXPay");
        req.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        req.put("sign", sign(req).toUpperCase());
        return req;
    }

    /** The payment platform's notify: out_trade_no (or prepayid) and trade_status (or result_code). */
    private boolean payNotify(Map<String, String> p) {
        Store.Order o = p.get("out_trade_no") != null ? s.orders.get(p.get("out_trade_no")) : null;
        for (Store.Order each : s.orders.values()) {
            if (o == null && each.prepayId != null && each.prepayId.equals(p.get("prepayid"))) o = each;
        }
        if (o == null) throw new Fail("订单不存在");
        String status = p.get("trade_status") != null ? p.get("trade_status") : p.get("result_code");
        if (!"TRADE_SUCCESS".equals(status) && !"TRADE_FINISHED".equals(status) && !"SUCCESS".equals(status)) {
            throw new Fail("支付未成功");
        }
        if (o.paid) return true;
        o.paid = true;
        Store.User u = user(o.userId);
        String text;
        if (o.orderType.equals("CHARGE")) {
            u.account.balance += o.amount;
            s.addBill(u.id, "CHARGE", o.amount, null);
            text = "您充值的 " + money(o.amount) + " 元已到账，当前余额 " + money(u.account.balance) + " 元。";
        } else {
            u.account.deposit = o.amount;
            s.addBill(u.id, "DEPOSIT", -o.amount, null);
            text = "您已缴纳押金 " + money(o.amount) + " 元，现在可以扫码开门了。";
        }
        s.addMessage(u.id, o.orderType.equals("CHARGE") ? "充值到账" : "押金缴纳成功", textDetail(text), Store.now());
        return true;
    }

    private static JsonArray textDetail(String text) {
        JsonObject d = new JsonObject();
        d.addProperty("type", "TXT");
        d.addProperty("value", text);
        JsonArray a = new JsonArray();
        a.add(d);
        return a;
    }

    private boolean refundDeposit(Map<String, String> p) {
        Store.User u = user(p);
        float deposit = u.account.deposit;
        if (deposit <= 0) throw new Fail("没有可退还的押金");
        u.account.deposit = 0;
        s.addBill(u.id, "REFUND", deposit, null);
        s.addMessage(u.id, "押金退还", textDetail("押金 " + money(deposit) + " 元已退还。"), Store.now());
        return true;
    }

    private JsonObject messages(Map<String, String> p) {
        int uid = intParam(p, "userId", -1);
        List<Store.Msg> list = new ArrayList<>();
        for (Store.Msg m : s.messages) {
            if (m.userId == 0 || m.userId == uid) list.add(m);
        }
        Collections.sort(list, new Comparator<Store.Msg>() {
            @Override
            public int compare(Store.Msg a, Store.Msg b) {
                int c = b.issueTime.compareTo(a.issueTime);
                return c != 0 ? c : Long.compare(b.id, a.id);
            }
        });
        return page(list, p);
    }

    private JsonObject issueList(Map<String, String> p) {
        int asker = intParam(p, "userId", -1);
        List<Store.Issue> sorted = new ArrayList<>(s.issues);
        Collections.sort(sorted, new Comparator<Store.Issue>() {
            @Override
            public int compare(Store.Issue a, Store.Issue b) {
                int c = b.issueTime.compareTo(a.issueTime);
                return c != 0 ? c : Long.compare(b.id, a.id);
            }
        });
        List<JsonObject> list = new ArrayList<>();
        for (Store.Issue i : sorted) list.add(issueJson(i, asker));
        return page(list, p);
    }

    private boolean postIssue(Map<String, String> p) {
        Store.User u = user(p);
        String subject = p.get("subject");
        if (subject == null || subject.trim().isEmpty()) throw new Fail("内容不能为空");
        s.addIssue(u.id, subject, p.get("images"), Store.now());
        return true;
    }

    private Store.Issue issue(Map<String, String> p) {
        Store.Issue i = s.issue(intParam(p, "issueId", -1));
        if (i == null) throw new Fail("帖子不存在");
        return i;
    }

    private boolean favour(Map<String, String> p) {
        Store.User u = user(p);
        if (!issue(p).favours.add(u.id)) throw new Fail("您已经点过赞了");
        return true;
    }

    private JsonObject comment(Map<String, String> p) {
        Store.User u = user(p);
        Store.Issue i = issue(p);
        String content = p.get("content");
        if (content == null || content.trim().isEmpty()) throw new Fail("评论内容不能为空");
        return commentJson(s.addComment(i, u.id, content, Store.now()));
    }

    private JsonObject commentList(long id, Map<String, String> p) {
        Store.Issue i = s.issue(id);
        if (i == null) throw new Fail("帖子不存在");
        List<JsonObject> list = new ArrayList<>();
        for (Store.Comment c : i.comments) list.add(commentJson(c));
        return page(list, p);
    }

    // report, repair and feedback: kept as they came, with the sender and the time
    private boolean keep(List<Map<String, String>> into, Map<String, String> p, int userId, String... keys) {
        if (into == s.reports) issue(p);
        String content = p.get("content");
        if (content == null || content.trim().isEmpty()) throw new Fail("内容不能为空");
        Map<String, String> record = new TreeMap<>();
        record.put("userId", String.valueOf(userId));
        record.put("time", Store.now());
        for (String k : keys) {
            if (p.containsKey(k)) record.put(k, p.get(k));
        }
        into.add(record);
        return true;
    }

    private JsonObject tutorials(Map<String, String> p) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement t : s.tutorials) list.add(t);
        return page(list, p);
    }

    private JsonObject version(Map<String, String> p) {
        int build = intParam(p, "buildNumber", 0);
        JsonObject o = new JsonObject();
        o.addProperty("updateType", build >= s.version.get("buildNumber").getAsInt() ? "NONE_UPDATE" : "OPTIONAL_UPDATE");
        o.add("latestVersion", s.version.get("latestVersion"));
        o.add("downloadUrl", s.version.get("downloadUrl"));
        return o;
    }
}
