/* Stand-in for the app's back end: its HTTP endpoints on a free loopback port, state in memory; the chat socket is ChatRelay. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** Users, friends, groups, files and notices; every endpoint works on this state. All state is guarded by this object. */
public class StandInServer {
    interface Api { JsonObject call(Req r) throws Exception; }

    static class Req {
        final HttpExchange ex;
        final Map<String, String> p = new HashMap<>();
        User me;
        byte[] file;
        String fileName;
        Req(HttpExchange ex) { this.ex = ex; }
        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        long id(String k) { return Long.parseLong(s(k).trim()); }
        List<Long> ids(String k) {
            List<Long> l = new ArrayList<>();
            for (String x : s(k).split(",")) if (!x.trim().isEmpty() && !l.contains(Long.parseLong(x.trim()))) l.add(Long.parseLong(x.trim()));
            return l;
        }
    }

    static class User {
        long id;
        String mobile, pwd, token = "", auth = "", deviceNo = "";
        final Map<String, String> info = new LinkedHashMap<>();
        final Set<Long> friends = new LinkedHashSet<>();
        Long avatar, bg;
        String name() { return info.get("nickname"); }
    }

    static class Group {
        long id, creator;
        String name, introduce = "", amount = "";
        int type = 1;
        boolean open = true;
        Long avatar;
        final Map<Long, String> members = new LinkedHashMap<>(); // cust id -> nickname in the group ("" = none)
    }

    /** A request waiting for someone: kind "friend" (to = asked user), "join" (to = creator), "invite" (to = invitee). */
    static class Notice { long id, from, to, chat; String kind; boolean done; }

    static class Stored { long id; String hash, name; byte[] data; }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    static final String[] MEMO_FIELDS = {"nickname", "phonenumber", "memo"};
    final Map<String, JsonObject> memos = new HashMap<>(); // "my id:friend id" -> {custid, nickname, phonenumber, memo}
    final Map<Long, Notice> notices = new HashMap<>();
    final Map<Long, Stored> files = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    final Map<String, JsonObject> sentMsgs = new HashMap<>(); // msg_no -> relayed message, for revoke
    final Map<Long, Map<Long, JsonObject>> pending = new HashMap<>(); // cust id -> msg id -> message kept until acknowledged
    final Map<String, Api> open = new HashMap<>(), auth = new HashMap<>();
    private final Random random = new Random();
    private long lastId = 100000;
    private HttpServer http;
    private ExecutorService pool;
    ChatRelay relay;

