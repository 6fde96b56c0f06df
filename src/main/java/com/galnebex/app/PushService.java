package com.galnebex.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives FCM data pushes.
 *
 * For type=order (with an order id) we build the rich order notification
 * (call + confirm + later actions) from the payload alone. For everything else
 * we show the title/body as a simple notification, with a call action when a
 * phone number came along.
 */
public class PushService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // The token is only stored here.
        new Prefs(getApplicationContext()).setFcm(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        Map<String, String> d = msg.getData();
        if (d == null || d.isEmpty()) return;

        // Missing or unparsable ids become 0. Store 0 suppresses the quick actions.
        long storeId = num(val(d, "store"));
        long orderId = num(val(d, "order"));
        String link  = val(d, "link");

        // Without a positive order id, even a type=order push falls back to the simple
        // notification.
        if ("order".equals(val(d, "type")) && orderId > 0) {
            Notifier.order(this, storeId, orderId,
                    val(d, "title"), val(d, "body"), val(d, "phone"), link);
        } else {
            // Ids fall in 500000..599999 and repeat every 100 seconds, e.g. a clock value ending
            // in 12345 ms → 512345.
            int nid = (int) (System.currentTimeMillis() % 100000L) + 500000;
            Notifier.simple(this, val(d, "title"), val(d, "body"), link, val(d, "phone"), nid);
        }
        // A push usually means the numbers (today's orders / sales) just
        // changed, so re-pull the stats in the background.
        new Thread(() -> AppApi.stats(getApplicationContext())).start();
    }

    /**
     * Any parse failure, including "", yields 0.
     */
    private static long num(String s) { try { return Long.parseLong(s); } catch (Exception e) { return 0; } }

    private static String val(Map<String, String> d, String k) {
        String v = d.get(k);
        // An absent key reads as "", so pushes lacking a title show nothing.
        return v == null ? "" : v;
    }
}
