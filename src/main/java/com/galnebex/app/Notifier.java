package com.galnebex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

/**
 * Builds the actual system notifications.
 *
 * Order push  -> big-text body (plus the phone number); action "📞 কল করুন"
 *                (ACTION_DIAL); actions "✓ কনফার্ম" + "⏰ পরে কল" only when
 *                an app key is stored.
 * other push  -> simple notification carrying the link (and a call action
 *                when a phone number is given).
 *
 * One shared channel with IMPORTANCE_HIGH, vibration, lights and sound.
 */
final class Notifier {

    static final String CHANNEL = "orders";

    private Notifier() {}

    static void createChannel(Context c) {
        // Channels exist only on API 26+. Older versions get their priority, sound and vibration
        // from the builder instead (see builder()).
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager nm = c.getSystemService(NotificationManager.class);
        // Once a channel exists, Android keeps its sound, vibration and light settings. Editing
        // them here has no effect on devices that already have the "orders" channel.
        if (nm == null || nm.getNotificationChannel(CHANNEL) != null) return;
        NotificationChannel ch = new NotificationChannel(
                CHANNEL, "নতুন অর্ডার ও সতর্কতা", NotificationManager.IMPORTANCE_HIGH);
        ch.setDescription("সব দোকানের নতুন অর্ডার, ফেক অর্ডার সন্দেহ, স্টক ও বিলিং");
        ch.enableVibration(true);
        ch.setVibrationPattern(new long[]{0, 250, 150, 250});
        ch.enableLights(true);
        ch.setLightColor(Color.rgb(79, 70, 229));
        ch.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        nm.createNotificationChannel(ch);
    }

    /** Notifications enabled by the user AND (API 33+) the runtime permission
     *  granted? */
    static boolean allowed(Context c) {
        // From API 33, posting also needs the POST_NOTIFICATIONS runtime permission, on top of the
        // user-level switch checked below.
        if (Build.VERSION.SDK_INT >= 33
                && c.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                   != android.content.pm.PackageManager.PERMISSION_GRANTED) return false;
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.areNotificationsEnabled();
    }

    private static Notification.Builder builder(Context c) {
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(c, CHANNEL)
                : new Notification.Builder(c);
        b.setSmallIcon(R.drawable.ic_notify)
                .setColor(Color.rgb(79, 70, 229))
                .setAutoCancel(true)
                .setShowWhen(true)
                .setCategory(Notification.CATEGORY_MESSAGE);
        // Pre-26 fallback for the channel settings: default sound, vibration and lights.
        if (Build.VERSION.SDK_INT < 26) b.setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_ALL);
        return b;
    }

    /** Content tap: open the dashboard (optionally a specific link in-app). */
    private static PendingIntent open(Context c, String link, int rc) {
        Intent it = new Intent(c, MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The extra is always present; a null link becomes "".
        it.putExtra("link", link == null ? "" : link);
        // The request code keeps each notification's PendingIntent separate. These intents differ
        // only in extras, so with FLAG_UPDATE_CURRENT a shared code would overwrite the link of
        // another notification.
        return PendingIntent.getActivity(c, rc, it,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Stable id per order (per site) so re-sends replace, not stack. */
    static int nid(long store, long order) {
        // Maps to 0..399999 for non-negative ids, e.g. nid(2, 15) = 2000021 % 400000 = 21.
        // Different orders can land on the same id, and then the later one replaces the earlier.
        return (int) ((store * 1000003L + order) % 400000L);
    }

    static void order(Context c, long store, long orderId, String title, String body,
                      String phone, String link) {
        if (!allowed(c)) return;
        int nid = nid(store, orderId);

        // A null body becomes "". The phone number shows only in the expanded view.
        StringBuilder big = new StringBuilder(body == null ? "" : body);
        if (phone != null && !phone.isEmpty()) big.append("\n📞 ").append(phone);

        Notification.Builder b = builder(c)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(big))
                .setContentIntent(open(c, link, nid))
                .setGroup("orders");

        // "📞 কল করুন" — one tap and the dialler opens with the number.
        if (phone != null && !phone.isEmpty()) {
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            // The 400000 offset keeps dial request codes (400000..799999) apart from the
            // content-tap codes.
            PendingIntent pi = PendingIntent.getActivity(c, 400000 + nid, dial,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            b.addAction(new Notification.Action.Builder(null, "📞 কল করুন", pi).build());
        }
        // Inline quick actions — only when an app key is stored.
        if (store > 0 && !new Prefs(c).appKey().isEmpty()) {
            b.addAction(new Notification.Action.Builder(null, "✓ কনফার্ম",
                    ActionReceiver.intent(c, store, orderId, "confirmed")).build());
            b.addAction(new Notification.Action.Builder(null, "⏰ পরে কল",
                    ActionReceiver.intent(c, store, orderId, "later")).build());
        }
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing nid replaces any notification already shown for this order.
        if (nm != null) nm.notify(nid, b.build());
    }

    static void simple(Context c, String title, String body, String link, String phone, int nid) {
        // Pushes with no title are dropped.
        if (!allowed(c) || title == null || title.isEmpty()) return;
        Notification.Builder b = builder(c)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setContentIntent(open(c, link, nid));
        if (phone != null && !phone.isEmpty()) {
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            // nid + 1 keeps the dial request code apart from the content-tap code nid.
            PendingIntent pi = PendingIntent.getActivity(c, nid + 1, dial,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            b.addAction(new Notification.Action.Builder(null, "📞 কল করুন", pi).build());
        }
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.notify(nid, b.build());
    }
}
