// Stand-in for SpWaitKiller: the real one stops the main thread from waiting on SharedPreferences' queued disk writes
// when activities pause; this stand-in leaves that waiting as Android does it, so work() changes nothing.
package com.knightboot.spwaitkiller;

import android.content.Context;

public final class SpWaitKiller {

    public static final class Builder {
        private Builder() {
        }

        public SpWaitKiller build() {
            return new SpWaitKiller();
        }
    }

    private SpWaitKiller() {
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public void work() {
    }
}
