/*
 * Gates the activity behind a biometric or device-credential check each time it comes back to the
 * foreground. The activity forwards onStop, onStart and keyguard results here. onStart decides
 * from unlocked and backgroundAt whether to lock, then covers the host with an overlay view and
 * calls prompt. prompt picks a BiometricPrompt setup by SDK level or falls back to the system
 * credential screen, and only success clears the overlay. prompting keeps a second prompt from
 * opening while one is showing.
 */
package com.galnebex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * App-open lock (fingerprint / face / device PIN/pattern).
 *
 * When the lock is due it paints a solid branded overlay over the WebView (so no page content
 * bleeds through) and immediately raises the biometric sheet; success dismisses the overlay,
 * failure keeps the logo screen up with a retry button.
 */
final class BioLock {

    /**
     * Request code passed to startActivityForResult for the credential screen and matched again in
     * onResult.
     */
    static final int REQ_KEYGUARD = 21;
    // Returning to the app within this window after leaving it does not ask again.
    private static final long GRACE_MS = 60_000;

    private final android.app.Activity act;
    private final android.widget.FrameLayout host;
    private final Prefs prefs;

    /**
     * Non-null exactly while the overlay should be shown; locked() reports from it.
     */
    private android.view.View overlay;
    /**
     * Time of the last onStop in milliseconds. success resets it to 0, so onStart can tell
     * "unlocked and not yet left" apart from "left after unlocking".
     */
    private long backgroundAt = 0;
    private boolean unlocked = false;
    /**
     * Set while a biometric sheet or credential screen is open, so repeated taps or starts don't
     * stack prompts.
     */
    private boolean prompting = false;

    BioLock(android.app.Activity a, android.widget.FrameLayout host) {
        act = a; this.host = host; prefs = new Prefs(a);
    }

    /** A secure lock (biometric or device credential) is set up on this device. */
    static boolean available(android.content.Context c) {
        android.app.KeyguardManager km =
                (android.app.KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isDeviceSecure();
    }

    void onStop() { backgroundAt = System.currentTimeMillis(); }

    void onStart() {
        // With the lock off or no secure lock on the device, any leftover overlay is removed and
        // nothing is asked.
        if (!prefs.bio() || !available(act)) { hide(); return; }
        // Back within the grace window after an unlock: no new prompt.
        if (unlocked && backgroundAt > 0
                && System.currentTimeMillis() - backgroundAt < GRACE_MS) return;
        if (unlocked && backgroundAt == 0) return;   // already unlocked this session
        // Example: after an unlock, leaving at time t and returning at t + 45 s returns early
        // above. Returning at t + 75 s exceeds GRACE_MS and falls through here to lock again.
        unlocked = false;
        show();        // instantly cover the page
        prompt();      // and immediately ask to verify
    }

    boolean locked() { return overlay != null; }

    private void show() {
        // Makes show idempotent, so a second onStart while locked adds no second overlay.
        if (overlay != null) return;
        android.widget.LinearLayout v = new android.widget.LinearLayout(act);
        v.setOrientation(android.widget.LinearLayout.VERTICAL);
        v.setGravity(android.view.Gravity.CENTER);
        v.setBackgroundColor(android.graphics.Color.parseColor("#0A2540"));
        // Clickable and focusable, so the overlay takes the touches and focus instead of the page
        // beneath it.
        v.setClickable(true); v.setFocusable(true);

        android.widget.ImageView logo = new android.widget.ImageView(act);
        logo.setImageResource(R.drawable.splash_logo);
        logo.setAdjustViewBounds(true);
        android.widget.LinearLayout.LayoutParams lp =
                new android.widget.LinearLayout.LayoutParams(dp(120), dp(120));
        lp.bottomMargin = dp(18);
        v.addView(logo, lp);

        android.widget.TextView t1 = new android.widget.TextView(act);
        t1.setText("অ্যাপ লক করা আছে");
        t1.setTextColor(android.graphics.Color.WHITE);
        t1.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 19);
        t1.setGravity(android.view.Gravity.CENTER);
        v.addView(t1);

        android.widget.TextView t2 = new android.widget.TextView(act);
        t2.setText("আঙুলের ছাপ বা ফোনের পিন দিয়ে খুলুন");
        t2.setTextColor(android.graphics.Color.parseColor("#A9B8D0"));
        t2.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 14);
        t2.setGravity(android.view.Gravity.CENTER);
        android.widget.LinearLayout.LayoutParams p2 =
                new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        p2.topMargin = dp(6);
        v.addView(t2, p2);

