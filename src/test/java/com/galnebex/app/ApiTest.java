package com.galnebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shop.ApiServer;

/** The jobs that talk to the shop's server, here its stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    static ApiServer server;
    final Context app = RuntimeEnvironment.getApplication();
    final Prefs prefs = new Prefs(app);

    @BeforeClass public static void start() throws Exception { server = TestHost.server(); }
    @AfterClass public static void stop() { TestHost.stop(server); }

    /** Firebase lives for the process; each test's app start begins without it. */
    @After public void reset() throws Exception {
        for (FirebaseApp a : FirebaseApp.getApps(app)) a.delete();
        JSONObject fresh = new JSONObject(TestHost.data());
        server.data.put("firebase", fresh.get("firebase")).put("orders", fresh.get("orders"));
    }

    @Test public void startFetchesConfigStartsFirebaseAndStoresToken() throws Exception {
        TestHost.await(() -> !prefs.fcm().isEmpty());               // App.onCreate's fetch
        assertEquals("galnebex-test", new JSONObject(prefs.firebase()).getString("project_id"));
        assertEquals("galnebex-test", FirebaseApp.getApps(app).get(0).getOptions().getProjectId());
        String token = prefs.fcm();

        server.data.getJSONObject("firebase").put("project_id", "galnebex-next");
        AppApi.config(app);
        assertEquals("galnebex-next", FirebaseApp.getApps(app).get(0).getOptions().getProjectId());
        assertNotEquals(token, prefs.fcm());
        assertTrue(prefs.fcm().startsWith("galnebex-next:"));

        server.data.getJSONObject("firebase").remove("project_id");      // incomplete: no Firebase
        AppApi.config(app);
        assertTrue(FirebaseApp.getApps(app).isEmpty());
        assertEquals("", prefs.fcm());

        server.data.remove("firebase");
        AppApi.config(app);
        assertEquals("", prefs.firebase());
        assertEquals("", prefs.fcm());
    }

    @Test public void signInStoresKeyAndDrawsStatsSignOutDropsThem() throws Exception {
        int id = TestHost.placeWidget(app, 3);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppBridge page = TestHost.page(act);
        page.setAppKey("too-short-key");
        assertEquals("", prefs.appKey());

        page.setAppKey(TestHost.KEY);
        assertEquals(TestHost.KEY, prefs.appKey());
        TestHost.await(() -> TestHost.widgetText(app, id, R.id.w_today).equals("২"));
        assertEquals("২", TestHost.widgetText(app, id, R.id.w_new));
        assertEquals("৳১,৫০১", TestHost.widgetText(app, id, R.id.w_sales));

        page.signedOut();
        assertEquals("", prefs.appKey());
        assertEquals(-1, prefs.statToday());
        assertEquals("অ্যাপ খুলে লগইন করুন", TestHost.widgetText(app, id, R.id.w_at));
        assertEquals("—", TestHost.widgetText(app, id, R.id.w_today));
    }

    @Test public void unauthorizedAnswerSignsOut() throws Exception {
        prefs.setAppKey("revoked-key-0123456789");
        prefs.setStats(1, 1, 1);
        int id = TestHost.placeWidget(app, 4);
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.w_refresh).performClick();
        TestHost.await(() -> TestHost.widgetText(app, id, R.id.w_at).equals("অ্যাপ খুলে লগইন করুন"));
        assertEquals("", prefs.appKey());
        assertEquals(-1, prefs.statToday());
    }

    @Test public void quickActionPostsResultDismissesNotificationAndToasts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs.setAppKey(TestHost.KEY);
        Notifier.order(app, 7, 101, "নতুন অর্ডার", "", "", "");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());

        ActionReceiver.intent(app, 7, 101, "confirmed").send();
        TestHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("✓ অর্ডার কনফার্ম হয়েছে", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(nm).size());
        assertEquals("confirmed", server.data.getJSONArray("orders").getJSONObject(0).getString("status"));

        ShadowToast.reset();
        System.setProperty("galnebex.site", TestHost.CLOSED);        // the server can't be reached
        try {
            ActionReceiver.intent(app, 7, 102, "later").send();
            TestHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperty("galnebex.site", server.url());
        }
        assertEquals("পাঠানো যায়নি — অ্যাপ খুলে করুন", ShadowToast.getTextOfLatestToast());
    }
}
