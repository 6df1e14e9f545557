package com.talbetix.datacollector.base;

import com.talbetix.datacollector.ExceptionLogger;

import org.json.JSONObject;

public class CollectSetting {
    /**
     * submit to server after the count reach this value
     *
     */
    public static final int SUBMIT_WHEN_COUNT_100 = 100;
    public static final int SUBMIT_WHEN_COUNT_500 = 500;
    public static final int SUBMIT_WHEN_COUNT_1000 = 1000;


    /**
     * submit to server after the db file size reach this value both are kb
     */
    public static final int SUBMIT_WHEN_SIZE_50KB = 50;
    public static final int SUBMIT_WHEN_SIZE_100KB = 100;
    public static final int SUBMIT_WHEN_SIZE_500KB = 500;


    /**
     * After the step reaches this value, it is submitted to the background
     * 24hours
     */
    public static final long SUBMIT_DAY_BY_DAY = 24 * 3600 * 1000L;

    /**
     * After the step reaches this value, it is submitted to the background
     * 7 days
     */
    public static final long SUBMIT_WEEK_BY_WEEK = 7 * 24 * 3600 * 1000L;

    /**
     * After the step reaches this value, it is submitted to the background
     * 30 days
     */
    public static final long SUBMIT_MONTH_BY_MONTH = 30 * 24 * 3600 * 1000L;

    /**
     * time out setting for uploader service
     */
    public static int socketTimeOut = 40;

    /** The IS log cat. */
    private boolean isLog = true;

    /** the single instance of CollectSetting. */
    private static CollectSetting sInstance;

    /** The start submit count. */
    private int submitCount = SUBMIT_WHEN_COUNT_100;

    /** The db file size in kb that triggers a submit. */
    private int submitSize = SUBMIT_WHEN_SIZE_100KB;

    /** The log submit step. */
    private long submitTimeStep = SUBMIT_DAY_BY_DAY;
    public static final int SUBMIT_TYPE_AUTO_BY_TIME = 0;
    public static final int SUBMIT_TYPE_AUTO_BY_COUNT = 1;
    public static final int SUBMIT_TYPE_AUTO_BY_SIZE = 2;
    public static final int SUBMIT_TYPE_AUTO_WHEN_START = 3;
    public static final int SUBMIT_TYPE_SELF = 4;

    private int submitType ;

    /** service address */
    private String serviceAddress;

    /** user defined */
    private JSONObject userDefinedParams ;

    public static CollectSetting getInstance() {

        if (sInstance == null) {
            sInstance = new CollectSetting();
        }
        return sInstance;

    }

    private CollectSetting() {
    }

    public static int getSocketTimeOut() {
        return socketTimeOut;
    }

    public static void setSocketTimeOut(int socketTimeOut) {
        CollectSetting.socketTimeOut = socketTimeOut;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    public int getSubmitSize() {
        return submitSize;
    }

    public long getSubmitTimeStep() {
        return submitTimeStep;
    }

    public int getSubmitType() {
        return submitType;
    }

    public JSONObject getUserDefinedParams() {
        return userDefinedParams;
    }

    public boolean isLogCat() {
        return isLog;
    }

    /**
     * Sets the is log cat.
     *
     * @param status
     *            the new is log cat
     */
    public void setIsLogCat(boolean status) {
        this.isLog = status;
    }

    /**
     * Sets the log submit address.
     *
     * @param address
     *            the new log submit address
     */
    public void setServiceAddress(String address) {
        if (address == null || "".equals(address)) {
            new ExceptionLogger(new IllegalArgumentException(
                    "the address is null or empty , did you set it correctly?"));
        }
        this.serviceAddress = address;
    }

    /**
     * set the count for submit to server.
     * @param submitCount
     */
    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    /**
     * set the db file size in Kb for submit to server
     * @param submitSize
     *
     */
    public void setSubmitSize(int submitSize) {
        this.submitSize = submitSize;
    }

    /**
     * set the submitTimeStep,unit is milliseconds
     * @param submitTimeStep
     */
    public void setSubmitTimeStep(long submitTimeStep) {
        this.submitTimeStep = submitTimeStep;
    }

    /**
     * set submitType for submit to server
     *
     * @param submitType
     */
    public void setSubmitType(int submitType) {
        this.submitType = submitType;
    }

    /**
     * the user defined params the package cannot deal will be put into this field to submit
     *
     * <br />Example:<br />
     *<pre>
     *      JSONObject object = new JSONObject() ;
     *      try {
     *          object.put("name", "aaa") ;
     *          object.put("age", 18) ;
     *      } catch (JSONException e) {
     *           e.printStackTrace();
     *      }
     *
     *     CollectSetting.getInstance().setUserDefinedParams(object);
     *</pre>
     *
     * @param userDefinedParams
     */
    public void setUserDefinedParams(JSONObject userDefinedParams) {
        this.userDefinedParams = userDefinedParams ;
    }
}
