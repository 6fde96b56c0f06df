// Stand-in for Firebase's FirebaseOptions: the credentials a FirebaseApp is started with.
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId, apiKey, projectId, gcmSenderId;

    private FirebaseOptions(Builder b) {
        applicationId = b.applicationId; apiKey = b.apiKey; projectId = b.projectId; gcmSenderId = b.gcmSenderId;
    }

    public String getApplicationId() { return applicationId; }
    public String getProjectId() { return projectId; }

    public static final class Builder {
        private String applicationId, apiKey, projectId, gcmSenderId;

        public Builder setApplicationId(String v) { applicationId = v; return this; }
        public Builder setApiKey(String v) { apiKey = v; return this; }
        public Builder setProjectId(String v) { projectId = v; return this; }
        public Builder setGcmSenderId(String v) { gcmSenderId = v; return this; }

        public FirebaseOptions build() { return new FirebaseOptions(this); }
    }
}
