/*
 * Process-wide store for four lists of function menu entries, each kept in memory and mirrored to
 * CacheHelper under its own key. Setters replace the in-memory list and persist it at once.
 * Getters return the in-memory list but reload it from the cache whenever it is null or empty, so
 * a cached list outlives the process. The singleton is built when the class loads, and its
 * constructor reads the session user at that moment, substituting an empty UserInfo when there is
 * none.
 */
package com.lorletor.doctor.helper;

import android.content.Context;

import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.workbench.bean.FunctionMoudel;

import java.util.ArrayList;

public class FunctionMenuManager {
    //各个模块之间共享数据

    private static FunctionMenuManager instance = new FunctionMenuManager();
    private Context context;
    private UserInfo user;

    private ArrayList<FunctionMoudel> mainFunctions = new ArrayList<FunctionMoudel>();
    private ArrayList<FunctionMoudel> secondFunctions = new ArrayList<FunctionMoudel>();
    private ArrayList<FunctionMoudel> thirdFunctions = new ArrayList<>();
    private ArrayList<FunctionMoudel> fourthFunctions = new ArrayList<>();
    private final int[] workIcons = new int[] {
            R.drawable.work_icon1, R.drawable.work_icon2, R.drawable.work_icon3, R.drawable.work_icon4,
            R.drawable.work_icon5, R.drawable.work_icon6, R.drawable.work_icon7, R.drawable.work_icon8
    };

    private final int[] shortcutIcons = new int[] {
            R.drawable.ic_suifang, R.drawable.ic_shoufei, R.drawable.work_icon2, R.drawable.work_icon2,
            R.drawable.work_icon2,R.drawable.work_icon2, R.drawable.work_icon4,
            R.drawable.work_icon3, R.drawable.icon_guanhuai
    };

    private final int[] gridIcons = new int[] {
            R.drawable.work_icon6 , R.drawable.work_icon7, R.drawable.work_icon5,
            R.drawable.work_icon1, R.drawable.work_icon1, R.drawable.work_icon1,
            R.drawable.work_icon1, R.drawable.work_icon1
    };
    private final int[] defaultIcons = new int[] {
            R.drawable.work_icon1
    };

    private FunctionMenuManager() {
        context = AppUtils.getAppContext();
        user = UserSession.getUserInfo();
        if(user == null){
            user = new UserInfo();
        }
    }

    public static FunctionMenuManager getInstance(){
        return instance;
    }

    /**
     * Builds a new entry with funMenu's id, class, icon, name, image URL and open flag. The
     * display class and main-screen flag are replaced by id and isOk, and funMenu itself is left
     * unchanged.
     */
    public FunctionMoudel copyWithShowOption(FunctionMoudel funMenu, FunctionMoudel.ClassID id, boolean isOk){
        FunctionMoudel copyFun = new FunctionMoudel();
        copyFun.showClassID = id;
        copyFun.showInMain = isOk;
        copyFun.funID = funMenu.funID;
        copyFun.funClassId = funMenu.funClassId;
        copyFun.funIcon = funMenu.funIcon;
        copyFun.funName = funMenu.funName;
        copyFun.imgUrl = funMenu.imgUrl;
        copyFun.isOpen = funMenu.isOpen;
        return copyFun;
    }

    public void setMainFunctions(ArrayList<FunctionMoudel> functionMoudels) {
        // The caller's list object itself becomes the in-memory list, so later changes the caller
        // makes to it show through getMainFunctions.
        this.mainFunctions = functionMoudels;
        CacheHelper.put(UserPrefKeys.patientManagerKey, functionMoudels);
    }

    /**
     * Persists all four lists through their setters; the parameter order differs from the call
     * order, with the fourth list passed first.
     */
    public void saveAllFunctions(ArrayList<FunctionMoudel> fourthFuns, ArrayList<FunctionMoudel> mainFuns,
                                 ArrayList<FunctionMoudel> secondFuns, ArrayList<FunctionMoudel> thirdFuns ){
        setMainFunctions(mainFuns);
        setFourthFunctions(fourthFuns);
        setSecondFunctions(secondFuns);
        setThirdFunctions(thirdFuns);
    }


    public ArrayList<FunctionMoudel> getMainFunctions() {
        // An empty list counts as missing, so the next call returns the cached list, or a new
        // empty list if nothing is cached.
        if (mainFunctions == null || mainFunctions.size() <= 0){
            mainFunctions = CacheHelper.get(UserPrefKeys.patientManagerKey, new ArrayList<FunctionMoudel>());
        }
        return mainFunctions;
    }

    public void setSecondFunctions(ArrayList<FunctionMoudel> secondFunctions) {
        // Same pattern as setMainFunctions, under the tools cache key.
        this.secondFunctions = secondFunctions;
        CacheHelper.put(UserPrefKeys.toolsKey, secondFunctions);
    }

    public ArrayList<FunctionMoudel> getSecondFunctions() {
        if (secondFunctions == null || secondFunctions.size() <= 0){
            secondFunctions = CacheHelper.get(UserPrefKeys.toolsKey, new ArrayList<FunctionMoudel>());
        }
        return secondFunctions;
    }

    public void setThirdFunctions(ArrayList<FunctionMoudel> thirdFunctions) {
        this.thirdFunctions = thirdFunctions;
        CacheHelper.put(UserPrefKeys.workTeamsKey, thirdFunctions);
    }

    public ArrayList<FunctionMoudel> getThirdFunctions() {
        if (thirdFunctions == null || thirdFunctions.size() <= 0){
            thirdFunctions = CacheHelper.get(UserPrefKeys.workTeamsKey, new ArrayList<FunctionMoudel>());
        }
        return thirdFunctions;
    }

    public void setFourthFunctions(ArrayList<FunctionMoudel> fourthFunctions) {
        this.fourthFunctions = fourthFunctions;
        CacheHelper.put(UserPrefKeys.selectShowItemsKey, fourthFunctions);
    }

    public ArrayList<FunctionMoudel> getFourthFunctions() {
        if (fourthFunctions == null || fourthFunctions.size() <= 0){
            fourthFunctions = CacheHelper.get(UserPrefKeys.selectShowItemsKey, new ArrayList<FunctionMoudel>());
        }
        return fourthFunctions;
    }


}
