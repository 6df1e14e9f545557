// Stand-in for a second IM client (another user's app) of the stand-in IM server, for tests: it logs in over the
// IM HTTP API and websocket as one user, sends as that user and keeps what it receives.
package standin;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class ImClient extends WebSocketClient {
	public final String uid;
	private final String nickName;
	/** the frames received, in order */
	public final List<JSONObject> received = new ArrayList<JSONObject>();
	private long lastClientMsgId;

	private ImClient(ImService im, String uid) throws Exception {
		super(new URI(im.wsUrl));
		this.uid = uid;
		this.nickName = im.profile(uid).optString("nickName");
	}

	/** logs uid in (/api/login, then the socket's Login) and waits for LoginIn */
	public static ImClient login(ImService im, String uid) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(im.httpUrl + "/launchr/api/login").openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = http.getOutputStream()) {
			out.write(new JSONObject().put("appName", "ALL").put("appToken", "verify-code").put("userName", uid).toString().getBytes("UTF-8"));
		}
		String token;
		try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
			token = new JSONObject(in.useDelimiter("\\A").next()).getString("userToken");
		}
		ImClient client = new ImClient(im, uid);
		if (!client.connectBlocking(5, TimeUnit.SECONDS)) {
			throw new IllegalStateException("IM socket did not open");
		}
		client.send(new JSONObject().put("type", "Login").put("appName", "ALL").put("userName", uid).put("content", token)
				.put("clientMsgId", System.currentTimeMillis()).toString());
		client.await(f -> "LoginIn".equals(f.optString("type")));
		return client;
	}

	/** sends a chat message to a user or group and waits for its Rev; returns the server's msgId */
	public long send(String to, String type, String content) throws Exception {
		final long clientMsgId = lastClientMsgId = Math.max(System.currentTimeMillis(), lastClientMsgId + 1);
		JSONObject info = new JSONObject().put("userName", uid).put("nickName", nickName);
		send(new JSONObject().put("type", type).put("fromLoginName", uid).put("toLoginName", to).put("content", content)
				.put("clientMsgId", clientMsgId).put("createDate", System.currentTimeMillis()).put("info", info.toString()).toString());
		return await(f -> "Rev".equals(f.optString("type")) && f.optLong("clientMsgId") == clientMsgId).getLong("msgId");
	}

	/** the first received frame that matches, waited for up to 10 s */
	public synchronized JSONObject await(Predicate<JSONObject> match) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (JSONObject frame : received) {
				if (match.test(frame)) {
					return frame;
				}
			}
			wait(100);
		}
		throw new IllegalStateException("no such frame in " + received);
	}

	@Override
	public synchronized void onMessage(String text) {
		try {
			received.add(new JSONObject(text));
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyAll();
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception e) {
		e.printStackTrace();
	}
}
