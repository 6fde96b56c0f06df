package com.galnebex.app;

import android.app.Application;

/** Process-wide setup: notification channel + best-effort Firebase/config fetch. */
public class App extends Application {
    @Override public void onCreate() {
        super.onCreate();
        // The channel is created first so any later notification has somewhere to post.
        Notifier.createChannel(this);
        Fcm.init(this);
        // Pull optional Firebase config in the background so push starts working.
        new Thread(() -> AppApi.config(getApplicationContext())).start();
    }
}
