// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): not served; plain replacement that lets the project's code run.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service base for push messages. No push service runs here, so onNewToken is called only by
 * whoever drives the service.
 */
public class FirebaseMessagingService extends Service {

    /** Called with a new registration token; does nothing by default. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
