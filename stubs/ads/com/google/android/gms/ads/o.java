// Stand-in for the ads SDK, which is not served here: it keeps the names canal_info calls and loads no ads.
package com.google.android.gms.ads;

/** The SDK's global configuration. */
public class o {
    public static r a() {
        return new r();
    }

    /**
     * Ignored here; the SDK applies it to later requests.
     */
    public static void c(r configuration) {
    }
}
