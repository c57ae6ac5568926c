/*
 * Runs SplashActivity under Robolectric through its permission flow: the access popup, its allow
 * and reject buttons, the result with request code 101, and the hint popup after a denial. Each
 * test sets grants or rationale flags before launching, clicks popup views and passes results
 * straight to onRequestPermissionsResult. It then checks which activity was started next and
 * whether the splash is finishing.
 */
package com.dream.house.design.makeover.match;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.PopupWindow;

import com.dream.house.design.makeover.match.utility.PermissionUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * setup runs create, start and resume; idling the main looper runs anything the activity
     * posted, so later checks see its popups.
     */
    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /**
     * The newest popup for the whole application, so once a hint is shown it is returned instead
     * of the access popup.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int[] results(int value) {
        // One entry per permissionList entry, each set to value.
        int[] r = new int[PermissionUtil.permissionList.length];
        Arrays.fill(r, value);
        return r;
    }

    /**
     * Denied permissions: the access popup asks; allow requests READ_PHONE_STATE alone (on SDK 35),
     * granting goes on to Unity.
     */
    @Test
    public void allowThenGrantStartsUnity() {
        SplashActivity splash = launch();
        PopupWindow access = latestPopup();
        assertTrue(access.isShowing());
        // Nothing is started while the popup waits for an answer.
        assertNull(shadowOf(splash).getNextStartedActivity());

        access.getContentView().findViewById(R.id.btn_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // The grant is made in the shadow application as well as in the results array, so a
        // permission check made by the activity also sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(101, request.requestedPermissions, results(PackageManager.PERMISSION_GRANTED));
        assertFalse(access.isShowing());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Once Unity has started, the splash closes itself.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rejectFinishesWithoutUnity() {
        SplashActivity splash = launch();
        latestPopup().getContentView().findViewById(R.id.btn_reject).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void allGrantedStartsUnityAtOnce() {
        // Granting every permission before launch means no access popup is needed; it may never
        // have been created, hence the null case at the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.permissionList);
        SplashActivity splash = launch();
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        PopupWindow popup = latestPopup();
        assertTrue(popup == null || !popup.isShowing());
    }

    /** A denial without rationale shows the hint, whose action opens this app's settings page. */
    @Test
    public void deniedWithoutRationaleHintOpensSettings() {
        SplashActivity splash = launch();
        latestPopup().getContentView().findViewById(R.id.btn_allow).performClick();
        // The result is delivered without granting anything; no rationale flags are set, so the
        // hint offers the settings action.
        splash.onRequestPermissionsResult(101, PermissionUtil.permissionList, results(PackageManager.PERMISSION_DENIED));
        PopupWindow hint = latestPopup();
        assertTrue(hint.isShowing());
        assertNotNull(hint.getContentView().findViewById(R.id.btn_action));
        // The splash stays open until the hint's action is taken.
        assertFalse(splash.isFinishing());

        hint.getContentView().findViewById(R.id.btn_action).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is the details page of this package.
        assertEquals(Uri.fromParts("package", splash.getPackageName(), null), settings.getData());
        assertTrue(splash.isFinishing());
    }

    /** While every permission still offers a rationale, the hint asks for them again. */
    @Test
    public void deniedWithRationaleHintAsksAgain() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String permission : PermissionUtil.permissionList) {
            // Makes shouldShowRequestPermissionRationale true for every permission in the list.
            shadowOf(pm).setShouldShowRequestPermissionRationale(permission, true);
        }
        SplashActivity splash = launch();
        splash.onRequestPermissionsResult(101, PermissionUtil.permissionList, results(PackageManager.PERMISSION_DENIED));
        latestPopup().getContentView().findViewById(R.id.btn_action).performClick();
        // Asking again records a new request with the same code, 101, and the splash stays open.
        assertEquals(101, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertFalse(splash.isFinishing());
    }
}
