/*
 * Checks ToolsUtil's GDPR consent flow under Robolectric, where the default locale decides whether
 * a popup asks for consent or the listener is answered at once with 0. Each test sets its own
 * locale, and restoreLocale puts back the locale captured when the test instance was built, so
 * later tests see the original default.
 */
package com.qq.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.control.R;
import com.qq.tools.savedata.Util_CommPrefers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ToolsUtilTest {

    /**
     * Captured when JUnit builds the instance for each test, before the test changes the default,
     * so restoreLocale restores the locale the test started with.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void gdprPopupAsksInTheEuAndRemembersConsent() {
        // Germany serves as the EU case, for which showGDPR shows the popup rather than answering
        // at once.
        Locale.setDefault(Locale.GERMANY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        ToolsUtil.setGDPRListener(results::add);

        ToolsUtil.showGDPR(activity, "https://example.com/privacy");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) popup.getContentView().findViewById(R.id.app_name)).getText().toString());
        // Tapping the policy link starts an activity for the URL passed to showGDPR but does not
        // count as an answer, so the listener stays silent.
        popup.getContentView().findViewById(R.id.privacy_policy_info).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/privacy", link.getDataString());
        assertTrue(results.isEmpty());

        // Only the privacy button closes the popup; it reports 0 to the listener and stores
        // GDPRState as true in the shared preferences.
        popup.getContentView().findViewById(R.id.privacy_btn).performClick();
        assertFalse(popup.isShowing());
        assertEquals(List.of(0), results);
        assertTrue(Util_CommPrefers.getBoolean("GDPRState", false));
    }

    @Test
    public void gdprOutsideTheListedCountriesAnswersAtOnce() {
        Locale.setDefault(Locale.US);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        ToolsUtil.setGDPRListener(results::add);

        ToolsUtil.showGDPR(activity, "https://example.com/privacy");

        assertEquals(List.of(0), results);
        // Passes whether no popup was ever created or one exists but is not showing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null
                || !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
