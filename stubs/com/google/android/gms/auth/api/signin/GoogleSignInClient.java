// Stand-in for Google Play services' GoogleSignInClient: no network; the sign-in intent carries
// the account the stand-in is set to (GoogleSignIn.setAccount), which comes back as its result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "stand-in.SIGN_IN_WITH_GOOGLE";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    /**
     * An intent for Play services' sign-in screen. The host answers it: RESULT_OK with this intent
     * as the data signs in its account; with no account set it carries none and sign-in fails.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN).setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
        GoogleSignInAccount account = GoogleSignIn.getAccount();
        if (account != null) account.writeTo(intent, mOptions.mRequestEmail);
        return intent;
    }

    /**
     * The stand-in keeps no session on the device, so there is nothing to end.
     */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }

    /**
     * Does nothing here; Play services' revokeAccess withdraws the app's granted access and signs
     * the user out.
     */
    public Task<Void> revokeAccess() {
        return new Task<>(null, null);
    }
}
