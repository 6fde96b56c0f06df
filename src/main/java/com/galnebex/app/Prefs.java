package com.galnebex.app;

import android.content.Context;
import android.content.SharedPreferences;

/** Everything persisted on-device. API key + token live here — private
 *  preferences of this app only. */
final class Prefs {
    private final SharedPreferences sp;

    Prefs(Context c) {
        // The application context avoids keeping an Activity alive through this object.
        sp = c.getApplicationContext().getSharedPreferences("galnebex", Context.MODE_PRIVATE);
    }

    /** Fixed host — never user-configurable; the system property galnebex.site points a
     *  test or the start example at the API stand-in. */
    String site() { return trimSlash(System.getProperty("galnebex.site", "https://app.example")); }

    String appKey() { return sp.getString("app_key", ""); }
    /**
     * A null value is stored as "", so readers only test isEmpty().
     */
    void setAppKey(String v) { sp.edit().putString("app_key", v == null ? "" : v).apply(); }

    String firebase() { return sp.getString("firebase", ""); }
    void setFirebase(String v) { sp.edit().putString("firebase", v == null ? "" : v).apply(); }

    String fcm() { return sp.getString("fcm", ""); }
    void setFcm(String v) { sp.edit().putString("fcm", v == null ? "" : v).apply(); }

    boolean bio() { return sp.getBoolean("bio", false); }
    void setBio(boolean v) { sp.edit().putBoolean("bio", v).apply(); }

    // Cached stats rendered by the home-screen OrdersWidget. -1 = nothing
    // cached yet.
    void setStats(int today, int neu, double sales) {
        // One apply() writes all values and the timestamp together. Sales are stored as a float,
        // so large totals lose precision. w_at marks the fetch time used by the widget's 10-minute
        // throttle.
        sp.edit()
          .putInt("w_today", today)
          .putInt("w_new", neu)
          .putFloat("w_sales", (float) sales)
          .putLong("w_at", System.currentTimeMillis())
          .apply();
    }
    int statToday() { return sp.getInt("w_today", -1); }
    int statNew() { return sp.getInt("w_new", -1); }
    double statSales() { return sp.getFloat("w_sales", 0f); }
    long statAt() { return sp.getLong("w_at", 0L); }

    /** Drop the app key and the cached stats. */
    void clearAccount() {
        // Removing w_at resets it to 0, so the widget shows the login prompt and refetches on its
        // next update. Firebase, FCM and bio settings are kept.
        sp.edit().remove("app_key").remove("w_today").remove("w_new").remove("w_sales").remove("w_at").apply();
    }

    static String trimSlash(String s) {
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }
}
