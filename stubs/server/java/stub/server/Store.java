package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's state: what stubs/server/data.json holds (config, sites, tutorials, system messages,
 * version, seeded users and posts) and everything the requests created since start. Kept in memory only.
 */
final class Store {

    // ---- records (field names = the JSON names the app reads; transient fields stay on the server) ----
    static final class Account {
        float balance;
        float deposit;
        int creditPoint;
    }

    static final class User {
        int id;
        String avatar, nickname, username, birthday, height, weight, qrCode, registerTime;
        Account account;
        transient String token;
        transient String deviceId;
    }

    static final class Bill {
        float amount;
        String billType;
        String billTime;
        JsonObject site;
        transient int userId;
    }

    static final class Motion {
        JsonObject site;
        String sportTime;
        transient int userId;
    }

    static final class Credit {
        String creditType;
        int amount;
        String creditTime;
        transient int userId;
    }

    static final class Msg {
        long id;
        String pushMessageType;
        String title;
        int hasRead;
        JsonArray detail;
        String issueTime;
        transient int userId; // 0 = a system message for everyone
    }

    static final class Comment {
        int userId;
        String content;
        String commentTime;
    }

    static final class Issue {
        long id;
        int userId;
        String subject;
        String issueTime;
        String images; // comma-joined relative urls, as posted
        final Set<Integer> favours = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Order {
        String outTradeNo, prepayId, channel, orderType, createTime;
        float amount;
        int userId;
        boolean paid;
    }

    // ---- data file ----
    final File filesDir;
    final Map<String, String> config = new LinkedHashMap<>();
    final JsonObject newUser, wechat, version;
    final List<JsonObject> sites = new ArrayList<>();
    final Map<String, JsonObject> siteByDevice = new HashMap<>();
    final JsonArray tutorials;

    // ---- state ----
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> usersByPhone = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final List<Map<String, String>> devices = new ArrayList<>();
    final List<Bill> bills = new ArrayList<>();
    final List<Motion> motions = new ArrayList<>();
    final List<Credit> credits = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final List<Issue> issues = new ArrayList<>();
    final List<Map<String, String>> reports = new ArrayList<>();
    final List<Map<String, String>> repairs = new ArrayList<>();
    final List<Map<String, String>> feedbacks = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    int nextUserId = 1, nextIssueId = 1, nextMessageId = 1, nextOrder = 1, nextUpload = 1;

    Store(File dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("config").entrySet()) {
            config.put(e.getKey(), e.getValue().getAsString());
        }
        newUser = data.getAsJsonObject("newUser");
        wechat = data.getAsJsonObject("wechat");
        version = data.getAsJsonObject("version");
        tutorials = data.getAsJsonArray("tutorials");
        for (JsonElement e : data.getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject();
            sites.add(site);
            for (JsonElement code : site.getAsJsonArray("devices")) {
                siteByDevice.put(code.getAsString(), site);
            }
        }
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            addMessage(0, m.get("title").getAsString(), m.getAsJsonArray("detail"), m.get("issueTime").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = createUser(u.get("username").getAsString(), u.get("registerTime").getAsString());
            user.nickname = u.get("nickname").getAsString();
            user.avatar = u.get("avatar").getAsString();
        }
        for (JsonElement e : data.getAsJsonArray("issues")) {
            JsonObject i = e.getAsJsonObject();
            Issue issue = addIssue(usersByPhone.get(i.get("username").getAsString()).id,
                    i.get("subject").getAsString(), i.get("images").getAsString(), i.get("issueTime").getAsString());
            for (JsonElement c : i.getAsJsonArray("comments")) {
                JsonObject co = c.getAsJsonObject();
                addComment(issue, usersByPhone.get(co.get("username").getAsString()).id,
                        co.get("content").getAsString(), co.get("commentTime").getAsString());
            }
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    float configFloat(String key) {
        return Math.abs(Float.parseFloat(config.get(key)));
    }

    JsonObject site(long id) {
        for (JsonObject s : sites) {
            if (s.get("id").getAsLong() == id) return s;
        }
        return null;
    }

    User createUser(String phone, String registerTime) {
        User u = new User();
        u.id = nextUserId++;
        u.username = phone;
        u.nickname = "用户" + phone.substring(phone.length() - 4);
        u.avatar = newUser.get("avatar").getAsString();
        u.qrCode = "GYM-USER-" + u.id;
        u.registerTime = registerTime;
        u.account = new Account();
        u.account.creditPoint = newUser.get("creditPoint").getAsInt();
        users.put(u.id, u);
        usersByPhone.put(phone, u);
        return u;
    }

    Msg addMessage(int userId, String title, JsonArray detail, String time) {
        Msg m = new Msg();
        m.id = nextMessageId++;
        m.userId = userId;
        m.pushMessageType = userId == 0 ? "SYSTEM" : "ACCOUNT";
        m.title = title;
        m.detail = detail;
        m.issueTime = time;
        messages.add(m);
        return m;
    }

    Issue addIssue(int userId, String subject, String images, String time) {
        Issue i = new Issue();
        i.id = nextIssueId++;
        i.userId = userId;
        i.subject = subject;
        i.images = images;
        i.issueTime = time;
        issues.add(i);
        return i;
    }

    Comment addComment(Issue issue, int userId, String content, String time) {
        Comment c = new Comment();
        c.userId = userId;
        c.content = content;
        c.commentTime = time;
        issue.comments.add(c);
        return c;
    }

    Issue issue(long id) {
        for (Issue i : issues) {
            if (i.id == id) return i;
        }
        return null;
    }

    void addBill(int userId, String type, float amount, JsonObject site) {
        Bill b = new Bill();
        b.userId = userId;
        b.billType = type;
        b.amount = amount;
        b.site = site;
        b.billTime = now();
        bills.add(b);
    }

    void addCredit(User u, String type, int amount) {
        Credit c = new Credit();
        c.userId = u.id;
        c.creditType = type;
        c.amount = amount;
        c.creditTime = now();
        credits.add(c);
        u.account.creditPoint += amount;
    }
}
