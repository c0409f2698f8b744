/* Stand-in for Play Games' Player: the signed-in account's player. */
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {
    private final GoogleSignInAccount account;

    Player(GoogleSignInAccount account) {
        this.account = account;
    }

    public String getPlayerId() {
        return account.getId();
    }

    public String getDisplayName() {
        return account.getDisplayName();
    }

    /** The account's photo; null without one. */
    public Uri getIconImageUri() {
        return account.getPhotoUrl();
    }

    public String getIconImageUrl() {
        return account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
    }
}
