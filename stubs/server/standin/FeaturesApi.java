/* Stand-in for the back end's feature endpoints: people nearby, shake, attendance, OA apps and banners, public numbers and custom stickers. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Positions are the coordinates the app sends (GCJ-02 degrees). The OA app catalog, the banners and the public
 * numbers are the back end's own configuration (the app has no way to make them), read from features.json; follows, settings, shakes,
 * check-ins and stickers are each user's data. Runs under the server's lock.
 */
final class FeaturesApi {
    static final double NEARBY_KM = 50;
    static final long SHAKE_WINDOW = 60 * 1000L;
    /** The back end's configuration: the OA app catalog, the banners and the public numbers (features.json beside this file). */
    static final JsonObject DATA;
    static {
        try (java.io.Reader in = new java.io.InputStreamReader(FeaturesApi.class.getResourceAsStream("features.json"), UTF_8)) {
            DATA = JsonParser.parseReader(in).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static class Place { double lat, lng; long time; }
    static class Rule { String start, end; double lat, lng; }
    static class Record { long cust; int type; long time; double lat, lng; }
    static class App { long id; String title; int type; final List<App> apps = new ArrayList<>(); }
    static class PublicNo { long id, cust; String name, desc, body; final Map<String, Long> menu = new LinkedHashMap<>(); }
    static class Follow { int push = 1; }

    private final StandInServer s;
    private final Map<Long, Place> located = new HashMap<>(), shakes = new HashMap<>();
    private final Map<Integer, Rule> rules = new HashMap<>();
    private final Map<Integer, List<Record>> records = new HashMap<>();
    private final List<App> appGroups = new ArrayList<>();
    private final List<Long> banners = new ArrayList<>();
    private final Map<Long, String> pages = new HashMap<>();
    private final List<PublicNo> publicNos = new ArrayList<>();
    private final Map<Long, Map<Long, Follow>> follows = new HashMap<>(); // cust id -> publicnoid -> follow
    private final Map<Long, List<JsonObject>> faces = new HashMap<>(); // cust id -> stickers, oldest first

    private FeaturesApi(StandInServer s) { this.s = s; }

    static void register(StandInServer s) {
        FeaturesApi f = new FeaturesApi(s);
        f.nearby();
        f.shake();
        f.attendance();
        f.oa();
        f.publicNo();
        f.stickers();
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distance(double km) {
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km);
    }

    /** The request's longitude and latitude, or null when either is missing or not a valid coordinate. */
    static Place place(StandInServer.Req r) {
        try {
            Place p = new Place();
            p.lat = Double.parseDouble(r.s("latitude").trim());
            p.lng = Double.parseDouble(r.s("longitude").trim());
            p.time = System.currentTimeMillis();
            return Math.abs(p.lat) <= 90 && Math.abs(p.lng) <= 180 && (p.lat != 0 || p.lng != 0) ? p : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------- people nearby and shake ----------

    private void nearby() {
        s.auth.put("Nearby/Nearby/search", r -> {
            Place me = place(r);
            if (me == null) return fail(1, "无法获取你的位置");
            located.put(r.me.id, me);
            String sex = r.s("sex").trim();
            List<Object[]> near = new ArrayList<>();
            for (Map.Entry<Long, Place> e : located.entrySet()) {
                StandInServer.User u = s.users.get(e.getKey());
                double d = km(me.lat, me.lng, e.getValue().lat, e.getValue().lng);
                if (u == r.me || d > NEARBY_KM || (!sex.isEmpty() && !sex.equals(u.info.get("sex")))) continue;
                near.add(new Object[]{d, u});
            }
            near.sort(Comparator.comparingDouble(o -> (Double) o[0]));
            JsonArray a = new JsonArray();
            for (Object[] n : near) {
                StandInServer.User u = (StandInServer.User) n[1];
                JsonObject o = new JsonObject();
                o.addProperty("custid", "" + u.id);
                o.addProperty("nickname", u.name());
                o.addProperty("signature", u.info.get("signature"));
                o.addProperty("sex", Integer.parseInt(u.info.get("sex")));
                o.addProperty("geodistance", distance((Double) n[0]));
                a.add(o);
            }
            return ok(a);
        });
        s.auth.put("Nearby/Nearby/clearLocation", r -> {
            located.remove(r.me.id);
            return fail(0, "已清除位置信息");
        });
    }

    /** A shake meets the other user whose last shake is the most recent one within the window. */
    private void shake() {
        s.auth.put("Shake/Shake/shake", r -> {
            Place me = place(r);
            if (me == null) return fail(1, "无法获取你的位置");
            long other = 0;
            for (Map.Entry<Long, Place> e : shakes.entrySet())
                if (e.getKey() != r.me.id && me.time - e.getValue().time <= SHAKE_WINDOW
                        && (other == 0 || e.getValue().time >= shakes.get(other).time)) other = e.getKey();
            shakes.put(r.me.id, me);
            if (other == 0) return fail(1, "没有找到同一时刻摇一摇的人");
            StandInServer.User u = s.users.get(other);
            Place p = shakes.get(other);
            JsonObject d = new JsonObject();
            d.addProperty("custid", "" + u.id);
            d.addProperty("nickname", u.name());
            d.addProperty("sex", Integer.parseInt(u.info.get("sex")));
            d.addProperty("distance", distance(km(me.lat, me.lng, p.lat, p.lng)));
            return ok(d);
        });
    }

    // ---------- attendance (per company, entid) ----------

    static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis)); }

    private void attendance() {
        // the map picture of a place (Baidu's static-map service, property baidu.staticmap.url points the app here)
        s.open.put("staticimage/v2", r -> {
            // Only the center parameter reaches the image drawn here, so any width, height, zoom
            // or markers the app sends have no effect; Baidu's static-map service sizes and frames
            // its picture by those parameters.
            StandInServer.reply(r.ex, 200, "image/png", StandInServer.png(r.s("center")));
            return null;
        });
        s.auth.put("Oa/Attendance/setTimeTable", r -> {
            int ent = Integer.parseInt(r.s("entid").trim());
            if (ent <= 0) return fail(1, "请先选择公司");
            String start = r.s("starttime").trim(), end = r.s("endtime").trim();
            if (!start.matches("\\d{1,2}:\\d{1,2}") || !end.matches("\\d{1,2}:\\d{1,2}")) return fail(1, "请设置上下班时间");
            Place p = place(r);
            if (p == null) return fail(1, "请选择考勤地点");
            Rule rule = new Rule();
            rule.start = start;
            rule.end = end;
            rule.lat = p.lat;
            rule.lng = p.lng;
            rules.put(ent, rule);
            return fail(0, "考勤设置成功");
        });
        s.auth.put("Oa/Attendance/getTimeTable", r -> {
            Rule rule = rules.get(Integer.parseInt(r.s("entid").trim()));
            if (rule == null) return fail(1, "尚未设置考勤");
            JsonObject d = new JsonObject();
            d.addProperty("starttime", rule.start);
            d.addProperty("endtime", rule.end);
            d.addProperty("latitude", "" + rule.lat);
            d.addProperty("longitude", "" + rule.lng);
            // no address is sent with the rule: it is named from the coordinates, as the GeoCoder stand-in names a point
            d.addProperty("address", String.format(Locale.US, "%.6f, %.6f", rule.lat, rule.lng));
            return ok(d);
        });
        s.auth.put("Oa/Attendance/addAttendance", r -> {
            int ent = Integer.parseInt(r.s("entid").trim()), type = Integer.parseInt(r.s("type").trim());
            if (ent <= 0) return fail(1, "请先选择公司");
            if (type != 1 && type != 2) return fail(1, "参数错误");
            Place p = place(r);
            if (p == null) return fail(1, "无法获取你的位置");
            Rule rule = rules.get(ent);
            if (rule != null && km(rule.lat, rule.lng, p.lat, p.lng) > 1) return fail(1, "不在考勤范围内");
            Record rec = new Record();
            rec.cust = r.me.id;
            rec.type = type;
            rec.time = p.time;
            rec.lat = p.lat;
            rec.lng = p.lng;
            records.computeIfAbsent(ent, k -> new ArrayList<>()).add(0, rec);
            return fail(0, (type == 1 ? "签到成功 " : "签退成功 ") + time(rec.time));
        });
        s.auth.put("Oa/Attendance/attendanceList", r -> {
            int type = Integer.parseInt(r.s("type").trim());
            JsonArray a = new JsonArray();
            for (Record rec : records.getOrDefault(Integer.parseInt(r.s("entid").trim()), List.of())) {
                if (rec.cust != r.me.id || rec.type != type) continue;
                JsonObject o = new JsonObject();
                o.addProperty("type", rec.type);
                o.addProperty("time", time(rec.time));
                a.add(o);
            }
            return ok(a);
        });
    }

    // ---------- OA apps and banners ----------

    /** An image the server makes (the avatar endpoint draws one for any id that is not a user). */
    String image(String name) { return s.baseUrl() + "Communal/Communal/avatar?id=" + name + "&type=3"; }

    /** A page the server shows for a web app, banner or menu entry. */
    long page(String title) {
        long id = s.newId();
        pages.put(id, title);
        return id;
    }

    String pageUrl(long id) { return s.baseUrl() + "Oa/Application/page?id=" + id; }

    private void oa() {
        for (com.google.gson.JsonElement e : DATA.getAsJsonArray("oa")) {
            JsonObject g = e.getAsJsonObject();
            App group = new App();
            group.id = s.newId();
            group.title = g.get("group").getAsString();
            for (com.google.gson.JsonElement t : g.getAsJsonArray("apps")) {
                App a = new App();
                a.title = t.getAsString();
                a.type = g.get("type").getAsInt(); // 2: shake attendance, 1: a web page
                a.id = a.type == 1 ? page(a.title) : s.newId();
                group.apps.add(a);
            }
            appGroups.add(group);
        }
        for (com.google.gson.JsonElement t : DATA.getAsJsonArray("banners")) banners.add(page(t.getAsString()));
        s.auth.put("Oa/Application/myApplications", r -> {
            // the same catalog with or without a selected company (entid 0): the app itself asks for a company on a tap
            JsonArray a = new JsonArray();
            for (App g : appGroups) {
                JsonObject o = new JsonObject();
                o.addProperty("groupid", g.id);
                o.addProperty("groupname", g.title);
                JsonArray apps = new JsonArray();
                for (App app : g.apps) {
                    JsonObject x = new JsonObject();
                    x.addProperty("title", app.title);
                    x.addProperty("type", app.type);
                    x.addProperty("logo", image("app" + app.id));
                    x.addProperty("url", app.type == 1 ? pageUrl(app.id) : "");
                    apps.add(x);
                }
                o.add("app", apps);
                a.add(o);
            }
            return ok(a);
        });
        s.auth.put("Cust/Init/adv", r -> {
            JsonArray a = new JsonArray();
            for (long id : banners) {
                JsonObject b = new JsonObject();
                b.addProperty("img", image("adv" + id));
                b.addProperty("url", pageUrl(id));
                a.add(b);
            }
            return ok(a);
        });
        s.open.put("Oa/Application/page", r -> {
            String title = pages.get(r.id("id"));
            if (title == null) StandInServer.reply(r.ex, 404, "text/plain", "no such page".getBytes(UTF_8));
            else StandInServer.reply(r.ex, 200, "text/html; charset=utf-8",
                    ("<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3></body></html>").getBytes(UTF_8));
            return null;
        });
    }

    // ---------- public numbers ----------

    PublicNo publicNo(String name, String desc, String body, String... menus) {
        PublicNo p = new PublicNo();
        p.id = s.newId();
        p.cust = s.newId();
        p.name = name;
        p.desc = desc;
        p.body = body;
        for (String m : menus) p.menu.put(m, page(name + " " + m));
        publicNos.add(p);
        return p;
    }

    JsonObject publicNoJson(PublicNo p, StandInServer.User viewer) {
        Follow f = follows.getOrDefault(viewer.id, Map.of()).get(p.id);
        JsonObject o = new JsonObject();
        o.addProperty("publicnoid", "" + p.id);
        o.addProperty("custid", "" + p.cust);
        o.addProperty("nickname", p.name);
        o.addProperty("fundesc", p.desc);
        o.addProperty("accmbody", p.body);
        o.addProperty("isfollow", f == null ? 0 : 1);
        JsonObject setting = new JsonObject();
        setting.addProperty("push", f == null ? 0 : f.push);
        o.add("msgsetting", setting);
        return o;
    }

    PublicNo byId(StandInServer.Req r, String key, boolean cust) {
        String v = r.s(key).trim();
        for (PublicNo p : publicNos) if (v.equals("" + (cust ? p.cust : p.id))) return p;
        return null;
    }

    JsonObject page(StandInServer.Req r, List<PublicNo> list) {
        JsonArray a = new JsonArray();
        for (PublicNo p : StandInServer.page(r, list)) a.add(publicNoJson(p, r.me));
        return ok(a);
    }

    private void publicNo() {
        for (com.google.gson.JsonElement e : DATA.getAsJsonArray("publicNumbers")) {
            JsonObject p = e.getAsJsonObject();
            List<String> menus = new ArrayList<>();
            for (com.google.gson.JsonElement m : p.getAsJsonArray("menus")) menus.add(m.getAsString());
            publicNo(p.get("name").getAsString(), p.get("desc").getAsString(), p.get("body").getAsString(), menus.toArray(new String[0]));
        }
        s.auth.put("PublicNo/PublicNo/publicNoList", r -> {
            List<PublicNo> mine = new ArrayList<>();
            Set<Long> ids = follows.getOrDefault(r.me.id, Map.of()).keySet();
            for (PublicNo p : publicNos) if (ids.contains(p.id)) mine.add(p);
            return page(r, mine);
        });
        s.auth.put("PublicNo/PublicNo/search", r -> {
            String k = r.s("searchKey").trim();
            List<PublicNo> hit = new ArrayList<>();
            for (PublicNo p : publicNos) if (!k.isEmpty() && (p.name.contains(k) || k.equals("" + p.id))) hit.add(p);
            return page(r, hit);
        });
        s.auth.put("PublicNo/PublicNo/publicNoDetail", r -> {
            PublicNo p = byId(r, "publicnoid", false);
            return p == null ? fail(1, "公众号不存在") : ok(publicNoJson(p, r.me));
        });
        s.auth.put("PublicNo/PublicNo/publicNoDetailByCust", r -> {
            PublicNo p = byId(r, "custid", true);
            return p == null ? fail(1, "公众号不存在") : ok(publicNoJson(p, r.me));
        });
        s.auth.put("PublicNo/PublicNo/followPublicNo", r -> {
            PublicNo p = byId(r, "publicnoid", false);
            if (p == null) return fail(1, "公众号不存在");
            Map<Long, Follow> mine = follows.computeIfAbsent(r.me.id, k -> new LinkedHashMap<>());
            if (mine.containsKey(p.id)) return fail(1, "你已关注该公众号");
            mine.put(p.id, new Follow());
            return fail(0, "关注成功");
        });
        s.auth.put("PublicNo/PublicNo/cancelFollowFublicNo", r -> {
            PublicNo p = byId(r, "publicnoid", false);
            if (p == null) return fail(1, "公众号不存在");
            return follows.getOrDefault(r.me.id, new HashMap<>()).remove(p.id) == null ? fail(1, "你未关注该公众号") : fail(0, "已取消关注");
        });
        s.auth.put("PublicNo/PublicNo/msgSetting", r -> {
            PublicNo p = byId(r, "publicnoid", false);
            Follow f = p == null ? null : follows.getOrDefault(r.me.id, Map.of()).get(p.id);
            if (f == null) return fail(1, "请先关注该公众号");
            String push = r.s("push").trim();
            if (!push.equals("0") && !push.equals("1")) return fail(1, "参数错误");
            f.push = Integer.parseInt(push);
            return ok();
        });
        // the public number's back office (not the app) sends a news article: followers with push on get it through the relay
        s.open.put("PublicNo/Admin/sendNews", r -> {
            PublicNo p = byId(r, "publicnoid", false);
            if (p == null) return fail(1, "公众号不存在");
            String title = r.s("title").trim();
            long article = page(title);
            JsonObject item = new JsonObject(), content = new JsonObject();
            item.addProperty("newsid", article);
            item.addProperty("publicnoid", p.id);
            item.addProperty("title", title);
            item.addProperty("thumtitle", title);
            item.addProperty("createtime", time(System.currentTimeMillis()));
            item.addProperty("url", pageUrl(article) + "&"); // the app appends _token=..&_custid=..
            JsonArray items = new JsonArray();
            items.add(item);
            content.add("itemscontent", items);
            int sent = 0;
            for (Map.Entry<Long, Map<Long, Follow>> e : follows.entrySet()) {
                Follow f = e.getValue().get(p.id);
                if (f == null || f.push == 0) continue;
                s.relay.deliver(e.getKey(), s.msg(p.cust, p.name, e.getKey(), 1, p.cust, 56, content.toString(), null));
                sent++;
            }
            JsonObject d = new JsonObject();
            d.addProperty("sent", sent);
            return ok(d);
        });
        s.auth.put("PublicNo/PublicNo/publicNoMenu", r -> {
            PublicNo p = byId(r, "custid", true);
            if (p == null) return fail(1, "公众号不存在");
            JsonArray menu = new JsonArray();
            for (Map.Entry<String, Long> m : p.menu.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("text", m.getKey());
                o.addProperty("url", pageUrl(m.getValue()));
                menu.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("menu", menu);
            return ok(d);
        });
    }

    // ---------- custom stickers ----------

    private void stickers() {
        s.auth.put("Chat/Chat/myFaceList", r -> {
            JsonArray a = new JsonArray();
            faces.getOrDefault(r.me.id, List.of()).forEach(a::add);
            JsonObject d = new JsonObject();
            d.add("data", a);
            return ok(d);
        });
        s.auth.put("Chat/Chat/faceAdd", r -> {
            JsonObject img;
            try {
                img = JsonParser.parseString(r.s("img")).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail(1, "参数错误");
            }
            String id = img.has("fileid") ? img.get("fileid").getAsString() : "", hash = img.has("filehash") ? img.get("filehash").getAsString() : "";
            StandInServer.Stored file;
            try {
                file = s.files.get(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                file = null;
            }
            if (file == null || !file.hash.equals(hash)) return fail(1, "表情文件不存在");
            List<JsonObject> mine = faces.computeIfAbsent(r.me.id, k -> new ArrayList<>());
            for (JsonObject f : mine) if (f.getAsJsonObject("img").get("filehash").getAsString().equals(hash)) return fail(1, "该表情已添加");
            JsonObject face = new JsonObject(), clean = new JsonObject();
            clean.addProperty("fileid", "" + file.id);
            clean.addProperty("filehash", file.hash);
            face.addProperty("favoriteid", "" + s.newId());
            face.add("img", clean);
            mine.add(face);
            JsonObject d = new JsonObject();
            d.addProperty("favoriteid", face.get("favoriteid").getAsString());
            return ok(d);
        });
        s.auth.put("Chat/Chat/faceDelete", r -> {
            Set<String> ids = new HashSet<>();
            for (String x : r.s("favoriteids").split(",")) if (!x.trim().isEmpty()) ids.add(x.trim());
            return faces.getOrDefault(r.me.id, new ArrayList<>()).removeIf(f -> ids.contains(f.get("favoriteid").getAsString()))
                    ? fail(0, "删除成功") : fail(1, "表情不存在");
        });
    }
}
