/* Stand-in for the app's back end: posts ("dynamics") with pictures, praises and replies, and each author's history of the replies and praises their posts got. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.*;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.param;

/**
 * Everyone sees every post (the school's feed). A reply or praise on someone's post goes into the
 * author's history (and the answered user's, for a reply to a reply) and is pushed as message type
 * 41; a new post is pushed to the author's friends as type 40. Runs under the server's lock.
 */
final class DynamicApi {
    static class Post { long id, cust; String content, time; JsonArray files; final Set<Long> praises = new LinkedHashSet<>(); final List<Rep> replies = new ArrayList<>(); }
    static class Rep { long id, cust, pcust; String content; }
    /** A history entry of owner: a reply (type 1, id = the reply's id) or a praise (type 2). */
    static class Rel { long id, owner, post, cust, pcust; int type; String content, time; }

    private final StandInServer s;
    private final List<Post> posts = new ArrayList<>(); // newest first
    private final List<Rel> rels = new ArrayList<>();   // newest first

    private DynamicApi(StandInServer s) { this.s = s; }

    static void register(StandInServer s) {
        DynamicApi d = new DynamicApi(s);
        s.auth.put("Dynamic/Dynamic/getDynamicList", r -> ok(d.page(r, d.posts)));
        s.auth.put("Dynamic/Dynamic/getDynamicDetail", r -> {
            Post p = d.post(r.id("dynamicid"));
            return p == null ? fail(1, "动态不存在") : ok(d.json(p, r.me));
        });
        s.auth.put("Dynamic/Dynamic/getDynamicByCust", r -> {
            StandInServer.User u = s.users.get(r.id("custid"));
            if (u == null) return fail(1, "用户不存在");
            List<Post> mine = new ArrayList<>();
            for (Post p : d.posts) if (p.cust == u.id) mine.add(p);
            JsonObject data = new JsonObject();
            if (u.bg != null) data.add("dynamicsetting", s.bgJson(u));
            data.add("list", d.page(r, mine));
            return ok(data);
        });
        s.auth.put("Dynamic/Dynamic/addDynamic", r -> d.add(r));
        s.auth.put("Dynamic/Dynamic/deleteDynamic", r -> {
            Post p = d.post(r.id("dynamicid"));
            if (p == null || p.cust != r.me.id) return fail(1, "动态不存在");
            d.posts.remove(p);
            d.rels.removeIf(x -> x.post == p.id);
            return fail(0, "删除成功");
        });
        s.auth.put("Dynamic/Dynamic/praise", r -> {
            Post p = d.post(r.id("dynamicid"));
            if (p == null) return fail(1, "动态不存在");
            if (r.s("op").trim().equals("1")) {
                if (!p.praises.add(r.me.id)) return fail(1, "你已赞过");
                d.note(p.cust, p, r.me.id, 0, 2, "", s.newId());
            } else {
                if (!p.praises.remove(r.me.id)) return fail(1, "你还没有赞过");
                d.rels.removeIf(x -> x.post == p.id && x.type == 2 && x.cust == r.me.id);
            }
            return ok();
        });
        s.auth.put("Dynamic/Dynamic/addReply", r -> {
            Post p = d.post(r.id("dynamicid"));
            if (p == null) return fail(1, "动态不存在");
            String content = r.s("content").trim();
            if (content.isEmpty()) return fail(1, "回复内容不能为空");
            long pcust = r.id("pcustid");
            if (pcust != 0 && !s.users.containsKey(pcust)) return fail(1, "用户不存在");
            Rep rep = new Rep();
            rep.id = s.newId();
            rep.cust = r.me.id;
            rep.pcust = pcust;
            rep.content = content;
            p.replies.add(rep);
            d.note(p.cust, p, r.me.id, pcust, 1, content, rep.id);
            if (pcust != 0 && pcust != p.cust) d.note(pcust, p, r.me.id, pcust, 1, content, rep.id);
            return ok(d.repJson(rep));
        });
        s.auth.put("Dynamic/Dynamic/deleteReply", r -> {
            long id = r.id("replyid");
            for (Post p : d.posts)
                for (Rep rep : p.replies)
                    if (rep.id == id) {
                        if (rep.cust != r.me.id && p.cust != r.me.id) return fail(1, "不能删除别人的回复");
                        p.replies.remove(rep);
                        d.rels.removeIf(x -> x.id == id);
                        return fail(0, "删除成功");
                    }
            return fail(1, "回复不存在");
        });
        s.auth.put("Dynamic/Dynamic/getRelationList", r -> {
            List<Rel> mine = new ArrayList<>();
            for (Rel x : d.rels) if (x.owner == r.me.id) mine.add(x);
            JsonArray a = new JsonArray();
            for (JsonElement e : d.page(r, mine)) a.add(e);
            return ok(a);
        });
        s.auth.put("Dynamic/Dynamic/delRelationList", r -> {
            String id = r.s("replyid").trim();
            boolean all = id.equals("0");
            boolean gone = d.rels.removeIf(x -> x.owner == r.me.id && (all || ("" + x.id).equals(id)));
            return gone || all ? fail(0, "删除成功") : fail(1, "消息不存在");
        });
    }

