/*
 * Test harness shared by the Robolectric tests. startServer launches a StandInServer, points the
 * app at its base URL through a system property and clears static state that outlives one test;
 * the app side is then driven through bindPushService, connectPushService and register. Peer acts
 * as a second user, talking HTTP and a newline-delimited JSON socket protocol to the same server.
 * waitUntil is the single synchronisation point: it pumps the main looper until a condition holds,
 * so callbacks posted to the main thread get to run. Call startServer before anything that reads
 * server, and call stop at the end.
 */
package com.brivalio.qiyunxinim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.brivalio.qiyunxinim.activity.PushServiceConn;
import com.brivalio.qiyunxinim.configuration.ShareData;
import com.brivalio.qiyunxinim.activity.login.LoginAndRegisterHandle;
import com.brivalio.qiyunxinim.broadcastreceiver.PushMsgReceiver;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.contacts.ApplyAddFriendInvokItem;
import com.brivalio.qiyunxinim.service.PushService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * 测试里做宿主的那部分：起替身服务器并把应用指向它，像 Android 一样创建并绑定推送服务，
 * 经应用自己的注册流程登录，等后台任务；Peer 是聊天服务器的另一个客户端（另一位用户）。
 */
public final class AppTestSupport {

    /**
     * Set by startServer and read by Peer.call, Peer.upload and the tests; it stays null until
     * startServer has run.
     */
    public static StandInServer server;
    /**
     * Holds the service created by bindPushService so that stop can call onDestroy on it; stop
     * sets it back to null.
     */
    private static PushService service;
    /** 应用交给 MediaPlayer 的声音数（资源里没有、openFd 就失败的不算） */
    public static final AtomicInteger soundsOpened = new AtomicInteger();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Order matters here. The base URL property is set before any app code reads it. The
     * PushServiceConn singleton is cleared so that the next getInstance builds a new one for this
     * test's Application rather than reusing the previous test's.
     */
    public static StandInServer startServer() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.base.url", server.baseUrl());
        // 单例活过一次测试，而每个测试都有新的 Application
        Field instance = PushServiceConn.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Field.set with a null target writes the static field; this works once setAccessible has
        // opened the private field.
        instance.set(null, null);
        // 静态的页面状态也是：上一个测试打开的聊天不算当前聊天
        ShareData.CUR_CHAT_ID = null;
        ShareData.CUR_PAGE = null;
        ShareData.IS_TAB_PAGE = false;
        // Application-wide flags are put back to true for every test so that one test's run cannot
        // change what the next one starts with.
        QYXApplication.IS_REFRESH_TOP_MSG = true;
        QYXApplication.IS_GET_ALL_FRIENDS = true;
        // Robolectric 的 MediaPlayer 只放登记过的数据源：每个都当作一秒的声音
        soundsOpened.set(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            soundsOpened.incrementAndGet();
            // MediaInfo(1000, 0) gives each source a 1000 ms duration and no preparation delay, so
            // prepare completes at once.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        return server;
    }

    public static void stop() {
        if (service != null) {
            // The service is destroyed before the server stops, so its teardown runs while the
            // server is still up.
            service.onDestroy();
            service = null;
        }
        server.stop();
    }

