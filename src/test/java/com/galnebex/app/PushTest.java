package com.galnebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final PushService service = Robolectric.setupService(PushService.class);
    final ShadowNotificationManager tray = shadowOf(service.getSystemService(NotificationManager.class));

    @Test public void orderPushGivesOrderNotificationWithItsActions() {
        shadowOf(service.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        new Prefs(service).setAppKey(TestHost.KEY);
        service.onMessageReceived(new RemoteMessage(Map.of("type", "order", "store", "7", "order", "101",
                "title", "নতুন অর্ডার", "body", "২টি পণ্য", "phone", "01700000000", "link", "/orders/101")));
        Notification n = tray.getNotification(Notifier.nid(7, 101));
        assertEquals("নতুন অর্ডার", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, n.actions.length);
        assertEquals("📞 কল করুন", n.actions[0].title);
        assertEquals("✓ কনফার্ম", n.actions[1].title);
        assertEquals("⏰ পরে কল", n.actions[2].title);

        // Signed out and no phone: no actions at all.
        new Prefs(service).setAppKey("");
        service.onMessageReceived(new RemoteMessage(Map.of("type", "order", "store", "7", "order", "102", "title", "অর্ডার")));
        assertEquals(null, tray.getNotification(Notifier.nid(7, 102)).actions);
    }

    @Test public void otherPushGivesSimpleNotificationUnlessUntitled() {
        shadowOf(service.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(new RemoteMessage(Map.of("type", "stock", "body", "কোনো শিরোনাম নেই")));
        assertEquals(0, tray.size());
        service.onMessageReceived(new RemoteMessage(Map.of("type", "stock", "title", "স্টক কম", "body", "৩টি পণ্য")));
        assertEquals(1, tray.size());
        assertEquals("স্টক কম", tray.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        service.onMessageReceived(new RemoteMessage(Map.of("type", "order", "order", "x", "title", "অর্ডার")));
        assertTrue(tray.getAllNotifications().stream()                // no order id: a simple one
                .anyMatch(n -> "অর্ডার".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        assertEquals(null, tray.getNotification(Notifier.nid(0, 0)));
    }

    @Test public void pushPostsNothingWithoutNotificationPermission() {
        service.onMessageReceived(new RemoteMessage(Map.of("type", "order", "store", "7", "order", "101", "title", "অর্ডার")));
        assertEquals(0, tray.size());
    }

    @Test public void newTokenIsStored() {
        service.onNewToken("token-1");
        assertEquals("token-1", new Prefs(service).fcm());
    }
}
