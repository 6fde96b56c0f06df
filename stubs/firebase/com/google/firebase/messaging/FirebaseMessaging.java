// Stand-in for Firebase Cloud Messaging's client: hands out a registration token for the
// started default app. No push ever arrives through it; a push is a RemoteMessage handed to
// the app's FirebaseMessagingService.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

public final class FirebaseMessaging {
    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) { this.app = app; }

    /** Fails with IllegalStateException while no default app is started. */
    public static FirebaseMessaging getInstance() { return new FirebaseMessaging(FirebaseApp.getInstance()); }

    /** A token made for the started app: its project and app id, and this app instance. */
    public Task<String> getToken() {
        return new Task<>(app.getOptions().getProjectId() + ":" + app.getOptions().getApplicationId()
                + ":" + Integer.toHexString(System.identityHashCode(app)));
    }
}
