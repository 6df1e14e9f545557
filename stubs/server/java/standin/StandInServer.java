// Stand-in for the app's server (business API, uploads and files), for tests and the start command.
// It serves TLS with the self-signed certificate of stubs/server/tls/server.p12 (127.0.0.1, localhost); clients on
// this machine trust it through stubs/server/tls/trust.p12 as javax.net.ssl.trustStore (pom.xml's surefire argLine).
// Start: java -cp <test class path> standin.StandInServer [port]   (run from the project root; by default the port of the app's server_address)
package standin;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.util.TextCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talbetix.datacollector.crypt.StringCrypter;
import com.talbetix.datacollector.upload.EventUploader;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Business calls are POSTs to base.do?module=…&method=… with {"param": TextCodec(params)}; the reply is
 * {"return_msg": TextCodec({"business_code", "business_msg", "data"})}. The usage collector's call
 * (COLLECT) uses the collector's DES cipher instead of TextCodec. A multipart POST to base.do or
 * upload.do stores its file; GET files/<name> serves it, and GET base.do?method=getPatinetMsgImg a letter
 * type's icon. Each module class puts its handlers in routes.
 * Any other path is a page of the server's web app (see page).
 */
public class StandInServer {
	/** the app's one address setting: the string resource server_address, host:port */
	static final File CONFIG = new File("src/main/res/values/config.xml");
	/** the server's key and self-signed certificate (SAN ip:127.0.0.1, dns:localhost) */
	static final File KEYSTORE = new File("stubs/server/tls/server.p12");
	static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
	static final String ROOT = "/uniqueComservice2/";
	static final String COLLECT = "actionStatService.addCollectActionStats";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	/** one endpoint: the decoded params in, a reply out */
	public interface Handler {
		Reply handle(JSONObject params) throws Exception;
	}

	public static class Reply {
		final String code;
		final String message;
		final Object data;

		Reply(String code, String message, Object data) {
			this.code = code;
			this.message = message;
			this.data = data;
		}

		static Reply ok(Object data) {
			return new Reply(HttpRequest.SUCCESS, "", data);
		}

		static Reply fail(String code, String message) {
			return new Reply(code, message, null);
		}

		static Reply fail(String message) {
			return fail("FAIL", message);
		}
	}

	/** thrown by a handler to answer FAIL with its message */
	static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	public final Store store;
	/** the IM server: its HTTP API under /launchr/ here, its websocket on port + 1 */
	public final ImService im;
	/** the mine area's data and what the app wrote there */
	public final MineService mine;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final HttpsServer http;
	private StringCrypter collectCipher;

