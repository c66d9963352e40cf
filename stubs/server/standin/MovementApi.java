/* Stand-in for the app's back end: events (activities) - publish, edit, list, detail, sign up, members, likes, replies, open/close. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.*;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.param;

/** Events answer in the fields GetMovementListInvokeItem / GetMovementDetailInvokeItem read; times are "yyyy-MM-dd HH:mm:ss". */
final class MovementApi {
    static class Event {
        long id, creator;
        String title, starttime, endtime, address, fee, description, createtime;
        StandInServer.Stored cover;
        int personnum, status = 1; // 1 sign-up open, 0 closed
        final Map<Long, Integer> members = new LinkedHashMap<>(); // cust id -> sign-in status (0 not yet)
        final Set<Long> praises = new LinkedHashSet<>();
        final List<Reply> replies = new ArrayList<>();
    }

    static class Reply { long id, cust, pcust; String content; }

    private final StandInServer s;
    private final Map<Long, Event> events = new LinkedHashMap<>();

    private MovementApi(StandInServer s) { this.s = s; }

    static void register(StandInServer s) {
        MovementApi m = new MovementApi(s);
        s.auth.put("Activity/Activity/addActivity", r -> m.save(r, null));
        s.auth.put("Activity/Activity/updateActivity", r -> {
            Event e = m.events.get(r.id("activityid"));
            if (e == null) return fail(1, "活动不存在");
            return e.creator == r.me.id ? m.save(r, e) : fail(1, "只有发布者可以编辑活动");
        });
        s.auth.put("Activity/Activity/getActivityList", r -> {
            String cust = r.s("custid").trim();
            return m.page(r, e -> cust.isEmpty() || cust.equals("" + e.creator));
        });
        s.auth.put("Activity/Activity/mySignup", r -> m.page(r, e -> e.members.containsKey(r.me.id)));
        s.auth.put("Activity/Activity/myIssuance", r -> m.page(r, e -> e.creator == r.me.id));
        s.auth.put("Activity/Activity/getActivityDetail", r -> {
            Event e = m.events.get(r.id("activityid"));
            return e == null ? fail(1, "活动不存在") : ok(m.detail(e, r.me));
        });
        s.auth.put("Activity/Activity/getMemberList", r -> {
            Event e = m.events.get(r.id("activityid"));
            if (e == null) return fail(1, "活动不存在");
            List<Long> ids = new ArrayList<>(e.members.keySet());
            JsonArray a = new JsonArray();
            for (long id : StandInServer.page(r, ids)) {
                StandInServer.User u = s.users.get(id);
                JsonObject o = param(id, u.name());
                o.addProperty("sex", Integer.parseInt(u.info.get("sex")));
                o.addProperty("status", e.members.get(id));
                a.add(o);
            }
            return ok(a);
        });
        s.auth.put("Activity/Activity/joinActivity", r -> {
            Event e = m.events.get(r.id("activityid"));
            if (e == null) return fail(1, "活动不存在");
            if (e.members.containsKey(r.me.id)) return fail(1, "你已报名");
            if (e.status != 1) return fail(1, "报名已关闭");
            if (e.members.size() >= e.personnum) return fail(1, "报名人数已满");
            e.members.put(r.me.id, 0);
            return fail(0, "报名成功");
        });
        s.auth.put("Activity/Activity/switchActivity", r -> {
            Event e = m.events.get(r.id("activityid"));
            if (e == null) return fail(1, "活动不存在");
            if (e.creator != r.me.id) return fail(1, "只有发布者可以操作");
            int status = Integer.parseInt(r.s("status").trim());
            if (status != 0 && status != 1) return fail(1, "参数错误");
            e.status = status;
            return ok();
        });
        s.auth.put("Activity/Activity/praise", r -> {
            Event e = m.events.get(r.id("activityid"));
            if (e == null) return fail(1, "活动不存在");
            if (r.s("op").trim().equals("1")) e.praises.add(r.me.id);
            else e.praises.remove(r.me.id);
            return ok();
        });
        s.auth.put("Activity/Activity/addReply", r -> {
            Event e = m.events.get(r.id("activityid"));
            if (e == null) return fail(1, "活动不存在");
            if (r.s("content").trim().isEmpty()) return fail(1, "评论内容不能为空");
            long pcust = r.s("pcustid").trim().isEmpty() ? 0 : r.id("pcustid");
            if (pcust != 0 && !s.users.containsKey(pcust)) return fail(1, "用户不存在");
            Reply reply = new Reply();
            reply.id = s.newId();
            reply.cust = r.me.id;
            reply.pcust = pcust;
            reply.content = r.s("content");
            e.replies.add(reply);
            return ok(m.replyJson(reply));
        });
        s.auth.put("Activity/Activity/deleteReply", r -> {
            long id = r.id("replyid");
            for (Event e : m.events.values())
                for (Reply reply : e.replies)
                    if (reply.id == id) {
                        if (reply.cust != r.me.id) return fail(1, "只能删除自己的评论");
                        e.replies.remove(reply);
                        return ok();
                    }
            return fail(1, "评论不存在");
        });
    }

