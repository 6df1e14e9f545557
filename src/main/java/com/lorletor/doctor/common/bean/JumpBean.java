/*
 * Parses a redirect URI and turns it into an in-app navigation. analysis must run first: it fills
 * uri, scheme, authority and path, which jump and getParamByKey then read. jump accepts only the
 * jyhmdoctor scheme. It joins authority and path into a route key and dispatches on that key to
 * MainActivity or a Navigator screen. A different scheme, a missing authority or an unknown route
 * all show the same jump_error toast.
 */
package com.lorletor.doctor.common.bean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.common.util.Navigator;

import java.io.Serializable;

/**
 * usage: 解析跳转uri，直接跳转指定界面
 */
public class JumpBean implements Serializable{

    public String scheme;
    public String autyority;
    public String path;
    public Uri uri;


    /**
     * A parse failure is only printed, so the fields keep their previous values, which are null on
     * a fresh bean.
     */
    public void analysis(String redirect_url){

        try{

            uri = Uri.parse(redirect_url);

            scheme = uri.getScheme();
            autyority = uri.getAuthority();
            path = uri.getPath();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads one query parameter from the parsed uri; analysis must have run first, because uri
     * stays null until then.
     */
    public String getParamByKey(String key){

        return uri.getQueryParameter(key);
    }


    public void jump(Context context){

        if(scheme != null && scheme.equals("jyhmdoctor")){

            if(autyority != null){

                if(path != null){
                    autyority = autyority + path;
                }

                switch (autyority){
                    case "main":
                        Intent intent = new Intent(context, MainActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is what lets startActivity work when the given
                        // context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;

                    case "patientMsg/patientMsgDetail":
                    case "mcMsg":
                        Navigator.startMailMsg(context,true);
                        break;
                    case "healthClassroom/classroomDetail":
                        // 健康课堂
                        Navigator.startHealthClassDetail(context, getParamByKey("classId"));
                        break;
                    case "appointment/appointList":
                        // 我的预约
                        Navigator.startAppointment(context);
                        break;
                    case "appointment/appointDetail":
                        Navigator.startAppointDetail(context, getParamByKey("appointId"));
                        break;
                    case "healthyWarming/warmingList":
                        Navigator.startTask(context, "预警", "testAlert");
                        break;
                    default:
                        ToastUtil.showToast(context.getResources().getString(R.string.jump_error));
                        break;
                }


            } else{
                ToastUtil.showToast(context.getResources().getString(R.string.jump_error));
            }

        } else{
            ToastUtil.showToast(context.getResources().getString(R.string.jump_error));
        }



    }


}
