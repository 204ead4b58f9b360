// Stand-in for Google Play services' GoogleSignInAccount: the signed-in Google user. It travels
// in the sign-in intent's extras, as the sign-in screen's result hands it back.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private final String mId;
    private final String mEmail;
    private final String mGivenName;
    private final String mFamilyName;
    private final Uri mPhotoUrl;

    public GoogleSignInAccount(String id, String email, String givenName, String familyName, Uri photoUrl) {
        mId = id;
        mEmail = email;
        mGivenName = givenName;
        mFamilyName = familyName;
        mPhotoUrl = photoUrl;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }

    /**
     * Puts this account into the intent; the e-mail only when it was asked for.
     */
    void writeTo(Intent intent, boolean withEmail) {
        Bundle account = new Bundle();
        account.putString("id", mId);
        if (withEmail) account.putString("email", mEmail);
        account.putString("givenName", mGivenName);
        account.putString("familyName", mFamilyName);
        account.putParcelable("photoUrl", mPhotoUrl);
        intent.putExtra(EXTRA_ACCOUNT, account);
    }

    /**
     * The account the intent carries, or null.
     */
    static GoogleSignInAccount readFrom(Intent intent) {
        Bundle account = intent.getBundleExtra(EXTRA_ACCOUNT);
        if (account == null || account.getString("id") == null) return null;
        return new GoogleSignInAccount(account.getString("id"), account.getString("email"),
                account.getString("givenName"), account.getString("familyName"), account.getParcelable("photoUrl"));
    }
}
