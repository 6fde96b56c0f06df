package com.galnebex.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

/**
 * Home-screen widget: today's order count · new orders · today's sales.
 * The numbers come from the cached stats in Prefs, so the widget renders
 * instantly and refreshes them (in a background thread) at most every 10
 * minutes via onUpdate.
 * Tapping anywhere opens the dashboard; the refresh icon forces a fetch.
 */
public class OrdersWidget extends AppWidgetProvider {

    static final String ACTION_REFRESH = "com.galnebex.app.WIDGET_REFRESH";

    @Override
    public void onUpdate(Context c, AppWidgetManager mgr, int[] ids) {
        draw(c, mgr, ids);   // instant, from cache
        // Pull fresh stats at most once per 10 min — asynchronously, so drawing
        // never waits on the network.
        if (System.currentTimeMillis() - new Prefs(c).statAt() > 10 * 60_000L) {
            // goAsync keeps the broadcast alive until pr.finish(). Without it the process may be
            // killed once onUpdate returns, before the thread ends.
            final android.content.BroadcastReceiver.PendingResult pr = goAsync();
            new Thread(() -> {
                // A failed fetch is ignored; the widget is redrawn from whatever is cached.
                try { AppApi.stats(c.getApplicationContext()); } catch (Exception ignored) {}
                draw(c, mgr, ids);
                pr.finish();
            }).start();
        }
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // The refresh action is handled before super, which dispatches only the standard widget
        // broadcasts.
        if (ACTION_REFRESH.equals(intent.getAction())) {
            // Refresh tap: pull stats on the network, then redraw (off the main thread).
            final android.content.BroadcastReceiver.PendingResult pr = goAsync();
            new Thread(() -> {
                try { AppApi.stats(c.getApplicationContext()); } catch (Exception ignored) {}
                // Redraws every placed instance, not just one.
                refresh(c);
                pr.finish();
            }).start();
            return;
        }
        super.onReceive(c, intent);
    }

    /** Redraw every placed widget instance (cheap; cache only). */
    static void refresh(Context c) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(c);
        int[] ids = mgr.getAppWidgetIds(new ComponentName(c, OrdersWidget.class));
        if (ids != null && ids.length > 0) draw(c, mgr, ids);
    }

    private static void draw(Context c, AppWidgetManager mgr, int[] ids) {
        Prefs p = new Prefs(c);
        RemoteViews v = new RemoteViews(c.getPackageName(), R.layout.widget_orders);

        int today = p.statToday(), neu = p.statNew();
        // -1 means nothing cached yet, shown as "—".
        v.setTextViewText(R.id.w_today, today < 0 ? "—" : bn(String.valueOf(today)));
        v.setTextViewText(R.id.w_new,   neu < 0 ? "—" : bn(String.valueOf(neu)));

        java.text.NumberFormat nf = java.text.NumberFormat.getIntegerInstance(java.util.Locale.US);
        // Sales are shown only once stats exist. They are rounded to whole units, US-grouped, then
        // converted to Bengali digits: 12345.6 → "12,346" → "৳১২,৩৪৬".
        String sales = today >= 0 ? "৳" + bn(nf.format(Math.round(p.statSales()))) : "—";
        v.setTextViewText(R.id.w_sales, sales);

        long at = p.statAt();
        // statAt 0 means never fetched, so the widget prompts for login instead.
        v.setTextViewText(R.id.w_at,
                at > 0
                ? "আপডেট " + DateUtils.getRelativeTimeSpanString(at, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
                : "অ্যাপ খুলে লগইন করুন");

        // Tap the widget body -> open dashboard.
        Intent open = new Intent(c, MainActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Fixed request codes 900/901: one shared intent serves every widget instance.
        v.setOnClickPendingIntent(R.id.w_root, PendingIntent.getActivity(c, 900, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Tap the refresh icon -> re-pull + redraw.
        Intent rf = new Intent(c, OrdersWidget.class).setAction(ACTION_REFRESH);
        v.setOnClickPendingIntent(R.id.w_refresh, PendingIntent.getBroadcast(c, 901, rf,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        for (int id : ids) mgr.updateAppWidget(id, v);
    }

    /** Western digits -> Bengali digits. */
    static String bn(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            // Bengali digits are contiguous from '০', so "2,500" → "২,৫০০". Other characters pass
            // through.
            if (ch >= '0' && ch <= '9') ch = (char) ('০' + (ch - '0'));
            b.append(ch);
        }
        return b.toString();
    }
}
