/*
 * Sends batches of events to the configured server and reports the outcome to callbacks. upload
 * stamps each event's submit time and serializes the list with Gson into the user-defined
 * parameter object under "actionValues". It then encrypts that JSON with DesCipher, wraps it as
 * {"param": ...} and posts it asynchronously with OkHttp. The reply's return_msg is decrypted, and
 * its business_code chooses between the success and failure callbacks. The singleton reads the
 * service address only once, when it is first created, so the address must be set before the first
 * getInstance call.
 */
package com.talbetix.datacollector.upload;

import com.google.gson.Gson;
import com.talbetix.datacollector.ExceptionLogger;
import com.talbetix.datacollector.base.CollectSetting;
import com.talbetix.datacollector.bean.EventDao;
import com.talbetix.datacollector.crypt.DesCipher;
import com.talbetix.datacollector.crypt.StringCrypter;
import com.talbetix.datacollector.utils.LogUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader {
    private static EventUploader instance;
    private final String tag = getClass().getSimpleName();
    private OkHttpClient client = new OkHttpClient();
    private String serverUrl;
    private StringCrypter crypter ;

    private EventUploader() {
        // Each upload replaces these 60-second values with CollectSetting's socket timeout, which
        // is 40 seconds unless changed.
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);
        client.setWriteTimeout(60, TimeUnit.SECONDS);
        if (CollectSetting.getInstance().getServiceAddress() != null &&
                !"".equals(CollectSetting.getInstance().getServiceAddress())) {
            serverUrl = CollectSetting.getInstance().getServiceAddress();
        } else {
            // serverUrl is never assigned later, so if the address is missing here, every upload
            // only logs and sends nothing.
            new ExceptionLogger(new NullPointerException("the service address is null or empty , please check your service address"));
        }
        crypter = new DesCipher("CRYPT_KEY_PLACEHOLDER" , "DES") ;

    }

    public static EventUploader getInstance() {
        if (instance == null) {
            instance = new EventUploader();
        }
        return instance;
    }

    /**
     * Returns null for a null or empty list, or when the Gson output cannot be parsed. Otherwise
     * it returns the very object from getUserDefinedParams, not a copy. That object gains or
     * replaces its "actionValues" key, so it keeps the last batch.
     */
    private JSONObject buildRequestParams(List<EventDao> appActionDaos) {
        JSONObject object = null;
        if (appActionDaos != null && appActionDaos.size() != 0) {
            for (int i = 0; i < appActionDaos.size(); i++) {
                // Changes the caller's own events, so the stamp is serialized and is also visible
                // on the list later passed to the callbacks.
                appActionDaos.get(i).setSubmitTime(System.currentTimeMillis());
            }
            String json = new Gson().toJson(appActionDaos);
            try {
                JSONArray params = new JSONArray(json);
                if (CollectSetting.getInstance().getUserDefinedParams() != null) {
                    object = CollectSetting.getInstance().getUserDefinedParams();
                } else {
                    object = new JSONObject();
                }
                object.put("actionValues", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }


    /**
     * Registered through setCallback and read when a reply arrives, not when the request starts.
     */
    private UploadCallback callback ;

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void upload(List<EventDao> appActionDaos, UploadCallback callback) {
        client.setConnectTimeout( CollectSetting.getSocketTimeOut() , TimeUnit.SECONDS);
        client.setReadTimeout(CollectSetting.getSocketTimeOut(), TimeUnit.SECONDS);
        client.setWriteTimeout(CollectSetting.getSocketTimeOut(), TimeUnit.SECONDS);

        if (serverUrl != null && !"".equals(serverUrl)) {
            // Must be assigned before the uploadCallback below is created, because that object's
            // field initializer copies this value.
            submitCallback = callback ;
            JSONObject params = buildRequestParams(appActionDaos);

            // A null or empty batch sends no request and fires no callback.
            if (params != null) {
                LogUtil.logInfo(tag, "params:" + params.toString());

                String mainParams = crypter.encrypt(params.toString()) ;
                JSONObject baseParams = new JSONObject() ;
                try {
                    baseParams.put("param", mainParams) ;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody formBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), baseParams.toString());
                Request request = new Request.Builder().url(serverUrl).post(formBody).build();
                client.newCall(request).enqueue(new uploadCallback(appActionDaos));

            }

        } else {
            new ExceptionLogger(new NullPointerException("the service address is null or empty , please check your service address"));
        }

    }
    UploadCallback submitCallback ;
    public class uploadCallback implements Callback {
        List<EventDao> events ;
        /**
         * Captured at construction, so each request keeps the callback passed to its own upload,
         * even if another upload replaces submitCallback before the reply arrives.
         */
        UploadCallback target = submitCallback ;
        public uploadCallback(List<EventDao> events) {
            this.events = events ;
        }

        // The registered callback updates the stored rows; the one passed to upload is told too.
        private void notifyFailure() {
            if (callback != null) {
                callback.onSubmitFailure(events);
            }
            // The identity check keeps the same object from being notified twice when it was both
            // registered and passed to upload.
            if (target != null && target != callback) {
                target.onSubmitFailure(events);
            }
        }

        @Override
        public void onFailure(Request request, IOException e) {
            e.printStackTrace();
            notifyFailure();
        }

        @Override
        public void onResponse(Response response)  {
            try {
                String data = response.body().string() ;
                JSONObject jsonObject = new JSONObject(data) ;
                LogUtil.logInfo(tag , "return:" + data);
                // the server answers with an encrypted payload in return_msg
                String result = jsonObject.optString("return_msg") ;
                // An unreadable body, invalid JSON or a decrypt failure throws into the catch
                // below and ends as a failure notification.
                String decodeResult = crypter.decrypt(result) ;
                LogUtil.logInfo(tag , "result:" + decodeResult);
                JSONObject resultObject = new JSONObject(decodeResult) ;
                String code = resultObject.optString("business_code") ;
                // Any other code, including an absent one (optString then gives ""), reports
                // failure.
                if ("SUCCESS".equals(code)) {
                    if (callback !=null){
                        callback.onSubmitSuccess(events);
                    }
                    if (target != null && target != callback) {
                        target.onSubmitSuccess(events);
                    }
                } else {
                    notifyFailure();
                }

            }catch (Exception e ){
                e.printStackTrace();
                notifyFailure();
            }



        }


    }

}
