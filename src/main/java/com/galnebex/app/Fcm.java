package com.galnebex.app;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

/** Firebase bootstrap from credentials delivered via the config API. */
final class Fcm {
    private Fcm() {}

    /** Initialise the default FirebaseApp from stored credentials if not already done. */
    static boolean init(Context c) {
        try {
            // Any existing app counts as initialised. Its options are not compared.
            if (!FirebaseApp.getApps(c).isEmpty()) return true;
            String json = new Prefs(c).firebase();
            if (json.isEmpty()) return false;
            JSONObject f = new JSONObject(json);
            String appId = f.optString("app_id"), key = f.optString("api_key"), proj = f.optString("project_id");
            // All three fields are required. The sender may be empty.
            if (appId.isEmpty() || key.isEmpty() || proj.isEmpty()) return false;
            FirebaseOptions opts = new FirebaseOptions.Builder()
                    .setApplicationId(appId)
                    .setApiKey(key)
                    .setProjectId(proj)
                    .setGcmSenderId(f.optString("sender"))
                    .build();
            FirebaseApp.initializeApp(c.getApplicationContext(), opts);
            return true;
        } catch (Throwable t) { return false; }
    }

    /** Apply a new firebase block from the server; drops the old apps if credentials changed. */
    static void apply(Context c, JSONObject firebase) {
        Prefs p = new Prefs(c);
        String blob = firebase == null ? "" : firebase.toString();
        // Changes are detected by comparing the serialised JSON, so a reordered but equal block
        // counts as a change.
        if (!blob.equals(p.firebase())) {
            boolean hadOld = !p.firebase().isEmpty();
            p.setFirebase(blob);
            p.setFcm("");                       // old project's token is now invalid
            if (hadOld) {
                // Deleting the old apps lets init() build a new default app from the new options.
                try { for (FirebaseApp a : FirebaseApp.getApps(c)) a.delete(); } catch (Throwable ignored) {}
            }
        }
        // A null block clears the stored config and skips registration.
        if (firebase != null) fetchToken(c);    // (re)register on the now-active project
    }

    /** Fetch the current FCM token and persist it. */
    static void fetchToken(Context c) {
        // Without a configured FirebaseApp, getInstance() cannot work, so the call returns early.
        if (!init(c)) return;
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(t -> { if (t != null && !t.isEmpty()) new Prefs(c).setFcm(t); });
        } catch (Throwable ignored) {}
    }
}
