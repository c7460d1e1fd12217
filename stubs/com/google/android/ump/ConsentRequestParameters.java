package com.google.android.ump;

// Stand-in for the User Messaging Platform (not served by the registries here): no network, no form content.
public class ConsentRequestParameters {
    public final boolean tagForUnderAgeOfConsent;

    ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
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
