// Stand-in for the app's IM server: its websocket (ImService holds the users, sessions and messages), for tests and
// the start command (see StandInServer).
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

/**
 * JSON text frames. Login {userName, content: token} → LoginIn {msgId: the server's last msgId}, or
 * LoginOut for a bad token; a user logs in on one socket at a time, so a new login sends the older
 * socket LoginOut (its session is taken over). A chat message is stored and delivered by ImService and
 * answered with Rev {clientMsgId, msgId} to its sender. The keepalive is a ping frame that the library
 * answers with a pong; the pings are logged per user.
 */
public class ImSocket extends WebSocketServer {
	private static final List<String> CHAT = Arrays.asList("Text", "Audio", "Image", "Alert", "Video", "File", "Event", "News", "MergeMessage");
	/** the fields of a client's chat frame that the server keeps */
	private static final String[] KEPT = {"type", "content", "toLoginName", "info", "clientMsgId", "createDate", "modified", "appName"};

	private final ImService im;
	/** uid → its logged-in socket */
	final Map<String, WebSocket> online = new ConcurrentHashMap<String, WebSocket>();
	/** uid → when its keepalive pings came (ms) */
	public final Map<String, List<Long>> keepAlives = new ConcurrentHashMap<String, List<Long>>();
	/** while true, new connections are refused (an outage a test sets); refused counts them */
	public volatile boolean refusing;
	public final AtomicInteger refused = new AtomicInteger();
	/** the logins accepted so far */
	public final AtomicInteger logins = new AtomicInteger();

	ImSocket(ImService im, InetSocketAddress address, SSLContext tls) {
		super(address);
		this.im = im;
		setReuseAddr(true);
		setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
	}

	/** sends frame to uid's socket when it is online */
	void send(String uid, JSONObject frame) {
		WebSocket socket = online.get(uid);
		if (socket != null && socket.isOpen()) {
			socket.send(frame.toString());
		}
	}

	/** closes uid's socket (as a dropped connection) */
	public void drop(String uid) {
		WebSocket socket = online.get(uid);
		if (socket != null) {
			socket.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped");
		}
	}

	@Override
	public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
		if (refusing) {
			refused.incrementAndGet();
			throw new InvalidDataException(CloseFrame.TRY_AGAIN_LATER, "refusing connections");
		}
		return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		try {
			JSONObject frame = new JSONObject(text);
			String type = frame.optString("type");
			String uid = conn.getAttachment();
			if (type.equals("Login")) {
				uid = im.tokens.get(frame.optString("content"));
				if (uid == null || !uid.equals(frame.optString("userName"))) {
					conn.send(new JSONObject().put("type", "LoginOut").put("msgId", im.lastMsgId()).toString());
					return;
				}
				conn.setAttachment(uid);
				logins.incrementAndGet();
				WebSocket older = online.put(uid, conn);
				if (older != null && older != conn && older.isOpen()) {
					older.send(new JSONObject().put("type", "LoginOut").put("msgId", im.lastMsgId()).toString());
				}
				conn.send(new JSONObject().put("type", "LoginIn").put("msgId", im.lastMsgId()).toString());
			} else if (uid == null) {
				conn.send(new JSONObject().put("type", "LoginOut").put("msgId", im.lastMsgId()).toString());
			} else if (type.equals("LoginKeep")) {
				conn.send(new JSONObject().put("type", "LoginKeep").put("msgId", im.lastMsgId()).toString());
			} else if (CHAT.contains(type)) {
				JSONObject message = new JSONObject();
				for (String key : KEPT) {
					if (frame.has(key)) {
						message.put(key, frame.get(key));
					}
				}
				long msgId = im.deliver(message.put("fromLoginName", uid).put("userName", uid));
				conn.send(new JSONObject().put("type", "Rev").put("clientMsgId", frame.optLong("clientMsgId")).put("msgId", msgId).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWebsocketPing(WebSocket conn, Framedata frame) {
		// logged before the pong goes back, so the ping's time is never later than the app's receipt of the pong
		String uid = conn.getAttachment();
		if (uid != null) {
			keepAlives.computeIfAbsent(uid, u -> new CopyOnWriteArrayList<Long>()).add(System.currentTimeMillis());
		}
		super.onWebsocketPing(conn, frame);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		String uid = conn.getAttachment();
		if (uid != null) {
			online.remove(uid, conn);
		}
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		e.printStackTrace();
	}

	@Override
	public void onStart() {
	}
}
