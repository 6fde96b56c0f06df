package com.galnebex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import shop.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    static ApiServer server;
    final Context app = RuntimeEnvironment.getApplication();
    final Prefs prefs = new Prefs(app);

    @BeforeClass public static void start() throws Exception { server = TestHost.server(); }
    @AfterClass public static void stop() { TestHost.stop(server); }

    @Test public void updateDrawsCachedStatsInBengaliDigits() throws Exception {
        int id = TestHost.placeWidget(app, 1);
        prefs.setStats(12, 3, 12345.6);
        TestHost.updateWidget(app, id);
        assertEquals("১২", TestHost.widgetText(app, id, R.id.w_today));
        assertEquals("৩", TestHost.widgetText(app, id, R.id.w_new));
        assertEquals("৳১২,৩৪৬", TestHost.widgetText(app, id, R.id.w_sales));

        prefs.clearAccount();
        TestHost.updateWidget(app, id);
        TestHost.await(() -> TestHost.widgetText(app, id, R.id.w_at).equals("অ্যাপ খুলে লগইন করুন"));
        assertEquals("—", TestHost.widgetText(app, id, R.id.w_today));
        assertEquals("—", TestHost.widgetText(app, id, R.id.w_sales));
    }

    @Test public void refreshButtonFetchesAndUpdatesWaitTenMinutes() throws Exception {
        prefs.setAppKey(TestHost.KEY);
        prefs.setStats(0, 0, 0);
        int id = TestHost.placeWidget(app, 2);
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.w_refresh).performClick();
        TestHost.await(() -> TestHost.widgetText(app, id, R.id.w_today).equals("২"));
        assertEquals("২", TestHost.widgetText(app, id, R.id.w_new));
        assertEquals("৳১,৫০১", TestHost.widgetText(app, id, R.id.w_sales));

        // A third order today: an update within 10 minutes of the fetch draws from the cache.
        server.data.getJSONArray("orders").put(new JSONObject()
                .put("store", 7).put("id", 103).put("date", LocalDate.now().toString()).put("status", "new").put("total", 10));
        TestHost.updateWidget(app, id);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("২", TestHost.widgetText(app, id, R.id.w_today));

        // Eleven minutes later the next update fetches again.
        app.getSharedPreferences("galnebex", Context.MODE_PRIVATE).edit()
                .putLong("w_at", System.currentTimeMillis() - 11 * 60_000L).commit();
        TestHost.updateWidget(app, id);
        TestHost.await(() -> TestHost.widgetText(app, id, R.id.w_today).equals("৩"));
    }
}
