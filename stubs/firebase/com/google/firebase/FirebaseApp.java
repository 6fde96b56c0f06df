// Stand-in for Firebase's FirebaseApp (Google's service, not to be had here): keeps the
// initialised apps of this process in memory.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseApp {
    private static final List<FirebaseApp> apps = new ArrayList<>();
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) { this.options = options; }

    public static synchronized List<FirebaseApp> getApps(Context c) { return new ArrayList<>(apps); }

    /** Starts the default app; like Firebase, a second default app is refused. */
    public static synchronized FirebaseApp initializeApp(Context c, FirebaseOptions options) {
        if (!apps.isEmpty()) throw new IllegalStateException("FirebaseApp [DEFAULT] already exists");
        FirebaseApp a = new FirebaseApp(options);
        apps.add(a);
        return a;
    }

    /** The default app, or an IllegalStateException while none is started. */
    public static synchronized FirebaseApp getInstance() {
        if (apps.isEmpty()) throw new IllegalStateException("Default FirebaseApp is not initialized");
        return apps.get(0);
    }

    public FirebaseOptions getOptions() { return options; }

    public void delete() { synchronized (FirebaseApp.class) { apps.remove(this); } }
}
