/*
 * Tests the sign-in path from start to finish, from the game's commLogin call through
 * ActivitySignIn to the message the game sends to Unity. The game activity starts ActivitySignIn
 * for a result, and the test plays the provider's screen by delivering a result code and data to
 * it. It then hands ActivitySignIn's finished result back to the game and unwraps the callback
 * Unity received. The helpers must run in the order start, answer, signInCallback, because start
 * stores the game activity and its request in fields that signInCallback reuses.
 */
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
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Sign-in as the game asks for it (commLogin), through ActivitySignIn, to what Unity gets. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Kept so that signInCallback delivers the result to the same activity that asked for sign-in.
     */
    private UnityPlayerActivity game;
    /**
     * The request commLogin made. Its intent is passed back to receiveResult so the result is
     * matched to this request.
     */
    private ShadowActivity.IntentForResult started;

    @After
    public void tearDown() {
        // grantedToken is static and outlives a test, so it is cleared and the next test starts
        // without a Facebook token.
        LoginManager.grantedToken = null;
    }

    /** The game's call: commLogin starts ActivitySignIn for result; returns the running screen. */
    private ActivitySignIn start(String pt) {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Only the provider type is sent; for example, start("google") passes {"pt":"google"}.
        game.commLogin("{\"pt\":\"" + pt + "\"}");
        // Takes the oldest start-for-result that the game activity recorded and that has not been
        // consumed yet.
        started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(999, started.requestCode);
        // ActivitySignIn is built from the intent commLogin produced, so it reads the same extras
        // it would in the app; setup runs its create, start and resume steps.
        return Robolectric.buildActivity(ActivitySignIn.class, started.intent).setup().get();
    }

    /** The provider's screen answers with resultCode and data. */
    private static void answer(ActivitySignIn signIn, String action, int resultCode, Intent data) {
        // The provider screen ActivitySignIn launched; its action shows which provider flow it
        // picked.
        ShadowActivity.IntentForResult provider = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(action, provider.intent.getAction());
        shadowOf(signIn).receiveResult(provider.intent, resultCode, data);
        // Runs the work ActivitySignIn posted to the main looper while handling the result, so it
        // has finished by the time signInCallback checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands ActivitySignIn's result to the game; returns the data of the onSignInCallback Unity got. */
    private JSONObject signInCallback(ActivitySignIn signIn) throws Exception {
        assertTrue(signIn.isFinishing());
        // Clearing the list makes index 0 the message produced by this delivery, not one left over
        // from the game's setup.
        UnityPlayer.sentMessages.clear();
        shadowOf(game).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        String line = UnityPlayer.sentMessages.get(0);
        // Keeps the text between the first '(' and the final character, so "Obj.Method({...})"
        // yields "{...}".
        JSONObject message = new JSONObject(line.substring(line.indexOf('(') + 1, line.length() - 1));
        assertEquals("Callback", message.getString("m"));
        // The payload is nested three times: a message whose "d" is a JSON string naming the
        // callback, whose "data" is again a JSON string.
        JSONObject callback = new JSONObject(message.getString("d"));
        assertEquals("onSignInCallback", callback.getString("callback"));
        return new JSONObject(callback.getString("data"));
    }

    @Test
    public void googleSuccessReturnsUser() throws Exception {
        ActivitySignIn signIn = start("google");
        // The account fields reach ActivitySignIn as extras of the result intent.
        Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-42")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@example.com")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Jo?")
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "https://img.example.com/a.png");
        answer(signIn, GoogleSignInClient.ACTION_SIGN_IN, Activity.RESULT_OK, account);
        JSONObject result = signInCallback(signIn);
        assertEquals(SignInConstant.SUCCESS, result.getInt(SignInConstant.KEY_RESULT_CODE));
        JSONObject user = new JSONObject(result.getString(SignInConstant.KEY_RESULT_JSON));
        assertEquals("Google", user.getString("pt"));
        assertEquals("g-42", user.getString("openid"));
        // The nickname is not passed through as given; the test pins the exact string the sign-in
        // code produces from "Jo?".
        assertEquals("Sm8|", user.getString("Nickname"));
        assertEquals("https://img.example.com/a.png", user.getString("AvatarURL"));
        // For Google, unionid carries the account's email.
        assertEquals("ann@example.com", user.getString("unionid"));
    }

    /** Backing out of Google's chooser comes back as ERROR, without a user. */
    @Test
    public void googleCancelReturnsError() throws Exception {
        ActivitySignIn signIn = start("google");
        answer(signIn, GoogleSignInClient.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null);
        JSONObject result = signInCallback(signIn);
        // A cancelled Google chooser maps to ERROR, while a cancelled Facebook login maps to
        // CANCEL.
        assertEquals(SignInConstant.ERROR, result.getInt(SignInConstant.KEY_RESULT_CODE));
        assertFalse(result.has(SignInConstant.KEY_RESULT_JSON));
    }

    @Test
    public void facebookSuccessReturnsUser() throws Exception {
        // Set before start so the login result can return it; openid is taken from the token's
        // second argument, "fb-7".
        LoginManager.grantedToken = new AccessToken("fb-token", "fb-7");
        ActivitySignIn signIn = start("facebook");
        answer(signIn, LoginManager.LOGIN_ACTION, Activity.RESULT_OK, new Intent());
        JSONObject result = signInCallback(signIn);
        assertEquals(SignInConstant.SUCCESS, result.getInt(SignInConstant.KEY_RESULT_CODE));
        JSONObject user = new JSONObject(result.getString(SignInConstant.KEY_RESULT_JSON));
        assertEquals("Facebook", user.getString("pt"));
        assertEquals("fb-7", user.getString("openid"));
    }

    @Test
    public void facebookCancelReturnsCancel() throws Exception {
        ActivitySignIn signIn = start("facebook");
        answer(signIn, LoginManager.LOGIN_ACTION, Activity.RESULT_CANCELED, null);
        JSONObject result = signInCallback(signIn);
        assertEquals(SignInConstant.CANCEL, result.getInt(SignInConstant.KEY_RESULT_CODE));
        assertFalse(result.has(SignInConstant.KEY_RESULT_JSON));
    }

    @Test
    public void unsupportedTypeEndsAtOnceWithError() throws Exception {
        // There is no answer step: for an unsupported type, ActivitySignIn finishes during setup
        // without launching any provider screen.
        JSONObject result = signInCallback(start("qq"));
        assertEquals(SignInConstant.ERROR, result.getInt(SignInConstant.KEY_RESULT_CODE));
        assertEquals("unsupported logIn type", result.getString(SignInConstant.KEY_RESULT_MSG));
    }
}
