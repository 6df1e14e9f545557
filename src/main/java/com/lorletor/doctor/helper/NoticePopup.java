/*
 * Full-screen popup built from the pop_notice layout that shows a message with either a cancel/ok
 * pair (type 1) or a single confirm button (type 2). Each constructor stores its arguments,
 * inflates the layout, then calls initViews to fill and wire the views and setupPopup to install
 * them in the window. The order matters: initViews reads the stored fields, and setupPopup needs
 * the inflated view. Subclasses react by overriding the empty onConfirm, onCancel and onDismiss2
 * hooks.
 */
package com.lorletor.doctor.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.doctor.R;

public class NoticePopup extends PopupWindow {
    /**
     * These defaults apply when a constructor passes no labels; field initializers run before the
     * constructor body, so passed labels replace them.
     */
    private String cancelLabel="取消";
    private String okLabel="确定";
    private String confirmLabel="确认";
    private String message;
    private String title = "";
    private Context context;
    private View contentView;
    /** type 1对应取消确认 type 2 对应确认！ */
    private int type;
    private TextView hintText;
    private TextView confirmText;
    private TextView cancelText;
    private TextView okText;
    private TextView titleText;
    private LinearLayout twoChoiceLayout;
    private LinearLayout oneChoiceLayout;

    /**
     * Takes an explicit type; any value other than 1 or 2 leaves both button layouts at their
     * layout-file visibility.
     */
    @Deprecated
    public NoticePopup(Activity context, String message, int type,
                       String cancelLabel,String okLabel) {
        super();
        this.context = context;
        this.message = message;
        this.cancelLabel = cancelLabel;
        this.okLabel = okLabel;
        this.type = type;

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_notice, null);
        initViews();
        setupPopup();
    }

    public NoticePopup(Activity context, String message, int type){
        super();
        this.context = context;
        this.message = message;
        this.type = type;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_notice, null);
        initViews();
        setupPopup();
    }

    /**
     * Single-button form: type is forced to 2, and confirmLabel replaces the default.
     */
    public NoticePopup(Activity context, String message ,String confirmLabel){
        super();
        this.confirmLabel = confirmLabel;
        this.context = context;
        this.message = message;
        this.type = 2;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_notice, null);
        initViews();
        setupPopup();
    }

    /**
     * Two-button form: type is forced to 1, with the given cancel and ok labels.
     */
    public NoticePopup(Activity context, String message,
                       String cancelLabel,String okLabel) {
        super();
        this.context = context;
        this.message = message;
        this.cancelLabel = cancelLabel;
        this.okLabel = okLabel;
        this.type = 1;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_notice, null);
        initViews();
        setupPopup();
    }

    private void initViews() {
        hintText = (TextView)contentView.findViewById(R.id.tv_pop_hint);
        confirmText = (TextView)contentView.findViewById(R.id.tv_sure);
        cancelText = (TextView)contentView.findViewById(R.id.tv_pop_cancel);
        okText = (TextView)contentView.findViewById(R.id.tv_pop_sure);
        twoChoiceLayout = (LinearLayout)contentView.findViewById(R.id.ll_twoChoice);
        oneChoiceLayout = (LinearLayout)contentView.findViewById(R.id.ll_oneChoice);
        titleText = (TextView)contentView.findViewById(R.id.tv_pop_title);

        if(!TextUtils.isEmpty(title)){
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        // All three labels are set whatever the type, since the buttons of the hidden layout still
        // exist.
        cancelText.setText(cancelLabel);
        okText.setText(okLabel);
        confirmText.setText(confirmLabel);

        switch (type) {
            case 1:
                twoChoiceLayout.setVisibility(View.VISIBLE);
                oneChoiceLayout.setVisibility(View.GONE);
                break;
            case 2:
                oneChoiceLayout.setVisibility(View.VISIBLE);
                twoChoiceLayout.setVisibility(View.GONE);
                break;
        }

        hintText.setText(message);

        // Single confirm button: dismisses, then calls onConfirm.
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirm();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onCancel();
            }
        });

        // The ok button of the two-button layout calls onConfirm without dismissing, so the popup
        // stays open unless the override dismisses it.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    private void setupPopup() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // The transparent background drawable leaves all visible styling to the layout.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        // Every dismissal, by a button or otherwise, reaches onDismiss2 through this listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismiss2();
            }
        });
    }

    /**
     * Empty hook for subclasses, called by both the confirm and ok buttons.
     */
    public void onConfirm() {

    }

    public void onCancel(){

    }

    public void onDismiss2(){

    }
}
