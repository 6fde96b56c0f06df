package com.galnebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity act;
    String site;

    /** The launcher starts the app; notifications were allowed on an earlier start. */
    @Before public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        site = new Prefs(act).site();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Lets the clock run frame by frame, as the screen would. */
    private static void frames(int ms) {
        for (int t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test public void startLoadsOwnSiteUnderIntroThatLeavesWhenPageAndSequenceAreDone() throws Exception {
        shadowOf(act.getApplication()).denyPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        ShadowChoreographer.setPaused(true);                       // frames only as the clock moves
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(act).getNextStartedActivity().getAction());
        assertEquals(site, shadowOf(act.web).getLastLoadedUrl());
        frames(100);                                               // first frames: on screen
        assertTrue(act.intro.isShowing());
        assertEquals(255, arcAlphaOnSecondDraw(act.intro));       // the comet arc keeps its strength
        TestHost.loaded(act.web);
        assertTrue(act.intro.isShowing());                         // its own 1.5 s sequence goes on
        frames(1500);
        assertFalse(act.intro.isShowing());
        frames(1000);
        assertNull(act.intro.getParent());
    }

    private static int arcAlphaOnSecondDraw(IntroView intro) throws Exception {
        Field f = IntroView.class.getDeclaredField("ring");
        f.setAccessible(true);
        View ring = (View) f.get(intro);
        int[] alpha = new int[1];
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override public void drawArc(RectF box, float start, float sweep, boolean center, Paint paint) { alpha[0] = Color.alpha(paint.getColor()); }
        };
        ring.draw(canvas);
        ring.draw(canvas);
        return alpha[0];
    }

    @Test public void notificationTapOpensItsLinkInTheRunningApp() {
        Notifier.simple(act, "অর্ডার", "", "orders/5", "", 1);
        Notifier.simple(act, "অফার", "", "https://pay.example/x", "", 2);
        NotificationManager nm = act.getSystemService(NotificationManager.class);
        Notification relative = shadowOf(nm).getNotification(1), absolute = shadowOf(nm).getNotification(2);
        controller.newIntent(shadowOf(relative.contentIntent).getSavedIntent());
        assertEquals(site + "/orders/5", shadowOf(act.web).getLastLoadedUrl());
        controller.newIntent(shadowOf(absolute.contentIntent).getSavedIntent());
        assertEquals("https://pay.example/x", shadowOf(act.web).getLastLoadedUrl());
    }

    @Test public void appLockLocksALaterStartAndUnlocksOnPromptOrKeyguard() {
        KeyguardManager km = act.getSystemService(KeyguardManager.class);
        AppBridge page = TestHost.page(act);
        page.setBio(true);                                         // no secure lock: refused
        idle();
        assertFalse(page.bioEnabled());

        shadowOf(km).setIsDeviceSecure(true);
        page.setBio(true);
        idle();
        assertTrue(page.bioEnabled());
        controller.pause().stop().restart().resume();              // back within the grace window
        assertFalse(act.bio.locked());

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(later.bio.locked());
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertFalse(later.bio.locked());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(again.bio.locked());
        again.onActivityResult(BioLock.REQ_KEYGUARD, Activity.RESULT_OK, null);
        assertFalse(again.bio.locked());
    }

    @Test public void printRendersHtmlOffScreenAndChecksLabelSizes() {
        AppBridge page = TestHost.page(act);
        page.printHtml("<h1>চালান</h1>", "Invoice 7");
        idle();
        assertEquals("<h1>চালান</h1>", shadowOf(act.printView).getLastLoadDataWithBaseURL().data);
        TestHost.loaded(act.printView);                            // loaded: printed

        act.printView = null;
        page.printSized("<p>label</p>", null, 10, 30);
        page.printSized("<p>label</p>", null, 50, 601);
        idle();
        assertNull(act.printView);
        page.printSized("<p>label</p>", null, 50, 30);
        idle();
        assertEquals("<p>label</p>", shadowOf(act.printView).getLastLoadDataWithBaseURL().data);
        TestHost.loaded(act.printView);
    }

    @Test public void setBarsTintsBothBarsAndIgnoresBadColours() {
        AppBridge page = TestHost.page(act);
        page.setBars("#112233", "#445566", true);
        idle();
        assertEquals(0xFF112233, act.getWindow().getStatusBarColor());
        assertEquals(0xFF445566, act.getWindow().getNavigationBarColor());
        assertEquals(0, act.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        page.setBars("#FFFFFF", "#FFFFFF", false);
        idle();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
                act.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        page.setBars("not-a-colour", "#000000", true);
        idle();
        assertEquals(0xFFFFFFFF, act.getWindow().getStatusBarColor());
        assertEquals(0xFFFFFFFF, act.getWindow().getNavigationBarColor());
    }

    @Test public void scanHandsTheScannedTextToThePage() {
        AppBridge page = TestHost.page(act);
        page.scan();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "890\"1"));
        assertEquals("window.onScanResult && window.onScanResult(\"890\\\"1\")",
                shadowOf(act.web).getLastEvaluatedJavascript());

        shadowOf(act.getApplication()).checkActivities(true);      // no scanner installed
        page.scan();
        idle();
        assertEquals("কোনো বারকোড স্ক্যানার অ্যাপ পাওয়া যায়নি", ShadowToast.getTextOfLatestToast());
    }

    @Test public void shareOpensTheShareSheetWithTheText() {
        TestHost.page(act).share("অর্ডার #101");
        idle();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("অর্ডার #101", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test public void pageOffTheOwnSiteGetsNothing() {
        AppBridge page = TestHost.page(act);
        new Prefs(act).setFcm("fcm-token");
        assertEquals(BuildConfig.VERSION_NAME, page.version());
        assertEquals("fcm-token", page.fcmToken());
        assertFalse(page.deviceName().isEmpty());

        shadowOf(act.web).getWebViewClient().onPageStarted(act.web, "https://evil.example/", null);
        assertEquals("", page.fcmToken());
        assertEquals("", page.deviceName());
        assertFalse(page.bioAvailable());
        page.setAppKey(TestHost.KEY);
        page.share("x");
        page.printHtml("<p>x</p>", "x");
        idle();
        assertEquals("", new Prefs(act).appKey());
        assertNull(shadowOf(act).getNextStartedActivity());
        assertNull(act.printView);
    }
}
