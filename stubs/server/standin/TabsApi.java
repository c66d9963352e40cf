/* Stand-in for the app's back end: searching people by sex and area (the apply tab's "find people"), and friends' remarks (kept by the server, which also returns them with the friend's info). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.*;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/** People search pages over the registered users (not me); remarks are kept per user and friend. */
final class TabsApi {
    static void register(StandInServer s) {
        s.auth.put("Personell/Personell/search", r -> {
            String sex = r.s("sex").trim(), area = r.s("area").trim();
            List<StandInServer.User> hit = new ArrayList<>();
            for (StandInServer.User u : s.users.values())
                if (u != r.me && (sex.isEmpty() || sex.equals(u.info.get("sex"))) && u.info.get("area").startsWith(area)) hit.add(u);
            JsonArray a = new JsonArray();
            for (StandInServer.User u : StandInServer.page(r, hit)) {
                JsonObject o = new JsonObject();
                o.addProperty("custid", "" + u.id);
                o.addProperty("nickname", u.name());
                o.addProperty("sex", Integer.parseInt(u.info.get("sex")));
                o.addProperty("area", u.info.get("area"));
                a.add(o);
            }
            return ok(a);
        });
        s.auth.put("Friend/Friend/getFriendMemo", r -> {
            long id = r.id("custid");
            if (!s.users.containsKey(id)) return fail(1, "用户不存在");
            JsonObject m = s.memos.get(r.me.id + ":" + id);
            if (m == null) {
                m = new JsonObject();
                m.addProperty("custid", "" + id);
                for (String f : StandInServer.MEMO_FIELDS) m.addProperty(f, "");
            }
            return ok(m);
        });
        s.auth.put("Friend/Friend/setFriendMemo", r -> {
            long id = r.id("custid");
            if (!r.me.friends.contains(id)) return fail(1, "对方不是你的好友");
            JsonObject m = new JsonObject();
            m.addProperty("custid", "" + id);
            for (String f : StandInServer.MEMO_FIELDS) m.addProperty(f, r.s(f));
            s.memos.put(r.me.id + ":" + id, m);
            return fail(0, "备注已保存");
        });
    }
}
