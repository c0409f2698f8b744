/* Stand-in for Google sign-in's Auth entry point: the sign-in result read from an answer intent. */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            try {
                // Never null here, because an intent with no account gives a failed result; the
                // library returns null for such an intent.
                return new GoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data)
                        .getResult(ApiException.class), Status.RESULT_SUCCESS);
            } catch (ApiException e) {
                return new GoogleSignInResult(null, new Status(e.getStatusCode(), e.getMessage()));
            }
        }
    }
}
