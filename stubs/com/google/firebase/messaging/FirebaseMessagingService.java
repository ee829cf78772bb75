// Stands in for Firebase Cloud Messaging's service base (firebase-messaging, not served on Maven
// Central and unable to run without Google Play services): a plain Service whose callbacks a test
// or the local push stand-in calls directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
