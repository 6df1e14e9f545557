/*
 * Process-wide singleton holding two lookup tables for drugs, frequency and usage, each a list of
 * maps with a name and a code entry. init stores the activity and loads each table from
 * CacheHelper, and falls back to a HealthPlanApi request when the cached list is absent or empty.
 * That request's callback parses the JSON, derives the name and code lists, and writes them back
 * to the cache. Lookups return "" until a table is loaded, and the network path fills the lists
 * only when its callback runs.
 */
package com.lorletor.doctor.common.util;

import android.app.Activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.helper.ApiCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class DrugDictionary {
    /**
     * Handed to each ApiCallback; replaced on every init call, with null when release runs.
     */
    private Activity activity;
    /**
     * Rows keyed by "drugsFrequencyName" and "drugsFrequencyCode"; null until a load assigns it.
     */
    private ArrayList<HashMap<String, String>> frequencyList;
    /**
     * Each derived list comes from its own cache entry when that entry is non-empty, so it matches
     * frequencyList's order only when built from it.
     */
    private ArrayList<String> frequencyNames;
    private ArrayList<String> frequencyCodes;

    private ArrayList<HashMap<String, String>> usageList;
    private ArrayList<String> usageNames;
    private ArrayList<String> usageCodes;

    public static DrugDictionary getInstance() {
        return instance;
    }

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static DrugDictionary instance = new DrugDictionary();

    private DrugDictionary() {
    }

    /**
     * Reuses the cached names when non-empty and rebuilds them from frequencyList only otherwise;
     * update=true also saves frequencyList so the next loadFrequencies is served from the cache.
     */
    private void cacheFrequencyNames(boolean update) {
        frequencyNames = CacheHelper.get("drugsFrequencyListString", new ArrayList<String>());
        if (frequencyNames == null || frequencyNames.size() <= 0) {
            frequencyNames = new ArrayList<String>();
            for (HashMap<String, String> tmp : frequencyList) {
                frequencyNames.add(tmp.get("drugsFrequencyName"));
            }
            CacheHelper.put("drugsFrequencyListString", frequencyNames);
        }
        if (update) {
            CacheHelper.put("drugsFrequencyList", frequencyList);
        }
    }

    private void cacheFrequencyCodes(boolean update) {
        frequencyCodes = CacheHelper.get("drugsFrequencyCodeListString", new ArrayList<String>());
        if (frequencyCodes == null || frequencyCodes.size() <= 0) {
            frequencyCodes = new ArrayList<String>();
            for (HashMap<String, String> tmp : frequencyList) {
                frequencyCodes.add(tmp.get("drugsFrequencyCode"));
            }
            CacheHelper.put("drugsFrequencyCodeListString", frequencyCodes);
        }
        if (update) {
            CacheHelper.put("drugsFrequencyList", frequencyList);
        }
    }

    /**
     * Same pattern as cacheFrequencyNames, for usage names under their own cache key.
     */
    private void cacheUsageNames(boolean update) {
        usageNames = CacheHelper.get("drugsUsageListString", new ArrayList<String>());
        if (usageNames == null || usageNames.size() <= 0) {
            usageNames = new ArrayList<String>();
            for (HashMap<String, String> tmp : usageList) {
                usageNames.add(tmp.get("drugsUsageName"));
            }
            CacheHelper.put("drugsUsageListString", usageNames);
        }
        if (update) {
            CacheHelper.put("drugsUsageList", usageList);
        }
    }

    /**
     * Same pattern again, for usage codes.
     */
    private void cacheUsageCodes(boolean update) {
        usageCodes = CacheHelper.get("drugsUsageCodeListString", new ArrayList<String>());
        if (usageCodes == null || usageCodes.size() <= 0) {
            usageCodes = new ArrayList<String>();
            for (HashMap<String, String> tmp : usageList) {
                usageCodes.add(tmp.get("drugsUsageCode"));
            }
            CacheHelper.put("drugsUsageCodeListString", usageCodes);
        }
        if (update) {
            CacheHelper.put("drugsUsageList", usageList);
        }
    }

    private void loadFrequencies() {
        // A non-empty cached list skips the network; the derived lists are then read or rebuilt
        // without rewriting the list itself (update=false).
        frequencyList = CacheHelper.get("drugsFrequencyList", new ArrayList<HashMap<String, String>>());
        if (frequencyList != null && frequencyList.size() > 0) {
            cacheFrequencyNames(false);
            cacheFrequencyCodes(false);
        } else {
            HealthPlanApi.getDrugsFrequencyList(new ApiCallback(activity) {

                @Override
                protected void onSuccess(String result, String msg, String extra) {
                    // A null result leaves frequencyList as it was; unlike loadUsages, no message
                    // is shown.
                    if (result != null) {
                        frequencyList = JsonUtils.fromJson(result, new TypeReference<ArrayList<HashMap<String, String>>>() {
                        });
                        cacheFrequencyNames(true);
                        cacheFrequencyCodes(true);
                    }
                }
            });
        }
    }

    private void loadUsages() {
        usageList = CacheHelper.get("drugsUsageList", new ArrayList<HashMap<String, String>>());
        if (usageList != null && usageList.size() > 0) {
            cacheUsageNames(false);
            cacheUsageCodes(false);
        } else {
            HealthPlanApi.getDrugsUsageList(new ApiCallback(activity) {

                @Override
                protected void onSuccess(String result, String msg, String extra) {
                    if (result != null) {
                        usageList = JsonUtils.fromJson(result, new TypeReference<ArrayList<HashMap<String, String>>>() {
                        });
                        cacheUsageNames(true);
                        cacheUsageCodes(true);
                    } else {
                        // A null usage result shows the server message instead.
                        ToastUtil.show(msg);
                    }
                }
            });
        }
    }

    /**
     * Linear scan by code; returns "" when the list is not loaded or nothing matches, and a null
     * code never matches since equals(null) is false.
     */
    public String getFrequencyName(String code) {
        if (frequencyList != null) {
            for (HashMap<String, String> tmp : frequencyList) {
                String s = tmp.get("drugsFrequencyCode");
                if (s != null && s.equals(code))
                    return tmp.get("drugsFrequencyName");
            }
        }

        return "";
    }

    /**
     * Both tables start loading in order; each is filled at once from cache or later in its
     * callback.
     */
    public void init(Activity activity) {
        this.activity = activity;
        loadFrequencies();
        loadUsages();
    }

    public String getUsageName(String code) {
        if (usageList != null) {
            for (HashMap<String, String> tmp : usageList) {
                String s = tmp.get("drugsUsageCode");
                if (s != null && s.equals(code))
                    return tmp.get("drugsUsageName");
            }
        }
        return "";
    }

    public void release() {
        // Re-runs init with a null activity, which reloads both tables rather than clearing them.
        init(null);
    }

    public ArrayList<HashMap<String, String>> getFrequencyList() {
        return frequencyList;
    }

    /**
     * Returns the live list, shared with the singleton.
     */
    public ArrayList<String> getFrequencyCodes() {
        return frequencyCodes;
    }

    public ArrayList<HashMap<String, String>> getUsageList() {
        return usageList;
    }

    public ArrayList<String> getUsageNames() {
        return usageNames;
    }
}
