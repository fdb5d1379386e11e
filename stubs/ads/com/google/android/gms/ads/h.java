// Stand-in for the ads SDK, which is not served here: it keeps the names canal_info calls and loads no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** The banner view: an empty view that takes no room. */
public class h extends View {
    public h(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always zero by zero, unlike the SDK's banner, which measures to its ad size.
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(f adSize) {
    }

    /** Load a request. */
    public void b(e request) {
    }

    /** Destroy. */
    public void a() {
    }

    /** Pause. */
    public void c() {
    }

    /** Resume. */
    public void d() {
    }
}
