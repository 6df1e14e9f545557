/*
 * Lets the refusal dialog get its listener after creation. create() hands the base dialog a holder
 * as its submit listener, and setListener later fills that holder, which forwards each submit
 * while a listener is set.
 */
package com.lorletor.doctor.synergy.dialog;

import android.app.Activity;

/**
 * 拒绝任务的理由输入框，即 {@link com.lorletor.doctor.dialog.RefuseDialog}，监听器可在创建后设置
 */
public class RefuseDialog extends com.lorletor.doctor.dialog.RefuseDialog {

    private final ListenerHolder holder;

    /**
     * Private so that every instance comes from create(), which supplies the holder the base
     * dialog keeps.
     */
    private RefuseDialog(Activity activity, ListenerHolder holder) {
        super(activity, holder);
        this.holder = holder;
    }

    public static RefuseDialog create(Activity activity) {
        return new RefuseDialog(activity, new ListenerHolder());
    }

    public void setListener(RefuseListener listener) {
        holder.listener = listener;
    }

    /** 取消按钮直接关闭弹框 */
    public interface RefuseListener extends OnSubmitListener {
        void onCancel();
    }

    private static class ListenerHolder implements OnSubmitListener {
        RefuseListener listener;

        @Override
        public void onSubmit(String contentStr) {
            if (listener != null) {
                listener.onSubmit(contentStr);
            }
        }
    }
}
