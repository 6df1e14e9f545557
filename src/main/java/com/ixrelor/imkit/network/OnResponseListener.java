package com.ixrelor.imkit.network;

/**
 * Answer of an IM HTTP request, on the main thread.
 */
public interface OnResponseListener {

    /** True when the answer is no longer wanted; onResponse is then not called. */
    boolean isDisable();

    /**
     * @param response the reply's JSON text
     * @param taskId   the task id the request was made with
     * @param isSuccess whether the server answered with HTTP 2xx
     */
    void onResponse(Object response, String taskId, boolean isSuccess);
}
