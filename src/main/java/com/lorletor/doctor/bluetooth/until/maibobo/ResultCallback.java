/*
 * One no-argument callback; onResult passes no data, so implementers fetch any result elsewhere.
 */
package com.lorletor.doctor.bluetooth.until.maibobo;

public interface ResultCallback {
	public void onResult();
}
