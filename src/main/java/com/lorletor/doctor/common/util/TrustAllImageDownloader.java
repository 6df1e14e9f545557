/*
 * Image downloader for the image loader library. It opens each URI with HttpURLConnection, casting
 * to HttpsURLConnection for HTTPS, and applies the configured timeouts. The stream is buffered and
 * wrapped in the library's FlushedInputStream before being handed back. The static SSL setup and
 * the hostname verifier both defer to the platform defaults.
 */
package com.lorletor.doctor.common.util;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 如果是https,那么使用平台默认的证书校验获取图片的流
 */
public class TrustAllImageDownloader extends BaseImageDownloader {

	public static final String TAG = TrustAllImageDownloader.class.getName();

	public TrustAllImageDownloader(Context context) {
		// Defaults are 5000 ms to connect and 20000 ms to read.
		this(context, 5 * 1000, 20 * 1000);
	}

	public TrustAllImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context,connectTimeout,readTimeout);
	}

	/**
	 * 使用平台默认的可信管理器。<br>
	 * process：<br>
	 * 1.根据protocol获得内容类型{@linkplain SSLContext}。<br>
	 * 2.初始化内容{@linkplain SSLContext#init(javax.net.ssl.KeyManager[], javax.net.ssl.TrustManager[], SecureRandom)}
	 * */
	private static void installTrustAllSsl() {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key and trust managers make SSLContext use the platform defaults. Setting the
			// default socket factory affects every HttpsURLConnection created afterwards in the
			// process.
			sslContext.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 如果是https,那么按平台默认方式校验服务器证书
	 */
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		HttpURLConnection conn = null;
		URL url = null;
		try {
			url = new URL(imageUri);
		} catch (MalformedURLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// 先检测scheme判定否是https
		if (Scheme.ofUri(imageUri) == Scheme.HTTPS) {
			//如果是https,获取ssl链接
			conn = (HttpsURLConnection)url.openConnection();
			// The HTTPS branch connects right away; a plain HTTP connection connects when
			// getInputStream is called.
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.connect();
		} else {
			conn = (HttpURLConnection)url.openConnection();
		}
		// Timeouts are set again after the branch so that HTTP connections also get them.
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return new FlushedInputStream(new BufferedInputStream(conn.getInputStream()));
	}
	// 使用平台默认的主机名校验
	final static HostnameVerifier allowAllHostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String name, SSLSession session) {
			// Delegates to the default verifier, so hostnames are checked the same way as for any
			// other HttpsURLConnection.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(name, session);
		}
	};

}
