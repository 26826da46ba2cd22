package com.assaabloy.mobilekeys.api;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * Names the application to the credential service; the stand-in service doesn't check it.
 */
public class ApiConfiguration {

    private ApiConfiguration() {}

    public static class Builder {

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setApplicationDescription(String applicationDescription) {
            return this;
        }

        public ApiConfiguration build() {
            return new ApiConfiguration();
        }
    }
}