    public static StandInServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        StandInServer s = new StandInServer();
        s.relay = new ChatRelay(s);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in http"); t.setDaemon(true); return t; });
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        relay.stop();
        pool.shutdownNow();
    }

    long newId() { return ++lastId; }

    // ---------- HTTP plumbing ----------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/").replaceFirst("^/", "");
            Req r = new Req(ex);
            parse(ex.getRequestURI().getRawQuery(), r.p);
            r.p.keySet().removeIf(k -> k.contains("password") || k.endsWith("pwd")); // passwords count only in the form body, never in the address
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, r);
            else if (body.length > 0) parse(new String(body, UTF_8), r.p);
            JsonObject res;
            synchronized (this) {
                Api a = open.get(path);
                if (a == null) {
                    a = auth.get(path.endsWith("/sendFile") ? "Chat/Chat/sendFile" : path);
                    if (a != null && (r.me = tokenUser(r)) == null) a = x -> fail(401, "登录已过期，请重新登录");
                }
                if (a == null) { reply(ex, 404, "application/json", fail(404, "not found").toString().getBytes(UTF_8)); return; }
                try { res = a.call(r); } catch (NumberFormatException e) { res = fail(1, "参数错误"); }
            }
            if (res != null) reply(ex, 200, "application/json; charset=utf-8", res.toString().getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private User tokenUser(Req r) {
        try {
            User u = users.get(Long.parseLong(r.s("_custid").trim()));
            return u != null && !u.token.isEmpty() && u.token.equals(r.s("_token")) ? u : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** Query strings and form bodies; a value that is not validly encoded is taken as it is. */
    static void parse(String s, Map<String, String> m) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(dec(i < 0 ? kv : kv.substring(0, i)), dec(i < 0 ? "" : kv.substring(i + 1)));
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static void multipart(byte[] b, String ct, Req r) {
        String bd = ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1").trim();
        byte[] sep = ("--" + bd).getBytes(ISO_8859_1), next = ("\r\n--" + bd).getBytes(ISO_8859_1);
        int i = indexOf(b, sep, 0);
        while (i >= 0 && i + sep.length + 1 < b.length && b[i + sep.length] != '-') {
            int he = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), i);
            int end = he < 0 ? -1 : indexOf(b, next, he + 4);
            if (end < 0) return;
            String head = new String(b, i, he - i, UTF_8), name = attr(head, "name"), fn = attr(head, "filename");
            byte[] data = Arrays.copyOfRange(b, he + 4, end);
            if (fn == null && name != null) r.p.put(name, new String(data, UTF_8));
            else if ("uploadedFile".equals(name)) { r.file = data; r.fileName = fn; }
            i = end + 2;
        }
    }

    static String attr(String head, String a) {
        Matcher m = Pattern.compile("[; ]" + a + "=\"?([^\";\r\n]*)\"?").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] h, byte[] n, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= h.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    static JsonObject ok() { return fail(0, ""); }

    static JsonObject ok(JsonElement data) { JsonObject o = ok(); o.add("data", data); return o; }

    static JsonObject fail(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    // ---------- shapes ----------

    JsonObject userJson(User u, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("custid", "" + u.id);
        for (Map.Entry<String, String> e : u.info.entrySet()) {
            if (e.getKey().equals("sex") || e.getKey().equals("age")) o.addProperty(e.getKey(), Integer.parseInt(e.getValue()));
            else o.addProperty(e.getKey(), e.getValue());
        }
        o.addProperty("pinyinname", u.name().toLowerCase());
        o.addProperty("mobile", u.mobile);
        o.addProperty("status", 0);
        if (viewer != u) o.addProperty("_isfriend", viewer.friends.contains(u.id) ? 1 : 0);
        JsonObject memo = memos.get(viewer.id + ":" + u.id);
        if (memo != null) for (String f : MEMO_FIELDS) o.add("_" + f, memo.get(f));
        if (viewer == u && u.bg != null) o.add("dynamicsetting", bgJson(u));
        return o;
    }

    JsonObject bgJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("bgfileid", "" + u.bg);
        o.addProperty("bgfilehash", files.get(u.bg).hash);
        return o;
    }

    JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("chatid", g.id);
        o.addProperty("chatname", g.name);
        o.addProperty("custnum", g.members.size());
        o.addProperty("maxcustnum", 500);
        o.addProperty("custid", g.creator);
        o.addProperty("chattype", g.type);
        return o;
    }

    JsonArray memberList(Group g) {
        JsonArray a = new JsonArray();
        for (long id : g.members.keySet()) a.add(param(id, nameIn(g, id)));
        return a;
    }

    String nameIn(Group g, long id) {
        String n = g.members.get(id);
        return n == null || n.isEmpty() ? users.get(id).name() : n;
    }

    /** One page of a list, by the request's pageIndex (from 1) and pageSize. */
    static <T> List<T> page(Req r, List<T> all) {
        int size = Integer.parseInt(r.s("pageSize").trim()), from = Math.max((Integer.parseInt(r.s("pageIndex").trim()) - 1) * size, 0);
        return from >= all.size() ? List.of() : all.subList(from, Math.min(from + size, all.size()));
    }

    static JsonObject param(Object custid, String nickname) {
        JsonObject o = new JsonObject();
        o.addProperty("custid", "" + custid);
        o.addProperty("nickname", nickname);
        return o;
    }

    /** A server-made message for the relay; session type 0 with id 0 is a system message. */
    JsonObject msg(long from, String fromName, long to, int sessionType, long sessionId, int contentType, String content, JsonObject contentJson) {
        long id = newId();
        JsonObject m = new JsonObject();
        m.addProperty("msg_id", id);
        m.addProperty("msg_no", "s" + id);
        m.addProperty("from_cust_id", from);
        m.addProperty("from_cust_name", fromName);
        m.addProperty("to_cust_id", to);
        m.addProperty("session_type", sessionType);
        m.addProperty("session_id", sessionId);
        m.addProperty("msg_content_type", contentType);
        m.addProperty("msg_type", "1");
        m.addProperty("content", content);
        m.addProperty("content_json", (contentJson == null ? new JsonObject() : contentJson).toString());
        m.addProperty("send_time", System.currentTimeMillis() / 1000);
        return m;
    }

    void system(User from, long to, int contentType, String content, JsonObject cj) {
        relay.deliver(to, msg(from.id, from.name(), to, 0, 0, contentType, content, cj));
    }

    /** A notice row in the group's conversation, to its members and to the extra receivers (removed members). */
    void groupNotice(Group g, User actor, String content, Collection<Long> extra, JsonObject... params) {
        JsonObject cj = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(param(actor.id, actor.name()));
        for (JsonObject p : params) a.add(p);
        cj.add("content_param", a);
        Set<Long> to = new LinkedHashSet<>(g.members.keySet());
        to.addAll(extra);
        for (long t : to) relay.deliver(t, msg(actor.id, actor.name(), t, 2, g.id, 0, content, cj));
    }

    JsonObject names(Collection<Long> ids) {
        StringJoiner i = new StringJoiner(","), n = new StringJoiner("、");
        for (long id : ids) { i.add("" + id); n.add(users.get(id).name()); }
        return param(i, n.toString());
    }

    String code() { return String.format("%06d", random.nextInt(1000000)); }

    static String md5(byte[] b) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
        return s.toString();
    }

    Group memberGroup(Req r) {
        Group g = groups.get(r.id("chatid"));
        return g != null && g.members.containsKey(r.me.id) ? g : null;
    }

    JsonObject noGroup(Req r) {
        return groups.containsKey(r.id("chatid")) ? fail(1, "你不在该群聊中") : fail(1400, "该群聊不存在或已解散");
    }

    // ---------- endpoints ----------

    private StandInServer() {
        loginApi();
        custApi();
        friendApi();
        groupApi();
        fileApi();
        // each area's endpoints: one line per area file below
        CollectApi.register(this);
        MoneyApi.register(this);
        ContactsApi.register(this);
        TabsApi.register(this);
        MovementApi.register(this);
        CompanyApi.register(this);
        DynamicApi.register(this);
        FeaturesApi.register(this);
    }

    private void loginApi() {
        open.put("Cust/Cust/checkMobile", r -> mobileUser(r.s("mobile")) == null ? ok() : fail(1, "该手机号已注册"));
        open.put("Cust/Cust/sendCaptcha", r -> {
            if (r.s("mobile").trim().isEmpty()) return fail(1, "请输入手机号");
            String c = code();
            captchas.put(r.s("mobile"), c);
            JsonObject d = new JsonObject();
            d.addProperty("vercode", c);
            return ok(d);
        });
        open.put("Cust/Cust/register", r -> {
            String m = r.s("mobile");
            if (mobileUser(m) != null) return fail(1, "该手机号已注册");
            if (!checkCaptcha(m, r.s("vercode"))) return fail(1, "验证码错误");
            if (r.s("password").isEmpty()) return fail(1, "请输入密码");
            User u = new User();
            u.id = newId();
            u.mobile = m;
            u.pwd = r.s("password");
            for (String f : new String[]{"nickname", "email", "realname", "birthday", "sex", "area", "idenum", "signature", "age"}) u.info.put(f, "");
            u.info.put("nickname", m);
            u.info.put("sex", "0");
            u.info.put("age", "0");
            users.put(u.id, u);
            return signIn(u);
        });
        open.put("Cust/Cust/login", r -> {
            User u = mobileUser(r.s("account"));
            if (u == null) return fail(1, "账号不存在");
            return u.pwd.equals(r.s("password")) ? signIn(u) : fail(1, "密码错误");
        });
        open.put("Cust/Cust/forgetPwd", r -> {
            User u = mobileUser(r.s("mobile"));
            if (u == null) return fail(1, "该手机号未注册");
            if (!checkCaptcha(u.mobile, r.s("vercode"))) return fail(1, "验证码错误");
            if (r.s("password").isEmpty()) return fail(1, "请输入密码");
            u.pwd = r.s("password");
            return ok();
        });
        auth.put("Cust/Cust/setDeviceNo", r -> {
            if (r.s("optype").equals("1")) r.me.deviceNo = r.s("deviceno");
            else if (r.me.deviceNo.equals(r.s("deviceno"))) r.me.deviceNo = "";
            return ok();
        });
        auth.put("Cust/Cust/getServer", r -> {
            JsonObject chat = new JsonObject(), d = new JsonObject();
            chat.addProperty("host", "127.0.0.1");
            chat.addProperty("port", relay.port());
            d.add("chat", chat);
            d.addProperty("roomserver", "http://127.0.0.1:" + http.getAddress().getPort());
            return ok(d);
        });
        auth.put("Chat/Chat/setUnreadMsgListACK", r -> {
            Map<Long, JsonObject> q = pending.get(r.me.id);
            if (q != null) q.keySet().removeAll(r.ids("msgids"));
            return ok();
        });
    }

    User mobileUser(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    boolean checkCaptcha(String mobile, String code) {
        if (code.isEmpty() || !code.equals(captchas.get(mobile))) return false;
        captchas.remove(mobile);
        return true;
    }

    /** A new token for the user; the relay connection of the previous sign-in is told and closed. */
    JsonObject signIn(User u) throws Exception {
        u.token = md5(("t" + u.id + ":" + newId() + ":" + random.nextLong()).getBytes(UTF_8));
        u.auth = md5(("a" + u.token).getBytes(UTF_8));
        relay.signedInElsewhere(u);
        JsonObject d = userJson(u, u);
        d.addProperty("token", u.token);
        d.addProperty("auth", u.auth);
        return ok(d);
    }

    private void custApi() {
        auth.put("Cust/Cust/getCustSimpleInfo", r -> {
            User u = users.get(r.id("custid"));
            return u == null ? fail(1, "用户不存在") : ok(userJson(u, r.me));
        });
        auth.put("Cust/Cust/getCustInfo", r -> ok(userJson(r.me, r.me)));
        auth.put("Cust/Cust/search", r -> {
            String k = r.s("username").trim();
            JsonArray a = new JsonArray();
            for (User u : users.values()) if (!k.isEmpty() && (u.mobile.equals(k) || u.name().contains(k))) a.add(userJson(u, r.me));
            return a.size() == 0 ? fail(1, "没有找到该用户") : ok(a);
        });
        auth.put("Cust/Cust/saveCustInfoByField", r -> {
            String f = r.s("field"), v = r.s("value");
            if (!r.me.info.containsKey(f)) return fail(1, "不能修改该资料");
            if (f.equals("sex") || f.equals("age")) Integer.parseInt(v.trim());
            if (f.equals("nickname") && v.trim().isEmpty()) return fail(1, "昵称不能为空");
            r.me.info.put(f, f.equals("sex") || f.equals("age") ? v.trim() : v);
            return ok();
        });
        auth.put("Cust/Cust/updatePwd", r -> {
            if (!r.me.pwd.equals(r.s("oldpassword"))) return fail(1, "原密码错误");
            if (r.s("newpassword").isEmpty() || !r.s("newpassword").equals(r.s("passwordconfirm"))) return fail(1, "两次输入的密码不一致");
            r.me.pwd = r.s("newpassword");
            return ok();
        });
    }

    private void friendApi() {
        auth.put("Friend/Friend/getFriendList", r -> {
            JsonArray a = new JsonArray();
            for (long id : r.me.friends) a.add(userJson(users.get(id), r.me));
            return ok(a);
        });
        auth.put("Friend/Friend/addFriend", r -> {
            User to = users.get(r.id("custid"));
            if (to == null) return fail(1, "用户不存在");
            if (to == r.me) return fail(1, "不能添加自己为好友");
            if (r.me.friends.contains(to.id)) return fail(1, "你们已经是好友了");
            Notice n = notice("friend", r.me.id, to.id, 0);
            JsonObject cj = new JsonObject();
            cj.addProperty("noticeid", n.id);
            cj.addProperty("content", r.s("notes"));
            system(r.me, to.id, 8, r.s("notes").isEmpty() ? "请求添加你为好友" : r.s("notes"), cj);
            return fail(0, "好友请求已发送");
        });
        auth.put("Friend/Friend/acceptFriend", r -> {
            Notice n = notices.get(r.id("noticeid"));
            if (n == null || !n.kind.equals("friend") || n.to != r.me.id) return fail(1, "好友请求不存在");
            if (n.done) return fail(1, "该请求已处理");
            n.done = true;
            User from = users.get(n.from);
            if (!r.s("accept").equals("1")) return ok();
            r.me.friends.add(from.id);
            from.friends.add(r.me.id);
            JsonObject cj = new JsonObject();
            JsonArray a = new JsonArray();
            a.add(param(r.me.id, r.me.name()));
            cj.add("content_param", a);
            relay.deliver(from.id, msg(r.me.id, r.me.name(), from.id, 1, r.me.id, 0, "{0}通过了你的好友请求，现在可以开始聊天了", cj));
            return ok(userJson(from, r.me));
        });
        auth.put("Friend/Friend/deleteFriend", r -> {
            User f = users.get(r.id("custid"));
            if (f == null || !r.me.friends.remove(f.id)) return fail(1, "对方不是你的好友");
            f.friends.remove(r.me.id);
            system(r.me, f.id, 30, "", null);
            return fail(0, "已删除好友");
        });
        auth.put("Friend/Friend/friendReport", r -> users.containsKey(r.id("custid")) ? report(r, "custid") : fail(1, "用户不存在"));
        auth.put("Chat/Chat/chatReport", r -> groups.containsKey(r.id("chatid")) ? report(r, "chatid") : fail(1400, "该群聊不存在或已解散"));
    }

    Notice notice(String kind, long from, long to, long chat) {
        Notice n = new Notice();
        n.id = newId();
        n.kind = kind;
        n.from = from;
        n.to = to;
        n.chat = chat;
        notices.put(n.id, n);
        return n;
    }

    JsonObject report(Req r, String key) {
        JsonObject o = new JsonObject();
        o.addProperty("from", r.me.id);
        o.addProperty(key, r.id(key));
        o.addProperty("content", r.s("content"));
        o.addProperty("spamtype", Integer.parseInt(r.s("spamtype").trim()));
        reports.add(o);
        return fail(0, "举报成功");
    }

    private void groupApi() {
        auth.put("Chat/Chat/createChat", r -> createGroup(r, 1));
        auth.put("Chat/SpecialChat/createFundsChat", r -> createGroup(r, 3));
        auth.put("Chat/Chat/getChatList", r -> {
            JsonArray a = new JsonArray();
            for (Group g : groups.values()) if (g.members.containsKey(r.me.id)) a.add(groupJson(g));
            return ok(a);
        });
        auth.put("Chat/Chat/searchChat", r -> {
            String k = r.s("searchKey").trim();
            List<Group> hit = new ArrayList<>();
            for (Group g : groups.values()) if (!k.isEmpty() && (g.name.contains(k) || k.equals("" + g.id))) hit.add(g);
            JsonArray a = new JsonArray();
            for (Group g : page(r, hit)) a.add(groupJson(g));
            return ok(a);
        });
        auth.put("Chat/Chat/getChatDetail", r -> {
            Group g = groups.get(r.id("chatid"));
            if (g == null) return fail(1400, "该群聊不存在或已解散");
            JsonObject d = groupJson(g);
            d.addProperty("chatid", "" + g.id);
            d.addProperty("custid", "" + g.creator);
            d.addProperty("introduce", g.introduce);
            d.addProperty("nickname", users.get(g.creator).name());
            String mine = g.members.get(r.me.id);
            if (mine != null && !mine.isEmpty()) d.addProperty("_nickname", mine);
            d.addProperty("_isadmin", g.creator == r.me.id ? 1 : 0);
            d.addProperty("_exist", mine != null ? 1 : 0);
            d.addProperty("isopen", g.open ? 1 : 0);
            if (g.type == 3) d.addProperty("amount", g.amount);
            d.add("custList", memberList(g));
            return ok(d);
        });
        auth.put("Chat/Chat/getChatCusts", r -> {
            Group g = memberGroup(r);
            return g == null ? noGroup(r) : ok(memberList(g));
        });
        auth.put("Chat/Chat/checkCustExist", r -> memberGroup(r) == null ? noGroup(r) : ok());
        auth.put("Chat/Chat/addChatCusts", r -> {
            Group g = memberGroup(r);
            if (g == null) return noGroup(r);
            if (!g.open && g.creator != r.me.id) return fail(1, "群主未开放邀请");
            List<Long> add = newMembers(g, r.ids("custids"));
            if (add == null) return fail(1, "用户不存在");
            if (add.isEmpty()) return fail(1, "所选用户已在群中");
            for (long id : add) g.members.put(id, "");
            groupNotice(g, r.me, "{0}邀请{1}加入了群聊", List.of(), names(add));
            return ok();
        });
        auth.put("Chat/SpecialChat/inviteChatCusts", r -> {
            Group g = memberGroup(r);
            if (g == null) return noGroup(r);
            List<Long> add = newMembers(g, r.ids("custids"));
            if (add == null) return fail(1, "用户不存在");
            if (add.isEmpty()) return fail(1, "所选用户已在群中");
            for (long id : add) invite(r.me, g, id);
            return ok();
        });
        auth.put("Chat/Chat/applyJoin", r -> {
            Group g = groups.get(r.id("chatid"));
            if (g == null) return fail(1400, "该群聊不存在或已解散");
            if (g.members.containsKey(r.me.id)) return fail(1, "你已在该群中");
            Notice n = notice("join", r.me.id, g.creator, g.id);
            JsonObject cj = new JsonObject();
            JsonArray a = new JsonArray();
            a.add(param(r.me.id, r.me.name()));
            a.add(param(g.id, g.name));
            cj.add("content_param", a);
            cj.addProperty("noticeid", n.id);
            cj.addProperty("chatid", "" + g.id);
            relay.deliver(g.creator, msg(r.me.id, r.me.name(), g.creator, 2, g.id, 25, "{0}申请加入群聊{1}", cj));
            return fail(0, "申请已发送");
        });
        auth.put("Chat/Chat/acceptJoin", r -> {
            Notice n = notices.get(r.id("noticeid"));
            Group g = n == null ? null : groups.get(n.chat);
            if (n == null || !n.kind.equals("join")) return fail(1, "申请不存在");
            if (g == null) return fail(1400, "该群聊不存在或已解散");
            if (g.creator != r.me.id) return fail(1, "只有群主可以处理申请");
            if (n.done) return fail(1, "该申请已处理");
            n.done = true;
            if (r.s("accept").equals("1")) join(g, users.get(n.from));
            return fail(0, r.s("accept").equals("1") ? "已同意" : "已拒绝");
        });
        auth.put("Chat/Chat/autoJoin", r -> {
            Group g = groups.get(r.id("chatid"));
            if (g == null) return fail(1400, "该群聊不存在或已解散");
            if (!md5(md5((r.me.mobile + "_" + r.s("time")).getBytes(UTF_8)).getBytes(UTF_8)).equals(r.s("sign"))) return fail(1, "签名错误");
            if (g.members.containsKey(r.me.id)) return ok();
            if (!g.open) return fail(1, "群主未开放邀请");
            if (g.type == 3) return fail(1, "该群需付费加入");
            join(g, r.me);
            return ok();
        });
        auth.put("Chat/SpecialChat/acceptInvite", r -> {
            Notice n = notices.get(r.id("contributid"));
            if (n == null || !n.kind.equals("invite") || n.to != r.me.id || !r.s("invitecustid").equals("" + n.from)) return fail(1, "邀请不存在");
            Group g = groups.get(n.chat);
            if (g == null) return fail(1400, "该群聊不存在或已解散");
            if (n.done || g.members.containsKey(r.me.id)) return fail(1, "你已在该群中");
            n.done = true;
            if (r.s("accept").equals("1")) join(g, r.me);
            return ok();
        });
        auth.put("Chat/SpecialChat/joinChat", r -> {
            Group g = groups.get(r.id("chatid"));
            if (g == null) return fail(1400, "该群聊不存在或已解散");
            if (g.members.containsKey(r.me.id)) return fail(1, "你已在该群中");
            join(g, r.me);
            return ok();
        });
        auth.put("Chat/Chat/setChatOpen", r -> creatorDo(r, g -> g.open = r.s("isopen").equals("1")));
        auth.put("Chat/Chat/setChatName", r -> r.s("chatname").trim().isEmpty() ? fail(1, "群名称不能为空") : creatorDo(r, g -> g.name = r.s("chatname")));
        auth.put("Chat/Chat/setChatIntroduce", r -> creatorDo(r, g -> g.introduce = r.s("introduce")));
        auth.put("Chat/Chat/setNickname", r -> {
            Group g = memberGroup(r);
            if (g == null) return noGroup(r);
            g.members.put(r.me.id, r.s("nickname"));
            return ok();
        });
        auth.put("Chat/Chat/setChatCreator", r -> {
            long to = r.id("custid");
            return creatorDo(r, g -> {
                if (!g.members.containsKey(to)) throw new IllegalStateException("对方不在该群中");
                g.creator = to;
            });
        });
        auth.put("Chat/Chat/deleteChatCusts", r -> {
            List<Long> out = r.ids("custids");
            return creatorDo(r, g -> {
                if (out.contains(r.me.id)) throw new IllegalStateException("不能移除自己");
                if (out.isEmpty() || !g.members.keySet().containsAll(out)) throw new IllegalStateException("所选用户不在该群中");
                g.members.keySet().removeAll(out);
                groupNotice(g, r.me, "{0}将{1}移出了群聊", out, names(out));
            });
        });
        auth.put("Chat/Chat/exitChat", r -> {
            Group g = memberGroup(r);
            if (g == null) return noGroup(r);
            g.members.remove(r.me.id);
            if (g.members.isEmpty()) groups.remove(g.id);
            else {
                if (g.creator == r.me.id) g.creator = g.members.keySet().iterator().next();
                groupNotice(g, r.me, "{0}退出了群聊", List.of(r.me.id));
            }
            return ok();
        });
        auth.put("Chat/Chat/deleteChat", r -> creatorDo(r, g -> {
            groups.remove(g.id);
            groupNotice(g, r.me, "{0}解散了群聊", List.of());
        }));
        auth.put("Chat/Chat/revokeMsg", r -> {
            JsonObject m = sentMsgs.get(r.s("msgno"));
            if (m == null) return fail(1, "消息不存在");
            if (m.get("from_cust_id").getAsLong() != r.me.id) return fail(1, "只能撤回自己发送的消息");
            boolean group = !r.s("chatid").trim().isEmpty();
            long sid = group ? r.id("chatid") : r.id("custid");
            if (m.get("session_type").getAsInt() != (group ? 2 : 1) || m.get("session_id").getAsLong() != sid) return fail(1, "消息不存在");
            sentMsgs.remove(r.s("msgno"));
            JsonObject cj = new JsonObject();
            cj.addProperty("msgno", r.s("msgno"));
            cj.addProperty("from_cust_id", "" + r.me.id);
            List<Long> to = new ArrayList<>();
            if (!group) to.add(sid);
            else if (groups.containsKey(sid)) to.addAll(groups.get(sid).members.keySet());
            to.remove(r.me.id);
            for (long t : to) relay.deliver(t, msg(r.me.id, r.me.name(), t, group ? 2 : 1, group ? sid : r.me.id, 7, "", cj));
            return ok();
        });
    }

    interface GroupChange { void apply(Group g) throws Exception; }

    JsonObject creatorDo(Req r, GroupChange c) throws Exception {
        Group g = memberGroup(r);
        if (g == null) return noGroup(r);
        if (g.creator != r.me.id) return fail(1, "只有群主可以操作");
        try { c.apply(g); } catch (IllegalStateException e) { return fail(1, e.getMessage()); }
        return ok();
    }

    /** The listed ids that are not members yet; null when one is unknown. */
    List<Long> newMembers(Group g, List<Long> ids) {
        List<Long> l = new ArrayList<>();
        for (long id : ids) {
            if (!users.containsKey(id)) return null;
            if (!g.members.containsKey(id)) l.add(id);
        }
        return l;
    }

    JsonObject createGroup(Req r, int type) {
        if (r.s("chatname").trim().isEmpty()) return fail(1, "群名称不能为空");
        List<Long> ids = r.ids("custids");
        ids.remove(r.me.id);
        if (newMembers(new Group(), ids) == null) return fail(1, "用户不存在");
        if (type == 3 && !r.s("amount").trim().matches("\\d+(\\.\\d+)?")) return fail(1, "金额错误");
        Group g = new Group();
        g.id = newId();
        g.name = r.s("chatname");
        g.creator = r.me.id;
        g.type = type;
        g.amount = r.s("amount").trim();
        g.members.put(r.me.id, "");
        groups.put(g.id, g);
        if (type == 3) for (long id : ids) invite(r.me, g, id);
        else if (!ids.isEmpty()) {
            for (long id : ids) g.members.put(id, "");
            groupNotice(g, r.me, "{0}邀请{1}加入了群聊", List.of(), names(ids));
        }
        JsonObject d = groupJson(g);
        d.addProperty("chatid", "" + g.id);
        return ok(d);
    }

    void invite(User from, Group g, long to) {
        Notice n = notice("invite", from.id, to, g.id);
        JsonObject cj = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(param(from.id, from.name()));
        a.add(param(g.id, g.name));
        cj.add("content_param", a);
        cj.addProperty("chatid", "" + g.id);
        cj.addProperty("contributid", "" + n.id);
        relay.deliver(to, msg(from.id, from.name(), to, 1, from.id, 23, "{0}邀请你加入群聊{1}", cj));
    }

    void join(Group g, User u) {
        g.members.put(u.id, "");
        groupNotice(g, u, "{0}加入了群聊", List.of());
    }

    private void fileApi() {
        auth.put("Chat/Chat/sendFile", r -> {
            Stored f = store(r);
            if (f == null) return fail(1, "没有上传文件");
            JsonObject d = new JsonObject();
            d.addProperty("filesize", "" + f.data.length);
            d.addProperty("filename", f.name);
            d.addProperty("fileid", "" + f.id);
            d.addProperty("filehash", f.hash);
            return ok(d);
        });
        auth.put("Dynamic/Dynamic/setBackground", r -> {
            Stored f = store(r);
            if (f == null) return fail(1, "没有上传文件");
            r.me.bg = f.id;
            JsonObject d = new JsonObject();
            d.add("dynamicsetting", bgJson(r.me));
            return ok(d);
        });
        auth.put("Cust/Cust/setAvatar", r -> {
            Stored f = store(r);
            if (f == null) return fail(1, "没有上传文件");
            r.me.avatar = f.id;
            for (long id : r.me.friends) system(r.me, id, 14, "", null);
            return ok();
        });
        auth.put("Chat/Chat/setChatAvatar", r -> {
            if (r.file == null) return fail(1, "没有上传文件");
            return creatorDo(r, g -> {
                g.avatar = store(r).id;
                for (long id : g.members.keySet()) relay.deliver(id, msg(g.id, g.name, id, 0, 0, 26, "", null));
            });
        });
        open.put("Communal/Communal/getFile", r -> {
            Stored f = files.get(r.id("fileid"));
            if (f == null || !f.hash.equals(r.s("filehash"))) reply(r.ex, 404, "text/plain", "no such file".getBytes(UTF_8));
            else reply(r.ex, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(f.name), "application/octet-stream"), f.data);
            return null;
        });
        open.put("Communal/Communal/avatar", r -> {
            String id = r.s("id").trim();
            Long f = null;
            try {
                if (r.s("type").equals("2") && groups.containsKey(Long.parseLong(id))) f = groups.get(Long.parseLong(id)).avatar;
                else if (!r.s("type").equals("2") && users.containsKey(Long.parseLong(id))) f = users.get(Long.parseLong(id)).avatar;
            } catch (NumberFormatException e) { /* not one of ours: a generated image */ }
            if (f != null) reply(r.ex, 200, "image/" + (files.get(f).name.toLowerCase().endsWith(".png") ? "png" : "jpeg"), files.get(f).data);
            else reply(r.ex, 200, "image/png", png(id + "/" + r.s("type")));
            return null;
        });
    }

    Stored store(Req r) throws Exception {
        if (r.file == null) return null;
        Stored f = new Stored();
        f.id = newId();
        f.data = r.file;
        f.name = r.fileName == null || r.fileName.isEmpty() ? f.id + ".dat" : r.fileName;
        f.hash = md5(f.data);
        files.put(f.id, f);
        return f;
    }

    static byte[] png(String seed) throws IOException {
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((seed.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f));
        g.fillRect(0, 0, 128, 128);
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }
}
