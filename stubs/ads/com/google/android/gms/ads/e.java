// Stand-in for the ads SDK, which is not served here: it keeps the names canal_info calls and loads no ads.
package com.google.android.gms.ads;

import android.os.Bundle;

/** An ad request and its builder a. */
public class e {
    public static class a {
        /**
         * Discards adapter and extras; the SDK's builder keeps them in the request.
         */
        public a b(Class<?> adapter, Bundle extras) {
            return this;
        }

        public e d() {
            return new e();
        }
    }
}
