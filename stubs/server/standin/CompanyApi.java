/* Stand-in for the app's back end: enterprises, their department trees and employees (Organization/Organization/*). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.*;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Anyone signed in may read an enterprise; only its creator changes it. An employee is a registered
 * user (found by mobile) in one department, with a name and position of the enterprise's own.
 */
final class CompanyApi {
    static class Ent { long id, creator; String name; }
    static class Depart { long id, ent, pid; String name; }
    static class Staff { long ent, depart, cust; String nickname, position; }

    static void register(StandInServer s) {
        Map<Long, Ent> ents = new LinkedHashMap<>();
        Map<Long, Depart> departs = new LinkedHashMap<>();
        List<Staff> staff = new ArrayList<>();

        s.auth.put("Organization/Organization/getEntList", r -> {
            boolean all = r.s("type").trim().equals("2") && !r.s("myexist").trim().equals("1");
            JsonArray a = new JsonArray();
            for (Ent e : ents.values()) {
                boolean mine = e.creator == r.me.id || staff.stream().anyMatch(x -> x.ent == e.id && x.cust == r.me.id);
                if (!all && !mine) continue;
                JsonObject o = new JsonObject();
                o.addProperty("entid", e.id);
                o.addProperty("entname", e.name);
                o.addProperty("_isadmin", e.creator == r.me.id ? 1 : 0);
                a.add(o);
            }
            return ok(a);
        });
        s.auth.put("Organization/Organization/createEnt", r -> {
            if (r.s("entname").trim().isEmpty()) return fail(1, "企业名称不能为空");
            Ent e = new Ent();
            e.id = s.newId();
            e.creator = r.me.id;
            e.name = r.s("entname").trim();
            ents.put(e.id, e);
            return ok();
        });
        s.auth.put("Organization/Organization/updateEnt", r -> {
            Ent e = ents.get(r.id("entid"));
            if (e == null) return fail(1, "企业不存在");
            if (e.creator != r.me.id) return fail(1, "只有企业创建者可以操作");
            if (r.s("entname").trim().isEmpty()) return fail(1, "企业名称不能为空");
            e.name = r.s("entname").trim();
            return ok();
        });
        s.auth.put("Organization/Organization/deleteEnt", r -> {
            Ent e = ents.get(r.id("entid"));
            if (e == null) return fail(1, "企业不存在");
            if (e.creator != r.me.id) return fail(1, "只有企业创建者可以操作");
            ents.remove(e.id);
            departs.values().removeIf(d -> d.ent == e.id);
            staff.removeIf(x -> x.ent == e.id);
            return ok();
        });

        s.auth.put("Organization/Organization/getDepartByPid", r -> {
            Ent e = ents.get(r.id("entid"));
            long pid = r.id("pid");
            if (e == null) return fail(1, "企业不存在");
            if (pid != 0 && !inEnt(departs.get(pid), e)) return fail(1, "部门不存在");
            JsonArray a = new JsonArray();
            for (Depart d : departs.values()) {
                if (d.ent != e.id || d.pid != pid) continue;
                JsonObject o = new JsonObject();
                o.addProperty("pid", d.pid);
                o.addProperty("isleaf", departs.values().stream().anyMatch(c -> c.pid == d.id) ? 0 : 1);
                o.addProperty("custnum", staff.stream().filter(x -> x.depart == d.id).count());
                o.addProperty("departid", d.id);
                o.addProperty("entid", e.id);
                o.addProperty("departname", d.name);
                o.addProperty("pdepartname", pid == 0 ? e.name : departs.get(pid).name);
                a.add(o);
            }
            return ok(a);
        });
        s.auth.put("Organization/Organization/createDepart", r -> {
            Ent e = ents.get(r.id("entid"));
            long pid = r.id("pid");
            JsonObject no = manager(r, e);
            if (no != null) return no;
            if (pid != 0 && !inEnt(departs.get(pid), e)) return fail(1, "上级部门不存在");
            if (r.s("departname").trim().isEmpty()) return fail(1, "部门名称不能为空");
            Depart d = new Depart();
            d.id = s.newId();
            d.ent = e.id;
            d.pid = pid;
            d.name = r.s("departname").trim();
            departs.put(d.id, d);
            return ok();
        });
        s.auth.put("Organization/Organization/updateDepart", r -> {
            Ent e = ents.get(r.id("entid"));
            Depart d = departs.get(r.id("departid"));
            long pid = r.id("pid");
            JsonObject no = manager(r, e);
            if (no != null) return no;
            if (!inEnt(d, e)) return fail(1, "部门不存在");
            if (pid == d.id || pid != 0 && !inEnt(departs.get(pid), e)) return fail(1, "上级部门不存在");
            if (r.s("departname").trim().isEmpty()) return fail(1, "部门名称不能为空");
            d.pid = pid;
            d.name = r.s("departname").trim();
            return ok();
        });
        s.auth.put("Organization/Organization/deleteDepart", r -> {
            Ent e = ents.get(r.id("entid"));
            Depart d = departs.get(r.id("departid"));
            JsonObject no = manager(r, e);
            if (no != null) return no;
            if (!inEnt(d, e)) return fail(1, "部门不存在");
            // the department and everything under it
            Set<Long> gone = new HashSet<>(List.of(d.id));
            for (int n = 0; n != gone.size(); ) {
                n = gone.size();
                for (Depart c : departs.values()) if (gone.contains(c.pid)) gone.add(c.id);
            }
            departs.keySet().removeAll(gone);
            staff.removeIf(x -> gone.contains(x.depart));
            return ok();
        });

        s.auth.put("Organization/Organization/getEntCustByDepart", r -> {
            Ent e = ents.get(r.id("entid"));
            Depart d = departs.get(r.id("departid"));
            if (e == null) return fail(1, "企业不存在");
            if (!inEnt(d, e)) return fail(1, "部门不存在");
            JsonArray a = new JsonArray();
            for (Staff x : staff) {
                if (x.depart != d.id) continue;
                JsonObject o = new JsonObject();
                o.addProperty("custid", "" + x.cust);
                o.addProperty("nickname", x.nickname);
                o.addProperty("position", x.position);
                o.addProperty("mobile", s.users.get(x.cust).mobile);
                a.add(o);
            }
            return ok(a);
        });
        s.auth.put("Organization/Organization/addEntCust", r -> {
            Ent e = ents.get(r.id("entid"));
            Depart d = departs.get(r.id("departid"));
            JsonObject no = manager(r, e);
            if (no != null) return no;
            if (!inEnt(d, e)) return fail(1, "部门不存在");
            if (r.s("nickname").trim().isEmpty()) return fail(1, "姓名不能为空");
            StandInServer.User u = s.mobileUser(r.s("mobile").trim());
            if (u == null) return fail(1, "该手机号未注册");
            if (staff.stream().anyMatch(x -> x.depart == d.id && x.cust == u.id)) return fail(1, "该员工已在部门中");
            Staff x = new Staff();
            x.ent = e.id;
            x.depart = d.id;
            x.cust = u.id;
            x.nickname = r.s("nickname").trim();
            x.position = r.s("position").trim();
            staff.add(x);
            return ok();
        });
        s.auth.put("Organization/Organization/updateEntCust", r -> {
            Ent e = ents.get(r.id("entid"));
            long depart = r.id("departid"), cust = r.id("custid");
            JsonObject no = manager(r, e);
            if (no != null) return no;
            Staff x = staff.stream().filter(y -> y.ent == e.id && y.depart == depart && y.cust == cust).findFirst().orElse(null);
            if (x == null) return fail(1, "员工不存在");
            if (r.s("nickname").trim().isEmpty()) return fail(1, "姓名不能为空");
            x.nickname = r.s("nickname").trim();
            x.position = r.s("position").trim();
            return ok();
        });
        s.auth.put("Organization/Organization/deleteEntCust", r -> {
            Ent e = ents.get(r.id("entid"));
            long depart = r.id("departid");
            List<Long> out = r.ids("custids");
            JsonObject no = manager(r, e);
            if (no != null) return no;
            for (long c : out)
                if (staff.stream().noneMatch(y -> y.ent == e.id && y.depart == depart && y.cust == c)) return fail(1, "员工不存在");
            if (out.isEmpty()) return fail(1, "员工不存在");
            staff.removeIf(y -> y.ent == e.id && y.depart == depart && out.contains(y.cust));
            return ok();
        });
    }

    static boolean inEnt(Depart d, Ent e) { return d != null && d.ent == e.id; }

    /** null when the enterprise exists and the caller created it; otherwise the failure to answer */
    static JsonObject manager(StandInServer.Req r, Ent e) {
        if (e == null) return fail(1, "企业不存在");
        return e.creator == r.me.id ? null : fail(1, "只有企业创建者可以操作");
    }
}
