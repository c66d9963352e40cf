/* Stand-in for the back end's money endpoints: each user's wallet ledger, pay password, bank card, red packets, transfers, crowdfunds and funds groups. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandInServer.fail;
import static standin.StandInServer.md5;
import static standin.StandInServer.ok;
import static standin.StandInServer.param;

/** Amounts are kept in cents; every change of a balance is a ledger entry with a trade number. Runs under the server's lock. */
final class MoneyApi {
    /** The outside payment provider that charges and pays out bank cards: it leaves them unpaid unless a test sets this. */
    static boolean providerPays;

    static final int NO_MONEY = 2605, BAD_PWD = 2610, NO_PWD = 2611;
    static final long PACKET_LIFE = 24 * 3600 * 1000L;
    static final List<String> BANKS = List.of("中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行");
    static final List<String> SUBJECTS = List.of("全部", "充值", "提现", "红包", "转账", "众筹", "资金群");

    static class Wallet { long cents; String payPwd, bankname, bankcard, accountname; final List<Entry> entries = new ArrayList<>(); }
    static class Entry { String tradeno, subject, memo, time; long cents, left; }
    /** A red packet: shares cut when it is made; bound to a group (chat) or a user (to) once it is sent. */
    static class Packet { long id, from, chat, to, created; int type; long cents; String blessing; boolean refunded; final List<Long> shares = new ArrayList<>(); final List<Gift> opens = new ArrayList<>(); }
    static class Gift { long id, cust, cents, time; int kind; String thanks = "", memo = ""; }
    static class Crowdfund { long id, from, chat, target, raised, created; String memo; final List<Gift> gifts = new ArrayList<>(); }
    static class GroupFunds { long cents, collect; final Set<Long> paid = new HashSet<>(); final List<Gift> rows = new ArrayList<>(); }

    private final StandInServer s;
    private final Random random = new Random();
    private final Map<Long, Wallet> wallets = new HashMap<>();
    private final Map<Long, Packet> packets = new LinkedHashMap<>();
    private final Map<Long, Crowdfund> crowdfunds = new HashMap<>();
    private final Map<Long, GroupFunds> groupFunds = new HashMap<>();

    private MoneyApi(StandInServer s) { this.s = s; }

    static void register(StandInServer s) {
        MoneyApi m = new MoneyApi(s);
        m.wallet();
        m.bank();
        m.red();
        m.transfer();
        m.crowdfund();
        m.funds();
    }

    /** Expired packets give their rest back before any money endpoint answers. */
    private void put(String path, StandInServer.Api api) {
        s.auth.put(path, r -> { sweep(); return api.call(r); });
    }

    // ---------- ledger ----------

    Wallet wallet(long cust) { return wallets.computeIfAbsent(cust, k -> new Wallet()); }

    /** Cents of a positive amount with at most two decimals, else -1. */
    static long cents(String v) {
        v = v.trim();
        if (!v.matches("\\d{1,9}(\\.\\d{1,2})?")) return -1;
        long c = new BigDecimal(v).movePointRight(2).longValueExact();
        return c > 0 ? c : -1;
    }

    static String yuan(long cents) { return BigDecimal.valueOf(cents, 2).toPlainString(); }

    static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    String tradeno() { return "" + s.newId(); }

    void book(long cust, long cents, String tradeno, String subject, String memo) {
        Wallet w = wallet(cust);
        w.cents += cents;
        Entry e = new Entry();
        e.tradeno = tradeno;
        e.cents = cents;
        e.left = w.cents;
        e.subject = subject;
        e.memo = memo;
        e.time = time(System.currentTimeMillis());
        w.entries.add(0, e);
    }

    /** null when the user may pay this much with this pay password, else the refusal. */
    JsonObject payCheck(StandInServer.User u, long cents, String pwd) {
        Wallet w = wallet(u.id);
        if (w.payPwd == null) return fail(NO_PWD, "请先设置支付密码");
        if (!w.payPwd.equals(pwd)) return fail(BAD_PWD, "支付密码错误");
        return w.cents < cents ? fail(NO_MONEY, "余额不足") : null;
    }

