// Stand-in for the Vungle SDK: a URL check: true for a well-formed http or https URL.
package com.vungle.warren.utility;

import okhttp3.HttpUrl;

public final class UrlUtility {
    private UrlUtility() {
    }

    public static boolean isValidUrl(String url) {
        return url != null && !url.trim().isEmpty() && HttpUrl.parse(url) != null;
    }
}
