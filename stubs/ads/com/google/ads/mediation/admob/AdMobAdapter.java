// Stand-in for the ads SDK, which is not served here: it keeps the names canal_info calls and loads no ads.
package com.google.ads.mediation.admob;

/** The mediation adapter class named in ad requests. */
public class AdMobAdapter {
}
