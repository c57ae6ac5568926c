/*
 * Decides whether the app goes straight to the Unity player activity or asks for runtime
 * permissions first. If PermissionUtil reports any denied permission, a consent popup appears:
 * "allow" requests the permissions, and "reject" closes the app. A result with request code 101
 * either opens the main activity when nothing is still denied, or shows a hint popup. That popup's
 * button either asks again or opens the app's settings page, depending on whether Android will
 * still show a rationale. Permission choices are only written to the log as JSON.
 */
package com.dream.house.design.makeover.match;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dream.house.design.makeover.match.utility.PermissionUtil;
import com.dream.house.design.makeover.match.view.PermissionAccessPop;
import com.dream.house.design.makeover.match.view.PermissionHintPop;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Starts true and is set false once any listed permission can no longer show a rationale;
     * nothing resets it, so the hint popup sends the user to settings from then on.
     */
    private boolean mIsHaveShouldShowRequestPermissionRationale = true;

    private PermissionAccessPop mPermissionAccessPop;
    private PermissionHintPop mPermissionHintPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        View unityRoot = findViewById(R.id.unity_root);
        if (PermissionUtil.isHaveDeniedPermissions(this)){
            mPermissionAccessPop = new PermissionAccessPop(this);
            mPermissionAccessPop.setClickListener(new PermissionAccessPop.IPermissionAccessListener() {
                @Override
                public void onClickAllow() {
                    reportEvent("all",1);
                    PermissionUtil.requestPermissions(SplashActivity.this);
                }

                @Override
                public void onClickReject() {
                    reportEvent("all",0);
                    finish();
                }
            });
            // Showing is deferred with post on the root view, because a popup anchored to the
            // decor view needs the window to be attached first.
            unityRoot.post(() -> mPermissionAccessPop.showAtLocation(getWindow().getDecorView(), 0,0,0));
        }else{
            startMain();
        }
        // Created in both branches, because onRequestPermissionsResult may show it regardless of
        // how the activity started.
        mPermissionHintPop = new PermissionHintPop(this);
        mPermissionHintPop.setClickListener(() -> {
            if (mIsHaveShouldShowRequestPermissionRationale){
                PermissionUtil.requestPermissions(SplashActivity.this);
            }else {
                startSettingPage();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 101 are handled; results with any other code are ignored.
        if (requestCode == 101){
            reportUserPermissionEvent(permissions,grantResults);
            if (PermissionUtil.isHaveDeniedPermissions(SplashActivity.this)){
                // Stops at the first permission without a rationale, since a single one is enough
                // to switch the hint popup to the settings page.
                for (String s : PermissionUtil.permissionList) {
                    if (!shouldShowRequestPermissionRationale(s)){
                        mIsHaveShouldShowRequestPermissionRationale = false;
                        break;
                    }
                }
                mPermissionHintPop.showAtLocation(getWindow().getDecorView(), 0,0,0);
            }else {
                // Null when no permission was denied in onCreate, which is why it is checked
                // before dismissing.
                if (mPermissionAccessPop != null){
                    mPermissionAccessPop.dismiss();
                }
                startMain();
            }
        }
    }
    private void reportUserPermissionEvent(String[] permissions,int[] grantResults) {
        // If the two arrays differ in length, nothing is reported at all.
        if(permissions.length == grantResults.length) {
            for(int i = 0; i < permissions.length; ++i) {
                byte result;
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    result = 1;
                } else {
                    result = 0;
                }

                String permission = permissions[i];
                // Only READ_PHONE_STATE is reported, under the step "phonebook"; every other
                // permission is skipped.
                switch (permission){
                    case Manifest.permission.READ_PHONE_STATE:
                        reportEvent("phonebook",result);
                        break;
                }
            }
        }

    }

    /**
     * result is 1 for allow or granted and 0 for reject or denied; the event is logged and not
     * sent anywhere else.
     */
    private void reportEvent(String step,int result){
        try {
            JSONObject event = new JSONObject();
            event.put("steps",step);
            event.put("result",result);
            Log.e("permission report",event.toString());
        }catch (Exception e){
            Log.e("permission error",e.getMessage());
        }
    }


    private void startMain(){
        Intent intent = new Intent(SplashActivity.this, UnityPlayerActivity.class);
        startActivity(intent);
        finish();
        // Called after startActivity so the transition applies to this switch; 0 means the splash
        // activity gets no exit animation.
        overridePendingTransition(R.anim.alpha_in, 0);
    }

    private void startSettingPage(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The splash finishes right after opening settings, so permissions are checked again only
        // when this activity is launched anew.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    public void logE(String tag, Object message){
    }
}