	private StandInServer(int port) throws IOException {
		SSLContext tls = tls();
		http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port == 0 ? defaultPort() : port), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(tls));
		InetSocketAddress address = http.getAddress();
		store = new Store("https://" + address.getAddress().getHostAddress() + ":" + address.getPort() + ROOT + "files/");
		im = new ImService(store, http, tls);
		mine = new MineService(store, routes);
		new UserService(store, routes, im, mine);
		new SystemService(store, routes);
		new HealthClassService(store, routes);
		new WardRoundService(store, routes);
		new SynergyService(store, routes, im);
		new RecordService(store, routes);
		new MedicalRecordService(store, routes);
		new PatientService(store, routes);
		new HealthCenterService(store, routes);
		new WorkbenchService(store, routes);
		new ChatService(store, routes, im);
		http.createContext(ROOT, new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, String.valueOf(e).getBytes(UTF8), "text/plain; charset=utf-8");
				}
			}
		});
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					page(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, String.valueOf(e).getBytes(UTF8), "text/plain; charset=utf-8");
				}
			}
		});
		http.start();
	}

	/** the port of the app's server_address */
	static int defaultPort() throws IOException {
		String config = new String(Files.readAllBytes(CONFIG.toPath()), UTF8);
		Matcher matcher = Pattern.compile("name=\"server_address\"[^>]*>[^<:]*:(\\d+)<").matcher(config);
		if (!matcher.find()) {
			throw new IOException("no server_address in " + CONFIG);
		}
		return Integer.parseInt(matcher.group(1));
	}

	/** a TLS context that serves KEYSTORE's certificate */
	static SSLContext tls() throws IOException {
		try (FileInputStream in = new FileInputStream(KEYSTORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYSTORE_PASSWORD);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, KEYSTORE_PASSWORD);
			// Conscrypt, the TLS provider that Robolectric puts first for the app, and not the JDK's own: once
			// Conscrypt is first, the JDK's TLS classes fail to load (Conscrypt's EC parameters reject the JDK's
			// binary-field curves), so a server started before Robolectric set it up would reset every connection
			SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public void stop() {
		im.stop();
		http.stop(0);
	}

	/** the text-message code last sent to this mobile (null when none is pending) */
	public String smsCode(String mobile) {
		return store.smsCodes.get(mobile);
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in server on " + server.store.filesUrl.replace("files/", ""));
	}

	private void serve(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		// a letter type's icon (base.do?method=getPatinetMsgImg&typeCode=…) is the file msgtype_<typeCode>.png
		String name = "getPatinetMsgImg".equals(query.get("method")) ? "msgtype_" + query.get("typeCode") + ".png"
				: path.startsWith(ROOT + "files/") ? path.substring(path.lastIndexOf('/') + 1) : null;
		if (name != null) {
			byte[] file = store.files.get(name);
			if (file == null) {
				send(exchange, 404, new byte[0], "text/plain");
			} else {
				String type = URLConnection.guessContentTypeFromName(name);
				send(exchange, 200, file, type == null ? "application/octet-stream" : type);
			}
			return;
		}
		if (!path.endsWith(".do")) {
			page(exchange);
			return;
		}
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = readAll(exchange.getRequestBody());
		Reply reply;
		String key = null;
		if (contentType.startsWith("multipart/")) {
			reply = upload(query, contentType, body);
		} else {
			key = query.get("module") + "." + query.get("method");
			String param = body.length == 0 ? null : new JSONObject(new String(body, UTF8)).optString("param", null);
			String params = param == null ? "{}" : COLLECT.equals(key) ? collectCipher().decrypt(param) : TextCodec.decode(param);
			Handler handler = routes.get(key);
			try {
				reply = handler == null ? Reply.fail("NO_SUCH_METHOD", "stand-in server has no endpoint " + key)
						: handler.handle(new JSONObject(params));
			} catch (Refused e) {
				reply = Reply.fail(e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				reply = Reply.fail("ERROR", key + ": " + e);
			}
		}
		String text = new JSONObject().put(HttpRequest.CODE, reply.code).put(HttpRequest.MESSAGE, reply.message)
				.put(HttpRequest.DATA, reply.data).toString();
		text = new JSONObject().put(HttpRequest.RETURN_MSG, COLLECT.equals(key) ? collectCipher().encrypt(text) : TextCodec.encode(text)).toString();
		send(exchange, 200, text.getBytes(UTF8), "application/json; charset=utf-8");
	}

	/**
	 * A page of the server's web app, whatever its path: one plain HTML page with the page's name, its query's
	 * values, the person a user id of the query names, and on the announcement board (ggc) the user's notices.
	 */
	private void page(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(name))
				.append("</title></head><body><h1>").append(escape(name)).append("</h1><dl>");
		for (Map.Entry<String, String> entry : query.entrySet()) {
			html.append("<dt>").append(escape(entry.getKey())).append("</dt><dd>").append(escape(entry.getValue())).append("</dd>");
		}
		html.append("</dl>");
		for (Map.Entry<String, String> entry : query.entrySet()) {
			JSONObject account = store.account("userId", entry.getValue());
			JSONObject person = store.patient(entry.getValue()) != null ? store.patient(entry.getValue()) : account == null ? null : Store.user(account);
			if (person != null && entry.getKey().toLowerCase().endsWith("userid")) {
				html.append("<h2>").append(escape(person.optString("userName"))).append("</h2><p>").append(escape(person.toString())).append("</p>");
			}
		}
		if (name.startsWith("ggc.")) {
			JSONArray notices = (JSONArray) routes.get("doctorMsgService.getPatientMsg").handle(new JSONObject()
					.put("userId", query.get("userId")).put("typeCode", "YS_GG").put("limit", Integer.MAX_VALUE)).data;
			html.append("<h2>公告</h2><ul>");
			for (int i = 0; i < notices.length(); i++) {
				JSONObject notice = new JSONObject(notices.getJSONObject(i).getString("msgContent"));
				html.append("<li><b>").append(escape(notice.optString("msgTitle"))).append("</b> ").append(escape(notices.getJSONObject(i).optString("createTime")))
						.append("<p>").append(escape(notice.optString("msg"))).append("</p></li>");
			}
			html.append("</ul>");
		}
		send(exchange, 200, html.append("</body></html>").toString().getBytes(UTF8), "text/html; charset=utf-8");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** stores the first part of a multipart body; type is the query's type, else its method (uploadAppLog) */
	private Reply upload(Map<String, String> query, String contentType, byte[] body) throws Exception {
		String text = new String(body, LATIN1);
		String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		int head = text.indexOf(delimiter);
		int data = text.indexOf("\r\n\r\n", head) + 4;
		int end = text.indexOf("\r\n" + delimiter, data);
		Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(head, data));
		String fileName = m.find() ? new String(m.group(1).getBytes(LATIN1), UTF8) : "file";
		String type = query.containsKey("type") ? query.get("type") : query.get("method");
		byte[] file = new byte[end - data];
		System.arraycopy(body, data, file, 0, file.length);
		String name = store.saveUpload(type, fileName, file, query.get("userId"));
		return Reply.ok(new JSONObject().put("type", "success").put("name", name).put("serverPath", store.filesUrl));
	}

	/** the collector's own cipher, taken from a collector uploader so the key has one definition */
	private synchronized StringCrypter collectCipher() throws Exception {
		if (collectCipher == null) {
			Constructor<EventUploader> constructor = EventUploader.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			Field field = EventUploader.class.getDeclaredField("crypter");
			field.setAccessible(true);
			collectCipher = (StringCrypter) field.get(constructor.newInstance());
		}
		return collectCipher;
	}

	/** names are trimmed and taken after a stray '?' (LogUploader's URL holds a second "base.do?") */
	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> query = new LinkedHashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
				query.put(name.substring(name.lastIndexOf('?') + 1).trim(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim());
			}
		}
		return query;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
