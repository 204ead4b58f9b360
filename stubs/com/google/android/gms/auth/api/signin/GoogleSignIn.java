// Stand-in for Google Play services' GoogleSignIn entry point. setAccount (a stand-in setting for
// runs and tests) names the Google account a sign-in completes for.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static GoogleSignInAccount sAccount;

    /**
     * The account the next sign-in intent carries; null makes sign-in fail.
     */
    public static void setAccount(GoogleSignInAccount account) {
        sAccount = account;
    }

    static GoogleSignInAccount getAccount() {
        return sAccount;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Reads the account from the sign-in screen's result; a result without one gives a failed task.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : GoogleSignInAccount.readFrom(data);
        // The failure here is an IllegalStateException; Play services fails this task with an
        // ApiException.
        return account != null ? new Task<>(account, null)
                : new Task<>(null, new IllegalStateException("The sign-in result carries no account"));
    }
}
