/*
 * Unchecked exception that carries an optional integer code alongside the usual message and cause;
 * constructors without a code leave it at 0, so getCode returns 0 for them.
 */
package com.ixrelor.imkit.network;

public class MTException extends RuntimeException {

	private static final long serialVersionUID = -572203719801196514L;

	private int mCode;

	public MTException() {
	}

	public MTException(int code) {
		mCode = code;
	}

	public MTException(String detailMessage) {
		super(detailMessage);
	}

	public MTException(String detailMessage, int code) {
		super(detailMessage);
		mCode = code;
	}

	public MTException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public MTException(Throwable throwable) {
		super(throwable);
	}

	public int getCode() {
		return mCode;
	}

}
