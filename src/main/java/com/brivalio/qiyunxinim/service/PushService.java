/*
 * Keeps one line-based JSON socket to the chat server open while a login token is stored, and
 * moves messages both ways over it. connect looks up the server address over HTTP. readLoop then
 * runs on its own thread: it logs in, asks for offline messages once login succeeds, and passes
 * each received line to onLine. send stores each outgoing message, parks it in sending under its
 * msg_no, and writes it on the single writer thread. A "sent" reply or a lost connection then
 * settles it through sendStatus. Results reach the rest of the app as broadcasts limited to this
 * package.
 */
package com.brivalio.qiyunxinim.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.invokeitems.GetSocketInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.OfflineMsgInvokeItem;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.message.MessageUtils;
import com.pelvalor.android.message.PushServiceShareData;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.SendMsgCallBack;
import com.pelvalor.android.protocol.SessionModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送服务：用登录信息连上聊天服务器（地址由 Cust/Cust/getServer 给出，每行一个 JSON），
 * 发送消息并入库，收下在线与离线消息、入库、确认，再以广播交给 PushMsgReceiver 和各界面
 */
public class PushService extends Service {

	private final MessageUtils messageUtils = new QyxMessageUtils();
	private final TalkMsgManager talkMsgManager = new TalkMsgManager();
	/**
	 * One thread does all outgoing writes, so messages leave in the order send queued them and the
	 * socket write does not run on the caller's thread.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	// 已发出、等服务器回执的消息
	private final Map<String, QyxMsg> sending = new HashMap<String, QyxMsg>();
	/**
	 * Set only once readLoop has connected. null means there is no usable connection, and write
	 * answers that by calling connect.
	 */
	private Socket socket;
	/**
	 * True from the start of connect until readLoop has a socket or gives up, so any connect call
	 * in that window returns at once.
	 */
	private boolean connecting;

	private final IBinder binder = new PushBinder();

	private class PushBinder extends Binder implements IPushService {
		@Override
		public int sendMessage(BaseContentModel model, SessionModel sessionModel, SendMsgCallBack sendMsgCallBack)
				throws RemoteException {
			return send(model, sessionModel, sendMsgCallBack);
		}

		@Override
		public void regRecvMsgCallback(String custId, String token, String auth) {
			// Login info must be stored before connect, because connect returns early on an empty
			// token and readLoop logs in with these values. disconnect ends the old readLoop,
			// whose finally block fails the messages still pending on it.
			PushServiceShareData.getInstance().setLoginInfo(custId, token);
			disconnect();
			connect();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connect();
		// START_STICKY asks the system to restart the service after it is killed, and that restart
		// calls connect again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// shutdown still runs the writes already queued but accepts no new ones.
		disconnect();
		writer.shutdown();
		super.onDestroy();
	}

