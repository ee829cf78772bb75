// Stands in for Google's User Messaging Platform (user-messaging-platform, not served on Maven Central): consent request parameters.
package com.google.android.ump;

public class ConsentRequestParameters {
    private final boolean tagForUnderAgeOfConsent;

    private ConsentRequestParameters(boolean tag) {
        this.tagForUnderAgeOfConsent = tag;
    }

    public static class Builder {
        private boolean tag;

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            this.tag = tag;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(tag);
        }
    }
}
