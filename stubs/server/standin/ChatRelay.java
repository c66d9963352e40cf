/* Stand-in for the app's back end: its chat relay, a TCP socket on loopback that routes messages between signed-in users. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Line protocol: one JSON object per line, UTF-8, both ways.
 * <pre>
 * -> {"cmd":"login","custid":100001,"token":"..."}   <- {"cmd":"login","status":0}  (401 + msg and closed on a bad token)
 * -> {"cmd":"ping"}                                  <- {"cmd":"pong"}
 * -> {"cmd":"offline"}                               <- {"cmd":"offline","msgs":[msg...]}  every message kept for me
 *    (kept until acknowledged over HTTP Chat/Chat/setUnreadMsgListACK?msgids=id,id)
 * -> {"cmd":"send","msg":{msg_no, session_type 1|2, session_id (peer cust id | chat id), to_cust_id,
 *                         msg_content_type, msg_type, content, content_json}}
 *    <- {"cmd":"sent","msg_no","msg_id","send_time","status":0,"code":200}
 *    <- {"cmd":"sent","msg_no","status":1,"code":403|404,"msg"}  403 not a friend, 404 not a member of the group
 * <- {"cmd":"msg","msg":{...}}  pushed to a receiver that is online; an offline receiver keeps it.
 * A message: msg_id, msg_no, from_cust_id, from_cust_name, to_cust_id, session_type, session_id, msg_content_type,
 * msg_type, content, content_json (a JSON string), send_time (seconds). The receiver's copy carries its own view of
 * the session: a single chat's session_id is the other party (the sender). Server notices use session 0/0.
 * A new HTTP login of the same user sends the old connection a msg with msg_type "7" and closes it.
 * Commands other than login and ping before a login get {"cmd":..,"status":401,"msg"}.
 * </pre>
 */
class ChatRelay {
    private final StandInServer s;
    private final ServerSocket server;
    private final Map<Long, Conn> online = new HashMap<>(); // guarded by s

