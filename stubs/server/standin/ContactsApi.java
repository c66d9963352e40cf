/* Stand-in for the app's back end: phone-book matching and invitations, and each user's friend labels (tags). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.param;

/** Phone book: numbers are matched exactly as sent; labels hold friends only. */
final class ContactsApi {
    static final class Tag { long id; String name; List<Long> custs; }

    static void register(StandInServer s) {
        Map<Long, Set<String>> invited = new HashMap<>(); // cust id -> mobiles they invited
        Map<Long, List<Tag>> tags = new HashMap<>();      // cust id -> labels, in creation order

        s.auth.put("Friend/Friend/checkByMobile", r -> {
            JsonArray a = new JsonArray();
            Set<String> mine = invited.getOrDefault(r.me.id, Set.of());
            for (String m : new LinkedHashSet<>(Arrays.asList(r.s("mobiles").split(",")))) {
                if (m.trim().isEmpty()) continue;
                StandInServer.User u = s.mobileUser(m);
                JsonObject o = param(u == null ? "" : "" + u.id, u == null ? "" : u.name());
                o.addProperty("mobile", m);
                o.addProperty("_isfriend", u != null && r.me.friends.contains(u.id) ? 1 : 0);
                o.addProperty("_invited", u == null && mine.contains(m) ? 1 : 0);
                a.add(o);
            }
            return ok(a);
        });
        s.auth.put("Cust/Cust/invitRegister", r -> {
            String m = r.s("username"), sign = StandInServer.md5(StandInServer.md5((m + "_" + r.s("time")).getBytes(UTF_8)).getBytes(UTF_8));
            if (m.trim().isEmpty() || !sign.equals(r.s("sign"))) return fail(1, "参数错误");
            if (s.mobileUser(m) != null) return fail(1, "该手机号已注册");
            invited.computeIfAbsent(r.me.id, k -> new HashSet<>()).add(m);
            return fail(0, "邀请已发送");
        });

        s.auth.put("Friend/Friend/getTags", r -> {
            JsonArray a = new JsonArray();
            for (Tag t : tags.getOrDefault(r.me.id, List.of())) {
                JsonObject o = new JsonObject();
                o.addProperty("tagid", t.id);
                o.addProperty("tagname", t.name);
                JsonArray c = new JsonArray();
                for (long id : t.custs) c.add(param(id, s.users.get(id).name()));
                o.add("custs", c);
                a.add(o);
            }
            return ok(a);
        });
        s.auth.put("Friend/Friend/createTag", r -> {
            Tag t = new Tag();
            JsonObject bad = fill(r, t);
            if (bad != null) return bad;
            t.id = s.newId();
            tags.computeIfAbsent(r.me.id, k -> new ArrayList<>()).add(t);
            return fail(0, "创建成功");
        });
        s.auth.put("Friend/Friend/updateTag", r -> {
            Tag t = mine(tags, r);
            if (t == null) return fail(1, "标签不存在");
            Tag n = new Tag();
            JsonObject bad = fill(r, n);
            if (bad != null) return bad;
            t.name = n.name;
            t.custs = n.custs;
            return fail(0, "保存成功");
        });
        s.auth.put("Friend/Friend/deleteTag", r -> {
            Tag t = mine(tags, r);
            if (t == null) return fail(1, "标签不存在");
            tags.get(r.me.id).remove(t);
            return fail(0, "删除成功");
        });
    }

    /** Name and members from the request; members must be the user's friends. */
    static JsonObject fill(StandInServer.Req r, Tag t) {
        t.name = r.s("tagname").trim();
        t.custs = r.ids("custids");
        if (t.name.isEmpty()) return fail(1, "请输入标签名字");
        if (t.custs.isEmpty()) return fail(1, "请选择标签成员");
        if (!r.me.friends.containsAll(t.custs)) return fail(1, "只能添加好友");
        return null;
    }

    static Tag mine(Map<Long, List<Tag>> tags, StandInServer.Req r) {
        long id = r.id("tagid");
        for (Tag t : tags.getOrDefault(r.me.id, List.of())) if (t.id == id) return t;
        return null;
    }
}
