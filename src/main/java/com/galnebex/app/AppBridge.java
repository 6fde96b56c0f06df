package com.galnebex.app;

import android.os.Build;
import android.webkit.JavascriptInterface;

/**
 * JavaScript ↔ native bridge exposed to the web page.
 *
 * Every privileged method checks trusted() and fails closed: if the page being shown is not
 * the own site, nothing happens and no secret is returned.
 */
final class AppBridge {
    private final MainActivity act;
    private final Prefs prefs;

    AppBridge(MainActivity a) { act = a; prefs = new Prefs(a); }

    /** True only while the app is showing its own site. Fail-closed. */
    private boolean trusted() {
        // Checked on every call, so a page that navigates away loses access immediately.
        return act.isOnOwnSite();
    }

    /** App version name. */
    @JavascriptInterface public String version() { return BuildConfig.VERSION_NAME; }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface public String fcmToken() {
        if (!trusted()) return "";
        String t = prefs.fcm();
        // This fetch is asynchronous, so this call still returns "". A later call returns the
        // token once it has been stored.
        if (t.isEmpty()) Fcm.fetchToken(act.getApplicationContext());
        return t;
    }

    @JavascriptInterface public String deviceName() {
        return trusted() ? (Build.MANUFACTURER + " " + Build.MODEL).trim() : "";
    }

    /** Store the App Key the page fetched after sign-in. */
    @JavascriptInterface public void setAppKey(String key) {
        if (!trusted()) return;
        // Null keys and keys shorter than 20 characters are silently ignored.
        if (key == null || key.length() < 20) return;
        prefs.setAppKey(key);
        // Fetch the stats right away with the new key.
        final android.content.Context app = act.getApplicationContext();
        // Runs off the thread because stats() makes a blocking HTTP request.
        new Thread(() -> AppApi.stats(app)).start();
    }

    /** Page reports a logout — drop the credential so nothing runs against the old account. */
    @JavascriptInterface public void signedOut() {
        if (!trusted()) return;
        prefs.clearAccount();
        // Runs after clearAccount so the widget redraws without the old account's data.
        OrdersWidget.refresh(act.getApplicationContext());
    }

    /** Capture a rendered invoice (HTML string) into the native print renderer. */
    @JavascriptInterface public void printHtml(String html, String title) {
        if (!trusted() || html == null) return;
        final String t = title == null ? "Invoice" : title;
        // Printing touches views, so it is handed to the UI thread.
        act.runOnUiThread(() -> act.printHtml(html, t));
    }

    /** Re-tint the native status bar and bottom bar to match the page. */
    @JavascriptInterface public void setBars(String topColor, String bottomColor, boolean lightIcons) {
        if (!trusted() || topColor == null || bottomColor == null) return;
        act.runOnUiThread(() -> act.setBars(topColor, bottomColor, lightIcons));
    }

    /** Print label-sized documents with the given page width and height. */
    @JavascriptInterface
    public void printSized(String html, String title, int wMm, int hMm) {
        if (!trusted() || html == null) return;
        // Sizes are in millimetres. Width must be 20–400 and height 20–600, inclusive.
        if (wMm < 20 || hMm < 20 || wMm > 400 || hMm > 600) return; // sanity bounds
        final String t = title == null ? "Labels" : title;
        act.runOnUiThread(() -> act.printHtml(html, t, wMm, hMm));
    }

    /** Show the native barcode scanner. */
    @JavascriptInterface public void scan() {
        if (!trusted()) return;
        act.runOnUiThread(act::scan);
    }

    /** Is a secure lock available on this device (screen lock / device security)? */
    @JavascriptInterface public boolean bioAvailable() { return trusted() && BioLock.available(act); }
    /** Is the biometric lock currently enabled? (so the page can reflect the toggle) */
    @JavascriptInterface public boolean bioEnabled() { return trusted() && prefs.bio(); }
    /** Turn the app lock on/off from the page. */
    @JavascriptInterface public void setBio(boolean on) {
        if (!trusted()) return;
        // bio may not exist yet, so a missing lock is silently ignored.
        act.runOnUiThread(() -> { if (act.bio != null) act.bio.setEnabled(on); });
    }

    /** Open the NATIVE Android share sheet with the given text. */
    @JavascriptInterface
    public void share(String text) {
        if (!trusted() || text == null) return;
        final android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // The chooser is started on the UI thread, like every other activity-touching call here.
        act.runOnUiThread(() -> act.startActivity(
                android.content.Intent.createChooser(send, "শেয়ার করুন")));
    }

    /** Intentionally does nothing. */
    @JavascriptInterface public void seen(String csv) {
    }
}
