/*
 * Lets an order be answered from its notification without opening the app. intent() builds the
 * PendingIntent a button fires, carrying store, order and the result string. onReceive cancels
 * that notification, then posts the result through AppApi.action on a worker thread. It shows a
 * toast on the main thread, and goAsync keeps the broadcast open until then.
 */
package com.galnebex.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Handles the action buttons on an order notification — no need to open the app. */
public class ActionReceiver extends BroadcastReceiver {

    static PendingIntent intent(Context c, long store, long order, String action) {
        Intent i = new Intent(c, ActionReceiver.class)
                .putExtra("store", store).putExtra("order", order).putExtra("result", action);
        // The two offsets give the two buttons different request codes. PendingIntent matching
        // ignores extras, so with a single code FLAG_UPDATE_CURRENT would let the second button
        // overwrite the first button's result.
        int req = Notifier.nid(store, order) + ("confirmed".equals(action) ? 600000 : 700000);
        return PendingIntent.getBroadcast(c, req, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long store = intent.getLongExtra("store", 0);
        long order = intent.getLongExtra("order", 0);
        String action = intent.getStringExtra("result");
        Context app = context.getApplicationContext();
        PendingResult pr = goAsync();

        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancel(Notifier.nid(store, order));   // dismiss tray entry right away

        new Thread(() -> {
            boolean ok = AppApi.action(app, store, order, action);
            new Handler(Looper.getMainLooper()).post(() -> {
                String msg = ok
                        ? ("confirmed".equals(action) ? "✓ অর্ডার কনফার্ম হয়েছে" : "⏰ পরে কল করার জন্য রাখা হয়েছে")
                        : "পাঠানো যায়নি — অ্যাপ খুলে করুন";
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                // This is reached whether or not the call worked, because action returns false
                // instead of throwing.
                pr.finish();
            });
        }).start();
    }
}