        android.widget.Button btn = new android.widget.Button(act);
        btn.setText("🔓  আনলক করুন");
        btn.setAllCaps(false);
        btn.setTextColor(android.graphics.Color.WHITE);
        btn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 16);
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(android.graphics.Color.parseColor("#635BFF"));
        bg.setCornerRadius(dp(16));
        btn.setBackground(bg);
        btn.setStateListAnimator(null);
        // Retries after a cancelled or failed prompt; prompt's own guard ignores taps while a
        // prompt is open.
        btn.setOnClickListener(x -> prompt());
        android.widget.LinearLayout.LayoutParams bp =
                new android.widget.LinearLayout.LayoutParams(dp(230), dp(52));
        bp.topMargin = dp(30);
        v.addView(btn, bp);

        overlay = v;
        // Added last to the FrameLayout, so it draws above the host's existing children and fills
        // the whole area.
        host.addView(v, new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void hide() {
        if (overlay == null) return;
        final android.view.View v = overlay;
        // Cleared before the fade starts, so locked() turns false and show can build a new overlay
        // while the old one is still animating out.
        overlay = null;
        v.animate().alpha(0f).setDuration(220)
                .withEndAction(() -> host.removeView(v)).start();
    }

    private void success() {
        unlocked = true; prompting = false; backgroundAt = 0;
        hide();
    }

    void prompt() {
        if (prompting) return;
        prompting = true;
        if (Build.VERSION.SDK_INT >= 28) {
            android.hardware.biometrics.BiometricPrompt.Builder b =
                    new android.hardware.biometrics.BiometricPrompt.Builder(act)
                            .setTitle(act.getString(R.string.app_name))
                            .setSubtitle("আঙুলের ছাপ বা ফোনের পিন দিন");
            // On API 30 and up, one sheet accepts weak biometrics or the device PIN, pattern or
            // password.
            if (Build.VERSION.SDK_INT >= 30) {
                b.setAllowedAuthenticators(
                        android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_WEAK
                        | android.hardware.biometrics.BiometricManager.Authenticators.DEVICE_CREDENTIAL);
            } else if (Build.VERSION.SDK_INT == 29) {
                b.setDeviceCredentialAllowed(true);
            } else {
                // Android 9: no device-credential fallback inside the API — offer it explicitly.
                b.setNegativeButton("পিন / প্যাটার্ন", act.getMainExecutor(),
                        (d, w) -> { prompting = false; keyguard(); });
            }
            try {
                // A fresh CancellationSignal is passed and not kept, so this code never cancels
                // the sheet itself.
                b.build().authenticate(new android.os.CancellationSignal(), act.getMainExecutor(),
                        new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
                            @Override public void onAuthenticationSucceeded(
                                    android.hardware.biometrics.BiometricPrompt.AuthenticationResult r) {
                                success();
                            }
                            @Override public void onAuthenticationError(int code, CharSequence msg) {
                                // Any other error, such as the user dismissing the sheet, leaves
                                // the overlay and its unlock button in place.
                                prompting = false;
                                // Android 9 no enrolment / no usable hardware — fall back to the PIN screen.
                                if (Build.VERSION.SDK_INT == 28
                                        && (code == android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS
                                            || code == android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT
                                            || code == android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE)) {
                                    keyguard();
                                }
                            }
                        });
            } catch (Exception e) { prompting = false; keyguard(); }
        } else {
            // Below API 28 there is no BiometricPrompt, so the system credential screen is the
            // only check.
            keyguard();
        }
    }

    private void keyguard() {
        android.app.KeyguardManager km =
                (android.app.KeyguardManager) act.getSystemService(Context.KEYGUARD_SERVICE);
        Intent i = km == null ? null : km.createConfirmDeviceCredentialIntent(
                act.getString(R.string.app_name), "ফোনের পিন / প্যাটার্ন দিন");
        if (i == null) { success(); return; }   // no secure lock at all -> nothing to gate
        // Stays set until onResult, so the unlock button does nothing while the credential screen
        // is up.
        prompting = true;
        act.startActivityForResult(i, REQ_KEYGUARD);
    }

    boolean onResult(int request, int result) {
        // Returns false for other request codes so the activity can handle them. A cancelled
        // credential screen is still consumed but leaves the lock up.
        if (request != REQ_KEYGUARD) return false;
        prompting = false;
        if (result == android.app.Activity.RESULT_OK) success();
        return true;
    }

    /** Called from the settings toggle; enabling counts the current session as unlocked. */
    void setEnabled(boolean on) {
        // Stores false when the device has no secure lock, so bio() stays off there. Enabling also
        // marks the current session unlocked, so no prompt appears at once.
        prefs.setBio(on && available(act));
        if (on) { unlocked = true; backgroundAt = 0; }
        else hide();
    }

    /**
     * Converts dp to pixels by display density, truncating the result; at density 2.0, dp(120)
     * gives 240.
     */
    private int dp(int v) {
        return (int) android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, v, act.getResources().getDisplayMetrics());
    }
}
