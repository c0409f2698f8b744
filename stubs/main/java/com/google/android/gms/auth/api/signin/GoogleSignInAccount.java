/*
 * Stand-in for Google sign-in's GoogleSignInAccount: the account the sign-in screen answered
 * with (GoogleSignIn reads it from the result intent's extras).
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;
import android.text.TextUtils;

public class GoogleSignInAccount {
    /** An ID token lives one hour. */
    private static final long TOKEN_LIFE_MS = 3600_000L;

    private final String id;
    private final String email;
    private final String idToken;
    private final String displayName;
    private final String photoUrl;
    private final long expiresAt = System.currentTimeMillis() + TOKEN_LIFE_MS;

    GoogleSignInAccount(String id, String email, String idToken, String displayName, String photoUrl) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    /** The name given, else the email's name part. */
    public String getDisplayName() {
        if (TextUtils.isEmpty(displayName) && email != null) {
            return email.substring(0, Math.max(0, email.indexOf('@')));
        }
        return displayName;
    }

    public Uri getPhotoUrl() {
        return TextUtils.isEmpty(photoUrl) ? null : Uri.parse(photoUrl);
    }

    /** The device account, null without an email. */
    public Account getAccount() {
        return TextUtils.isEmpty(email) ? null : new Account(email, "com.google");
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
