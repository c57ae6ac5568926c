// Stand-in for the AppsFlyer Android SDK (com.appsflyer): not served; plain replacement that lets the project's code run.
package com.appsflyer;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Messaging service base the app extends; it adds nothing to FirebaseMessagingService here.
 */
public class FirebaseMessagingServiceListener extends FirebaseMessagingService {
}
