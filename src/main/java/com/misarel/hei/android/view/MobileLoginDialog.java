/*
 * Collects a phone number and an SMS code, checks them locally, and asks the user center helper
 * first to send the code and then to log in with both. Server answers come back on a network
 * thread, so the toasts and the confirm listener called from those callbacks are posted to the
 * activity's UI thread. After a successful login it stores the number in shared preferences and
 * reads unionid from the returned user JSON before it calls the confirm listener. The views and
 * click handlers are set up in onCreate.
 */
package com.misarel.hei.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone-number login dialog: an SMS code is sent to the number, and number and code log in at the
 * user center. Like NameVarifyDialog it never dismisses itself; close and a successful login are
 * reported through the two listeners.
 */
public class MobileLoginDialog extends Dialog {

    private static final String TAG = "[MobileLoginDialog]  ";
    /**
     * Kept as an Activity rather than a plain Context because the network callbacks use its
     * runOnUiThread to get back to the UI thread.
     */
    private Activity context;
    private TextView getCode, submit;
    private ImageButton close;
    private EditText phone, code;

    /**
     * Called when the close button is tapped. It may be null, in which case the tap does nothing
     * and the dialog stays open.
     */
    private onCancelClickListener noOnclickListener;
    /**
     * Called on the UI thread after a successful login with the user JSON and the union id. It may
     * be null.
     */
    private onConfrimClickListener yesOnclickListener;

    public MobileLoginDialog(Activity context) {
        super(context, R.style.HeDialog);
        this.context = context;
    }

    public void setOnCancelClickListener(onCancelClickListener listener) {
        this.noOnclickListener = listener;
    }

    public void setOnConfirmclickListener(onConfrimClickListener listener) {
        this.yesOnclickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById lookups below only find the views once the layout is set, so they must
        // come after this call.
        setContentView(R.layout.he_mobile_login);
        // Touching outside no longer closes the dialog. Cancelable is not changed here, so the
        // back key still follows the Dialog default.
        setCanceledOnTouchOutside(false);
        phone = findViewById(R.id.he_mobile_et_phone);
        code = findViewById(R.id.he_mobile_et_code);
        getCode = findViewById(R.id.he_mobile_btn_code);
        submit = findViewById(R.id.he_mobile_btn_confirm);
        close = findViewById(R.id.he_mobile_btn_close);

        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phone.getText().toString();
                // The number is validated before any request is made; for example, "12345" fails
                // the pattern and only a toast is shown.
                if (!isPhoneNum(phoneNum)) {
                    Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendCode(phoneNum);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phone.getText().toString();
                String smsCode = code.getText().toString();
                // Both fields are checked together. A valid number with an empty code is rejected,
                // but the code's format is left to the server.
                if (!isPhoneNum(phoneNum) || TextUtils.isEmpty(smsCode)) {
                    Toast.makeText(context, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                login(phoneNum, smsCode);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onCloseClick();
                }
            }
        });
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    private static boolean isPhoneNum(String phoneNum) {
        // matches must cover the whole string, so a leading or trailing space, or a "+86" prefix,
        // makes the check fail.
        return phoneNum.matches("^1\\d{10}$");
    }

    private void sendCode(String phoneNum) {
        Parameter parameter = new Parameter();
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("phone", phoneNum);
        // The toast only says whether sending worked; the response body is only logged.
        HeSDKUserCenterHelper.getInstance().sendSmsCode(context, parameter, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                HeLog.d(TAG + "sendSmsCode " + resultCode + " " + data);
                toast(resultCode == ResultCode.SUCCESS ? "验证码已发送" : "验证码发送失败");
            }
        });
    }

    private void login(final String phoneNum, String smsCode) {
        // Shown before the request and hidden first thing in the callback, on both success and
        // failure.
        UIUtils.showLoadingDialog(context);
        Parameter parameter = new Parameter();
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("phone", phoneNum);
        parameter.add("code", smsCode);
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        HeSDKUserCenterHelper.getInstance().loginByMobile(context, parameter, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, final String userInfoJson) {
                UIUtils.hideLoadingDialog(context);
                // On failure the data is the server's message or the raw body, not user JSON, so
                // it is only logged.
                if (resultCode != ResultCode.SUCCESS) {
                    HeLog.d(TAG + "手机号登录失败 " + userInfoJson);
                    toast("登录失败,请检查验证码");
                    return;
                }
                // The number is kept for the cached login, which gives it back as the union id.
                HeSharedPreferences.put(context, "heLogin_phoneNum", phoneNum);
                // Stays empty when the JSON has no unionid (optString returns "") or cannot be
                // parsed; the listener is still called either way.
                String unionid = "";
                try {
                    unionid = new JSONObject(userInfoJson).optString("unionid");
                } catch (JSONException e) {
                    HeLog.e(TAG, "user info " + userInfoJson, e);
                }
                // A final copy is needed so the anonymous Runnable can capture it, because unionid
                // is reassigned above.
                final String unionId = unionid;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (yesOnclickListener != null) {
                            yesOnclickListener.onConfrimClick(userInfoJson, unionId);
                        }
                    }
                });
            }
        });
    }

    /**
     * The sendCode and login callbacks run off the UI thread, so the toast is posted to the
     * activity's UI thread.
     */
    private void toast(final String text) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface onCancelClickListener {
        void onCloseClick();
    }

    /**
     * userInfoJson is the text of the user center's "ret" object; unionId may be empty.
     */
    public interface onConfrimClickListener {
        void onConfrimClick(String userInfoJson, String unionId);
    }
}
