// Stand-in for Google Play services' advertising id client: this host has no Play services, so no id is given.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public final class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /** Throws, as the client does on a device without Play services. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    /** Never made here: no id is given. */
    public static final class Info {

        private Info() {
        }

        public String getId() {
            return null;
        }
    }
}