    boolean signed(StandInServer.Req r) throws Exception {
        return md5(md5((r.me.mobile + "_" + r.s("time")).getBytes(UTF_8)).getBytes(UTF_8)).equals(r.s("sign"));
    }

    private void wallet() {
        put("Purse/Purse/purse", r -> {
            Wallet w = wallet(r.me.id);
            JsonObject d = new JsonObject();
            d.addProperty("amount", yuan(w.cents));
            d.addProperty("_haspaypassword", w.payPwd == null ? 0 : 1);
            return ok(d);
        });
        put("Purse/Purse/resetPayPwd", r -> {
            if (!signed(r)) return fail(1, "签名错误");
            if (!s.checkCaptcha(r.me.mobile, r.s("vercode"))) return fail(1, "验证码错误");
            if (!r.s("newpwd").matches("\\d{6}")) return fail(1, "支付密码须为6位数字");
            wallet(r.me.id).payPwd = r.s("newpwd");
            return fail(0, "支付密码设置成功");
        });
        put("Purse/Purse/charge", r -> {
            Wallet w = wallet(r.me.id);
            long c = cents(r.s("amount"));
            if (w.bankcard == null) return fail(1, "请先绑定银行卡");
            if (c < 0) return fail(1, "金额错误");
            if (!providerPays) return fail(1, "支付未完成");
            book(r.me.id, c, tradeno(), "充值", "从" + w.bankname + "充值");
            return fail(0, "充值成功");
        });
        put("Purse/Purse/cash", r -> {
            Wallet w = wallet(r.me.id);
            long c = cents(r.s("amount"));
            if (w.bankcard == null) return fail(1, "请先绑定银行卡");
            if (c < 0) return fail(1, "金额错误");
            JsonObject no = payCheck(r.me, c, r.s("paypassword"));
            if (no != null) return no;
            if (!providerPays) return fail(1, "提现未完成");
            book(r.me.id, -c, tradeno(), "提现", "提现到" + w.bankname);
            return fail(0, "提现成功");
        });
        put("Purse/Purse/payments", r -> {
            String subject = r.s("subject");
            int size = 20, from = (Integer.parseInt(r.s("page").trim()) - 1) * size;
            List<Entry> hit = new ArrayList<>();
            for (Entry e : wallet(r.me.id).entries) if (subject.isEmpty() || subject.equals(SUBJECTS.get(0)) || subject.equals(e.subject)) hit.add(e);
            JsonArray a = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + size, hit.size()); i++) {
                Entry e = hit.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("id", i + 1);
                o.addProperty("amount", yuan(e.cents));
                o.addProperty("createtime", e.time);
                o.addProperty("tradeno", e.tradeno);
                o.addProperty("leftamount", yuan(e.left));
                o.addProperty("subject", e.subject);
                a.add(o);
            }
            return ok(a);
        });
        put("Purse/Purse/subjects", r -> {
            JsonArray a = new JsonArray();
            SUBJECTS.forEach(a::add);
            return ok(a);
        });
    }

    private void bank() {
        put("Communal/Bank/bankList", r -> {
            JsonArray a = new JsonArray();
            BANKS.forEach(a::add);
            return ok(a);
        });
        put("Purse/Purse/checkBankCard", r -> cardRefusal(r) != null ? cardRefusal(r) : ok());
        put("Purse/Purse/bindBankCard", r -> {
            if (!signed(r)) return fail(1, "签名错误");
            JsonObject no = cardRefusal(r);
            if (no != null) return no;
            if (!BANKS.contains(r.s("bankname"))) return fail(1, "请选择银行");
            if (!s.checkCaptcha(r.me.mobile, r.s("vercode"))) return fail(1, "验证码错误");
            Wallet w = wallet(r.me.id);
            w.bankcard = r.s("bankcard").trim();
            w.bankname = r.s("bankname");
            w.accountname = r.s("accountname").trim();
            return fail(0, "银行卡绑定成功");
        });
        put("Purse/Purse/unbindBankCard", r -> {
            Wallet w = wallet(r.me.id);
            if (!signed(r)) return fail(1, "签名错误");
            if (w.bankcard == null || !w.bankcard.equals(r.s("bankcard").trim())) return fail(1, "没有绑定该银行卡");
            if (w.payPwd == null || !w.payPwd.equals(r.s("paypassword"))) return fail(BAD_PWD, "支付密码错误");
            w.bankcard = w.bankname = w.accountname = null;
            return fail(0, "银行卡已解绑");
        });
        put("Purse/Purse/myBankCards", r -> {
            Wallet w = wallet(r.me.id);
            JsonObject d = new JsonObject();
            if (w.bankcard != null) {
                d.addProperty("bankname", w.bankname);
                d.addProperty("bankcard", w.bankcard);
                d.addProperty("accountname", w.accountname);
            }
            return ok(d);
        });
    }

    JsonObject cardRefusal(StandInServer.Req r) {
        if (wallet(r.me.id).bankcard != null) return fail(1, "你已绑定银行卡");
        if (!r.s("bankcard").trim().matches("\\d{16,19}")) return fail(1, "银行卡号错误");
        return r.s("accountname").trim().isEmpty() ? fail(1, "请输入持卡人姓名") : null;
    }

    // ---------- red packets ----------

    Packet packet(StandInServer.Req r) {
        try { return packets.get(Long.parseLong(r.s("packetsid").trim())); } catch (NumberFormatException e) { return null; }
    }

    /** The chat a packet went to: set by sendPackets, or the chat message of type 32 its sender sent with it. */
    void bind(Packet p) {
        if (p.chat != 0 || p.to != 0) return;
        for (JsonObject m : s.sentMsgs.values()) {
            if (m.get("msg_content_type").getAsInt() != 32 || m.get("from_cust_id").getAsLong() != p.from) continue;
            try {
                if (!("" + p.id).equals(JsonParser.parseString(m.get("content_json").getAsString()).getAsJsonObject().get("packetsid").getAsString())) continue;
            } catch (RuntimeException e) {
                continue;
            }
            if (m.get("session_type").getAsInt() == 2) p.chat = m.get("session_id").getAsLong();
            else p.to = m.get("session_id").getAsLong();
            return;
        }
    }

    boolean may(Packet p, StandInServer.User u) {
        StandInServer.Group g = s.groups.get(p.chat);
        return p.from == u.id || p.to == u.id || p.chat != 0 && g != null && g.members.containsKey(u.id);
    }

    long left(Packet p) {
        long c = p.cents;
        for (Gift o : p.opens) c -= o.cents;
        return c;
    }

    boolean expired(Packet p) { return p.opens.size() < p.shares.size() && System.currentTimeMillis() - p.created > PACKET_LIFE; }

    void sweep() {
        for (Packet p : packets.values()) {
            if (p.refunded || !expired(p)) continue;
            p.refunded = true;
            book(p.from, left(p), tradeno(), "红包", "红包过期退回");
        }
    }

    Gift opened(Packet p, long cust) {
        for (Gift o : p.opens) if (o.cust == cust) return o;
        return null;
    }

    /** The best share of a lucky packet, once all are opened. */
    Gift luckiest(Packet p) {
        if (p.type != 1 || p.opens.size() < p.shares.size()) return null;
        Gift best = null;
        for (Gift o : p.opens) if (best == null || o.cents > best.cents) best = o;
        return best;
    }

    JsonObject packetJson(Packet p, StandInServer.User me) {
        Gift mine = opened(p, me.id), best = luckiest(p);
        JsonObject info = new JsonObject(), d = new JsonObject();
        info.addProperty("custid", "" + p.from);
        info.addProperty("chatid", p.chat);
        info.addProperty("tcustid", p.to);
        info.addProperty("nickname", s.users.get(p.from).name());
        info.addProperty("blessing", p.blessing);
        info.addProperty("amount", yuan(p.cents));
        info.addProperty("packetsid", "" + p.id);
        info.addProperty("number", p.shares.size());
        info.addProperty("opennumber", p.opens.size());
        info.addProperty("leftnum", p.shares.size() - p.opens.size());
        info.addProperty("expired", expired(p) ? 1 : 0);
        boolean done = p.opens.size() == p.shares.size();
        info.addProperty("spendtime", done ? (p.opens.get(p.opens.size() - 1).time - p.created) / 1000 : 0);
        info.addProperty("type", p.type);
        info.addProperty("createtime", time(p.created));
        info.addProperty("openamount", yuan(p.cents - left(p)));
        JsonArray list = new JsonArray();
        for (Gift o : p.opens) {
            JsonObject row = param(o.cust, s.users.get(o.cust).name());
            row.addProperty("amount", yuan(o.cents));
            row.addProperty("isluck", o == best ? 1 : 0);
            row.addProperty("time", time(o.time));
            row.addProperty("thankswords", o.thanks);
            list.add(row);
        }
        d.addProperty("pickAmount", mine == null ? "" : yuan(mine.cents));
        d.addProperty("isOpened", mine == null ? 0 : 1);
        d.add("redPacketsInfo", info);
        d.add("packetsOpenList", list);
        return d;
    }

    JsonObject redContent(Packet p) {
        JsonObject cj = new JsonObject();
        cj.addProperty("content", p.blessing);
        cj.addProperty("packetsid", "" + p.id);
        return cj;
    }

    private void red() {
        put("Purse/RedPackets/createPackets", r -> {
            long c = cents(r.s("amount"));
            int n = Integer.parseInt(r.s("number").trim()), type = Integer.parseInt(r.s("type").trim());
            if (c < 0 || n < 1 || n > 100 || type != 1 && type != 2) return fail(1, "金额或个数不正确");
            if (c < n) return fail(1, "单个红包不能少于0.01元");
            if (type == 2 && c % n != 0) return fail(1, "普通红包的金额要能平分");
            JsonObject no = payCheck(r.me, c, r.s("paypassword"));
            if (no != null) return no;
            Packet p = new Packet();
            p.id = s.newId();
            p.from = r.me.id;
            p.type = type;
            p.cents = c;
            p.blessing = r.s("blessing");
            p.created = System.currentTimeMillis();
            for (long rest = c, i = n; i > 0; i--) {
                long x = i == 1 ? rest : type == 2 ? c / n : 1 + (long) (random.nextDouble() * Math.min(Math.max(rest * 2 / i - 1, 1), rest - i + 1));
                p.shares.add(x);
                rest -= x;
            }
            packets.put(p.id, p);
            book(r.me.id, -c, tradeno(), "红包", "发出红包");
            JsonObject d = new JsonObject();
            d.addProperty("packetsid", "" + p.id);
            return ok(d);
        });
        put("Purse/RedPackets/sendPackets", r -> {
            Packet p = packet(r);
            if (p == null || p.from != r.me.id) return fail(1, "红包不存在");
            bind(p);
            if (p.chat != 0 || p.to != 0) return fail(1, "红包已发出");
            if (expired(p)) return fail(1, "红包已过期");
            long id = r.id("chatid");
            List<Long> to = new ArrayList<>();
            if (r.s("chattype").equals("2")) {
                StandInServer.Group g = s.memberGroup(r);
                if (g == null) return s.noGroup(r);
                p.chat = id;
                to.addAll(g.members.keySet());
            } else {
                if (!r.me.friends.contains(id)) return fail(1, "对方不是你的好友");
                p.to = id;
                to.add(id);
                to.add(r.me.id);
            }
            for (long t : to) {
                long sid = p.chat != 0 ? p.chat : t == r.me.id ? id : r.me.id;
                s.relay.deliver(t, s.msg(r.me.id, r.me.name(), t, p.chat != 0 ? 2 : 1, sid, 32, p.blessing, redContent(p)));
            }
            return ok();
        });
        put("Purse/RedPackets/pickPackets", r -> {
            Packet p = packet(r);
            if (p == null) return fail(1, "红包不存在");
            bind(p);
            return may(p, r.me) ? ok(packetJson(p, r.me)) : fail(1, "你不能查看该红包");
        });
        put("Purse/RedPackets/openPackets", r -> {
            Packet p = packet(r);
            if (p == null) return fail(1, "红包不存在");
            bind(p);
            if (!may(p, r.me) || p.chat == 0 && p.to == 0) return fail(1, "你不能领取该红包");
            if (p.to != 0 && p.from == r.me.id) return fail(1, "对方领取后才能查看");
            if (opened(p, r.me.id) != null) return fail(1, "你已领过该红包");
            if (expired(p)) return fail(1, "红包已过期");
            if (p.opens.size() == p.shares.size()) return fail(1, "手慢了，红包派完了");
            Gift o = new Gift();
            o.id = s.newId();
            o.cust = r.me.id;
            o.cents = p.shares.get(p.opens.size());
            o.time = System.currentTimeMillis();
            p.opens.add(o);
            StandInServer.User from = s.users.get(p.from);
            book(r.me.id, o.cents, tradeno(), "红包", "领取" + from.name() + "的红包");
            JsonObject cj = new JsonObject();
            JsonArray a = new JsonArray();
            a.add(param(r.me.id, r.me.name()));
            a.add(param(from.id, from.name()));
            cj.addProperty("content", "{0}领取了{1}的红包");
            cj.add("content_param", a);
            for (long t : new LinkedHashSet<>(List.of(r.me.id, from.id))) {
                long sid = p.chat != 0 ? p.chat : t == from.id ? r.me.id : from.id;
                s.relay.deliver(t, s.msg(r.me.id, r.me.name(), t, p.chat != 0 ? 2 : 1, sid, 33, "{0}领取了{1}的红包", cj));
            }
            return ok(packetJson(p, r.me));
        });
        put("Purse/RedPackets/thanksPackets", r -> {
            Packet p = packet(r);
            Gift o = p == null ? null : opened(p, r.me.id);
            if (o == null) return fail(1, "你没有领取该红包");
            if (!o.thanks.isEmpty()) return fail(1, "你已感谢过");
            if (r.s("thankswords").trim().isEmpty()) return fail(1, "请输入感谢的话");
            o.thanks = r.s("thankswords");
            return ok();
        });
        put("Purse/RedPackets/packetsOpenYear", r -> {
            TreeSet<String> years = new TreeSet<>(List.of(time(System.currentTimeMillis()).substring(0, 4)));
            for (Packet p : packets.values()) {
                if (p.from == r.me.id) years.add(time(p.created).substring(0, 4));
                Gift o = opened(p, r.me.id);
                if (o != null) years.add(time(o.time).substring(0, 4));
            }
            JsonArray a = new JsonArray();
            years.forEach(a::add);
            return ok(a);
        });
        put("Purse/RedPackets/myPacketsList", r -> records(r, true));
        put("Purse/RedPackets/mySendPacketsList", r -> records(r, false));
    }

    /** The packets I opened (received) or sent in the year, newest first, with the year's totals. */
    JsonObject records(StandInServer.Req r, boolean received) {
        String year = r.s("year").trim();
        List<JsonObject> rows = new ArrayList<>();
        long total = 0;
        int luck = 0;
        for (Packet p : packets.values()) {
            Gift o = opened(p, r.me.id);
            if (received ? o == null || !time(o.time).startsWith(year) : p.from != r.me.id || !time(p.created).startsWith(year)) continue;
            StandInServer.User from = s.users.get(p.from);
            JsonObject row = new JsonObject();
            row.addProperty("id", received ? o.id : p.id);
            row.addProperty("number", p.shares.size());
            row.addProperty("opennumber", p.opens.size());
            row.addProperty("amount", yuan(received ? o.cents : p.cents));
            row.addProperty("packetsid", "" + p.id);
            row.addProperty("custid", "" + from.id);
            row.addProperty("createtime", time(received ? o.time : p.created));
            row.addProperty("type", p.type);
            if (received) {
                row.addProperty("fnickname", from.name());
                row.addProperty("fcustid", "" + from.id);
                row.addProperty("isluck", luckiest(p) == o ? 1 : 0);
                if (luckiest(p) == o) luck++;
            }
            total += received ? o.cents : p.cents;
            rows.add(0, row);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> o.get("createtime").getAsString()).reversed());
        JsonArray a = new JsonArray();
        StandInServer.page(r, rows).forEach(a::add);
        JsonObject d = new JsonObject();
        d.addProperty("myPacketsLuckNum", luck);
        d.addProperty("myPacketsNum", rows.size());
        d.addProperty("myPacketsTotalAmount", yuan(total));
        d.add("myPacketsList", a);
        return ok(d);
    }

    // ---------- transfers ----------

    private void transfer() {
        put("Purse/Transfer/transfer", r -> {
            StandInServer.User to = s.users.get(r.id("custid"));
            long c = cents(r.s("amount"));
            String memo = r.s("memo").trim();
            if (to == null) return fail(1, "用户不存在");
            if (to == r.me) return fail(1, "不能转账给自己");
            if (c < 0) return fail(1, "金额错误");
            JsonObject no = payCheck(r.me, c, r.s("paypassword"));
            if (no != null) return no;
            String t = tradeno();
            book(r.me.id, -c, t, "转账", memo.isEmpty() ? "转账给" + to.name() : memo);
            book(to.id, c, t, "转账", memo.isEmpty() ? "收到" + r.me.name() + "的转账" : memo);
            JsonObject cj = new JsonObject();
            cj.addProperty("amount", yuan(c));
            cj.addProperty("turnoverid", t);
            cj.addProperty("memo", memo);
            s.relay.deliver(to.id, s.msg(r.me.id, r.me.name(), to.id, 1, r.me.id, 29, "转账", cj));
            s.relay.deliver(r.me.id, s.msg(r.me.id, r.me.name(), to.id, 1, to.id, 29, "转账", cj));
            JsonObject d = fail(0, "转账成功"), data = new JsonObject();
            data.addProperty("turnoverid", t);
            d.add("data", data);
            return d;
        });
        put("Purse/Transfer/transferDetail", r -> {
            for (Entry e : wallet(r.me.id).entries) {
                if (!e.tradeno.equals(r.s("turnoverid").trim())) continue;
                JsonObject d = new JsonObject();
                d.addProperty("amount", yuan(e.cents));
                d.addProperty("createtime", e.time);
                d.addProperty("turnoverid", e.tradeno);
                d.addProperty("leftamount", yuan(e.left));
                d.addProperty("memo", e.memo);
                return ok(d);
            }
            return fail(1, "账单不存在");
        });
    }

    // ---------- crowdfunds ----------

    /** A notice row in a group's conversation from the actor, to every member. */
    void notice(StandInServer.Group g, StandInServer.User actor, int type, String content, JsonObject cj) {
        for (long t : g.members.keySet()) s.relay.deliver(t, s.msg(actor.id, actor.name(), t, 2, g.id, type, content, cj));
    }

    private void crowdfund() {
        put("Purse/Crowdfund/createCrowdfund", r -> {
            StandInServer.Group g = s.memberGroup(r);
            long c = cents(r.s("amount"));
            if (g == null) return s.noGroup(r);
            if (c < 0) return fail(1, "金额错误");
            Crowdfund f = new Crowdfund();
            f.id = s.newId();
            f.from = r.me.id;
            f.chat = g.id;
            f.target = c;
            f.memo = r.s("memo").trim();
            f.created = System.currentTimeMillis();
            crowdfunds.put(f.id, f);
            JsonObject d = new JsonObject();
            d.addProperty("fundid", "" + f.id);
            d.addProperty("amount", yuan(c));
            return ok(d);
        });
        put("Purse/Crowdfund/crowdfundInfo", r -> {
            Crowdfund f = crowdfund(r);
            if (f == null) return fail(1, "众筹不存在");
            if (!member(f, r.me)) return fail(1, "你不在该群聊中");
            JsonObject d = param(f.from, s.users.get(f.from).name());
            d.addProperty("memo", f.memo);
            d.addProperty("fundamount", yuan(f.raised));
            d.addProperty("amount", yuan(f.target));
            d.addProperty("chatid", "" + f.chat);
            d.addProperty("createtime", time(f.created));
            d.addProperty("fundid", f.id);
            d.addProperty("sosstatus", f.raised >= f.target ? 1 : 0);
            Gift max = null;
            for (Gift o : f.gifts) if (max == null || o.cents > max.cents) max = o;
            JsonArray a = new JsonArray();
            for (Gift o : f.gifts) {
                JsonObject row = param(o.cust, s.users.get(o.cust).name());
                row.addProperty("id", o.id);
                row.addProperty("fundid", f.id);
                row.addProperty("amount", yuan(o.cents));
                row.addProperty("createtime", time(o.time));
                row.addProperty("ismax", o == max ? 1 : 0);
                a.add(row);
            }
            d.add("list", a);
            return ok(d);
        });
        put("Purse/Crowdfund/sosTransfer", r -> {
            Crowdfund f = crowdfund(r);
            long c = cents(r.s("amount"));
            if (f == null) return fail(1, "众筹不存在");
            if (!member(f, r.me)) return fail(1, "你不在该群聊中");
            if (f.from == r.me.id) return fail(1, "不能资助自己发起的众筹");
            if (f.raised >= f.target) return fail(1, "众筹已完成");
            if (c < 0 || c > f.target - f.raised) return fail(1, "资助金额最多" + yuan(f.target - f.raised) + "元");
            JsonObject no = payCheck(r.me, c, r.s("paypassword"));
            if (no != null) return no;
            StandInServer.User to = s.users.get(f.from);
            String t = tradeno(), memo = r.s("memo").trim();
            book(r.me.id, -c, t, "众筹", memo.isEmpty() ? "资助" + to.name() : memo);
            book(to.id, c, t, "众筹", memo.isEmpty() ? "收到" + r.me.name() + "的资助" : memo);
            Gift o = new Gift();
            o.id = s.newId();
            o.cust = r.me.id;
            o.cents = c;
            o.time = System.currentTimeMillis();
            f.gifts.add(o);
            f.raised += c;
            JsonObject cj = new JsonObject();
            JsonArray a = new JsonArray();
            a.add(param(r.me.id, r.me.name()));
            a.add(param(to.id, to.name()));
            String content = "{0}资助了{1}" + yuan(c) + "元，查看详情";
            cj.addProperty("fundid", "" + f.id);
            cj.addProperty("content", content);
            cj.add("content_param", a);
            notice(s.groups.get(f.chat), r.me, 60, content, cj);
            return fail(0, "资助成功");
        });
    }

    Crowdfund crowdfund(StandInServer.Req r) {
        try { return crowdfunds.get(Long.parseLong(r.s("fundid").trim())); } catch (NumberFormatException e) { return null; }
    }

    boolean member(Crowdfund f, StandInServer.User u) {
        StandInServer.Group g = s.groups.get(f.chat);
        return g != null && g.members.containsKey(u.id);
    }

    // ---------- funds groups ----------

    /** A funds group (type 3) of which I am a member, else null with the refusal in no[0]. */
    StandInServer.Group fundsGroup(StandInServer.Req r, JsonObject[] no) {
        StandInServer.Group g = s.memberGroup(r);
        no[0] = g == null ? s.noGroup(r) : g.type != 3 ? fail(1, "该群不是资金群") : null;
        return no[0] == null ? g : null;
    }

    /** Money into a group's funds: booked for the payer, kept as a row, told to the group. */
    void payIn(StandInServer.Group g, StandInServer.User u, long c, String memo, int type, String content) {
        GroupFunds f = groupFunds.computeIfAbsent(g.id, k -> new GroupFunds());
        book(u.id, -c, tradeno(), "资金群", memo);
        f.cents += c;
        Gift o = new Gift();
        o.cust = u.id;
        o.cents = c;
        o.time = System.currentTimeMillis();
        o.memo = memo;
        o.kind = type == 10001 ? 2 : 1;
        f.rows.add(0, o);
        JsonObject cj = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(param(u.id, u.name()));
        cj.addProperty("chatid", "" + g.id);
        cj.add("content_param", a);
        notice(g, u, type, content, cj);
    }

    private void funds() {
        put("Purse/Funds/fundsInfo", r -> {
            JsonObject[] no = {null};
            StandInServer.Group g = fundsGroup(r, no);
            if (g == null) return no[0];
            GroupFunds f = groupFunds.computeIfAbsent(g.id, k -> new GroupFunds());
            JsonObject d = new JsonObject();
            d.addProperty("leftAmount", yuan(f.cents));
            d.addProperty("amount", f.collect == 0 ? "" : yuan(f.collect));
            d.addProperty("_isadmin", g.creator == r.me.id ? 1 : 0);
            d.addProperty("_paid", f.paid.contains(r.me.id) ? 1 : 0);
            JsonArray a = new JsonArray();
            for (Gift o : f.rows) {
                JsonObject row = param(o.cust, s.users.get(o.cust).name());
                row.addProperty("amount", yuan(o.cents));
                row.addProperty("createtime", time(o.time));
                row.addProperty("memo", o.memo);
                row.addProperty("type", o.kind);
                a.add(row);
            }
            d.add("list", a);
            return ok(d);
        });
        put("Purse/Funds/collect", r -> {
            JsonObject[] no = {null};
            StandInServer.Group g = fundsGroup(r, no);
            long c = cents(r.s("amount"));
            if (g == null) return no[0];
            if (g.creator != r.me.id) return fail(1, "只有群主可以发起收款");
            if (c < 0) return fail(1, "金额错误");
            GroupFunds f = groupFunds.computeIfAbsent(g.id, k -> new GroupFunds());
            f.collect = c;
            f.paid.clear();
            JsonObject cj = new JsonObject();
            cj.addProperty("amount", yuan(c));
            cj.addProperty("chatid", "" + g.id);
            notice(g, r.me, 10002, "发起收款", cj);
            return ok();
        });
        put("Purse/Funds/pay", r -> {
            JsonObject[] no = {null};
            StandInServer.Group g = fundsGroup(r, no);
            if (g == null) return no[0];
            GroupFunds f = groupFunds.computeIfAbsent(g.id, k -> new GroupFunds());
            if (f.collect == 0) return fail(1, "当前没有收款");
            if (f.paid.contains(r.me.id)) return fail(1, "你已缴纳过本次收款");
            no[0] = payCheck(r.me, f.collect, r.s("paypassword"));
            if (no[0] != null) return no[0];
            f.paid.add(r.me.id);
            payIn(g, r.me, f.collect, "缴纳群收款", 10003, "{0}缴纳了群收款" + yuan(f.collect) + "元，详情");
            return fail(0, "缴纳成功");
        });
        joinFee("Chat/SpecialChat/acceptInvite", r -> {
            StandInServer.Notice n = s.notices.get(r.id("contributid"));
            return n == null || n.to != r.me.id || !r.s("accept").equals("1") ? null : s.groups.get(n.chat);
        });
        joinFee("Chat/SpecialChat/joinChat", r -> s.groups.get(r.id("chatid")));
    }

    interface GroupOf { StandInServer.Group find(StandInServer.Req r); }

    /** Joining a funds group takes its price from the joiner's wallet into the group's funds; the join itself stays the group endpoint's. */
    private void joinFee(String path, GroupOf of) {
        StandInServer.Api join = s.auth.get(path);
        put(path, r -> {
            StandInServer.Group g = of.find(r);
            long c = g == null ? -1 : cents(g.amount);
            if (g == null || g.type != 3 || c < 0 || g.members.containsKey(r.me.id)) return join.call(r);
            JsonObject no = payCheck(r.me, c, r.s("paypassword"));
            if (no != null) return no;
            JsonObject res = join.call(r);
            if (res.get("status").getAsInt() == 0 && g.members.containsKey(r.me.id)) payIn(g, r.me, c, "入群费", 10001, "{0}缴纳了入群费" + yuan(c) + "元，查看详情");
            return res;
        });
    }
}
