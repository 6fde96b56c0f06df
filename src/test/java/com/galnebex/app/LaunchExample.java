package com.galnebex.app;

import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.FirebaseApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.file.Files;
import java.nio.file.Paths;

import shop.ApiServer;

/**
 * The start: not a test. With the shop's API stand-in running on stubs/server/shop.json, the
 * launcher starts the app as Android does (App from the manifest, then MainActivity) and this
 * prints what came up. Run: mvn -q test -Dtest=LaunchExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @BeforeClass public static void server() throws Exception {
        ApiServer s = new ApiServer(new String(Files.readAllBytes(Paths.get("stubs/server/shop.json")), "UTF-8"), 0);
        System.setProperty("galnebex.site", s.url());
        System.out.println("shop API stand-in at " + s.url());
    }

    @Test public void launch() throws Exception {
        ShadowChoreographer.setPaused(true);      // the screen's clock runs only as time passes
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("WebView loaded:  " + shadowOf(act.web).getLastLoadedUrl());
        System.out.println("intro showing:   " + act.intro.isShowing());
        Prefs p = new Prefs(act);
        TestHost.await(() -> !p.fcm().isEmpty());     // App.onCreate's config fetch
        System.out.println("Firebase config: " + p.firebase());
        System.out.println("Firebase app:    " + FirebaseApp.getApps(act).get(0).getOptions().getProjectId());
        System.out.println("FCM token:       " + p.fcm());
    }
}