    /** 反复处理主线程的消息，直到条件成立（最多 20 秒） */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The 20000 ms deadline is checked only after the condition is false, so a condition
        // already true on entry returns without pumping the looper. Each round idles the main
        // looper and then sleeps 10 ms so background threads can progress. Exceptions from the
        // condition propagate unchanged.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** 创建推送服务，bindService 拿到的就是它的 binder */
    public static PushService bindPushService() {
        // create() runs onCreate only. onBind(null) supplies the binder that Robolectric hands
        // back to any later bindService for this component, and that is how PushServiceConn ends
        // up talking to this instance.
        service = Robolectric.buildService(PushService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PushService.class),
                service.onBind(null));
        return service;
    }

    /** 绑定推送服务并等它连上聊天服务器 */
    public static void connectPushService() throws Exception {
        // Android hands the push service's broadcast to the manifest receiver; Robolectric only to receivers
        // registered when it is sent, so this comes before the connection (offline messages follow the login at once)
        app().registerReceiver(new PushMsgReceiver(), new IntentFilter(BroadcastAction.ACTION_PUSH_MSG_RECIVE));
        // Binding comes before startConn so the connection finds the service's binder already
        // registered.
        bindPushService();
        PushServiceConn.getInstance(app()).startConn();
        // The first ACTION_CONN_STAUTS broadcast ends the wait, whatever status it carries.
        // Because broadcasts() scans every broadcast sent so far, an earlier one in the same test
        // would also end it.
        waitUntil(() -> !broadcasts(BroadcastAction.ACTION_CONN_STAUTS).isEmpty());
    }

    /** 经 LoginAndRegisterHandle 注册新手机号（验证码由替身服务器发给应用），注册即登录 */
    public static void register(String mobile, String pwd) throws Exception {
        // Callbacks write into one-element arrays because lambdas can capture only effectively
        // final locals. The values null and -2 mean that the callback has not been called yet.
        LoginAndRegisterHandle handle = new LoginAndRegisterHandle();
        String[] code = {null};
        handle.getRegisterCaptcha(mobile, 99798, (status, msg, vercode) -> code[0] = vercode);
        // registerApp needs the code, so the captcha round trip must finish before the second
        // request is made.
        waitUntil(() -> code[0] != null);
        int[] result = {-2};
        handle.registerApp(mobile, pwd, code[0], (status, msg, user) -> result[0] = status);
        waitUntil(() -> result[0] != -2);
        // 0 is the status registerApp must report for the registration to count as a success.
        assertEquals(0, result[0]);
    }

    /** 应用经 QYXApplication.showToast 显示的最后一条提示 */
    public static String latestToast() {
        // Returns null when no toast has been shown. Otherwise it reads the toast_content TextView
        // of the toast's own view, which only toasts built with that layout have.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.sict.heshiuniversity.R.id.toast_content)).getText().toString();
    }

    /** 应用的用户申请加 peer（已连上聊天服务器）为好友，peer 接受 */
    public static void requestAcceptedBy(Peer peer) throws Exception {
        // peer must already be connected, because the friend request reaches it as a msg frame on
        // its socket.
        boolean[] applied = {false};
        HttpRequestHandle.onBaseRequest(new ApplyAddFriendInvokItem(peer.custId, "hi"), 0, (r, s, m) -> applied[0] = true);
        waitUntil(() -> applied[0]);
        // content_json arrives as a string nested inside the frame, so it is parsed a second time
        // to read noticeid; acceptFriend needs that id.
        long noticeId = new JSONObject(peer.next("msg").getJSONObject("msg").getString("content_json")).getLong("noticeid");
        peer.call("Friend/Friend/acceptFriend", "noticeid=" + noticeId + "&accept=1");
    }

    /**
     * Filters by exact action every broadcast the Application has sent so far; when none match it
     * returns an empty list, not null.
     */
    public static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * A second chat user, driven directly over HTTP and the chat socket without the app. custId
     * and token come from register and are attached to every call. connect must run before send,
     * next or the send helpers, since those use socket and in.
     */
    public static class Peer {
        public String custId;
        private String token;
        private Socket socket;
        private BufferedReader in;

        /** 经 HTTP 注册一个新用户 */
        public static Peer register(String mobile) throws Exception {
            Peer peer = new Peer();
            // The sendCaptcha response itself carries the verification code, which the register
            // call then sends back. Every Peer gets the same fixed password.
            String code = peer.call("Cust/Cust/sendCaptcha", "mobile=" + mobile).getJSONObject("data").getString("vercode");
            JSONObject user = peer.call("Cust/Cust/register", "mobile=" + mobile + "&password=123456&vercode=" + code)
                    .getJSONObject("data");
            peer.custId = user.getString("custid");
            peer.token = user.getString("token");
            return peer;
        }

        /** 带上本用户的 _custid 与 _token 调一个接口；form 为 null 时用 GET */
        public JSONObject call(String path, String form) throws Exception {
            // When path already has a query, the auth parameters are joined with & instead of ?.
            // On a Peer that has not registered, custId and token concatenate as the text null.
            String url = server.baseUrl() + path + (path.contains("?") ? "&" : "?") + "_custid=" + custId + "&_token=" + token;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // doOutput makes HttpURLConnection send a POST with the form as the body; with form
            // null the request stays a GET.
            if (form != null) {
                conn.setDoOutput(true);
                conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            // For a non-2xx status, getInputStream throws IOException, so a failed call surfaces
            // as an exception and not as a JSON error body.
            return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        }

        public void connect() throws Exception {
            // The chat socket's host and port come from the getServer response, not from the base
            // URL.
            JSONObject chat = call("Cust/Cust/getServer", null).getJSONObject("data").getJSONObject("chat");
            socket = new Socket(chat.getString("host"), chat.getInt("port"));
            // With a 10 s read timeout, next throws SocketTimeoutException instead of blocking for
            // ever when the expected frame never comes.
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // custid is sent as a number, so custId must parse as a long. next("login") waits for
            // the server's reply before anything else is sent.
            send(new JSONObject().put("cmd", "login").put("custid", Long.parseLong(custId)).put("token", token));
            next("login");
        }

        public void send(JSONObject line) throws Exception {
            OutputStream out = socket.getOutputStream();
            // Each frame is one JSON object on one line, so the trailing newline is what ends a
            // frame.
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** 发一条文本给应用的用户（单聊） */
        public void sendText(String toCustId, String text) throws Exception {
            sendContent(toCustId, 1, text, new JSONObject().put("content", text));
        }

        /** 发一条给定类型（msg_content_type）的消息给应用的用户（单聊），返回 msg_no */
        public String sendContent(String toCustId, int type, String text, JSONObject contentJson) throws Exception {
            // msg_no is kept unique per message by the nanoTime suffix. In a one-to-one chat
            // (session_type 1), session_id and to_cust_id both hold the receiver.
            String no = "p" + System.nanoTime();
            send(new JSONObject().put("cmd", "send").put("msg", new JSONObject().put("msg_no", no)
                    .put("session_type", 1).put("session_id", Long.parseLong(toCustId))
                    .put("to_cust_id", Long.parseLong(toCustId)).put("msg_content_type", type).put("msg_type", "1")
                    .put("content", text).put("content_json", contentJson.toString())));
            return no;
        }

        /** 在群 chatId 里发一条文本 */
        public void sendGroupText(String chatId, String text) throws Exception {
            // session_type 2 marks a group session whose id is chatId. Unlike sendContent, this
            // frame has no to_cust_id and no msg_type.
            send(new JSONObject().put("cmd", "send").put("msg", new JSONObject().put("msg_no", "p" + System.nanoTime())
                    .put("session_type", 2).put("session_id", Long.parseLong(chatId)).put("msg_content_type", 1)
                    .put("content", text).put("content_json", new JSONObject().put("content", text).toString())));
        }

        /** 像应用一样上传一个附件（Chat/Chat/sendFile），返回 data（fileid、filehash ...） */
        public JSONObject upload(String name, byte[] data) throws Exception {
            // The boundary is unique per upload. The body holds a single part named uploadedFile,
            // followed by the closing --boundary-- marker.
            String b = "b" + System.nanoTime();
            HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "Chat/Chat/sendFile?_custid=" + custId
                    + "&_token=" + token).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            OutputStream out = conn.getOutputStream();
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"uploadedFile\"; filename=\"" + name
                    + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }

        /** 读到下一行给定命令的回应 */
        public JSONObject next(String cmd) throws Exception {
            // Frames with any other cmd, or with none, are read and discarded, so a later next
            // call cannot see them.
            while (true) {
                JSONObject line = new JSONObject(in.readLine());
                if (cmd.equals(line.optString("cmd"))) {
                    return line;
                }
            }
        }

        /**
         * Encodes text as UTF-8 form data, so that non-ASCII text can go into a form body.
         */
        public static String encode(String text) throws Exception {
            return URLEncoder.encode(text, "UTF-8");
        }
    }
}
