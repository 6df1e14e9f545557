/*
 * Sends POSTs and downloads through one shared OkHttpClient and reports to an optional
 * LoadingCallback on the main thread. post, send, sendRequest and an uncanceled request post text
 * through call(); upload, execute and uploadFile send a multipart body through call() as well.
 * download writes the body to a file itself. Before each network call, start() fires onStart and
 * showLoading. Each outcome then reaches the callback either through deliver, with the parsed
 * fields, or through fail, for a transport error, an HTTP status error or a parse error.
 */
package com.lorletor.core.common.net;

import android.os.Handler;
import android.os.Looper;

import com.lorletor.core.common.downloadProgress.DownloadProgressListener;
import com.lorletor.core.common.util.TextCodec;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 网络请求: every business call is a POST of the body that RequestParams builds ({"param": ...}),
 * sent as text. The reply is {"return_msg": TextCodec.encode(reply)}, where reply holds
 * business_code, business_msg and data; the callback gets (data, business_code, business_msg)
 * on the main thread. The stand-in server reads and writes the same envelope.
 */
public class HttpRequest {
	public static final String RETURN_MSG = "return_msg";
	public static final String CODE = "business_code";
	public static final String MESSAGE = "business_msg";
	public static final String DATA = "data";
	/** multipart field of an uploaded file */
	public static final String FILE_FIELD = "file";
	public static final String SUCCESS = "SUCCESS";
	private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

	/** passed to request(..): a request made while this is set is canceled instead of sent */
	public static boolean canceled;

	/**
	 * Shared by every instance; the handler posts to the main thread.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * May be null. Requests are still sent, but no start, result or error is reported.
	 */
	private final LoadingCallback callback;

	public HttpRequest() {
		this(null);
	}

	public HttpRequest(LoadingCallback callback) {
		this.callback = callback;
	}

	public void post(String url, String body) {
		// A null body is sent as empty text.
		call(new Request.Builder().url(url).post(RequestBody.create(TEXT, body == null ? "" : body)).build());
	}

	public void send(String url, String body) {
		post(url, body);
	}

	public void sendRequest(String url, String body) {
		post(url, body);
	}

	public void request(String url, String body, boolean canceled) {
		// The argument, not the static field, decides. A canceled call skips onStart and only
		// calls cancel.
		if (!canceled) {
			post(url, body);
		} else if (callback != null) {
			callback.cancel();
		}
	}

	public void upload(String url, File file) {
		uploadFile(url, file);
	}

	public void execute(String url, File file) {
		uploadFile(url, file);
	}

	public void uploadFile(String url, File file) {
		// The reply is handled the same way as a post's, through call().
		RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
				.addFormDataPart(FILE_FIELD, file.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), file))
				.build();
		call(new Request.Builder().url(url).post(body).build());
	}

	/** Downloads into the folder dir; the reply's data is the local file's path (null on failure). */
	public void download(String url, String dir) {
		download(url, dir, null);
	}

	/**
	 * Unlike call(), this does not parse the body as an envelope. The callback's data is the saved
	 * path, and every failure arrives through notifyResult with code FAIL rather than through
	 * notifyError.
	 */
	public void download(String url, final String dir, final DownloadProgressListener listener) {
		start();
		client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				deliver(null, "FAIL", String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) {
					deliver(null, "FAIL", "HTTP " + response.code());
					response.body().close();
					return;
				}
				// The file is named after the URL's last path segment, so .../files/report.pdf is
				// saved as dir/report.pdf, replacing any file with that name.
				String name = response.request().httpUrl().pathSegments().get(response.request().httpUrl().pathSize() - 1);
				File file = new File(dir, name);
				// This is -1 when the server gives no length, and that value is passed on to the
				// listener.
				final long length = response.body().contentLength();
				progress(listener, 0, 0, length, false);
				long read = 0;
				InputStream in = response.body().byteStream();
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
							read += n;
							// Each read of up to 8192 bytes reports the running total.
							progress(listener, 1, read, length, false);
						}
					} finally {
						out.close();
					}
				} catch (IOException e) {
					deliver(null, "FAIL", String.valueOf(e.getMessage()));
					return;
				} finally {
					in.close();
				}
				progress(listener, 2, read, length, true);
				deliver(file.getPath(), SUCCESS, "");
			}
		});
	}

	/**
	 * Always posted through the handler, even from the main thread. Stage 0 calls onStart, stage 1
	 * calls onProgress, and any other stage calls onFinish.
	 */
	private void progress(final DownloadProgressListener listener, final int stage, final long read, final long length, final boolean done) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (stage == 0) {
					listener.onStart(read, length, done);
				} else if (stage == 1) {
					listener.onProgress(read, length, done);
				} else {
					listener.onFinish(read, length, done);
				}
			}
		});
	}

	private void call(Request request) {
		start();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				fail(request.urlString(), String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body is read before the status check; string() also closes it.
				String text = response.body().string();
				if (!response.isSuccessful()) {
					fail(response.request().urlString(), "HTTP " + response.code());
					return;
				}
				try {
					String[] reply = parseReply(text);
					deliver(reply[0], reply[1], reply[2]);
				} catch (JSONException e) {
					fail(response.request().urlString(), e.getMessage());
				}
			}
		});
	}

	/** (data, business_code, business_msg) of a reply envelope; data is its JSON text, or the text itself */
	public static String[] parseReply(String text) throws JSONException {
		// The outer JSON's return_msg is decoded by TextCodec into the inner JSON. For example,
		// inner {"business_code":"SUCCESS","business_msg":"","data":{"id":1}} gives ["{\"id\":1}",
		// "SUCCESS", ""]. Missing code or msg fields become "". Text that is not JSON, or a
		// missing return_msg, throws JSONException.
		JSONObject reply = new JSONObject(TextCodec.decode(new JSONObject(text).getString(RETURN_MSG)));
		Object data = reply.opt(DATA);
		return new String[]{data == null || data == JSONObject.NULL ? null : data.toString(),
				reply.optString(CODE), reply.optString(MESSAGE)};
	}

	/**
	 * Runs before each network request, so showLoading comes before any later result or error.
	 */
	private void start() {
		if (callback != null) {
			onMain(new Runnable() {
				@Override
				public void run() {
					callback.onStart();
					callback.showLoading();
				}
			});
		}
	}

	private void deliver(final String data, final String code, final String message) {
		if (callback != null) {
			onMain(new Runnable() {
				@Override
				public void run() {
					callback.notifyResult(data, code, message);
				}
			});
		}
	}

	private void fail(final String tag, final String message) {
		if (callback != null) {
			onMain(new Runnable() {
				@Override
				public void run() {
					callback.notifyError(tag, message);
				}
			});
		}
	}

	/**
	 * Runs the task at once when already on the main thread and posts it otherwise, so callbacks
	 * always run on the main thread.
	 */
	private static void onMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}
}
