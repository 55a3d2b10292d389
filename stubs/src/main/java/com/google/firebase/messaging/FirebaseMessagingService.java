// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): Google's push server and
// the device's Play services are absent here and the Firebase AARs are not used. A plain Service;
// the host plays a push by calling onMessageReceived with a RemoteMessage it built.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
