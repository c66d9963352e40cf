/* Stand-in for the app's back end: each user's collections (chat messages and events), added, listed and deleted. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.*;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/** Collections answer in the fields of MyCollect; moduleid 103 is a chat message, 113 an event (targetid = its id). */
final class CollectApi {
    private static final Map<StandInServer, Map<Long, List<JsonObject>>> STORES = Collections.synchronizedMap(new WeakHashMap<>());

    /** Whether the user has collected the item (e.g. module 113 with an event id), for the event detail's _isfavorited. */
    static boolean collected(StandInServer s, long cust, int module, long target) {
        for (JsonObject c : STORES.get(s).getOrDefault(cust, List.of()))
            if (c.get("moduleid").getAsInt() == module && c.get("targetid").getAsLong() == target) return true;
        return false;
    }

    static void register(StandInServer s) {
        Map<Long, List<JsonObject>> all = new HashMap<>(); // cust id -> collections, newest first
        STORES.put(s, all);
        s.auth.put("Collect/Collect/addCollect", r -> {
            int module = Integer.parseInt(r.s("moduleid").trim());
            long target = r.s("targetid").trim().isEmpty() ? 0 : r.id("targetid");
            if (!s.users.containsKey(r.id("fcustid"))) return fail(1, "用户不存在");
            if (module == 103 && r.s("content").isEmpty() && r.s("imgurl").isEmpty()) return fail(1, "该消息不能收藏");
            if (module == 113 && target <= 0) return fail(1, "活动不存在");
            List<JsonObject> mine = all.computeIfAbsent(r.me.id, k -> new ArrayList<>());
            for (JsonObject c : mine)
                if (target != 0 && c.get("moduleid").getAsInt() == module && c.get("targetid").getAsLong() == target) return fail(1, "你已收藏过");
            JsonObject c = new JsonObject();
            c.addProperty("collectid", "" + s.newId());
            c.addProperty("moduleid", module);
            c.addProperty("targetid", target);
            for (String f : new String[]{"fcustid", "title", "author", "content", "url", "imgurl"}) c.addProperty(f, r.s(f));
            c.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            mine.add(0, c);
            return fail(0, "收藏成功");
        });
        s.auth.put("Collect/Collect/getCollectList", r -> {
            List<JsonObject> mine = all.getOrDefault(r.me.id, List.of());
            JsonArray a = new JsonArray();
            StandInServer.page(r, mine).forEach(a::add);
            return ok(a);
        });
        s.auth.put("Collect/Collect/deleteCollect", r -> {
            List<JsonObject> mine = all.getOrDefault(r.me.id, new ArrayList<>());
            return mine.removeIf(c -> c.get("collectid").getAsString().equals(r.s("collectid").trim())) ? fail(0, "删除成功") : fail(1, "收藏不存在");
        });
    }
}