    ChatRelay(StandInServer s) throws IOException {
        this.s = s;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon("stand-in relay", () -> {
            while (!server.isClosed()) {
                try { Conn c = new Conn(server.accept()); daemon("stand-in relay conn", c::run); } catch (IOException e) { /* closed */ }
            }
        });
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    int port() { return server.getLocalPort(); }

    void stop() {
        try { server.close(); } catch (IOException e) { /* already closed */ }
        synchronized (s) {
            for (Conn c : online.values()) c.close();
            online.clear();
        }
    }

    /** Called with s locked: pushes to an online receiver, else keeps the message until it is acknowledged. */
    void deliver(long to, JsonObject m) {
        Conn c = online.get(to);
        JsonObject o = new JsonObject();
        o.addProperty("cmd", "msg");
        o.add("msg", m);
        if (c == null || !c.send(o)) s.pending.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(m.get("msg_id").getAsLong(), m);
    }

    /** Called with s locked, after a new token was issued. */
    void signedInElsewhere(StandInServer.User u) {
        Conn c = online.remove(u.id);
        if (c == null) return;
        JsonObject m = s.msg(0, "", u.id, 0, 0, 0, "你的账号已在其他设备登录", null);
        m.addProperty("msg_type", "7");
        JsonObject o = new JsonObject();
        o.addProperty("cmd", "msg");
        o.add("msg", m);
        c.send(o);
        c.close();
    }

    private JsonObject handle(Conn c, JsonObject in) {
        String cmd = in.has("cmd") ? in.get("cmd").getAsString() : "";
        JsonObject out = new JsonObject();
        out.addProperty("cmd", cmd);
        if (cmd.equals("ping")) { out.addProperty("cmd", "pong"); return out; }
        if (cmd.equals("login")) {
            StandInServer.User u = s.users.get(in.get("custid").getAsLong());
            if (u == null || u.token.isEmpty() || !u.token.equals(in.get("token").getAsString())) {
                c.closeAfterReply = true;
                return status(out, 401, "登录已过期，请重新登录");
            }
            Conn old = online.put(u.id, c);
            if (old != null && old != c) old.close();
            c.user = u;
            return status(out, 0, "");
        }
        if (c.user == null || online.get(c.user.id) != c) return status(out, 401, "未登录");
        if (cmd.equals("offline")) {
            JsonArray a = new JsonArray();
            for (JsonObject m : s.pending.getOrDefault(c.user.id, Map.of()).values()) a.add(m);
            out.add("msgs", a);
            return out;
        }
        if (cmd.equals("send")) return send(c.user, in.getAsJsonObject("msg"), out);
        return status(out, 1, "unknown cmd");
    }

    private JsonObject send(StandInServer.User me, JsonObject m, JsonObject out) {
        String no = str(m, "msg_no");
        out.addProperty("cmd", "sent");
        out.addProperty("msg_no", no);
        int type = m.get("session_type").getAsInt();
        long sid = m.get("session_id").getAsLong();
        List<Long> to = new ArrayList<>();
        if (type == 2) {
            StandInServer.Group g = s.groups.get(sid);
            if (g == null || !g.members.containsKey(me.id)) return refuse(out, 404, "你不在该群聊中");
            to.addAll(g.members.keySet());
            to.remove(me.id);
        } else {
            if (!me.friends.contains(sid)) return refuse(out, 403, "对方不是你的好友");
            to.add(sid);
            m.addProperty("to_cust_id", sid);
        }
        long id = s.newId(), time = System.currentTimeMillis() / 1000;
        m.addProperty("msg_id", id);
        m.addProperty("from_cust_id", me.id);
        m.addProperty("from_cust_name", me.name());
        m.addProperty("send_time", time);
        for (String k : new String[]{"msg_type", "content", "content_json"}) if (!m.has(k)) m.addProperty(k, k.equals("msg_type") ? "1" : "");
        if (!m.has("to_cust_id")) m.addProperty("to_cust_id", 0);
        if (!m.has("msg_content_type")) m.addProperty("msg_content_type", 1);
        s.sentMsgs.put(no, m);
        for (long t : to) {
            JsonObject copy = m.deepCopy();
            if (type != 2) copy.addProperty("session_id", me.id);
            deliver(t, copy);
        }
        out.addProperty("msg_id", id);
        out.addProperty("send_time", time);
        out.addProperty("code", 200);
        return status(out, 0, null);
    }

    private static JsonObject refuse(JsonObject out, int code, String msg) {
        out.addProperty("code", code);
        return status(out, 1, msg);
    }

    private static JsonObject status(JsonObject out, int status, String msg) {
        out.addProperty("status", status);
        if (msg != null && !msg.isEmpty()) out.addProperty("msg", msg);
        return out;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private class Conn {
        final Socket socket;
        final OutputStream out;
        StandInServer.User user;
        boolean closeAfterReply;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = socket.getOutputStream();
        }

        void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8))) {
                for (String line; !closeAfterReply && (line = in.readLine()) != null; ) {
                    if (line.trim().isEmpty()) continue;
                    synchronized (s) {
                        JsonObject reply;
                        try {
                            reply = handle(this, JsonParser.parseString(line).getAsJsonObject());
                        } catch (RuntimeException e) {
                            reply = status(new JsonObject(), 1, "bad request: " + e);
                        }
                        if (!send(reply)) break;
                    }
                }
            } catch (IOException e) {
                /* connection gone */
            } finally {
                synchronized (s) {
                    if (user != null && online.get(user.id) == this) online.remove(user.id);
                }
                close();
            }
        }

        synchronized boolean send(JsonObject o) {
            try {
                out.write((o + "\n").getBytes(UTF_8));
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            try { socket.close(); } catch (IOException e) { /* already closed */ }
        }
    }
}
