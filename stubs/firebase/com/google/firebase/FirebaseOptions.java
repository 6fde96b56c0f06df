// Stand-in for Firebase's FirebaseOptions: the credentials a FirebaseApp is started with.
// The API key and sender id are taken and dropped: no Google server here would use them.
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId, projectId;

    private FirebaseOptions(Builder b) { applicationId = b.applicationId; projectId = b.projectId; }

    public String getApplicationId() { return applicationId; }
    public String getProjectId() { return projectId; }

    public static final class Builder {
        private String applicationId, projectId;

        public Builder setApplicationId(String v) { applicationId = v; return this; }
        public Builder setApiKey(String v) { return this; }
        public Builder setProjectId(String v) { projectId = v; return this; }
        public Builder setGcmSenderId(String v) { return this; }

        public FirebaseOptions build() { return new FirebaseOptions(this); }
    }
}