    /** Publishes a new event (e == null) or edits the creator's event. */
    private JsonObject save(StandInServer.Req r, Event e) {
        if (r.s("title").trim().isEmpty()) return fail(1, "请填写活动标题");
        if (r.s("address").trim().isEmpty()) return fail(1, "请填写活动地点");
        int num = Integer.parseInt(r.s("personnum").trim());
        if (num <= 0) return fail(1, "人数限制须大于0");
        if (Double.parseDouble(r.s("fee").trim()) < 0) return fail(1, "费用不能为负");
        StandInServer.Stored f = null; // the cover: an uploaded file, or none
        if (!r.s("fileid").trim().isEmpty()) {
            f = s.files.get(Long.parseLong(r.s("fileid").trim()));
            if (f == null || !f.hash.equals(r.s("filehash").trim())) return fail(1, "活动封面不存在");
        }
        if (e == null) {
            e = new Event();
            e.id = s.newId();
            e.creator = r.me.id;
            e.createtime = now();
            events.put(e.id, e);
        }
        e.title = r.s("title");
        e.starttime = time(r.s("starttime"));
        e.endtime = time(r.s("endtime"));
        e.address = r.s("address");
        e.personnum = num;
        e.fee = r.s("fee").trim();
        e.description = r.s("description");
        e.cover = f;
        return fail(0, "发布成功");
    }

    /** The date picker's "yyyy-MM-dd-HH-mm" becomes "yyyy-MM-dd HH:mm:00"; other text is kept. */
    private static String time(String t) {
        return t.matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}") ? t.substring(0, 10) + " " + t.substring(11, 13) + ":" + t.substring(14) + ":00" : t;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Newest first. */
    private JsonObject page(StandInServer.Req r, java.util.function.Predicate<Event> which) {
        List<Event> list = new ArrayList<>();
        for (Event e : events.values()) if (which.test(e)) list.add(0, e);
        JsonArray a = new JsonArray();
        for (Event e : StandInServer.page(r, list)) a.add(summary(e));
        return ok(a);
    }

    private JsonObject summary(Event e) {
        JsonObject o = new JsonObject();
        o.addProperty("activityid", e.id);
        o.addProperty("title", e.title);
        o.addProperty("address", e.address);
        o.addProperty("custid", "" + e.creator);
        o.addProperty("nickname", s.users.get(e.creator).name());
        o.addProperty("starttime", e.starttime);
        o.addProperty("createtime", e.createtime);
        o.addProperty("fee", e.fee);
        o.addProperty("description", e.description);
        o.addProperty("personnum", e.personnum);
        if (e.cover != null) {
            JsonObject cover = new JsonObject();
            cover.addProperty("fileid", "" + e.cover.id);
            cover.addProperty("filehash", e.cover.hash);
            o.add("cover", cover);
        }
        return o;
    }

    private JsonObject detail(Event e, StandInServer.User me) {
        JsonObject o = summary(e);
        StandInServer.User creator = s.users.get(e.creator);
        o.addProperty("area", creator.info.getOrDefault("area", ""));
        o.addProperty("dans", "");
        o.addProperty("memberCount", e.members.size());
        o.addProperty("_isfavorited", CollectApi.collected(s, me.id, 113, e.id) ? 1 : 0);
        o.addProperty("_praise", e.praises.contains(me.id) ? 1 : 0);
        o.addProperty("_isjoin", e.members.containsKey(me.id) ? 1 : 0);
        o.addProperty("status", e.status);
        JsonArray praises = new JsonArray();
        for (long id : e.praises) praises.add(param(id, s.users.get(id).name()));
        o.add("praiselist", praises);
        JsonArray replies = new JsonArray();
        for (Reply reply : e.replies) replies.add(replyJson(reply));
        o.add("replylist", replies);
        return o;
    }

    private JsonObject replyJson(Reply reply) {
        JsonObject o = param(reply.cust, s.users.get(reply.cust).name());
        o.addProperty("replyid", "" + reply.id);
        o.addProperty("content", reply.content);
        o.addProperty("pcustid", reply.pcust);
        o.addProperty("pnickname", reply.pcust == 0 ? "" : s.users.get(reply.pcust).name());
        return o;
    }
}
