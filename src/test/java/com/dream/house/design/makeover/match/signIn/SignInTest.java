package com.dream.house.design.makeover.match.signIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void tearDown() {
        LoginManager.grantedToken = null;
    }

    /** The game's call: SignInUtil.logIn starts ActivitySignIn for result; returns the running screen. */
    private static ActivitySignIn start(int reqCode, SignInType type) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SignInUtil.logIn(reqCode, type, game);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(reqCode, started.requestCode);
        return Robolectric.buildActivity(ActivitySignIn.class, started.intent).setup().get();
    }

    /** The provider's screen answers; returns what ActivitySignIn hands back to the game. */
    private static Intent answer(ActivitySignIn signIn, String action, int resultCode, Intent data) {
        ShadowActivity.IntentForResult provider = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(action, provider.intent.getAction());
        shadowOf(signIn).receiveResult(provider.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signIn.isFinishing());
        return shadowOf(signIn).getResultIntent();
    }

    @Test
    public void googleSuccessReturnsUser() throws Exception {
        ActivitySignIn signIn = start(31, SignInType.GOOGLE);
        Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-42")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@example.com")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Jo?")
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "https://img.example.com/a.png");
        Intent result = answer(signIn, GoogleSignInClient.ACTION_SIGN_IN, Activity.RESULT_OK, account);
        assertEquals(31, shadowOf(signIn).getResultCode());
        assertEquals(SignInConstant.SUCCESS, result.getIntExtra(SignInConstant.KEY_RESULT_CODE, -1));
        JSONObject user = new JSONObject(result.getStringExtra(SignInConstant.KEY_RESULT_JSON));
        assertEquals("Google", user.getString("pt"));
        assertEquals("g-42", user.getString("openid"));
        assertEquals("Sm8|", user.getString("Nickname"));
        assertEquals("https://img.example.com/a.png", user.getString("AvatarURL"));
        assertEquals("ann@example.com", user.getString("unionid"));
    }

    /** Backing out of Google's chooser comes back as ERROR, without a user. */
    @Test
    public void googleCancelReturnsError() {
        ActivitySignIn signIn = start(32, SignInType.GOOGLE);
        Intent result = answer(signIn, GoogleSignInClient.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(32, shadowOf(signIn).getResultCode());
        assertEquals(SignInConstant.ERROR, result.getIntExtra(SignInConstant.KEY_RESULT_CODE, -1));
        assertFalse(result.hasExtra(SignInConstant.KEY_RESULT_JSON));
    }

    @Test
    public void facebookSuccessReturnsUser() throws Exception {
        LoginManager.grantedToken = new AccessToken("fb-token", "fb-7");
        ActivitySignIn signIn = start(33, SignInType.FACEBOOK);
        Intent result = answer(signIn, LoginManager.LOGIN_ACTION, Activity.RESULT_OK, new Intent());
        assertEquals(33, shadowOf(signIn).getResultCode());
        assertEquals(SignInConstant.SUCCESS, result.getIntExtra(SignInConstant.KEY_RESULT_CODE, -1));
        JSONObject user = new JSONObject(result.getStringExtra(SignInConstant.KEY_RESULT_JSON));
        assertEquals("Facebook", user.getString("pt"));
        assertEquals("fb-7", user.getString("openid"));
    }

    @Test
    public void facebookCancelReturnsCancel() {
        ActivitySignIn signIn = start(34, SignInType.FACEBOOK);
        Intent result = answer(signIn, LoginManager.LOGIN_ACTION, Activity.RESULT_CANCELED, null);
        assertEquals(34, shadowOf(signIn).getResultCode());
        assertEquals(SignInConstant.CANCEL, result.getIntExtra(SignInConstant.KEY_RESULT_CODE, -1));
        assertFalse(result.hasExtra(SignInConstant.KEY_RESULT_JSON));
    }

    @Test
    public void unsupportedTypeEndsAtOnceWithError() {
        ActivitySignIn signIn = start(35, SignInType.NULL);
        assertTrue(signIn.isFinishing());
        assertEquals(35, shadowOf(signIn).getResultCode());
        assertEquals(SignInConstant.ERROR,
                shadowOf(signIn).getResultIntent().getIntExtra(SignInConstant.KEY_RESULT_CODE, -1));
    }
}
