// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): not served; plain replacement that lets the project's code run.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {

    /** Action of the sign-in intent; no screen here answers it. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Boolean extra of the sign-in intent: whether the email is asked for. */
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail);
    }

    /** No account is kept here, so signing out always succeeds at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
