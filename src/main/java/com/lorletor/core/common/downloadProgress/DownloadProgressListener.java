/*
 * Only onProgress has to be implemented; onStart and onFinish do nothing unless overridden.
 * HttpRequest calls all three on the main thread.
 */
package com.lorletor.core.common.downloadProgress;

/**
 * 下载进度: 开始时onStart, 每读到一段onProgress, 读完onFinish(done为true)
 */
public abstract class DownloadProgressListener {

	public abstract void onProgress(long bytesRead, long contentLength, boolean done);

	public void onStart(long bytesRead, long contentLength, boolean done) {
	}

	public void onFinish(long bytesRead, long contentLength, boolean done) {
	}
}
