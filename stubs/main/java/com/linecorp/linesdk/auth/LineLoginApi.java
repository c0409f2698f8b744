/*
 * Stand-in for the LINE SDK's LineLoginApi. The login screen answers with an intent: an extra
 * "token" (the access token) is a login, an extra "error" (its message) a failed one, and no
 * answer or neither extra a cancelled one.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.getCode());
        }
        return new Intent("com.linecorp.linesdk.auth.LOGIN")
                .putExtra("channelId", channelId)
                .putStringArrayListExtra("scopes", scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data != null && data.getStringExtra("token") != null) {
            return new LineLoginResult(LineApiResponseCode.SUCCESS,
                    new LineCredential(new LineAccessToken(data.getStringExtra("token"))), null);
        }
        if (data != null && data.getStringExtra("error") != null) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null,
                    new LineApiError(data.getStringExtra("error")));
        }
        return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("cancelled"));
    }
}
