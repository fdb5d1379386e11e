// Stand-in for the ads SDK, which is not served here: it keeps the names canal_info calls and loads no ads.
package com.google.android.gms.ads;

/** A request configuration and its builder a. */
public class r {
    public a e() {
        return new a();
    }

    public static class a {
        public a c(int tag) {
            return this;
        }

        public a b(String rating) {
            return this;
        }

        public r a() {
            return new r();
        }
    }
}
