package com.galnebex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import shop.ApiServer;

/** What the tests play: the shop's server, the page, the widget host, the wait for threads. */
final class TestHost {
    static final String KEY = "test-app-key-0123456789";
    static final String CLOSED = "http://127.0.0.1:9";

    private TestHost() {}

    /** Two of store 7's orders are today's (one new), one older new one: today 2, new 2, sales 1500.5. */
    static String data() {
        String today = LocalDate.now().toString();
        return "{\"firebase\":{\"app_id\":\"1:2:android:3\",\"api_key\":\"key\",\"project_id\":\"galnebex-test\",\"sender\":\"2\"},"
                + "\"keys\":{\"" + KEY + "\":[7]},\"orders\":["
                + "{\"store\":7,\"id\":101,\"date\":\"" + today + "\",\"status\":\"new\",\"total\":1200},"
                + "{\"store\":7,\"id\":102,\"date\":\"" + today + "\",\"status\":\"confirmed\",\"total\":300.5},"
                + "{\"store\":7,\"id\":90,\"date\":\"2020-01-01\",\"status\":\"new\",\"total\":99}]}";
    }

    /** Starts the API stand-in and points the own site at it. */
    static ApiServer server() throws Exception {
        ApiServer s = new ApiServer(data(), 0);
        System.setProperty("galnebex.site", s.url());
        return s;
    }

    static void stop(ApiServer s) {
        s.stop();
        System.setProperty("galnebex.site", CLOSED);
    }

    /** Runs the main looper, where the app's threads post their results, until ok holds. */
    static void await(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ok.getAsBoolean());
    }

    /** The WebView engine reports that the page it was given has loaded. */
    static void loaded(WebView w) {
        String url = shadowOf(w).getLastLoadedUrl();
        shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
    }

    /** The app's page, loaded; its bridge. */
    static AppBridge page(MainActivity a) {
        loaded(a.web);
        return (AppBridge) shadowOf(a.web).getJavascriptInterface("GalneBex");
    }

    /** A widget placed on the home screen, and its first update. */
    static int placeWidget(Context c, int id) {
        shadowOf(AppWidgetManager.getInstance(c)).bindAppWidgetId(id, new ComponentName(c, OrdersWidget.class));
        updateWidget(c, id);
        return id;
    }

    /** The system's periodic update broadcast. */
    static void updateWidget(Context c, int id) {
        c.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(c, OrdersWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String widgetText(Context c, int id, int view) {
        return ((TextView) shadowOf(AppWidgetManager.getInstance(c)).getViewFor(id).findViewById(view)).getText().toString();
    }
}
