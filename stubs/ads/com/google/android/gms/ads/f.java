// Stand-in for the ads SDK, which is not served here: it keeps the names canal_info calls and loads no ads.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size. */
public class f {
    /**
     * Ignores the width, unlike the SDK, whose size depends on it.
     */
    public static f a(Context context, int width) {
        return new f();
    }
}
