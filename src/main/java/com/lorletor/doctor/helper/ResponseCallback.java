package com.lorletor.doctor.helper;

/**
 * Callback without a loading view: only "SUCCESS" replies reach onSuccess (see ApiCallback).
 */
public abstract class ResponseCallback extends ApiCallback {
}
