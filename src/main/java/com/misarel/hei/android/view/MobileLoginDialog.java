package com.misarel.hei.android.view;

import android.app.Activity;
import android.app.Dialog;

/**
 * SKELETON: phone-number login dialog, filled by the accounts work.
 */
public class MobileLoginDialog extends Dialog {
    private onCancelClickListener noOnclickListener;
    private onConfrimClickListener yesOnclickListener;

    public MobileLoginDialog(Activity context) {
        super(context);
    }

    public void setOnCancelClickListener(onCancelClickListener listener) {
        this.noOnclickListener = listener;
    }

    public void setOnConfirmclickListener(onConfrimClickListener listener) {
        this.yesOnclickListener = listener;
    }

    public interface onCancelClickListener {
        void onCloseClick();
    }

    public interface onConfrimClickListener {
        void onConfrimClick(String userInfoJson, String unionId);
    }
}