    private JsonObject add(StandInServer.Req r) {
        String content = r.s("content").trim();
        JsonArray files = new JsonArray();
        if (!r.s("files").trim().isEmpty()) {
            for (JsonElement e : JsonParser.parseString(r.s("files")).getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject();
                StandInServer.Stored st = s.files.get(Long.parseLong(f.get("fileid").getAsString()));
                if (st == null || !st.hash.equals(f.get("filehash").getAsString())) return fail(1, "图片不存在");
                files.add(f);
            }
        }
        if (content.isEmpty() && files.size() == 0) return fail(1, "内容不能为空");
        if (files.size() > 9) return fail(1, "最多9张图片");
        Post p = new Post();
        p.id = s.newId();
        p.cust = r.me.id;
        p.content = content;
        p.files = files;
        p.time = now();
        posts.add(0, p);
        for (long f : r.me.friends) s.system(r.me, f, 40, "", null);
        return fail(0, "发表成功");
    }

    /** A history entry for owner, unless owner did it. */
    private void note(long owner, Post p, long cust, long pcust, int type, String content, long id) {
        if (owner == cust) return;
        Rel x = new Rel();
        x.id = id;
        x.owner = owner;
        x.post = p.id;
        x.cust = cust;
        x.pcust = pcust;
        x.type = type;
        x.content = content;
        x.time = now();
        rels.add(0, x);
        s.system(s.users.get(cust), owner, 41, content, null);
    }

    private Post post(long id) {
        for (Post p : posts) if (p.id == id) return p;
        return null;
    }

    private JsonArray page(StandInServer.Req r, List<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : StandInServer.page(r, items)) {
            a.add(o instanceof Post ? json((Post) o, r.me) : relJson((Rel) o));
        }
        return a;
    }

    private JsonObject json(Post p, StandInServer.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("dynamicid", "" + p.id);
        o.addProperty("custid", "" + p.cust);
        o.addProperty("nickname", s.users.get(p.cust).name());
        o.addProperty("content", p.content);
        o.addProperty("createtime", p.time);
        o.addProperty("_praise", p.praises.contains(viewer.id) ? 1 : 0);
        JsonArray praises = new JsonArray();
        for (long c : p.praises) praises.add(param(c, s.users.get(c).name()));
        o.add("praiselist", praises);
        JsonArray replies = new JsonArray();
        for (Rep rep : p.replies) replies.add(repJson(rep));
        o.add("replylist", replies);
        o.add("files", p.files);
        return o;
    }

    private JsonObject repJson(Rep rep) {
        JsonObject o = param(rep.cust, s.users.get(rep.cust).name());
        o.addProperty("replyid", "" + rep.id);
        o.addProperty("content", rep.content);
        o.addProperty("pcustid", rep.pcust);
        o.addProperty("pnickname", rep.pcust == 0 ? "" : s.users.get(rep.pcust).name());
        return o;
    }

    private JsonObject relJson(Rel x) {
        Post p = post(x.post);
        JsonObject o = param(x.cust, s.users.get(x.cust).name());
        o.addProperty("replyid", "" + x.id);
        o.addProperty("dynamicid", "" + x.post);
        o.addProperty("pcustid", x.pcust);
        o.addProperty("content", x.content);
        o.addProperty("type", x.type);
        o.addProperty("createtime", x.time);
        o.addProperty("d_content", p.content);
        if (p.files.size() > 0) o.add("files", p.files.get(0));
        return o;
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }
}
