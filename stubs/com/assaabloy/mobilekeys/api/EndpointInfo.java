package com.assaabloy.mobilekeys.api;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * The phone's endpoint; with no endpoint set up the seos id is null.
 */
public class EndpointInfo {

    private final String seosId;

    EndpointInfo(String seosId) {
        this.seosId = seosId;
    }

    public String getSeosId() {
        return seosId;
    }

    public boolean isPersonalized() {
        return seosId != null;
    }
}
