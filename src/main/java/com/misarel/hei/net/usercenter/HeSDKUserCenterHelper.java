package com.misarel.hei.net.usercenter;

import android.content.Context;

import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.net.callback.HeSDKNetCallback;

/**
 * SKELETON: client of the user center, filled by the accounts work.
 */
public class HeSDKUserCenterHelper {
    private static HeSDKUserCenterHelper mInstance;

    public static HeSDKUserCenterHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKUserCenterHelper();
        }
        return mInstance;
    }

    public void loginUserCenter(Context activity, Parameter params, HeSDKNetCallback callback) {
    }

    public void getRealName(Context activity, Parameter params, HeSDKNetCallback callback) {
    }

    public void updateGameDate(Context activity, Parameter params) {
    }
}
