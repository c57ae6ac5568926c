/*
 * Checks under Robolectric that MyFirebaseMessagingService.onNewToken passes the new token to
 * AppsFlyerLib, reading it back from its uninstallToken field.
 */
package com.dream.house.design.makeover.match;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** A new push token becomes AppsFlyer's uninstall-tracking token. */
    @Test
    public void newTokenGoesToAppsFlyer() {
        // setupService creates the service and runs its onCreate before the token is delivered.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("push-token-1");
        assertEquals("push-token-1", AppsFlyerLib.getInstance().uninstallToken);
    }
}
