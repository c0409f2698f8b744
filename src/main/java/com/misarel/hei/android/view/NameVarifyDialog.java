/*
 * Collects a name and an ID number, checks them locally, and submits them for real-name
 * verification, with the dialog's listeners reporting the outcome. onCreate inflates the layout,
 * initView binds the two inputs and two buttons, and initEvent then wires the clicks. On a
 * successful server reply, the reply text is read as an age, stored in shared preferences and
 * handed to the confirm listener. addNameInfo then forwards the identity to the unified account
 * certification service. Neither button dismisses the dialog here; closing is left to the
 * registered listeners.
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

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.helper.HeSDKAccountHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.certification.HeSDKUserCertHelper;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NameVarifyDialog extends Dialog {

    private static final String TAG = "[NameVarifyDialog]  ";
    /**
     * Kept as an Activity because the loading helpers, runOnUiThread and addNameInfo all take an
     * Activity.
     */
    private Activity context;
    //按钮
    private TextView submit;
    private ImageButton close;

    /**
     * Both listeners are optional; every call site null-checks them, so a missing listener just
     * means that event is not reported.
     */
    private onCancelClickListener noOnclickListener;
    private onConfrimClickListener yesOnclickListener;
    private EditText name, idNum;

    /**
     * Applies the HeDialog style; the views are only bound later, in onCreate.
     */
    public NameVarifyDialog(Activity context) {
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
        setContentView(R.layout.he_nameverify);
        // Touching outside the dialog does not cancel it, so the user leaves through the close
        // button or a successful submit handled by the listener.
        setCanceledOnTouchOutside(false);
        // initView must run before initEvent, because initEvent attaches listeners to the submit
        // and close views that initView looks up.
        initView();
        initEvent();
    }

    private void initEvent() {

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String enteredName = name.getText().toString();
                final String enteredIdNum = idNum.getText().toString();
                // Checks run in order: both fields non-empty, then the name must pass
                // checkChinese, then the ID must pass checkIdCard. Each failure logs its own debug
                // message but shows the same toast, so the user is not told which field was
                // rejected.
                if (!TextUtils.isEmpty(enteredName) && !TextUtils.isEmpty(enteredIdNum)) {
                    if (!RegexUtils.checkChinese(enteredName)) {
                        HeLog.d(TAG + "请输入中文汉字");
                        Toast.makeText(context, "请输入正确的身份信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!RegexUtils.checkIdCard(enteredIdNum)) {
                        HeLog.d(TAG + "身份证号格式不正确");
                        Toast.makeText(context, "请输入正确的身份信息", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // realName takes the ID number first and the name second, the reverse of the
                    // order the fields were read above.
                    realName(enteredIdNum, enteredName);

                } else {
                    Toast.makeText(context, "请输入正确的身份信息", Toast.LENGTH_SHORT).show();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only notifies the cancel listener; without one, the close button does nothing.
                if (noOnclickListener != null) {
                    noOnclickListener.onCloseClick();
                }
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {

        //edittext
        name = findViewById(R.id.he_verify_et_name);
        idNum = findViewById(R.id.he_verify_et_id);

        close = findViewById(R.id.he_verify_btn_close);
        submit = findViewById(R.id.he_verify_btn_confirm);

    }


    public interface onCancelClickListener {
        void onCloseClick();
    }

    public interface onConfrimClickListener {
        void onConfrimClick(boolean isVerified, int age);
    }

    /**
     * Shows the loading dialog, sends appId, idNum, name and userId to the user-center real-name
     * call, and reacts in the callback.
     */
    private void realName(final String idCard, final String name) {

        UIUtils.showLoadingDialog(context);

        Parameter parameter = new Parameter();
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("idNum", idCard);
        parameter.add("name", name);
        parameter.add("userId", HeSDKBuilder.getInstance().getUserId());

        HeSDKUserCenterHelper.getInstance().getRealName(context, parameter, new HeSDKNetCallback() {

            @Override
            public void onResult(ResultCode resultCode, String result) {
                // Hidden before branching, so the loading dialog goes away on both success and
                // failure.
                UIUtils.hideLoadingDialog(context);
                if (resultCode == ResultCode.SUCCESS) {
                    HeLog.d(TAG + "实名成功 " + result);
                    // On success, the reply text is read as a decimal age; for example, a reply of
                    // "18" gives age 18, which is both stored and passed on.
                    int age = Integer.valueOf(result);
                    // Stored under the current user id as the key, so each user's verified age is
                    // kept separately.
                    HeSharedPreferences.put(context, HeSDKBuilder.getInstance().getUserId(), age);
                    if (yesOnclickListener != null) {
                        yesOnclickListener.onConfrimClick(true, age);
                    }
                    // The upload to the unified account runs after the listener has already been
                    // told verification succeeded.
                    addNameInfo(context, idCard, name);
                } else {
                    HeLog.d(TAG + "实名失败");
                    // The failure toast is posted through runOnUiThread on the held activity.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "实名失败,请检查您的实名信息", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 上传实名认证信息到统一账户
     *
     * @param activity 上下文
     * @param idCard   身份证
     * @param name     姓名
     */
    public static void addNameInfo(Activity activity, String idCard, String name) {

        // Without a configured certification key, the method logs an error and returns, so nothing
        // is uploaded.
        if (TextUtils.isEmpty(HeSDKBuilder.getInstance().getCertification())) {
            HeLog.e(TAG + "统一账户认证服务密钥未配置");
            return;
        }

        // The channel uid and union id sent below come from the current account user.
        UserInfo userInfo = HeSDKAccountHelper.getInstance().getUser();

        // Top-level fields identify the login channel, the user and the app; the ID number and
        // name are nested under "user_info".
        JSONObject params = new JSONObject();
        JSONObject userInfoJson = new JSONObject();
        try {
            params.put("login_type", HeSDKBuilder.getInstance().getLoginChannelName());
            params.put("open_id", userInfo.getChannelUid());
            params.put("union_id", userInfo.getUnionid());
            params.put("gid", HeSDKBuilder.getInstance().getUserId());
            params.put("app_id", HeSDKBuilder.getInstance().getDcAppId());

            userInfoJson.put("id_card", idCard);
            userInfoJson.put("name", name);

            params.put("user_info", userInfoJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HeLog.d(TAG + "addNameInfo " + params.toString());

        // The certification key checked above is passed along with the parameters.
        HeSDKUserCertHelper.getInstance().addInfo(activity, params, HeSDKBuilder.getInstance()
                .getCertification());
    }

}
