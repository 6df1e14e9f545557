/*
 * Asks the IM server to start a voice call to one user. voipCall sends the app name, token and uid
 * from IMUtil, plus the callee's name, as a JSON POST through the shared MTServerTalker.
 */
package com.ixrelor.imkit.api;

import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.MTServerTalker;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.util.IMUtil;

/**
 * 语音通话接口. The reply is a VoIPCallPOJO (msgId, uid); the listener gets it as "task_voip_call".
 */
public class VoIPApi {
    /**
     * The host is read once, when the class loads, so a later change of the IM host never reaches
     * this URL.
     */
    private static final String URL_VOIP_CALL = IMUtil.getInstance().getIMHTTPIP() + "/launchr/api/voipcall";

    private static VoIPApi instance = new VoIPApi();

    private VoIPApi() {
    }

    public static VoIPApi getInstance() {
        return instance;
    }

    public void voipCall(OnResponseListener listener, String oppositeName) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("to", oppositeName);
        // The reply comes back on the main thread.
        MTServerTalker.getInstance().executeHttpMethod(listener, "task_voip_call", URL_VOIP_CALL, "POST", params, false);
    }
}
