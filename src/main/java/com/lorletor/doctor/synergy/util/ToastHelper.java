package com.lorletor.doctor.synergy.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Shows one reused toast and cancels it after a caller-given number of milliseconds. Each call
 * cancels the pending dismiss, updates the text and reschedules the dismiss, so rapid calls extend
 * the display instead of stacking toasts.
 */
public class ToastHelper {

    private static Handler handler=new Handler();

    private static Runnable dismissRunnable=new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    private static Toast toast;

    public static void show(Context context,String text,int duration){
        handler.removeCallbacks(dismissRunnable);
        if(toast==null){
            toast=Toast.makeText(context,text,Toast.LENGTH_SHORT);
        }else{
            toast.setText(text);
        }
        handler.postDelayed(dismissRunnable,duration);
        toast.show();
    }
}
