// Stand-in for Google Mobile Ads: which ad source served an ad.
package com.google.android.gms.ads;

public final class ResponseInfo {

    /** The source name of the stand-in's placeholder ads. */
    public static final String PLACEHOLDER_SOURCE = "placeholder";

    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
