/*
 * Owns the single WebSocket to the address from IMUtil.getIMWSIP and feeds its events to
 * IMConnectManager. connect builds a socket with the default SSLContext and a 5000 ms timeout,
 * attaches the shared listener and connects in the background. Results then arrive through the
 * listener: connected calls onConnect, text and pong frames record the time and answer a pending
 * wait, and a disconnect stops the heartbeat and reconnects while the status is CONNECTED or
 * CONNECTING. sendPing and sendText call waiteForResponse, and the listener's getResponse calls
 * pair with them. endConnect clears listeners before disconnecting, so a deliberate close never
 * reaches the reconnect path.
 */
package com.ixrelor.imkit.manager;

import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.db.dao.KeyValueDao;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import javax.net.ssl.SSLContext;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMSocketManager extends BaseManager {
    private volatile static IMSocketManager instance;
    /**
     * Replaced by connect and reconnect and set to null only by reset, so reconnect can tell
     * whether a socket was ever built.
     */
    private WebSocket webSocket;
    /**
     * Milliseconds given to createSocket as the connect timeout.
     */
    private static final int TIME_OUT = 5000;

    private IMSocketManager() {
    }

    public static IMSocketManager getInstance() {
        if (instance == null) {
            synchronized (IMSocketManager.class) {
                if (instance == null) {
                    instance = new IMSocketManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void doOnStart() {
        // The field stays set after this, so a later reconnect recreates from the old socket
        // instead of calling connect.
        endConnect();
    }

    @Override
    public void reset() {
        TLog.i("sokect reset......").save();
        endConnect();
        // Nulling after endConnect makes the next reconnect fall through to a fresh connect.
        webSocket = null;
    }

    public void connect() {
        TLog.d("connect").save();
        // Status is reported before the attempt, because the outcome only comes later through the
        // listener.
        MessageCallBack.getInstance().notifyStatusChanged("Logining");
        try {
            WebSocketFactory socketBuilder = new WebSocketFactory();
            socketBuilder.setSSLContext(SSLContext.getDefault());
            // If creation throws, the exception is only printed and webSocket keeps whatever it
            // held before.
            webSocket = socketBuilder.createSocket(IMUtil.getInstance().getIMWSIP(), TIME_OUT);
            webSocket.addListener(listener);
            // Returns at once; success or failure arrives on onConnected or onConnectError.
            webSocket.connectAsynchronously();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reconnect() {
        TLog.d("reconnect").save();
        MessageCallBack.getInstance().notifyStatusChanged("Logining");
        if(webSocket != null){
            try {
                // A used WebSocket cannot connect again, so recreate builds a new one with the
                // same settings, and connectAsynchronously returns that new socket for the field.
                webSocket = webSocket.recreate().connectAsynchronously();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            TLog.d("websocket is null ,connect").save();
            connect();
        }
    }

    public void sendPing() {
        if (webSocket != null) {
            // The ping payload is JSON naming the highest known message id with type LoginKeep,
            // sent as the frame's bytes.
            long maxMsgId = IMUtil.getInstance().getMaxMsgId();
            Map<String, Object> map = new HashMap<>();
            map.put("msgId", maxMsgId);
            map.put("type", "LoginKeep");
            String json = TTJSONUtil.convertObjToJson(map);
            IMConnectManager.getInstance().waiteForResponse();
            TLog.i("Ping!!!!!!!!").save();
            webSocket.sendPing(json.getBytes());
        } else {
            TLog.d("send beet failed, socket is null");
            // With no socket, a heartbeat turns into a reconnect attempt through IMConnectManager.
            IMConnectManager.getInstance().setConnectStatus(ConnectStatus.CONNECTING);
            IMConnectManager.getInstance().connect();
        }
    }

    public void sendText(String text) {
        IMConnectManager.getInstance().waiteForResponse();
        if (webSocket != null) {
            webSocket.sendText(text);
        } else {
            TLog.d("send text but websocket is null").save();
        }
    }

    public void endConnect() {
        if (webSocket != null) {
            // Listeners go first so this disconnect does not fire onDisconnected and start a
            // reconnect.
            webSocket.clearListeners();
            webSocket.disconnect();
        }
    }

    public WebSocket getWebSocket() {
        return webSocket;
    }

    WebSocketAdapter listener = new WebSocketAdapter() {

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException e) throws Exception {
            super.onConnectError(websocket, e);
            TLog.d(String.valueOf(e.getCause())).save();
            // Only clears the connecting flag and stops the heartbeat; this path starts no retry
            // itself.
            IMConnectManager.getInstance().setIsConning(false);
            IMConnectManager.getInstance().stopBeet();
            TLog.e("socket connect error");
        }

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
            super.onConnected(websocket, headers);
            IMConnectManager.getInstance().onConnect();
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
            super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
            TLog.d("onDisconnected...... and connect status = " + IMConnectManager.getInstance().getConnectStatus().toString()).save();
            IMConnectManager.getInstance().stopBeet();
            // Releases any pending wait before deciding whether to retry.
            IMConnectManager.getInstance().getResponse();
            // For example, a server close while CONNECTED sets CONNECTING and reconnects, but any
            // other status is treated as a logout and left closed.
            if (IMConnectManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTED || IMConnectManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTING) {
                IMConnectManager.getInstance().setConnectStatus(ConnectStatus.CONNECTING);
                IMSocketManager.this.reconnect();
            } else {
                TLog.d("onDisconnected......you have been logout.....").save();
            }

        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) throws Exception {
            super.onTextMessage(websocket, text);
            // Stored for both text and pong frames, so key_last_msg_time tracks the last sign of
            // life from the server.
            KeyValueDao.getInstance().put("key_last_msg_time", System.currentTimeMillis());
            IMConnectManager.getInstance().getResponse();
            IMConnectManager.getInstance().onMessage(text);
        }

        @Override
        public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            super.onPongFrame(websocket, frame);
            KeyValueDao.getInstance().put("key_last_msg_time", System.currentTimeMillis());
            TLog.d("Pong!!!!!!!!");
            IMConnectManager.getInstance().getResponse();
        }
    };

}