	/** 没有连接时先取聊天服务器地址，再连上并登录 */
	private synchronized void connect() {
		// Three cases return here: a socket is already open, a lookup is in progress, or there is
		// no token. For example, a second start command during a pending HTTP lookup stops at this
		// line.
		if (socket != null || connecting || TextUtils.isEmpty(PushServiceShareData.getInstance().getToken())) {
			return;
		}
		connecting = true;
		HttpRequestHandle.onBaseRequest(new GetSocketInvokeItem(), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object result, boolean success, String msg) {
				GetSocketInvokeItem.GetSocketResult server = result == null ? null
						: ((GetSocketInvokeItem) result).getOutput();
				// Every failure clears connecting so a later connect can retry. Only status 401 is
				// also broadcast as an expired login.
				if (server == null || server.status != 0 || TextUtils.isEmpty(server.ip)) {
					connecting = false;
					if (server != null && server.status == 401) {
						// 登录已过期（帐号在别处登录过）
						broadcast(new Intent(BroadcastAction.ACTION_AUTH_EXPIRES));
					}
					return;
				}
				final String host = server.ip;
				final int port = server.port;
				// readLoop blocks until the connection ends, so it gets its own thread named
				// push-socket.
				new Thread(new Runnable() {
					@Override
					public void run() {
						readLoop(host, port);
					}
				}, "push-socket").start();
			}
		});
	}

	private void readLoop(String host, int port) {
		Socket s = null;
		try {
			s = new Socket(host, port);
			// The socket is published and connecting cleared under the same lock connect takes, so
			// connect never sees one changed without the other.
			synchronized (this) {
				socket = s;
				connecting = false;
			}
			JSONObject login = new JSONObject();
			login.put("cmd", "login");
			login.put("custid", PushServiceShareData.getInstance().getCustId());
			login.put("token", PushServiceShareData.getInstance().getToken());
			// The login line is always the first one written; its reply comes back as a "login"
			// line handled by onLine.
			write(login);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			// Each line is one JSON object. A line that is not valid JSON throws, which ends the
			// loop and closes the connection.
			while ((line = in.readLine()) != null) {
				onLine(new JSONObject(line));
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		} finally {
			synchronized (this) {
				connecting = false;
				// Clears the field only if it still holds this socket, because a newer connection
				// opened after regRecvMsgCallback may already be stored there.
				if (socket == s) {
					socket = null;
				}
			}
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Messages written on this connection but never confirmed are reported as failed,
			// because no "sent" reply can arrive for them now.
			failPending();
		}
	}

	private void onLine(JSONObject json) throws JSONException {
		String cmd = json.optString("cmd");
		if ("login".equals(cmd)) {
			// A nonzero login status is treated as an expired login: the screens are told and the
			// socket is closed, which ends readLoop.
			if (json.optInt("status") != 0) {
				broadcast(new Intent(BroadcastAction.ACTION_AUTH_EXPIRES));
				disconnect();
				return;
			}
			broadcast(new Intent(BroadcastAction.ACTION_CONN_STAUTS));
			// Offline messages are requested only after a successful login reply; the server
			// answers with an "offline" line.
			write(new JSONObject().put("cmd", "offline"));
		} else if ("offline".equals(cmd)) {
			receiveOffline(json.optJSONArray("msgs"));
		} else if ("msg".equals(cmd)) {
			// A pushed message is delivered on its own and marked last, so a type-8 push takes
			// deliver's friend-request branch.
			QyxMsg msg = messageUtils.receiveMsg(json.optJSONObject("msg"));
			ArrayList<QyxMsg> list = new ArrayList<QyxMsg>();
			list.add(msg);
			deliver(list, true);
		} else if ("sent".equals(cmd)) {
			QyxMsg msg;
			synchronized (sending) {
				// The key is the msg_no that send stored, and a reply for an unknown or
				// already-settled msg_no is ignored. Status 0 maps to 200; any other status passes
				// on the server's code.
				msg = sending.remove(json.optString("msg_no"));
			}
			if (msg != null) {
				sendStatus(msg, json.optInt("status") == 0 ? 200 : json.optInt("code"));
			}
		}
	}

	/** 离线消息：好友申请逐条提醒，其余一次交出（系统消息与会话消息分开），再向服务器确认 */
	private void receiveOffline(JSONArray msgs) {
		if (msgs == null || msgs.length() == 0) {
			return;
		}
		ArrayList<QyxMsg> system = new ArrayList<QyxMsg>();
		ArrayList<QyxMsg> talk = new ArrayList<QyxMsg>();
		// Collects every msg_id for the acknowledgement, joined by commas with no leading one; for
		// example, ids 11, 12 and 13 give "11,12,13".
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < msgs.length(); i++) {
			JSONObject json = msgs.optJSONObject(i);
			ids.append(i == 0 ? "" : ",").append(json.optString("msg_id"));
			QyxMsg msg = messageUtils.receiveMsg(json);
			if (msg.msg_content_type == 8) {
				ArrayList<QyxMsg> one = new ArrayList<QyxMsg>();
				one.add(msg);
				deliver(one, true);
			} else {
				(msg.sessionModel.getSessionId() == 0 ? system : talk).add(msg);
			}
		}
		if (!system.isEmpty()) {
			// is_last_msg is true only on the final batch. For example, 2 system and 3 talk
			// messages give broadcasts (2, false) then (3, true), while system messages alone go
			// out as (n, true).
			deliver(system, talk.isEmpty());
		}
		if (!talk.isEmpty()) {
			deliver(talk, true);
		}
		// The acknowledgement goes over HTTP, not the socket, with no listener, so its result is
		// not checked. It runs after every deliver call.
		HttpRequestHandle.onBaseRequest(new OfflineMsgInvokeItem(ids.toString()), 0, null);
	}

	private void deliver(ArrayList<QyxMsg> list, boolean isLast) {
		// A single type-8 message becomes ACTION_FRIENDS_REQUEST carrying that one message. Every
		// other list goes out as ACTION_PUSH_MSG_RECIVE with the whole list.
		if (list.size() == 1 && list.get(0).msg_content_type == 8) {
			Intent intent = new Intent(BroadcastAction.ACTION_FRIENDS_REQUEST);
			intent.putExtra("message", (Parcelable) list.get(0));
			broadcast(intent);
			return;
		}
		Intent intent = new Intent(BroadcastAction.ACTION_PUSH_MSG_RECIVE);
		intent.putParcelableArrayListExtra("message", list);
		intent.putExtra("is_last_msg", isLast);
		broadcast(intent);
	}

	/** A message this user sends, as it is stored before it goes out (a new msg_no). */
	public static QyxMsg outgoingMsg(BaseContentModel model, SessionModel sessionModel, String fromCustId) {
		QyxMsg msg = new QyxMsg();
		// fromCustId must be a decimal number string; Long.parseLong throws NumberFormatException
		// for null or non-numeric input.
		msg.from_cust_id = Long.parseLong(fromCustId);
		msg.from_cust_name = QYXApplication.getCustName();
		msg.to_cust_id = sessionModel.getSessionId();
		msg.sessionModel = sessionModel;
		msg.baseContentModel = model;
		msg.msg_content_type = model.getType();
		msg.msg_type = "1";
		msg.content = model.getContent() == null ? "" : model.getContent();
		msg.have_read = 1;
		// The database row, the sending map and the server's "sent" reply all use this msg_no as
		// their shared key.
		msg.msg_no = msg.getMsgNo("" + msg.from_cust_id, "" + msg.to_cust_id, "" + sessionModel.getSessionId());
		return msg;
	}

	private int send(BaseContentModel model, SessionModel sessionModel, SendMsgCallBack callBack)
			throws RemoteException {
		QyxMsg msg = outgoingMsg(model, sessionModel, PushServiceShareData.getInstance().getCustId());
		msg.content_json = messageUtils.getSendContentJson(msg);
		// The message is stored before it is written, so it exists locally even with no
		// connection. sendStatus later updates its send_status by msg_no.
		talkMsgManager.insertMsg(msg);
		synchronized (sending) {
			// Registered before the write is queued, so a "sent" reply always finds its msg_no in
			// the map.
			sending.put(msg.msg_no, msg);
		}
		final JSONObject json = new JSONObject();
		try {
			json.put("cmd", "send");
			json.put("msg", new JSONObject().put("msg_no", msg.msg_no).put("session_type", sessionModel.getSessionType())
					.put("session_id", sessionModel.getSessionId()).put("to_cust_id", msg.to_cust_id)
					.put("msg_content_type", msg.msg_content_type).put("msg_type", msg.msg_type)
					.put("content", msg.content).put("content_json", msg.content_json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		writer.execute(new Runnable() {
			@Override
			public void run() {
				// With no socket, write starts connect and returns false. failPending then fails
				// every message still waiting, not only this one, each with status 0.
				if (!write(json)) {
					failPending();
				}
			}
		});
		if (callBack != null) {
			// The 0 passed here and the 0 returned only mean the message was stored and queued.
			// The real outcome arrives later as ACTION_MSG_SEND_STAUTS.
			callBack.onSendMsgResult(0, msg);
		}
		return 0;
	}

	/** 写一行；没有连接或写失败返回 false */
	private boolean write(JSONObject json) {
		Socket s;
		synchronized (this) {
			s = socket;
		}
		// connect starts a reconnect in the background; the line passed in is not kept for a
		// retry.
		if (s == null) {
			connect();
			return false;
		}
		try {
			OutputStream out = s.getOutputStream();
			// Locking the stream keeps lines whole, because both the writer thread and readLoop
			// (login, offline request) write to it.
			synchronized (out) {
				out.write((json.toString() + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** 连接断开或没有连接时，等回执的消息都记为发送失败（status_code 0） */
	private void failPending() {
		ArrayList<QyxMsg> failed;
		synchronized (sending) {
			// The map is copied and cleared under its lock, and statuses are sent outside it. The
			// database and broadcast work therefore never hold the lock that a "sent" reply needs.
			failed = new ArrayList<QyxMsg>(sending.values());
			sending.clear();
		}
		for (QyxMsg msg : failed) {
			sendStatus(msg, 0);
		}
	}

	private void sendStatus(QyxMsg msg, int statusCode) {
		// Only 200 is stored as "y". Any other code, including 0 from failPending, stores "n".
		talkMsgManager.updateFieldMsgByMsgNo("send_status", statusCode == 200 ? "y" : "n", msg.msg_no);
		Intent intent = new Intent(BroadcastAction.ACTION_MSG_SEND_STAUTS);
		intent.putExtra("msg_no", msg.msg_no);
		intent.putExtra("status_code", statusCode);
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		// setPackage keeps every broadcast inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private synchronized void disconnect() {
		// Closing the socket makes the blocked readLine in readLoop fail, so that thread runs its
		// finally block and ends.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}
}
